package com.velsavik.sdk.base.log;

import android.content.Context;

import com.velsavik.sdk.event.LogValue;

/**
 * The log record of this install's first start.
 */
public class InstallLog extends LogValue {
    public InstallLog(Context context) {
        super(context);
    }
}
