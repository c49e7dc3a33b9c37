/*
 * Reads device facts: the Android id through Device, the model and release from Build, and the
 * default locale as a language_country pair.
 */
package com.velsavik.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.velsavik.sdk.common.utils.Device;

import java.util.Locale;

/**
 * The device's model, system version, language and Android id.
 */
public class DeviceUtils {
    public static String getAndroidId(Context context) {
        return Device.getAndroidId(context);
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** As "ll_CC", e.g. "en_US". */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with no country leaves a trailing underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
