package com.velsavik.sdk.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a call with a given key through at most once per interval; repeats inside it are refused.
 */
public class ClickLocker {
    private final long interval;
    private final Map<String, Long> lastClicks = new HashMap<>();

    public ClickLocker(long interval) {
        this.interval = interval;
    }

    public synchronized boolean allowClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }
}
