package com.velsavik.sdk.utils;

import android.os.Build;

import java.util.Locale;

/**
 * The device's model, system version and language.
 */
public class DeviceUtils {
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** As "ll_CC", e.g. "en_US". */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
