/*
 * Static entry point over the Firebase features. init starts FirebaseApp and only then fetches the
 * messaging token and the analytics app instance id and applies the initial ad consent. The
 * tracking methods check their arguments, throw IllegalArgumentException on bad input, and then
 * delegate to the TrackEvent singleton. login and onActivityResult both forward to the same
 * GoogleSignIn instance, so the host activity's result has to be passed through onActivityResult
 * to reach the sign-in that login started. Topic subscribe and unsubscribe show a toast for an
 * empty name instead of throwing.
 */
package com.dalrevex.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

public class UnionFirebase {

    public static final String TAG = "plugin-firebase";

    public static void init(Context context) {
        // FirebaseApp.initializeApp returns null when the default options can't be loaded from
        // resources. In that case none of the follow-up setup runs.
        if (FirebaseApp.initializeApp(context) != null) {
            // 获取Firebase Token 用于推送通知
            AdditionalFeatures.firebaseToken();
            // 获取GA的AppInstanceID
            getAppInstanceId(context);
            //主动配置设备是否接收广告
            setInitConsent(context);
            //print sdk version info
            Logger.print("GT_VERSION", "com.dalrevex.sdk.firebase", "3.4.1");
        }
    }

    /**
     * 获取FirebaseAnalytics -> AppInstanceID
     *
     * @param context
     */
    public static void getAppInstanceId(Context context) {
        // Asynchronous: the id arrives later in the listener, not when this method returns.
        TrackEvent.getInstance().getAppInstanceId(context, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Logs the result on success, otherwise the exception text, so failures are
                // visible without a crash.
                Logger.print("UnionFirebase - onComplete", task.isSuccessful(), task.isSuccessful() ? task.getResult() : String.valueOf(task.getException()));
                if (task.isSuccessful()) {
                    // A null result is stored as an empty string, so Device never receives null
                    // from this path.
                    Device.setAppInstanceId(task.getResult() == null ? "" : task.getResult());
                }
            }
        });
    }

    /**
     * 事件上报
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> eventMap) {
        // A null or empty name is rejected with an exception before anything reaches TrackEvent.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance().trackEvent(context, eventName, eventMap);
    }

    /**
     * 特殊事件上报
     *
     * @param context
     * @param event   参数
     * @param eventMap
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> eventMap) {
        TrackEvent.getInstance().trackSpecialEvent(context, event, eventMap);
    }

    /**
     * 上报付费行为埋点
     *
     * @param context
     * @param eventName
     * @param revenue   金额
     * @param currency  币种
     */
    public static void trackRevenueEvent(Context context, String eventName, double revenue, String currency) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        // This is an exact comparison with zero: 0.0 throws, while 0.01 or a negative amount
        // passes through. A null or empty currency also throws.
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, revenue, currency);
    }

    /**
     * 上报付费行为埋点
     *
     * @param context
     * @param eventName
     * @param amount   金额
     * @param currency  币种
     */
    public static void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double prevAmount, HashMap<String, Object> eventMap) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        // Only amount and currency are checked here. prevAmount and eventMap go to TrackEvent as
        // given.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackPreRevenueEvent(context, eventName, amount, currency, prevAmount, eventMap);
    }

    /**
     * 上报付费行为埋点
     *
     * @param context
     * @param eventName
     * @param amount   金额
     * @param currency  币种
     */
    public static void trackSpecialRevenueEvent(Context context, String eventName, double amount, String currency) {
        // Checks amount and currency, then reports through the same TrackEvent.trackRevenueEvent
        // call that trackRevenueEvent uses.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency);
    }

    /**
     * 发起登录
     */
    public static void login(Activity activity, String clientId, GoogleSignIn.SignInCallback callback) {
        // An empty client id throws before any sign-in flow is started.
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        GoogleSignIn.getInstance().login(activity, clientId, callback);
    }

    /**
     * 登录回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the host activity's result to the GoogleSignIn instance that login used, which
        // then reports to the callback given there.
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取 firebase token
     */
    public static String firebaseToken() {
        // Delegates to the same AdditionalFeatures call that init makes when it starts up.
        return AdditionalFeatures.firebaseToken();
    }

    /**
     * 谷歌广告用户同意设置
     *
     * @param context
     */
    public static void setConsent(Context context, List<ConsentModeItemRequest> consentModeItemRequests) {
        TrackEvent.getInstance().setConsent(context, consentModeItemRequests);
    }

    /**
     * 主动配置设备是否接收广告
     *
     * @param context
     */
    public static void setInitConsent(Context context) {
        TrackEvent.getInstance().setInitConsent(context);
    }

    /**
     * 检查google is available
     *
     * @param activity
     */
    public static void makeGooglePlayServicesAvailable(Activity activity) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(activity);
    }

    /**
     * 发起订阅
     *
     * @param activity
     * @param topicName
     */
    public static void subscribe(Activity activity, String topicName) {
        // An empty name only produces a toast. subscribeToTopic runs asynchronously, and its
        // returned Task is not observed here.
        if (TextUtils.isEmpty(topicName)) {
            Toaster.show(activity, "Topic name is invalid");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        }
    }

    /**
     * 取消订阅
     *
     * @param activity
     * @param topicName
     */
    public static void unsubscribe(Activity activity, String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            Toaster.show(activity, "Topic name is invalid");
        } else {
            // Same pattern as subscribe: any outcome of the unsubscribe request is not reported
            // back to the caller.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }
    }

}
