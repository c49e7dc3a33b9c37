/*
 * Static facade over the Facebook SDK for this SDK's callers: init sets the SDK up, and the
 * remaining methods check their arguments and forward to the TrackEvent, FacebookSignIn and
 * FacebookShare singletons. Tracking methods reject an empty event name, or a zero amount or empty
 * currency, with IllegalArgumentException before anything is sent. Login and share results come
 * back through onActivityResult, which forwards each result to both singletons.
 */
package com.dalrevex.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.facebook.share.FacebookShare;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

public class UnionFacebook {

    public static final String TAG = "plugin-facebook";

    /**
     * 初始化
     *
     * @param application  上下文
     * @param isDebug       是否是调试模式
     */
    public static void init(Context application, boolean isDebug) {
        // sdkInitialize runs only on the first init; the debug flag, logging behavior and app
        // activation still run on every call.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application);
        }
        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The context is cast to Application, so callers must pass the application context and not
        // an Activity; anything else throws ClassCastException.
        AppEventsLogger.activateApp((Application) application);
        // Logs this plugin's version next to the version reported by the Facebook SDK.
        Logger.print(new String[]{"GT_VERSION", "com.dalrevex.sdk.facebook", "3.4.1", "SDK_VERSION",
                FacebookSdk.getSdkVersion()});
    }

    /**
     * 事件上报, 属性为空
     *
     * @param context   上下文
     * @param eventName 事件名称
     */
    public static void trackEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        // Same path as the three-argument overload, with null in place of the properties.
        TrackEvent.getInstance(context).trackEvent(eventName, null);
    }

    /**
     * 事件上报
     *
     * @param eventName 事件名称
     * @param eventMap  属性
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> eventMap) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance(context).trackEvent(eventName, eventMap);
    }

    /**
     * 特殊事件上报
     *
     * @param eventName 事件名称
     * @param eventMap  事件属性
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent eventName, HashMap<String, Object> eventMap) {
        // Unlike the other tracking methods, nothing is validated here, and the context is handed
        // on to trackSpecialEvent as well.
        TrackEvent.getInstance(context).trackSpecialEvent(context, eventName, eventMap);
    }

    /**
     * 收益事件，有金额和币种信息
     *
     * @param context  上下文
     * @param revenue  --消费金额
     * @param currency --币种
     */
    public static void trackRevenueEvent(Context context, double revenue, String currency) {
        // Only an amount exactly equal to 0 is rejected; with revenue 9.99 and an empty currency
        // the call still throws.
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackRevenueEvent(revenue, currency);
    }

    /**
     * 预收益事件，有金额和币种信息
     *
     * @param context  上下文
     * @param revenue  --消费金额
     * @param currency --币种
     * @param eventMap -可选自定义参数：{"key":"value",...}
     */
    public static void trackPreRevenueEvent(Context context, double revenue, String currency, HashMap<String, Object> eventMap) {
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        // eventMap is optional and is forwarded unchecked.
        TrackEvent.getInstance(context).trackPreRevenueEvent(revenue, currency, eventMap);
    }


    /**
     * Facebook 账号登录
     *
     * @param activity     Activity
     * @param facebookId   渠道id
     * @param signInCallback   登录结果回调
     */
    public static void login(Activity activity, String facebookId,
                             FacebookSignIn.SignInCallback signInCallback) {
        // Only the ID is checked here; the activity and callback go to FacebookSignIn as given.
        if (TextUtils.isEmpty(facebookId)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        }
        FacebookSignIn.getInstance().login(activity, facebookId, signInCallback);
    }

    /**
     * 分享图片到facebook
     */
    public static void share(Activity activity, SharePicture picture, ShareCallback shareCallback) {
        FacebookShare.getInstance().share(activity, picture, shareCallback);
    }

    /**
     * 请求商家id
     */
    public static void requestBusinessId(Activity activity, FacebookSignIn.FetchAppsCallback callback){
        FacebookSignIn.getInstance().requestBusinessId(activity, callback);
    }

    /**
     * 请求商家token
     */
    public static void requestBusinessToken(Activity activity,
                                            String id,
                                            JsonObject info,
                                            FacebookSignIn.SignInCallback callback){
        // id and info are passed through to FacebookSignIn without checks, and the outcome arrives
        // on the sign-in callback.
        FacebookSignIn.getInstance().requestBusinessToken(activity, id, info, callback);
    }

    /**
     * 处理登录和分享的结果
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both handlers, sign-in first, whatever the request code.
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
