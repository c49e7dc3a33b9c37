/*
 * Returns the application package name of the given context.
 */
package com.velsavik.sdk.util;

import android.content.Context;

/**
 * The app's package name.
 */
public class PackageUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
