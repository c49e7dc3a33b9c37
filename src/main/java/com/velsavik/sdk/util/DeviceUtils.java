package com.velsavik.sdk.util;

import java.util.Locale;

/**
 * The device facts the recharge page is given.
 */
public class DeviceUtils extends com.velsavik.sdk.utils.DeviceUtils {
    /** The language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
