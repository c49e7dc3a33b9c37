package com.velsavik.sdk.util;

/**
 * The old API's toast under the name the store code imports.
 */
public class ToastUtils extends com.velsavik.sdk.utils.ToastUtils {
    public static void show(String msg) {
        toast(msg);
    }
}
