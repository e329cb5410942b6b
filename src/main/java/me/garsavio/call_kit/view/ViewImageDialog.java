/*
 * Full-screen black dialog whose only content is a ViewPager with one page per image URL, each
 * page a fresh ImageView that Picasso fills; tapping any image dismisses the dialog. setImageUrls
 * installs a new adapter over the given list and jumps to the start page without animation.
 */
package me.garsavio.call_kit.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * 全屏查看图片，多张时左右滑动，点击关闭
 */
public class ViewImageDialog extends Dialog {
    private final ViewPager pager;

    public ViewImageDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
    }

    public void setImageUrl(String imageUrl) {
        // One URL goes through the list path as a single-item list at index 0.
        setImageUrls(Collections.singletonList(imageUrl), 0);
    }

    /**
     * The adapter reads urls directly at each call, and ViewPager clamps position into the list's
     * range.
     */
    public void setImageUrls(final List<String> urls, int position) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView, so an identity check is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Picasso loads asynchronously; the view is added at once and shows the image when
                // it arrives.
                Picasso.with(container.getContext()).load(urls.get(index)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                // Pages the pager lets go of are detached, so only the pages it keeps stay in the
                // container.
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position, false);
    }
}
