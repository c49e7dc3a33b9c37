/*
 * Reads the screen size in pixels and orientation from the context's resources, and converts dp to
 * pixels.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and unit conversions.
 */
public class Screen {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the system status bar dimension and returns 0 when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPixelsFromDp(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static boolean isScreenLandscape(Context context) {
        // Square or undefined orientations count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
