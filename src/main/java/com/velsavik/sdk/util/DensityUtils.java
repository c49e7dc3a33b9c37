package com.velsavik.sdk.util;

import android.content.Context;

/**
 * dp to pixels on this screen.
 */
public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
