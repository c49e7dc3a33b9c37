package com.velsavik.sdk.common.utils;

/**
 * Whether an optional library is in the app.
 */
public class Clazz {
    public static boolean isDependency(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
