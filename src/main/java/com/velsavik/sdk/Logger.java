/*
 * Writes log lines under one tag, joining any number of arguments with " - ". While the static
 * debug flag is set (its default), lines go out at error level with a Sandbox prefix; after
 * setDebugModel(false) they go out at verbose level with a Release prefix. A null or empty
 * argument array logs nothing.
 */
package com.velsavik.sdk;

import android.util.Log;

public class Logger {
    private static boolean isDebug = true;

    private static String formatString;

    public static void setDebugModel(boolean isDebug) {
        Logger.isDebug = isDebug;
    }

    /**
     * Both overloads rebuild the shared static formatString, hence synchronized. Each number is a
     * field width, not a position: ("a","b") gives "%1s - %2s", which prints "a -  b" because b is
     * padded to width 2.
     */
    public static synchronized void print(String... content) {
        if (content == null || content.length == 0) return;

        int contentLength = content.length;

        for (int i = 0; i < contentLength; i++) {
            if (i == 0) {
                formatString = "%" + (i + 1) + "s";
            } else {
                formatString = formatString + " - %" + (i + 1) + "s";
            }
        }

        if (isDebug) {
            Log.e("GoatSDK", "Sandbox - " + String.format(formatString, content));
        } else {
            Log.v("GoatSDK", "Release - " + String.format(formatString, content));
        }

    }


    public static synchronized void print(Object... content) {
        if (content == null || content.length == 0) return;

        int contentLength = content.length;

        for (int i = 0; i < contentLength; i++) {
            if (i == 0) {
                formatString = "%" + (i + 1) + "s";
            } else {
                formatString = formatString + " - %" + (i + 1) + "s";
            }
        }

        if (isDebug) {
            Log.e("GoatSDK", "Sandbox - " + String.format(formatString, content));
        } else {
            Log.v("GoatSDK", "Release - " + String.format(formatString, content));
        }

    }

}
