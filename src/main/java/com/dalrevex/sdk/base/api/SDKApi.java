/*
 * Declares the game-facing calls of the Union SDK: activity lifecycle forwarding, sign-in and
 * account binding, purchases and subscriptions, store and web pages, event tracking, device
 * details and heartbeat logs. Calls that answer later take a Dispatcher typed by their result,
 * None where only success or failure matters and JsonObject for server data. SDKBase implements
 * the interface, and UnionSDK, the process-wide instance, overrides several of these calls, such
 * as the price lookup, subscribe and stopHbLogs.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Union SDK's game-facing calls, as SDKBase implements them.
 */
public interface SDKApi {
    /**
     * Takes the Application and a running Activity together, and the init result reaches the
     * dispatcher as raw JSON.
     */
    void initSDK(@NonNull Application application, @NonNull Activity activity, Dispatcher<JsonObject> dispatcher);

    Context attachBaseContext(@NonNull Context context);

    void onStart(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onNewIntent(@NonNull Activity activity, @NonNull Intent intent);

    /**
     * The data Intent may be null, as Android allows for a result that carries none.
     */
    void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    void dispatchTouchEvent(@NonNull Activity activity, @NonNull MotionEvent event);

    /**
     * By Android's key convention, true tells the activity that the SDK has used the key.
     */
    boolean onKeyDown(@NonNull Activity activity, int keyCode, @NonNull KeyEvent event);

    void setUnionListener(@Nullable UnionListener unionListener);

    /**
     * UnionSDK runs this overload with the loading view shown by passing false for noLoadingUI,
     * and a null or empty list asks for the products given to setSkuList instead.
     */
    void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, Dispatcher<Map<String, UnionSku>> dispatcherCallback);

    /**
     * UnionSDK wraps the dispatcher in DispatcherWithLoading with !noLoadingUI, so true hides the
     * loading view while Google Play answers.
     */
    void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, boolean noLoadingUI, Dispatcher<Map<String, UnionSku>> dispatcherCallback);

    /**
     * The visitor sign-in of QuickLogin.defaultLogin stores the visitor as the latest login type
     * on success, and it also tracks sdk_register when the returned user is newly created.
     */
    void signIn(@NonNull Activity activity, Dispatcher<UnionUser> iDispatcherCallback);

    void signInWithThird(@NonNull Activity activity, @NonNull String type, Dispatcher<UnionUser> iDispatcherCallback);

    void signInWithAccount(@NonNull Activity activity, @NonNull String username, @NonNull String password, Dispatcher<UnionUser> dispatcherCallback);

    void logout(@NonNull Activity activity, Dispatcher<None> iDispatcherCallback);

    void bindWithThird(@NonNull Activity activity, @NonNull String type, Dispatcher<UnionUser> iDispatcherCallback);

    void bindWithAccount(@NonNull Activity activity, @NonNull String username, @NonNull String password, @NonNull String captcha, Dispatcher<UnionUser> dispatcherCallback);

    void sendGuardCode(@NonNull Activity activity, @NonNull String mailboxAddress, Dispatcher<None> dispatcherCallback);

    void forgotPassword(@NonNull Activity activity, @NonNull String username, @NonNull String password, @NonNull String captcha, Dispatcher<None> dispatcherCallback);

    void changePassword(@NonNull Activity activity, @NonNull String password, @NonNull String newPassword, Dispatcher<None> dispatcherCallback);

    void purchase(@NonNull Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcherCallback);

    void getCsUnReadStatus(@NonNull Activity activity, @NonNull Dispatcher<JsonObject> dispatcherCallback);

    void startCustomService(@NonNull Activity activity, @NonNull UnionRole unionRole);

    void share(@NonNull Activity activity, @NonNull String type, @NonNull SharePicture sharePicture, Dispatcher<None> dispatcherCallback);

    void getAnnouncement(@NonNull Activity activity, @NonNull Dispatcher<JsonObject> iDispatcherCallback);

    void getAnnouncementList(@NonNull Activity activity, String serverId, int pageNo, int pageSize, @NonNull Dispatcher<JsonObject> dispatcherCallback);

    void getAnnouncementDetail(@NonNull Activity activity, String serverId, int noticeId, @NonNull Dispatcher<JsonObject> dispatcherCallback);

    void setCloudCustomData(Activity activity, String jsonString, Dispatcher<None> iDispatcherCallback);

    void setLanguage(@NonNull Activity activity, @NonNull String languageISOCode);

    String getLanguage(@NonNull Activity activity);

    void trackRole(@NonNull Activity activity, @NonNull UnionRole unionRole, @NonNull HashMap<String, String> parameters);

    /**
     * SDKTrackManager keeps the same split: its trackEvent with params reaches both the SDK's
     * event log and the analytics plugins, while its logEventOnlySelf reaches only the log.
     */
    void logEvent(Context context, String eventName);

    void logEvent(@NonNull Context context, @NonNull String eventName, UnionEventParams parameters);

    void logEventOnlySelf(Context context, String eventName);

    void logEventOnlySelf(@NonNull Context context, @NonNull String eventName, UnionEventParams parameters);

    String getDeviceId(@NonNull Context context);

    String getAdvertisingId(@NonNull Context context);

    String getAndroidId(@NonNull Context context);

    String getPlatform(@NonNull Context context);

    @Deprecated
    void addTestingDevices(@NonNull List<String> deviceHashedIdList);

    void startPrivacyPolicy(@NonNull Activity context, @NonNull Dispatcher<String> dispatcherCallback);

    void uploadCloudMessageToken(@NonNull Activity activity, Dispatcher<None> dispatcherCallback);

    /**
     * UnionSDK guards this with the "subscribe" click lock, and a tap the lock refuses gets no
     * answer at all. Otherwise the Google Play route fails with -1 and "Sorry, please login again"
     * when no user or token is stored.
     */
    void subscribe(@NonNull Activity activity, @NonNull UnionPay unionPay, @NonNull Dispatcher<JsonObject> dispatcherCallback);

    void showCancellationAccount(@NonNull Activity activity);

    void openUrl(@NonNull Activity activity, @NonNull String url, @NonNull UnionRole unionRole);

    String getSystemInfo(@NonNull Activity activity, @NonNull String key);

    String getSdkInfo(@NonNull Activity activity, @NonNull String key);

    boolean getWebOpenStatus(@NonNull Activity activity);

    void showSwitchAccount(Activity activity);

    void showBindAccount(Activity activity);

    void frozenAccount(Activity activity, String message, Dispatcher<None> iDispatcherCallback);

    /**
     * UnionSDK.c sends packages of type 2 here and hands on its own dispatcher, whose only answer
     * from this page is a refusal.
     */
    void pageHelper(@NonNull Activity activity, @NonNull UnionPay unionPay, Dispatcher<None> dispatcherCallback);

    void getSharedMessage(@NonNull Activity activity, @NonNull ShareConfigData shareConfigData, @NonNull Dispatcher<UnionShareInfo> dispatcherCallback);

    void getIpInfo(@NonNull Activity activity, @NonNull Dispatcher<UnionIpInfo> dispatcherCallback);

    void getCountryInfo(@NonNull Activity activity, boolean realTime, @NonNull Dispatcher<UnionIpInfo> dispatcherCallback);

    void attributionReward(@NonNull Activity activity, @NonNull UnionRole unionRole, @NonNull Dispatcher<None> dispatcherCallback);

    /**
     * UnionSDK stops the heartbeat upload that its uploadHbLogs starts or skips.
     */
    void stopHbLogs(@NonNull Activity activity);

    void closeHBLogs(@NonNull Activity activity);
}
