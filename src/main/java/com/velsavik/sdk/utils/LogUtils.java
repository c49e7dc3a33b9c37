package com.velsavik.sdk.utils;

import com.velsavik.sdk.Logger;

/**
 * The old API's log calls, written through Logger (printed only in debug mode).
 */
public class LogUtils {
    public static void i(String msg) {
        Logger.print("LogUtils", msg);
    }

    public static void i(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void d(String msg) {
        Logger.print("LogUtils", msg);
    }

    public static void d(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void e(String msg) {
        Logger.print("LogUtils", msg);
    }

    public static void e(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void e(String msg, Throwable e) {
        Logger.print("LogUtils", msg, String.valueOf(e));
    }

    public static void w(String msg, Throwable e) {
        Logger.print("LogUtils", msg, String.valueOf(e));
    }
}
