/*
 * Pixel helpers that read the context's display metrics and the platform's system dimension
 * resources.
 */
package me.garsavio.call_kit.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 7 dp at density 1.5 is 10.5, plus 0.5 is
        // 11.0, giving 11 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and 0 px is
        // returned then instead of throwing.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
