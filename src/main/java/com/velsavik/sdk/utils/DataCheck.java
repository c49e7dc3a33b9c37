package com.velsavik.sdk.utils;

import android.os.Bundle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Null and exception guards the old API wraps its look-ups in.
 */
public class DataCheck {

    public interface IAssignCallback<T> {
        T assignValue() throws Exception;
    }

    public interface IValueCallback<A, B> {
        B getValue(A data) throws Exception;
    }

    public interface IExecuteCallback<T> {
        void execute(T data) throws Exception;
    }

    /** The value, or null when working it out throws. */
    public static <T> T getDataTryCatch(IAssignCallback<T> callback) {
        return getDataTryCatch(callback, null);
    }

    /** The value, or the default when working it out throws or gives null. */
    public static <T> T getDataTryCatch(IAssignCallback<T> callback, T defValue) {
        try {
            T value = callback.assignValue();
            return value == null ? defValue : value;
        } catch (Exception e) {
            LogUtils.e("DataCheck getDataTryCatch", e);
            return defValue;
        }
    }

    /** The value read from data, or null when data is null or the read throws. */
    public static <A, B> B getDataIfNoNull(A data, IValueCallback<A, B> callback) {
        if (data == null) {
            return null;
        }
        try {
            return callback.getValue(data);
        } catch (Exception e) {
            LogUtils.e("DataCheck getDataIfNoNull", e);
            return null;
        }
    }

    public static <T> T getDataIfNull(T data, T defValue) {
        return data == null ? defValue : data;
    }

    /** Runs the callback with data unless data is null; what it throws is logged. */
    public static <T> void executeIfDataNoNull(T data, IExecuteCallback<T> callback) {
        if (data == null) {
            return;
        }
        try {
            callback.execute(data);
        } catch (Exception e) {
            LogUtils.e("DataCheck executeIfDataNoNull", e);
        }
    }

    public static boolean validCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return map;
    }

    public static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
