/*
 * Sends events to the Facebook AppEventsLogger. When the Facebook SDK is not yet initialized, it
 * instead uploads a "facebook_sdk_not_initialized" log record that names the event through the
 * SDK's own HTTP log API. getInstance replaces the shared context on every call. The logger is
 * created lazily from whichever context is current when it is first needed, and is then kept.
 * Special events turn a parameter map into a Bundle and are logged executeTimes times; revenue
 * events go through logPurchase.
 */
package com.velsavik.sdk.facebook.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.event.LogUtils;
import com.velsavik.sdk.event.LogValue;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.facebook.GoatFacebook;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadLogs;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrackEvent {
    private static volatile TrackEvent instance;
    private Context context;
    private Map<String, String> mEventsMap;
    private AppEventsLogger logger;

    private final static LogUtils utils = new LogUtils();

    private TrackEvent() {
    }

    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        // Each call overwrites the shared context, so the most recent caller's context is used by
        // later fallback uploads and by the first logger creation.
        instance.context = context;
        return instance;
    }

    private AppEventsLogger getLogger() {
        // Created once; a later change of context does not rebuild it.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    /**
     * @param map 可为空
     */
    public void setEventsMap(Map<String, String> map) {
        mEventsMap = map;
    }

    /**
     * SDK 未初始化时改为上报日志
     *
     * @param event 事件名称
     */
    public void trackEvent(String event) {
        if (FacebookSdk.isInitialized()) {
            getLogger().logEvent(event);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event_name", event);
            // The report carries a LogValue snapshot plus the event name under "event_name"; the
            // success callback ignores the response.
            String reportString = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), map);
            GoatHttpApi.uploadLogs(context, new UploadLogs(reportString), new GoatIDispatcherSuccess<String>() {
                @Override
                public void onSuccess(String message, String data) {

                }
            }, new TypeToken<Resp<String>>() {
            });
        }
    }

    /**
     * 专注于游戏新手引导，但是不限于新手引导的事件数据跟踪
     * 具体使用如下：
     * SDKSpecialEvent specialEvent = new SDKSpecialEvent();
     * specialEvent.eventName = "Guide_Fight_Help5";
     * specialEvent.eventValue = "Guide_Fight_Help5";
     * specialEvent.executeTimes = 1; //直接创建之后给定值就好
     * <p>
     * eventValue为空时不上报
     *
     * @param event 固定类型 SDKSpecialEvent
     */
    public void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        if (FacebookSdk.isInitialized()) {
            // Checked only on the initialized path; the fallback upload below runs even when
            // eventValue is empty.
            if (TextUtils.isEmpty(event.eventValue)) {
                Log.e(GoatFacebook.TAG, "facebook invalid trackSpecialEvent :" + event.eventName);
                return;
            }

            Bundle bundle = new Bundle();
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    Object value = entry.getValue();
                    // Only Double, Integer, Long and String values are copied, and other types and
                    // nulls are dropped without notice; for example {"level": 3, "score": 1.5,
                    // "tag": true} gives a Bundle holding only level and score.
                    if (value instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof String) {
                        bundle.putString(entry.getKey(), value.toString());
                    }
                }
            }
            // An executeTimes of 0 or less logs nothing; a value of 3 logs the same event three
            // times with the same Bundle.
            for (int i = 0; i < event.executeTimes; i++) {
                getLogger().logEvent(event.eventValue, bundle);
            }
        } else {
            HashMap<String, Object> map = new HashMap<>();
            // The fallback reports eventValue, not eventName, under "event_name".
            map.put("event_name", event.eventValue);
            String reportString = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), map);
            GoatHttpApi.uploadLogs(context, new UploadLogs(reportString), new GoatIDispatcherSuccess<String>() {
                @Override
                public void onSuccess(String message, String data) {

                }
            }, new TypeToken<Resp<String>>() {
            });
        }
    }

    public void trackRevenueEvent(double amount, String currencyCode) {
        // Unlike the other tracking methods, this one has no fallback upload and goes straight to
        // the logger; Currency.getInstance throws IllegalArgumentException for a code that is not
        // ISO 4217.
        BigDecimal bigDecimal = new BigDecimal(amount);
        Currency currency = Currency.getInstance(currencyCode);
        getLogger().logPurchase(bigDecimal, currency);
    }
}
