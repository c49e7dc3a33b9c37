package com.dalrevex.sdk.common.utils;

/**
 * Lets a call through once per interval for each key, so a double tap starts one job: the Goat SDK's lock.
 */
public class ClickLocker extends com.velsavik.sdk.common.utils.ClickLocker {
    public ClickLocker(long interval) {
        super(interval);
    }
}
