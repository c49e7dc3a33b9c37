package com.dalrevex.sdk.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a call through once per interval for each key, so a double tap starts one job.
 */
public class ClickLocker {
    private final long interval;
    private final Map<String, Long> lastAllowed = new HashMap<>();

    public ClickLocker(long interval) {
        this.interval = interval;
    }

    public synchronized boolean allowClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastAllowed.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        lastAllowed.put(key, now);
        return true;
    }
}
