package com.zenvovo.platform.android.plugin;

import android.app.Activity;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.IZenvovoCallBack;

import java.lang.reflect.Method;

/**
 * Calls a channel function by its name: the target's public method of that name taking
 * (Activity, Object...).
 */
public class ZenvovoPluginHelper {
    private static final String TAG = "ZenvovoPluginHelper";

    /**
     * Returns what the function returns. A name the target lacks returns null and answers onError
     * (with null) on a trailing IZenvovoCallBack, so that a caller waiting on it goes on.
     */
    public static Object callFunction(Activity activity, Object target, String functionName, Object... params) {
        Method method;
        try {
            method = target.getClass().getMethod(functionName, Activity.class, Object[].class);
        } catch (Exception e) {
            Log.e(TAG, "function not supported: " + functionName);
            if (params != null && params.length > 0 && params[params.length - 1] instanceof IZenvovoCallBack) {
                ((IZenvovoCallBack) params[params.length - 1]).onError(null);
            }
            return null;
        }
        try {
            return method.invoke(target, activity, params);
        } catch (Exception e) {
            Log.e(TAG, "function failed: " + functionName, e);
            if (params != null && params.length > 0 && params[params.length - 1] instanceof IZenvovoCallBack) {
                ((IZenvovoCallBack) params[params.length - 1]).onError(null);
            }
            return null;
        }
    }
}
