/*
 * Maps leveled log calls onto Logger.print, which takes no level, so verbose, debug, info and
 * error are written alike. Calls without a tag use "SdkLogger". A throwable is passed as its
 * toString text, or "null" when absent, so its stack trace is not written.
 */
package com.velsavik.sdk.log;

import com.velsavik.sdk.Logger;

/**
 * The push and store code's log calls, written through Logger.
 */
public class SdkLogger {
    public static void verbose(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void debug(String msg) {
        Logger.print("SdkLogger", msg);
    }

    public static void debug(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void info(String msg) {
        Logger.print("SdkLogger", msg);
    }

    public static void info(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void info(String msg, Throwable e) {
        Logger.print("SdkLogger", msg, String.valueOf(e));
    }

    public static void error(String msg) {
        Logger.print("SdkLogger", msg);
    }

    public static void error(String tag, String msg) {
        Logger.print(tag, msg);
    }

    public static void error(String msg, Throwable e) {
        Logger.print("SdkLogger", msg, String.valueOf(e));
    }
}
