/*
 * Sets up edge-to-edge window styling and pads views below the status bar. applyWindowStyle lets
 * content draw behind a transparent status bar. applyStatusBarPadding shifts a view's top padding
 * down by the system status_bar_height so its content clears that bar.
 */
package cn.telvobex.feoa.commonality.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    public static void applyWindowStyle(Window window, boolean isTransparent) {
        // Below Lollipop nothing changes, since setStatusBarColor and the bar-background flag need
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (isTransparent) {
                window.setNavigationBarColor(Color.parseColor("#80298bf8"));
            }
            // Both modes lay content out under the status bar; transparent mode also lays it under
            // the navigation bar.
            window.getDecorView().setSystemUiVisibility(isTransparent ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
        }
    }

    public static void applyStatusBarPadding(Context context,View view){
        if (view!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces all four paddings, zeroing left, right and bottom.
            view.setPadding(0,getStatusBarHeight(context),0,0);
        }

    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // A missing platform dimension gives id 0, so the height falls back to 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
