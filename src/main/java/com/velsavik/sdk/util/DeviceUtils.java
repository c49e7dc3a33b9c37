package com.velsavik.sdk.util;

import android.content.Context;

import com.velsavik.sdk.common.utils.Device;

import java.util.Locale;

/**
 * The device facts the recharge page is given.
 */
public class DeviceUtils {
    public static String getAndroidId(Context context) {
        return Device.getAndroidId(context);
    }

    /** The language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
