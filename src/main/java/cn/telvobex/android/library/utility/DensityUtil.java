package cn.telvobex.android.library.utility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels and reports the screen size. The display metrics come from the
 * system resources, so no context is needed.
 */
public class DensityUtil {

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp to pixels, rounded to the nearest pixel: 10 dp at density 1.5 gives 15.
     */
    public static int dipToPx(int dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dip2px(int dp) {
        return dipToPx(dp);
    }

    public static int dp2px(int dp) {
        return dipToPx(dp);
    }

    public static int dpToPx(int dp) {
        return dipToPx(dp);
    }

    public static int dp(int dp) {
        return dipToPx(dp);
    }

    /**
     * Pixels to dp, rounded to the nearest dp: 15 px at density 1.5 gives 10.
     */
    public static int px2dip(int px) {
        return (int) (px / getMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
