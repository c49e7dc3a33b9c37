package com.velsavik.sdk.common.utils;

import android.content.Context;

import com.velsavik.sdk.utils.ResUtils;

/**
 * Resources looked up by name, through ResUtils.
 */
public class Resource {
    /** Null when the app has no such array. */
    public static String[] getStringArrayValue(Context context, String name) {
        return ResUtils.getStringArrayValue(context, name);
    }
}
