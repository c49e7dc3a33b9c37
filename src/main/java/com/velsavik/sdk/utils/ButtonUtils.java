package com.velsavik.sdk.utils;

import android.os.SystemClock;

/**
 * Tells a second tap within half a second from a first one.
 */
public class ButtonUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
