/*
 * Reads display dimensions. getScreenSize returns the default display's size, initScreenSize
 * stores the longer and shorter pixel sides into the static ScreenConfig, and getStatusBarHeight
 * reads the platform's status bar dimension.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    private static int statusBarHeight = 0;

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }

    public static void initScreenSize(Activity activity, boolean isWS) {

        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Taking max and min makes maxSide the longer side whether the device is in portrait or
        // landscape.
        ScreenConfig.maxSide = Math.max(dm.heightPixels, dm.widthPixels);
        ScreenConfig.minSide = Math.min(dm.heightPixels, dm.widthPixels);
    }

    public static int getStatusBarHeight(Context context) {

        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        int result = 0;
        // Looks up the system "status_bar_height" dimen by name; if the platform has none, the id
        // is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * the device screen size config
     */
    public static class ScreenConfig {
        /**
         * These defaults stay in effect until initScreenSize overwrites maxSide and minSide.
         */
        public static int maxSide = 800;
        public static int minSide = 480;
        public static int itemCount = 4;

        public static boolean enabled = false;

    }

}
