/*
 * Sends every level through one private log method, so i, d, e and w differ only in tag, and the
 * level itself is not passed on.
 */
package com.velsavik.sdk.utils;

import com.velsavik.sdk.Logger;

/**
 * The old API's log calls, written through Logger, and to the log file once LogToFileUtils is set up.
 */
public class LogUtils {
    private static void log(String tag, String msg) {
        Logger.print(tag, msg);
        // Reaches the file only after LogToFileUtils.init; before that, write returns at once.
        LogToFileUtils.write(tag + " " + msg);
    }

    public static void i(String msg) {
        log("LogUtils", msg);
    }

    public static void i(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String msg) {
        log("LogUtils", msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String msg) {
        log("LogUtils", msg);
    }

    public static void e(String tag, String msg) {
        log(tag, msg);
    }

    public static void e(String msg, Throwable e) {
        // The throwable is added through its toString, which keeps its class and message but not
        // the stack trace.
        log("LogUtils", msg + " " + e);
    }

    public static void w(String msg, Throwable e) {
        log("LogUtils", msg + " " + e);
    }
}
