/*
 * Single-constant enum serving as the process-wide entry point for ad hooks. Login callbacks call
 * loadAdPosition after a successful login.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Context;

/**
 * 广告相关的调用类
 */
public enum AdInvoker {

    AD_INVOKER;

    private static final String KEY_CLOSE = "close";
    private static final String KEY_FAIL = "fail";
    private static final String KEY_OPEN = "open";
    private static final String KEY_REWARD = "reward";

    public void onCreate(Activity context) {
    }

    public void onApplicationCreate(Context context) {
    }

    public void loadAdPosition() {
    }
}
