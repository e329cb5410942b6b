/*
 * Picasso transformation that cuts the centered square out of a bitmap and paints it as an
 * anti-aliased circle on a new transparent ARGB bitmap, so the corners come out see-through.
 */
package me.garsavio.call_kit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 把图片裁剪成圆形（取中间的正方形）
 */
public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 40x20 source gives size 20, x 10 and y 0, so the middle 20x20 block is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        // createBitmap can hand back the source itself when no crop is needed, so only a separate
        // copy is recycled; the source is recycled because Picasso expects a transformation that
        // returns a new bitmap to free its input.
        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache; the transformation has no parameters, so one
        // constant is enough.
        return "CropCircleTransformation()";
    }
}
