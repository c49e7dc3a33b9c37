/*
 * Static entry points that wrap the Facebook SDK for the host app. init starts the SDK and
 * app-event activation. Tracking calls go to the TrackEvent singleton, while login, business login
 * and sharing go to the FacebookSignIn and FacebookShare singletons. Several wrappers check their
 * arguments and throw IllegalArgumentException before delegating. The host activity's
 * onActivityResult must call onActivityResult here so that the sign-in and share flows receive
 * their results.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.facebook.analytics.TrackEvent;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class GoatFacebook {
    public static final String TAG = "plugin-facebook";

    /**
     * The context is cast to Application for activateApp, so callers must pass the application
     * context or the call throws ClassCastException.
     */
    public static void init(Context context, boolean enableDebug) {
        // Only the initialization itself is skipped when already done; the debug flag and logging
        // behavior are applied again on every call.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        FacebookSdk.setIsDebugEnabled(enableDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.activateApp((Application) context);
        Logger.print("GT_VERSION", "com.velsavik.sdk.facebook", "3.0.23", "SDK_VERSION", FacebookSdk.getSdkVersion());
    }

    /**
     * 上报 Facebook 事件，内购事件请使用 trackRevenueEvent
     *
     * @param event 事件名称，不能为空
     */
    public static void trackEvent(Context context, String event) {
        // A null or empty name is rejected here instead of being passed to the logger.
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("Event name is empty");
        } else {
            TrackEvent.getInstance(context).trackEvent(event);
        }
    }

    /**
     * 专注于游戏新手引导，但是不限于新手引导的事件数据跟踪
     * 具体使用如下：
     * SDKSpecialEvent specialEvent = new SDKSpecialEvent();
     * specialEvent.eventName = "Guide_Fight_Help5";
     * specialEvent.eventValue = "Guide_Fight_Help5";
     * specialEvent.executeTimes = 1; //直接创建之后给定值就好
     *
     * @param event 固定类型 SDKSpecialEvent
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        // Nothing is checked here; once the SDK is initialized, TrackEvent skips events whose
        // eventValue is empty.
        TrackEvent.getInstance(context).trackSpecialEvent(context, event, params);
    }

    /**
     * @param amount       购买金额
     * @param currencyCode 金额单位，如USD ($) ，EURO (€) 等, 该单位是 ISO 4217 支持的单位
     */
    public static void trackRevenueEvent(Context context, double amount, String currencyCode) {
        // Only exactly zero is rejected, so negative amounts pass through; the code must also be a
        // valid ISO 4217 currency, or Currency.getInstance throws later.
        if (amount == 0 || TextUtils.isEmpty(currencyCode)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        } else {
            TrackEvent.getInstance(context).trackRevenueEvent(amount, currencyCode);
        }
    }

    /**
     * @param facebookId     facebook ID，不能为空
     * @param activity       用于切换到FB登录页面
     * @param signInCallback 授权结果回调
     */
    public static void login(Activity activity, String facebookId, FacebookSignIn.SignInCallback signInCallback) {
        if (TextUtils.isEmpty(facebookId)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        } else {
            // A non-empty Facebook id is required before sign-in starts.
            FacebookSignIn.getInstance().login(activity, facebookId, signInCallback);
        }
    }

    /**
     * Facebook 分享入口
     */
    public static void share(Activity activity, SharePicture sharePicture, ShareCallback shareCallback) {
        FacebookShare.getInstance().share(activity, sharePicture, shareCallback);
    }

    /**
     * Facebook 商务登录相关
     */

    public static void requestBusinessId(Activity activity, FacebookSignIn.FetchAppsCallback fetchAppsCallback) {
        FacebookSignIn.getInstance().requestBusinessId(activity, fetchAppsCallback);
    }

    public static void requestBusinessToken(Activity activity, String openId, JsonObject openUserInfo, FacebookSignIn.SignInCallback signInCallback) {
        FacebookSignIn.getInstance().requestBusinessToken(activity, openId, openUserInfo, signInCallback);
    }

    /**
     * 将 Activity 结果转交给登录和分享处理
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded first to sign-in and then to share, whatever the request code.
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
