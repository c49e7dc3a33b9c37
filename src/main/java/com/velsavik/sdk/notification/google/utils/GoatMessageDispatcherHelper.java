package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.log.SdkLogger;
import com.velsavik.sdk.notification.google.MessageDispatcher;

/**
 * The game's MessageDispatcher, made from the class name kept by PushSPUtil; null when there is none.
 */
public class GoatMessageDispatcherHelper {
    public static MessageDispatcher instanceMessageDispatcher(Context context) {
        String className = PushSPUtil.getDispatherClassName(context);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return (MessageDispatcher) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            SdkLogger.error("MessageDispatcher " + className + ": " + e);
            return null;
        }
    }
}
