/*
 * Reports whether a window's layout reaches under the status bar. On Lollipop and later it can
 * also paint the bar a solid colour.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring for screens that keep a solid status bar.
 */
public class StatusBarUtils {

    /**
     * 0 when the window has an ordinary status bar, 1 when it is translucent, hidden or drawn
     * over by the layout.
     */
    public static int getStatusBarMode(Activity activity) {
        Window window = activity.getWindow();
        int flags = window.getAttributes().flags;
        // Either window flag, or the decor view's layout-fullscreen UI flag, counts, since each
        // lets content occupy the status bar area.
        boolean overlaid = (flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0
                || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        return overlaid ? 1 : 0;
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status overrides setStatusBarColor, and the colour is drawn only when
            // DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags change first. Before Lollipop
            // nothing happens.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }
}
