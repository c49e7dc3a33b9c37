package com.dalrevex.sdk.common.utils;

import android.graphics.Color;

/**
 * Colours as the UI configuration writes them.
 */
public class SDKUtils {
    /** "#RRGGBBAA" (or "#RRGGBB") to a colour int. */
    public static int parseRGBA(String rgba) {
        String hex = rgba.startsWith("#") ? rgba.substring(1) : rgba;
        if (hex.length() == 8) {
            hex = hex.substring(6) + hex.substring(0, 6);
        }
        return Color.parseColor("#" + hex);
    }
}
