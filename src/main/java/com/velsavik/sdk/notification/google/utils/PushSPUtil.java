/*
 * Holds a preference name and a key constant, plus static save and get methods for a dispatcher
 * class name taking a Context.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;

public class PushSPUtil {

    public final static String efun_pull_notification = "efun.pullnotifition";
    private static final String PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY = "PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY";

    public static void saveDispatherClassName(Context context, String ClsName) {
    }

    public static String getDispatherClassName(Context context) {
        return null;
    }
}
