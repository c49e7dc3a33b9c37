/*
 * Acts as the Android-side core of a game SDK. initSDK prepares caches, lifecycle hooks, HTTP,
 * stored config, plugins, logging and an update check. The public methods then serve login,
 * account binding, passwords, payment routing, announcements, support, sharing, ads, event
 * tracking and device or SDK info, mostly by handing work to UnionHttpApi, plugin singletons,
 * dialogs or WebViewDialogManager and reporting through a Dispatcher. Many user-triggered calls
 * pass through one shared ClickLocker, and network calls usually wrap the caller's dispatcher in
 * DispatcherWithLoading. The isInit flag is set by the init success path, gates signIn and is
 * reported by getSdkInfo. For native callers, doApi parses a JSON argument string, routes by API
 * name to the same methods, and sends results back through doCallback to the native callBack as
 * serialised Resp envelopes.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginAdmob;
import com.dalrevex.sdk.base.plugin.PluginApplovin;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.EUStorage;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.feature.ActivityIntent;
import com.dalrevex.sdk.feature.FeatureLaunch;
import com.dalrevex.sdk.feature.LoginFloatViewManager;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.OnlyBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.ThirdSignInRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.netdiagnosis.NetDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.view.dialog.AgeSelectDialog;
import com.dalrevex.sdk.view.dialog.UnionPrivacyPolicyDialog;
import com.dalrevex.sdk.view.dialog.UnionPstResultDialog;
import com.dalrevex.sdk.view.dialog.UnionUpdateAppDialog;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends QuickLogin, which supplies the defaultLogin call used by the visitor and fallback login
 * paths here. It implements SDKApi, so most public methods are interface overrides that game code
 * or doApi reaches directly.
 */
@SuppressWarnings("unused")
public class SDKBase extends QuickLogin implements SDKApi {
    /**
     * Becomes false at the start of each initSDK call and true only in the init wrapper's
     * onSuccess. signIn refuses to run while it is false, and getSdkInfo reports it under
     * "sdk_init_status" as "1" or "0".
     */
    public boolean isInit;
    /**
     * One locker is shared by every guarded method, and each method passes its own key string to
     * allowClick. When allowClick returns false, the guarded method returns without any callback,
     * so a caller waiting on its Dispatcher gets nothing for that call.
     */
    protected final ClickLocker locker = new ClickLocker(800L);

    static {
        try {
            System.loadLibrary("union-sdk");
        } catch (Exception e) {
            Logger.print("SDKBase - static System.loadLibrary exception", e);
        } catch (Error e) {
            Logger.print("SDKBase - static System.loadLibrary error", e);
        }
    }

    /**
     * Entry point for all results headed to native code. Null or empty msg and data both become ""
     * before the native call, so callBack never receives null for those two arguments. For
     * example, doCallback("isAdReady", -1, null, null) reaches callBack as ("isAdReady", -1, "",
     * "").
     */
    public static void doCallback(String apiName, int code, String msg, String data) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        Logger.print("UnionCpp - doCallback", apiName, code, msg, data);
        callBack(apiName, code, msg, data);
    }

    @Override
    public void initSDK(@NonNull final Application application, @NonNull final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - initSDK", application, activity, dispatcher);
        isInit = false;
        //追踪初始化结果
        DispatcherCallback<JsonObject> dispatcherCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                isInit = true;
                Logger.print("SDKBase - onSuccess", isInit);
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
        try {
            //设置SDK是否处于调试模式
            Logger.setDebugModel(MetaData.getInstance(activity).isSandbox());
            Logger.print("Method - initSDK", "com.dalrevex.sdk.core", "4.1.0");
            Logger.print("Method - initSDK", "SDK Version", getSdkVersion());
            Log.e("TAG", "initSDK: " + Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE));
            // The first-open timestamp is written only while the stored value is below zero. Once
            // a value in seconds has been stored, later launches never overwrite it.
            if (Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE) < 0) {
                Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE, System.currentTimeMillis() / 1000);
            }
            // Launch counter: a stored value above zero is incremented, and anything else restarts
            // at 1. For example, a stored 4 becomes 5, and a stored 0 or a negative value becomes
            // 1.
            int open_times = Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES);
            Cache.getInstance().getFileCache(activity).writeInt(UnionConstants.CACHE_KEY_OPENED_TIMES, open_times > 0 ? open_times + 1 : 1);
            // Stored in seconds, like the first-open date, because the milliseconds value is
            // divided by 1000. For example, 5,000 ms is stored as 5.
            Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_LAST_OPEN_DATE, System.currentTimeMillis() / 1000);
            // From Android P on, two processes of one app may not share a WebView data directory.
            // When init runs in a process whose name differs from the package name, a per-process
            // suffix is set. Android requires this call before any WebView is used in that
            // process, which is why it comes this early.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                if (!application.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            //如果SDK Version 参数不合法，抛出错误
            if (getSdkVersion().isEmpty()) {
                throw new IllegalArgumentException("SDK version is not set");
            }
            // The same enum instance is used later by doApi (getCurrentActivity) and by the
            // login-success hook (getApplicationContext). It must therefore be initialised before
            // the lifecycle observer below starts forwarding events to it.
            LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;
            lifecycleCallback.init(activity, application);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Each initSDK call registers another observer, so calling init twice makes every
                // hook below run once per registration. Pause events go only to PluginAdjust and
                // are not forwarded to lifecycleCallback. Start events go only to
                // lifecycleCallback.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        lifecycleCallback.onActivityCreated(activity, savedInstanceState);
                        PluginPlayGames.getInstance().onCreate(activity);
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                        lifecycleCallback.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        lifecycleCallback.onActivityResumed(activity);
                        PluginAdjust.getInstance().onResume(activity);
                        LogManager.getInstance().onResume(activity);
                        HeartbeatLogManager.getInstance().onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        PluginAdjust.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                        lifecycleCallback.onActivityStopped(activity);
                        LogManager.getInstance().onStop(activity);
                        HeartbeatLogManager.getInstance().onStop(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {
                        lifecycleCallback.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                        lifecycleCallback.onActivityDestroyed(activity);
                        PluginPlayGames.getInstance().onDestroy(activity);
                        HeartbeatLogManager.getInstance().onDestroy(activity);
                    }
                });
            }
            //设备
            Device.init(application.getApplicationContext(), getSdkVersion());
            //网络请求初始化
            UnionHttpApi.init(application.getApplicationContext());
            ConfigStorage.initCfg(activity);
            //启用新埋点时初始化事件管理
            if (SDKEventManager.getInstance().newTrackEventEnable())
                SDKEventManager.getInstance().init(activity);
            FeatureLaunch.loadAppDatabase(application.getApplicationContext());
            // A manifest metadata flag decides whether Device.setEfunDeviceId runs. It runs after
            // Device.init so that Device is already set up.
            if (MetaData.getInstance(activity).isWamGb()) {
                Device.setEfunDeviceId();
            }
            // Every plugin except the TopOn one starts here with the init wrapper. Advertising
            // plugins start later: at once in the non-EU branch, or from EUStorage in the EU
            // branch.
            PluginManager.getInstance().initPluginWithoutTopOn(activity, dispatcherCallback);
            PluginManager.getInstance().preLoad(application);
            LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));
            HeartbeatLogManager.getInstance().startOrSkipUploadHeartbeatLogs(activity);
            // After any login, the third-party id from the login is linked to the SDK user id
            // through PluginManager. The activity's application context is used first. The
            // LifecycleCallback context is used only when activity is null, and with neither the
            // link is skipped. The second onSuccess overload only logs.
            AuthManager.setLoginSuccessDispatcher(new AuthDispatcherSuccess<UnionUser>() {
                @Override
                public void onSuccess(String channelName, String thirdId, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess url: " + channelName + " _ " + thirdId + " -- " + data);
                    if (activity != null) {
                        PluginManager.getInstance().relationThirdId(activity.getApplicationContext(), thirdId, data.getUserId());
                    } else if (lifecycleCallback.getApplicationContext() != null) {
                        PluginManager.getInstance().relationThirdId(lifecycleCallback.getApplicationContext(), thirdId, data.getUserId());
                    }
                }

                @Override
                public void onSuccess(String msg, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess: " + msg + " _ " + data);
                }
            });
            UIDataStorage.init(activity);
            String UNION_EU_TYPE = MetaData.getInstance(activity).getValue("UNION_EU_TYPE");
            // UNION_EU_TYPE "1" hands consent to EUStorage with the same init wrapper. Any other
            // value, or none, grants both ad and analytics storage at once, re-sends the install
            // log and starts the ad plugins.
            if (!TextUtils.isEmpty(UNION_EU_TYPE) && TextUtils.equals(UNION_EU_TYPE, "1")) {
                EUStorage.init(application, activity, dispatcherCallback);
            } else {
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                PluginManager.getInstance().initPluginAdvertising(activity, dispatcherCallback);
            }
            // Checks for an app update with a Device value as the request field. Only a success
            // handler is supplied. The dialog appears only for updateType 1 or 2; a null result or
            // any other type shows nothing.
            UnionHttpApi.updateApp(application, new UpdateVersion(Device.get(11)), new DispatcherSuccess<UnionVersion>() {
                @Override
                public void onSuccess(String msg, UnionVersion data) {
                    if (data != null && (data.updateType == 1 || data.updateType == 2)) {
                        new UnionUpdateAppDialog(activity, data).show();
                    }
                }
            }, new TypeToken<Resp<UnionVersion>>() {
            });
            // Stored diagnosis data is cleared first, and then diagnosis starts 1000 ms later on a
            // Handler. new Handler() binds to the calling thread's Looper and throws on a thread
            // without one; that exception would land in the catch block below.
            NetDiagStorage.getInstance(activity).clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetDiag.getInstance().initNetDiagnosis(activity);
                }
            }, 1000);
            // Runs after everything else so that the intent the launching activity received is
            // handled once the SDK is set up.
            ActivityIntent.executeIntent(activity);
        } catch (Exception e) {
            DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "初始化失败: " + e.getMessage());
        }
    }

    /**
     * Does no wrapping; it logs and hands the same Context back for the host to use.
     */
    @Override
    public Context attachBaseContext(@NonNull Context context) {
        Logger.print("Method - attachBaseContext", context);
        return context;
    }

    /**
     * This and the following lifecycle overrides log and forward to ChannelManager's matching
     * method. They are separate from the Application-level observer registered in initSDK and are
     * driven by the host calling them.
     */
    @Override
    public void onStart(@NonNull Activity activity) {
        Logger.print("Method - onStart", activity);
        ChannelManager.getInstance().onStart(activity);
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        Logger.print("Method - onResume", activity);
        ChannelManager.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        Logger.print("Method - onRestart", activity);
        ChannelManager.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        Logger.print("Method - onPause", activity);
        ChannelManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        Logger.print("Method - onStop", activity);
        ChannelManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        Logger.print("Method - onDestroy", activity);
        ChannelManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(@NonNull Activity activity, @NonNull Intent intent) {
        Logger.print("Method - onNewIntent", activity);
        ChannelManager.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Forwards the result to PluginManager, WebViewDialogManager and ChannelManager in that order,
     * so each can pick out its own request codes. The payment-result dialog appears only for
     * REQUEST_CODE_PST with RESULT_CODE_PST and game id "10001". It is shown on the activity
     * stored by pstHelper, not on the one passed in here.
     */
    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        Logger.print("Method - onActivityResult", requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == UnionConstants.REQUEST_CODE_PST && resultCode == UnionConstants.RESULT_CODE_PST) {
            String mGameType = MetaData.getInstance(activity).getGameId();
            if (!TextUtils.isEmpty(mGameType) && mGameType.equals("10001")) {
                new UnionPstResultDialog(Pst.getActivity()).show();
            }
        }
    }

    /**
     * Records every touch with its action, coordinates and current time for the heartbeat log. It
     * returns nothing, so the event's normal dispatch is left to the host.
     */
    @Override
    public void dispatchTouchEvent(@NonNull Activity activity, @NonNull MotionEvent event) {
        HeartbeatLogManager.getInstance().saveMotionEvent(event.getAction(), event.getX(), event.getY(), System.currentTimeMillis());
    }

    /**
     * Returns ChannelManager's answer, so whether the key press counts as consumed is decided
     * there.
     */
    @Override
    public boolean onKeyDown(@NonNull Activity activity, int keyCode, @NonNull KeyEvent event) {
        Logger.print("Method - onKeyDown", activity, keyCode, event);
        return ChannelManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    @Override
    public void setUnionListener(@Nullable UnionListener unionListener) {
        Logger.print("Method - setUnionListener", unionListener);
        DispatcherManager.getInstance().setUnionListener(unionListener);
    }

    /**
     * Both overloads always fail with code -100 and do nothing else.
     */
    @Override
    public void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, final Dispatcher<Map<String, UnionSku>> dispatcherCallback) {
        Logger.print("Method - getProductIdDetails", activity, googleProductIdList, dispatcherCallback);
        DispatcherManager.getInstance().onFailure(dispatcherCallback, -100, "getProductIdDetails is not support yet");
    }

    @Override
    public void getProductIdDetails(@NonNull Activity activity, @Nullable List<String> googleProductIdList, boolean noLoadingUI, Dispatcher<Map<String, UnionSku>> dispatcherCallback) {
        Logger.print("Method - getProductIdDetails", activity, googleProductIdList, noLoadingUI, noLoadingUI);
        DispatcherManager.getInstance().onFailure(dispatcherCallback, -100, "getProductIdDetails is not support yet");
    }

    /**
     * Login entry point. It fails with -1 until init has succeeded; the message asks the caller to
     * wait for the init success callback. After the locker check it tracks the start. With a
     * stored access token it signs in by token; without one it goes straight to defaultLogin with
     * true.
     */
    @Override
    public void signIn(@NonNull final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signIn", activity, iDispatcherCallback);
        if (!isInit) {
            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, "请在SDK初始化回调成功后再调用此接口");
            return;
        }
        if (locker.allowClick("signIn")) {
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
            if (AuthManager.accessTokenIsExist(activity)) {
                // Forwards success to the caller before the follow-up work. That work is: a
                // register event when the account was just created, the login-success event, the
                // floating view, the login record update with the new token, and a request for a
                // Play Games code that is only logged.
                final DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onSuccess(String msg, UnionUser unionUser) {
                        if (unionUser.isCreate()) {
                            SDKTrackManager.getInstance().trackRegisterEvent(activity);
                        }
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, unionUser);
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                        LoginFloatViewManager.getInstance().showFloatingView();
                        DataRepository.getInstance(activity).updateLoginRecordToken(unionUser.getUserId(), unionUser.getToken());
                        PluginPlayGames.getInstance().getCode(activity, new DispatcherSuccess<String>() {
                            @Override
                            public void onSuccess(String msg, String data) {
                                Log.e("TAG", "onSuccess: " + msg);
                                SDKTrackManager.getInstance().trackParamOnlyLog(activity, "play_games_services_code", "pgs_code", data);
                            }
                        });
                    }

                    // Code 101 while the last login type is visitor retries with defaultLogin and
                    // the same caller dispatcher. The caller then gets that result, and no failure
                    // is tracked. Otherwise, 101 opens the bind-or-switch dialog, 1023 and 1050
                    // show the server message in a prompt, and the failure is tracked and
                    // forwarded. For example, 101 after an account login shows the dialog and then
                    // fails.
                    @Override
                    public void onFailure(int code, String msg) {
                        String latest_login_type = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                        if (code == 101 && TextUtils.equals(latest_login_type, UnionConstants.LOGIN_TYPE_VISITOR)) {
                            defaultLogin(activity, true, iDispatcherCallback);
                        } else {
                            if (code == 101) {
                                FeatureLaunch.launchAccountBindOrSwitchDialog(activity, "login");
                            } else if (code == 1023 || code == 1050) {
                                FeatureLaunch.launchPromptDialog(activity, msg);
                            }
                            SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_failure", code, msg);
                            DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                        DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                final DispatcherWithLoading<UnionUser> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcherCallback);
                UnionHttpApi.signInWithAccessToken(activity, dispatcherWithLoading, new TypeToken<Resp<UnionUser>>() {
                });
            } else {
                defaultLogin(activity, true, iDispatcherCallback);
            }
        }
    }

    /**
     * Only four type strings are accepted; any other shows a toast and returns with no callback.
     * Control goes from the platform plugin's login, through dispatcherPlatformCallback and the
     * server sign-in request, to dispatcherCallback and then the caller.
     */
    @Override
    public void signInWithThird(@NonNull final Activity activity, @NonNull final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signInWithThird", activity, type, iDispatcherCallback);
        if (!type.equals("facebook")
                && !type.equals("google")
                && !type.equals("pgs")
                && !type.equals("vk")) {
            Toaster.show(activity, type + " Login is not support yet");
            return;
        }
        if (locker.allowClick("signInWithThird")) {
            final DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser data) {
                    // Only this path records the third-party type as the latest login type.
                    // signIn's code-101 fallback and getSdkInfo's "latest_login_type" read that
                    // stored value.
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, type);
                    DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);
                    PluginPlayGames.getInstance().getCode(activity, new DispatcherSuccess<String>() {
                        @Override
                        public void onSuccess(String msg, String data) {
                            Log.e("TAG", "onSuccess: " + msg);
                            SDKTrackManager.getInstance().trackParamOnlyLog(activity, "play_games_services_code", "pgs_code", data);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                }
            };
            final DispatcherCallback<JsonObject> dispatcherPlatformCallback = new DispatcherCallback<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject data) {
                    Log.e("TAG", "onSuccess: " + type);
                    // The server request depends on the type. "pgs" sends the plugin's "code"
                    // wrapped as {"code":...}, and "vk" sends the plugin's "openId" wrapped as
                    // {"open_id":...}, both via signInWithBindThird. Types "facebook" and "google"
                    // send openId and openUserInfo through signInWithThird. The JSON strings are
                    // built by concatenation, not by a JSON library.
                    if (TextUtils.equals("pgs", type)) {
                        final LoginWithBindThird bindThird = new LoginWithBindThird(type, "{\"code\":\"" + data.get("code").getAsString() + "\"}");
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
                        UnionHttpApi.signInWithBindThird(activity, bindThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    } else if (TextUtils.equals("vk", type)) {
                        final LoginWithBindThird bindThird = new LoginWithBindThird(type, "{\"open_id\":\"" + data.get("openId").getAsString() + "\"}");
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
                        UnionHttpApi.signInWithBindThird(activity, bindThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    } else {
                        String openId = data.get("openId").getAsString();
                        String openUserInfo = data.get("openUserInfo").getAsString();
                        final SignInWithThird signInWithThird = new SignInWithThird(type, openId, openUserInfo);
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
                        UnionHttpApi.signInWithThird(activity, signInWithThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    }
                }

                // A plugin-side failure or error goes through dispatcherCallback, so it reaches
                // the caller the same way a server failure does, and the login type is not saved.
                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcherCallback, e);
                }
            };
            // The check at the top limits type to the four names, so the shared default label with
            // "pgs" adds no route of its own.
            switch (type) {
                case "facebook":
                    PluginFacebook.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "google":
                    PluginFirebase.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "vk":
                    PluginVK.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "pgs":
                default:
                    PluginPlayGames.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
            }
        }
    }

    /**
     * An empty username or password shows a toast and returns with no callback. Only the username
     * is logged. On success the latest login type becomes the account type before the caller is
     * told.
     */
    @Override
    public void signInWithAccount(@NonNull Activity activity, @NonNull String username, @NonNull String password, final Dispatcher<UnionUser> dispatcherCallback) {
        Logger.print("Method - signInWithAccount", activity, username, dispatcherCallback);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toaster.show(activity, "username or password is empty");
            return;
        }
        if (locker.allowClick("signInWithAccount")) {
            final DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser data) {
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_ACCOUNT);
                    DispatcherManager.getInstance().onSuccess(dispatcherCallback, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcherCallback, e);
                }
            };
            final SignInWithAccount request = new SignInWithAccount(username, password);
            final DispatcherWithLoading<UnionUser> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcher);
            UnionHttpApi.loginByUsernameAndPwd(activity, request, dispatcherWithLoading, new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    /**
     * Goes straight to the server logout call; this class clears no local login state itself, so
     * any cleanup happens behind UnionHttpApi.logout.
     */
    @Override
    public void logout(@NonNull Activity activity, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - logout", activity, iDispatcherCallback);
        if (locker.allowClick("logout")) {
            final DispatcherWithLoading<None> dispatcherWithLoading = new DispatcherWithLoading<>(activity, iDispatcherCallback);
            UnionHttpApi.logout(activity, dispatcherWithLoading, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Links a third-party account to the signed-in user. It accepts the same four types and uses
     * the same plugin logins as signInWithThird. Server results go straight to the caller through
     * DispatcherWithLoading with no extra handling, and no login type is stored.
     */
    @Override
    public void bindWithThird(@NonNull final Activity activity, @NonNull final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - bindWithThird", activity, type, iDispatcherCallback);
        if (!type.equals("facebook")
                && !type.equals("google")
                && !type.equals("pgs")
                && !type.equals("vk")) {
            Toaster.show(activity, type + " Binding is not support yet");
            return;
        }
        if (locker.allowClick("bindWithThird")) {
            final DispatcherCallback<JsonObject> dispatcherPlatformCallback = new DispatcherCallback<JsonObject>() {
                @Override
                public void onSuccess(String msg, final JsonObject data) {
                    // "pgs" binds with empty openId and openUserInfo and the plugin's code. "vk"
                    // sends a ThirdSignInRequest holding only openId. Other types send
                    // OnlyBindThird with openId and openUserInfo. All three use the same
                    // onlyBindThird endpoint.
                    if (TextUtils.equals("pgs", type)) {
                        final OnlyBindThird bindThird = new OnlyBindThird(type, "", "", data.get("code").getAsString());
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, iDispatcherCallback);
                        UnionHttpApi.onlyBindThird(activity, bindThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    } else if (TextUtils.equals("vk", type)) {
                        final ThirdSignInRequest bindThird = new ThirdSignInRequest(type, data.get("openId").getAsString());
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, iDispatcherCallback);
                        UnionHttpApi.onlyBindThird(activity, bindThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    } else {
                        String openId = data.get("openId").getAsString();
                        String openUserInfo = data.get("openUserInfo").getAsString();
                        final OnlyBindThird onlyBindThird = new OnlyBindThird(type, openId, openUserInfo);
                        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, iDispatcherCallback);
                        UnionHttpApi.onlyBindThird(activity, onlyBindThird, dispatcher, new TypeToken<Resp<UnionUser>>() {
                        });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                }
            };
            switch (type) {
                case "facebook":
                    PluginFacebook.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "google":
                    PluginFirebase.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "vk":
                    PluginVK.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
                case "pgs":
                default:
                    PluginPlayGames.getInstance().login(activity, dispatcherPlatformCallback);
                    break;
            }
        }
    }

    /**
     * All three fields must be non-empty; otherwise a toast is shown and no callback is made.
     */
    @Override
    public void bindWithAccount(@NonNull Activity activity, @NonNull String username, @NonNull String password, @NonNull String captcha, final Dispatcher<UnionUser> dispatcherCallback) {
        Logger.print("Method - bindWithAccount", activity, username, dispatcherCallback);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("bindWithAccount")) {
            final DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final BindWithAccount bindWithAccount = new BindWithAccount(username, password, captcha);
            UnionHttpApi.bindWithUsernameAndPwd(activity, bindWithAccount, dispatcher, new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    /**
     * The request purpose is always "bind_email", so this sends a code only for email binding.
     * doApi fills mailboxAddress from the JSON key "username".
     */
    @Override
    public void sendGuardCode(@NonNull Activity activity, @NonNull String mailboxAddress, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - sendGuardCode", activity, mailboxAddress, dispatcherCallback);
        if (TextUtils.isEmpty(mailboxAddress)) {
            Toaster.show(activity, "Email is empty");
            return;
        }
        if (locker.allowClick("sendGuardCode")) {
            final DispatcherWithLoading<None> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final SendGuardCode sendGuardCode = new SendGuardCode(mailboxAddress, "bind_email");
            UnionHttpApi.sendCaptchaToEmail(activity, sendGuardCode, dispatcher, new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void forgotPassword(@NonNull Activity activity, @NonNull String username, @NonNull String password, @NonNull String captcha, Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - forgotPassword", activity, username, dispatcherCallback);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("forgotPassword")) {
            final DispatcherWithLoading<None> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final ForgotPassword forgotPassword = new ForgotPassword(username, password, captcha);
            UnionHttpApi.forgotPassword(activity, forgotPassword, dispatcher, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * When both passwords are equal, success "Successfully" is returned at once with a new None.
     * No server call is made and the locker is skipped. For example, ("abc", "abc") succeeds
     * immediately, while ("abc", "abd") goes to the server.
     */
    @Override
    public void changePassword(@NonNull Activity activity, @NonNull String password, @NonNull String newPassword, Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - changePassword", activity, dispatcherCallback);
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)) {
            Toaster.show(activity, "password or newPassword is empty");
            return;
        }
        if (password.equals(newPassword)) {
            DispatcherManager.getInstance().onSuccess(dispatcherCallback, "Successfully", new None());
            return;
        }
        if (locker.allowClick("changePassword")) {
            final DispatcherWithLoading<None> dispatcher = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final ChangePassword changePassword = new ChangePassword(password, newPassword);
            UnionHttpApi.changePassword(activity, changePassword, dispatcher, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * The locker is checked before the age step, so a repeated tap is dropped even while the
     * dialog is open. The age dialog appears only when the market code, lower-cased, is "jp" and
     * CommonStorage.isNeedAge is set. Its first action fails with "Age not selected", and the
     * second continues into pstCheck.
     */
    @Override
    public void purchase(@NonNull final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - purchase", activity, unionPay, dispatcherCallback);
        if (locker.allowClick("purchase")) {
            if (!TextUtils.isEmpty(ConfigStorage.getCfg().getMarketCode()) && TextUtils.equals(ConfigStorage.getCfg().getMarketCode().toLowerCase(), "jp") && CommonStorage.isNeedAge) {
                new AgeSelectDialog(activity, new Action() {
                    @Override
                    public void run() throws Throwable {
                        DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Age not selected");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Throwable {
                        pstCheck(activity, unionPay, dispatcherCallback);
                    }
                }).show();
            } else {
                pstCheck(activity, unionPay, dispatcherCallback);
            }
        }
    }

    /**
     * Picks the payment route from the UNION_PACKAGE_TYPE metadata. "1" asks the server, "2" goes
     * to c, and any other value or none goes to a. In the server route, a null unionPay shows a
     * toast and returns with no callback.
     */
    private void pstCheck(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> dispatcherCallback) {
        String UNION_PACKAGE_TYPE = MetaData.getInstance(activity).getValue("UNION_PACKAGE_TYPE");
        if (!TextUtils.isEmpty(UNION_PACKAGE_TYPE)) {
            if (TextUtils.equals(UNION_PACKAGE_TYPE, "1")) {
                if (unionPay == null) {
                    Toaster.show(activity, "unionPResult is null,please try it again.");
                    return;
                }
                // The loading view is shown and dismissed through runOnUiThread, because the HTTP
                // callbacks below may arrive off the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewManager.showLoading(activity);
                    }
                });
                CheckPstRequest checkPstRequest = new CheckPstRequest(unionPay.getSkuId(), unionPay.getAmount(), unionPay.getCurrency(),
                        unionPay.getServerId(), unionPay.getServerName(), unionPay.getRoleId(), unionPay.getRoleName());
                UnionHttpApi.checkPst(activity, checkPstRequest, new DispatcherCallback<PstResult>() {
                    @Override
                    public void onSuccess(String message, PstResult pstResult) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        if (pstResult != null && !TextUtils.isEmpty(pstResult.psts)) {
                            switch (pstResult.psts) {
                                case "2":
                                    b(activity, unionPay, dispatcherCallback);
                                    break;
                                case "3":
                                    pstHelper(activity, unionPay, pstResult, dispatcherCallback);
                                    break;
                                case "1":
                                default:
                                    a(activity, unionPay, dispatcherCallback);
                                    break;
                            }
                        } else {
                            a(activity, unionPay, dispatcherCallback);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        a(activity, unionPay, dispatcherCallback);
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        a(activity, unionPay, dispatcherCallback);
                    }
                }, new TypeToken<Resp<PstResult>>() {
                });
            } else if (TextUtils.equals(UNION_PACKAGE_TYPE, "2")) {
                c(activity, unionPay, dispatcherCallback);
            } else {
                a(activity, unionPay, dispatcherCallback);
            }
        } else {
            a(activity, unionPay, dispatcherCallback);
        }
    }

    /**
     * Fallback target of every default branch in pstCheck and pstHelper. In this class it only
     * logs, so on this route the caller's dispatcher is not called here.
     */
    public void a(@NonNull Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - a", activity, unionPay, dispatcherCallback);
    }

    /**
     * Kept only as an alias: it passes the same arguments to getPreOrderReward.
     */
    @Deprecated
    public void preRegister(@NonNull final Activity activity, @Nullable final UnionRole unionRole, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - preRegister", activity, unionRole, dispatcherCallback);
        getPreOrderReward(activity, unionRole, dispatcherCallback);
    }


    /**
     * Only logs in this class; the dispatcher is never called here, whether reached directly or
     * through preRegister or doApi.
     */
    public void getPreOrderReward(@NonNull final Activity activity, @NonNull final UnionRole unionRole, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - getPreOrderReward", activity, unionRole, dispatcherCallback);
    }

    @Override
    public void getCsUnReadStatus(@NonNull Activity activity, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - getCsUnReadStatus", activity, dispatcherCallback);
        if (locker.allowClick("getCsUnReadStatus")) {
            final DispatcherWithLoading<JsonObject> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcherCallback);
            UnionHttpApi.getUnReadStatus(activity, dispatcherWithLoading, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * The role is saved before any check, so it is stored even when the call then stops. Config,
     * support URL and login state are checked in that order. Each failure only shows a toast,
     * since this method takes no dispatcher.
     */
    @Override
    public void startCustomService(@NonNull Activity activity, @NonNull UnionRole unionRole) {
        Logger.print("Method - startCustomService", activity, unionRole);
        AuthManager.persistedUnionRole(activity, unionRole);
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        UnionUser unionUser = AuthManager.currentLoginUser(activity);
        if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("startCustomService")) {
            WebViewDialogManager.getInstance().openCs(activity);
        }
    }

    /**
     * Only the locker is applied here; whether the type is supported, and how the picture is sent,
     * is decided by PluginManager.share.
     */
    @Override
    public void share(@NonNull Activity activity, @NonNull String type, @NonNull SharePicture sharePicture, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - share", activity, type, sharePicture, dispatcherCallback);
        if (locker.allowClick("share")) {
            PluginManager.getInstance().share(activity, type, sharePicture, dispatcherCallback);
        }
    }

    @Override
    public void getAnnouncement(@NonNull Activity activity, @NonNull final Dispatcher<JsonObject> iDispatcherCallback) {
        Logger.print("Method - getAnnouncement", activity, iDispatcherCallback);
        if (locker.allowClick("getAnnouncement")) {
            final DispatcherWithLoading<JsonObject> dispatcherWithLoading = new DispatcherWithLoading<>(activity, iDispatcherCallback);
            UnionHttpApi.getAnnouncement(activity, dispatcherWithLoading, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * GetAnnouncementList takes page size before page number, the reverse of this method's
     * parameters, so keep that order when changing either side. doApi fills pageNo from the JSON
     * key "pageIndex".
     */
    @Override
    public void getAnnouncementList(@NonNull Activity activity, String serverId, int pageNo, int pageSize, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - getAnnouncementList", activity, serverId, pageNo, pageSize, dispatcherCallback);
        if (locker.allowClick("getAnnouncementList")) {
            final DispatcherWithLoading<JsonObject> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final GetAnnouncementList getAnnouncementList = new GetAnnouncementList(serverId, pageSize, pageNo);
            UnionHttpApi.getAnnouncementList(activity, getAnnouncementList, dispatcherWithLoading, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    @Override
    public void getAnnouncementDetail(@NonNull Activity activity, String serverId, int noticeId, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - getAnnouncementDetail", activity, serverId, noticeId, dispatcherCallback);
        if (locker.allowClick("getAnnouncementDetail")) {
            final DispatcherWithLoading<JsonObject> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcherCallback);
            final GetAnnouncementDetail getAnnouncementDetail = new GetAnnouncementDetail(serverId, noticeId);
            UnionHttpApi.getAnnouncementDetail(activity, getAnnouncementDetail, dispatcherWithLoading, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * Empty JSON returns at once with no callback. The caller's dispatcher goes to UnionHttpApi
     * without a DispatcherWithLoading wrapper, unlike most requests here.
     */
    @Override
    public void setCloudCustomData(Activity activity, String jsonString, Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - setCloudCustomData", activity, jsonString, iDispatcherCallback);
        if (TextUtils.isEmpty(jsonString)) return;
        if (locker.allowClick("setCloudCustomData")) {
            SetCloudCustomData setCloudCustomData = new SetCloudCustomData(jsonString);
            UnionHttpApi.setCloudCustomData(activity, setCloudCustomData, iDispatcherCallback, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * The code must contain "_": "en_US" is stored, while "en" only shows a toast. UIDataStorage
     * is then re-initialised so that UI text follows the new language.
     */
    @Override
    public void setLanguage(@NonNull Activity activity, @NonNull String languageISOCode) {
        Logger.print("Method - setLanguage", activity, languageISOCode);
        if (!TextUtils.isEmpty(languageISOCode) && languageISOCode.contains("_")) {
            LanguageStorage.setGameLanguage(activity, languageISOCode);
            UIDataStorage.init(activity);
        } else {
            Toaster.show(activity, "Language format is invalid");
        }
    }

    @Override
    public String getLanguage(@NonNull Activity activity) {
        Logger.print("Method - getLanguage", activity);
        return LanguageStorage.getGameLanguage(activity);
    }


    /**
     * Records the role for logging, tracks a "call" status, saves the role and uploads it with the
     * current user's id. An upload failure or error only tracks "failure" or "error", since there
     * is no caller dispatcher. After the upload starts, Firebase and AppLovin links are set, and
     * the activities dialog opens only for a non-empty role id.
     */
    @Override
    public void trackRole(@NonNull final Activity activity, @NonNull final UnionRole unionRole, @NonNull final HashMap<String, String> parameters) {
        Logger.print("Method - trackRole", activity, unionRole, parameters);
        LogManager.getInstance().setRole(unionRole);
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("request_status", "call");
            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", hashMap);
        } catch (Exception e) {
            Log.i("TAG", "Catch trackRole Exception");
        }
        AuthManager.persistedUnionRole(activity, unionRole);
        String UI_VERSION = "";
        // Scans the map for the "UI_VERSION" key and keeps its value only when non-empty. A
        // missing or empty entry sends "" in the upload.
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                if (key.equals("UI_VERSION") && !TextUtils.isEmpty(parameters.get(key)))
                    UI_VERSION = parameters.get(key);
            }
        }
        UploadRoleInfo uploadRoleInfo = new UploadRoleInfo(unionRole.getServerId(), unionRole.getServerName(),
                unionRole.getRoleId(), unionRole.getRoleName(), UI_VERSION, AuthManager.currentLoginUser(activity).getUserId());
        UnionHttpApi.uploadRoleInfo(activity, uploadRoleInfo, new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String message, None none) {
                Log.i("UnionSDK", "Game Role success");
            }

            @Override
            public void onFailure(int code, String message) {
                try {
                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("request_status", "failure");
                    SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", hashMap);
                } catch (Exception e) {
                    Log.i("TAG", "Catch trackRole Exception");
                }
            }

            @Override
            public void onError(Exception e) {
                try {
                    final HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("request_status", "error");
                    SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", hashMap);
                } catch (Exception e1) {
                    Log.i("TAG", "Catch trackRole Exception");
                }
            }
        }, new TypeToken<Resp<None>>() {
        });
        PluginFirebase.getInstance().relationRole(activity);
        // The id linked here joins user id and role id with a hyphen, for example user "123" and
        // role "9" give "123-9".
        PluginApplovin.getInstance().relationThirdId(activity,"",AuthManager.currentLoginUser(activity).getUserId()+"-"+unionRole.getRoleId() );
        if (!TextUtils.isEmpty(unionRole.getRoleId())) {
            FeatureLaunch.launchActivitiesDialog(activity, unionRole);
        }
    }

    @Override
    public void logEvent(Context context, String eventName) {
        Logger.print("Method - logEvent", context, eventName);
        logEvent(context, eventName, null);
    }

    /**
     * Names in UnionConstants.SDK_EVENT_LIST are SDK-internal events; they are dropped with a log
     * line ("SDK default event passed in, skipping upload"), so games cannot report them twice.
     */
    @Override
    public void logEvent(@NonNull Context context, @NonNull String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEvent", context, eventName, parameters);
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }
        SDKTrackManager.getInstance().trackEvent(context, eventName, parameters);
    }

    @Override
    public void logEventOnlySelf(Context context, String eventName) {
        Logger.print("Method - logEventOnlySelf", context, eventName);
        logEventOnlySelf(context, eventName, null);
    }

    /**
     * Same filter as logEvent, but sends through SDKTrackManager.logEventOnlySelf instead of
     * trackEvent.
     */
    @Override
    public void logEventOnlySelf(@NonNull Context context, @NonNull String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEventOnlySelf", context, eventName);
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }
        SDKTrackManager.getInstance().logEventOnlySelf(context, eventName, parameters);
    }

    /**
     * Returns an empty string in this class. initSDK treats an empty version as an error, so a
     * working SDK needs an overriding class that returns a real version.
     */
    public String getSdkVersion() {
        return "";
    }

    /**
     * Returns Device index 4, the same value getSystemInfo gives for "device_id".
     */
    @Override
    public String getDeviceId(@NonNull Context context) {
        Logger.print("Method - getDeviceId", context);
        return Device.get(4);
    }

    /**
     * Returns Device index 3. Index 8 is used instead only when index 3 is empty and the
     * UNION_PLATFORM metadata matches the one literal checked, ignoring case.
     */
    @Override
    public String getAdvertisingId(@NonNull Context context) {
        Logger.print("Method - getAdvertisingId", context);
        String value = Device.get(3);
        if ("huawei".equalsIgnoreCase(MetaData.getInstance(context).getValue("UNION_PLATFORM")) && TextUtils.isEmpty(value)) {
            value = Device.get(8);
        }
        return value;
    }

    @Override
    public String getAndroidId(@NonNull Context context) {
        Logger.print("Method - getAndroidId", context);
        return Device.get(2);
    }

    /**
     * Returns the raw UNION_PLATFORM metadata string, which getSdkInfo compares with exact case.
     */
    @Override
    public String getPlatform(@NonNull Context context) {
        Logger.print("Method - getPlatform", context);
        return MetaData.getInstance(context).getValue("UNION_PLATFORM");
    }

    /**
     * Deprecated and empty: the list is ignored.
     */
    @Override
    @Deprecated
    public void addTestingDevices(@NonNull List<String> deviceHashedIdList) {
    }

    @Override
    public void startPrivacyPolicy(@NonNull Activity context, @NonNull Dispatcher<String> dispatcherCallback) {
        Logger.print("Method - startPrivacyPolicy", context, dispatcherCallback);
        new UnionPrivacyPolicyDialog(context, dispatcherCallback).show();
    }

    /**
     * Needs a signed-in user with a stored token; otherwise a toast is shown and no callback is
     * made. The token upload uses the application context and the user's id.
     */
    @Override
    public void uploadCloudMessageToken(@NonNull final Activity activity, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - uploadCloudMessageToken", activity, dispatcherCallback);
        final UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("uploadCloudMessageToken")) {
            PluginManager.getInstance().uploadFirebaseToken(activity.getApplicationContext(), user.getUserId(), dispatcherCallback);
        }
    }

    /**
     * Only logs in this class; the dispatcher is never called.
     */
    @Override
    public void subscribe(@NonNull Activity activity, @NonNull UnionPay unionPay, @NonNull Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - subscribe", activity, unionPay, dispatcherCallback);
    }

    /**
     * Uses the locker key "revokeAccount", not the method name. It only opens the dialog for a
     * signed-in user, and otherwise shows a toast.
     */
    @Override
    public void showCancellationAccount(@NonNull Activity activity) {
        Logger.print("Method - revokeAccount", activity);
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("revokeAccount")) {
            FeatureLaunch.launchAccountCancellationDialog(activity);
        }
    }

    /**
     * Saves the role first, then needs a signed-in user and a non-empty URL. Only URLs starting
     * with the questionnaire prefixes get user, token and role parameters. Any other URL opens
     * unchanged.
     */
    @Override
    public void openUrl(@NonNull Activity activity, @NonNull String url, @NonNull UnionRole unionRole) {
        Logger.print("Method - openUrl", activity, url, unionRole);
        AuthManager.persistedUnionRole(activity, unionRole);
        UnionUser unionUser = AuthManager.currentLoginUser(activity);
        if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toaster.show(activity, "Url is empty");
            return;
        }
        if (locker.allowClick("openUrl")) {
            try {
                // The joiner depends on an existing query. A URL with no "?" gets "?token=", and
                // one that already has a "?" gets "&token=". Only server and role names are
                // URL-encoded; a null name throws, which shows a toast and leaves the URL
                // unopened.
                if (url.startsWith("http://questionnaire") || url.startsWith("https://questionnaire")) {
                    url = url + (url.contains("?") ? "&token=" : "?token=") +
                            AuthManager.currentLoginUser(activity).getSourceToken() +
                            "&user_id=" + unionUser.getUserId() +
                            "&server_id=" + unionRole.getServerId() +
                            "&role_id=" + unionRole.getRoleId() +
                            "&server_name=" + URLEncoder.encode(unionRole.getServerName(), "UTF-8") +
                            "&role_name=" + URLEncoder.encode(unionRole.getRoleName(), "UTF-8") +
                            "&language=" + getLanguage(activity) +
                            "&open_source=sdk";
                }
            } catch (Exception e) {
                Toaster.show(activity, e.getMessage());
                return;
            }
            WebViewDialogManager.getInstance().openUrl(activity, url);
        }
    }

    /**
     * Maps each key to one value source: Device indices, Build fields, Locale, config URLs or
     * metadata. Any unknown key returns "". "server_path" returns the terms-of-service URL, and
     * both config URLs fall back to "" while config is not loaded.
     */
    @Override
    public String getSystemInfo(@NonNull Activity activity, @NonNull String key) {
        Logger.print("Method - getSystemInfo", activity, key);
        switch (key) {
            case "timezone":
                return Device.getTimeZone();
            case "package_name":
                return activity.getPackageName();
            case "sdk_version":
                return getSdkVersion();
            case "android_id":
                return Device.get(2);
            case "device_id":
                return Device.get(4);
            case "gaid":
                return Device.get(3);
            case "app_set_id":
                return Device.get(30);
            case "os_type":
                return Device.get(26);
            case "os_version":
                return Build.VERSION.RELEASE;
            case "cpu_model":
                return Device.get(19);
            case "cpu_hz":
                return Device.get(21);
            case "cpu_core":
                return Device.get(20);
            case "ram":
                return Device.get(27);
            case "disk":
                return Device.get(28);
            case "net_type":
                return Device.getNetworkType(activity);
            case "manufacturer":
                return Build.MANUFACTURER;
            case "phone_model":
                return Build.MODEL;
            case "phone_brand":
                return Build.BRAND;
            case "board_model":
                return Build.BOARD;
            case "net_op":
                return Device.get(18);
            case "cpu_supported_abi":
                return Device.get(29);
            case "open_status":
                return getWebOpenStatus(activity) ? "1" : "0";
            case "language":
                return getLanguage(activity);
            case "client_language":
                return Locale.getDefault().getLanguage();
            case "client_country_code":
                return Locale.getDefault().getCountry();
            case "real_ratio":
                return Device.get(15);
            case "server_path":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "";
            case "privacy_path":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "";
            case "goat_app_id":
                return MetaData.getInstance(activity).getValue("UNION_APP_ID");
            case "last_open_phone_ts":
                return Device.get(24);
            default:
                return "";
        }
    }

    /**
     * Answers SDK-state keys; unknown keys get "". "is_union_sdk" is always "0". "review_status"
     * falls back to "0" and the URLs to "" while config is missing.
     */
    @Override
    public String getSdkInfo(@NonNull Activity activity, @NonNull String key) {
        Logger.print("Method - getSdkInfo", activity, key);
        switch (key) {
            case "platform":
                return MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            case "latest_login_type":
                String latestLoginType = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                // A stored visitor type is replaced by a platform-specific login type when the
                // platform metadata exactly matches one of four values. Other platforms, and all
                // non-visitor types, return the stored string unchanged, which may be null if none
                // was stored.
                if (TextUtils.equals(latestLoginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                    if (TextUtils.equals(getPlatform(activity), "Huawei"))
                        return UnionConstants.LOGIN_TYPE_HUAWEI;
                    else if (TextUtils.equals(getPlatform(activity), "honor"))
                        return UnionConstants.LOGIN_TYPE_HONOR;
                    else if (TextUtils.equals(getPlatform(activity), "yuanyou"))
                        return UnionConstants.LOGIN_TYPE_YUAN_YOU;
                    else if (TextUtils.equals(getPlatform(activity), "ldmnq"))
                        return UnionConstants.LOGIN_TYPE_LEI_DIAN;
                }
                return latestLoginType;
            case "sdk_version":
                return getSdkVersion();
            case "domain":
                return getDomain(activity);
            case "review_status":
                return ConfigStorage.getCfg() != null ? String.valueOf(ConfigStorage.getCfg().getReviewStatus()) : "0";
            case "sdk_init_status":
                return !isInit ? "0" : "1";
            case "is_union_sdk":
                return "0";
            case "open_status":
                return !getWebOpenStatus(activity) ? "0" : "1";
            case "language":
                return getLanguage(activity);
            case "privacy_url":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "";
            case "terms_url":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "";
            default:
                return "";
        }
    }

    private String getDomain(Activity activity) {
        Logger.print("Method - getDomain", activity);
        String[] api_url = Resource.getStringArrayValue(activity, "api_url");
        String union_base_url = Resource.getStringValue(activity, "union_base_url");
        union_base_url = union_base_url.replace("https://%1$s.", "");
        union_base_url = union_base_url.replace("%2$s", "");
        if (api_url.length > 0 && !TextUtils.isEmpty(api_url[0])) {
            return api_url[0];
        }
        return union_base_url;
    }

    /**
     * False while config is missing, so "open_status" in both info methods reads "0" before config
     * loads.
     */
    @Override
    public boolean getWebOpenStatus(@NonNull Activity activity) {
        Logger.print("Method - getWebOpenStatus", activity);
        return ConfigStorage.getCfg() != null && ConfigStorage.getCfg().isCanRecharge();
    }

    /**
     * Route taken for server psts "2". After its own locker key, config and payment-URL checks, it
     * URL-encodes sixteen values and appends them to the payment URL. The page opens in the SDK
     * web view, and the dispatcher is used only if encoding fails.
     */
    public void b(@NonNull Activity activity, UnionPay unionPay, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - b", activity, unionPay, dispatcherCallback);
        if (locker.allowClick("b")) {
            if (ConfigStorage.getCfg() == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }
            UnionUser unionUser = AuthManager.currentLoginUser(activity);
            String userId = unionUser.getUserId();
            String authorization = unionUser.getToken();
            String gameId = MetaData.getInstance(activity).getGameId();
            String language = Device.getLanguage();
            String platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            double price = unionPay.getAmount();
            // The amount is turned into text by string concatenation of the double, so 4.99
            // becomes "4.99" and 5 becomes "5.0". skuName stays empty, so skuDesc is always sent
            // blank.
            String strPrice = "" + price;
            String skuName = "";
            String currency = unionPay.getCurrency();
            String cpOrderId = unionPay.getCpOrderId();
            String ext = unionPay.getExt();
            String skuId = unionPay.getSkuId();
            String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");
            String roleId = unionPay.getRoleId();
            String roleName = unionPay.getRoleName();
            String serverId = unionPay.getServerId();
            String serverName = unionPay.getServerName();
            try {
                userId = URLEncoder.encode(userId, "UTF-8");
                authorization = URLEncoder.encode(authorization, "UTF-8");
                gameId = URLEncoder.encode(gameId, "UTF-8");
                language = URLEncoder.encode(language, "UTF-8");
                platform = URLEncoder.encode(platform, "UTF-8");
                strPrice = URLEncoder.encode(strPrice, "UTF-8");
                skuName = URLEncoder.encode(skuName, "UTF-8");
                appId = URLEncoder.encode(appId, "UTF-8");
                currency = URLEncoder.encode(currency, "UTF-8");
                cpOrderId = URLEncoder.encode(cpOrderId, "UTF-8");
                ext = URLEncoder.encode(ext, "UTF-8");
                skuId = URLEncoder.encode(skuId, "UTF-8");
                roleId = URLEncoder.encode(roleId, "UTF-8");
                roleName = URLEncoder.encode(roleName, "UTF-8");
                serverId = URLEncoder.encode(serverId, "UTF-8");
                serverName = URLEncoder.encode(serverName, "UTF-8");
            } catch (Exception e) {
                Log.e("tag", String.valueOf(e.getMessage()));
                DispatcherManager.getInstance().onError(dispatcherCallback, e);
                return;
            }
            StringBuilder url = new StringBuilder();
            url.append(ConfigStorage.getCfg().getGtUrl());
            // The joiner follows the configured URL: "&" when it already contains "?", otherwise
            // "?". Both format strings list the parameters in the same order.
            if (ConfigStorage.getCfg().getGtUrl().contains("?")) {
                url.append(String.format("&userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s&roleName=%s",
                        userId,
                        authorization,
                        gameId,
                        language,
                        platform,
                        strPrice,
                        skuId,
                        skuName,
                        appId,
                        currency,
                        cpOrderId,
                        ext,
                        serverId,
                        serverName,
                        roleId,
                        roleName));
            } else {
                url.append(String.format("?userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s&roleName=%s",
                        userId,
                        authorization,
                        gameId,
                        language,
                        platform,
                        strPrice,
                        skuId,
                        skuName,
                        appId,
                        currency,
                        cpOrderId,
                        ext,
                        serverId,
                        serverName,
                        roleId,
                        roleName));
            }
            Log.d("TAG", "purchase: " + ConfigStorage.getCfg().getGtUrl());
            WebViewDialogManager.getInstance().openUrl(activity, url.toString());
        }
    }

    /**
     * Route taken for UNION_PACKAGE_TYPE "2"; in this class it only logs.
     */
    public void c(@NonNull Activity activity, UnionPay unionPay, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - c", activity, unionPay, dispatcherCallback);
    }


    /**
     * Unlike signIn, this does not check isInit; it goes straight to defaultLogin after the locker
     * check.
     */
    public void signInWithVisitor(@NonNull Activity activity, @NonNull final Dispatcher<UnionUser> dispatcherCallback) {
        Logger.print("Method - signInWithVisitor", activity, dispatcherCallback);
        if (locker.allowClick("signInWithVisitor")) {
            defaultLogin(activity, true, dispatcherCallback);
        }
    }

    /**
     * Opens the shared bind-or-switch dialog in "switchAccount" mode; signIn's code-101 path opens
     * the same dialog in "login" mode.
     */
    @Override
    public void showSwitchAccount(Activity activity) {
        Logger.print("Method - showSwitchAccount", activity);
        if (locker.allowClick("showSwitchAccount")) {
            FeatureLaunch.launchAccountBindOrSwitchDialog(activity, "switchAccount");
        }
    }

    @Override
    public void showBindAccount(Activity activity) {
        Logger.print("SDKBase", "showBindAccount", activity);
        if (locker.allowClick("showBindAccount")) {
            FeatureLaunch.launchAccountBindOrSwitchDialog(activity);
        }
    }

    /**
     * Calls the same logout endpoint as logout. On success it shows the given message as a toast
     * before forwarding, so the user sees why they were signed out.
     */
    @Override
    public void frozenAccount(Activity activity, String message, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - frozenAccount", activity, message, iDispatcherCallback);
        if (locker.allowClick("frozenAccount")) {
            final DispatcherWithLoading<None> dispatcherWithLoading = new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                @Override
                public void onSuccess(String msg, None data) {
                    Toaster.show(activity, message);
                    DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                }
            });
            UnionHttpApi.logout(activity, dispatcherWithLoading, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Unlike most checks here, each early exit both shows a toast and fails the dispatcher with
     * -1. After config, URL and login checks, a false recharge flag fails with "recharge is not
     * available" and does not open the page.
     */
    @Override
    public void pageHelper(@NonNull Activity activity, @NonNull UnionPay unionPay, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - pageHelper", activity, unionPay, dispatcherCallback);
        if (locker.allowClick("pageHelper")) {
            UnionConfig unionConfig = ConfigStorage.getCfg();
            if (unionConfig == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtPyUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }
            UnionUser unionUser = AuthManager.currentLoginUser(activity);
            if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
                Toaster.show(activity, "Sorry, please login again");
                DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Sorry, please login again");
                return;
            }
            if (unionConfig.isCanRecharge()) {
                String url = null;
                try {
                    // Builds the payment page URL with short keys: l language, m fixed "1", g game
                    // id, u user id, sid and rid ids, sn and rn names, rl role level, then sku and
                    // amount. Only server name, role name and sku description are URL-encoded; a
                    // null one among them throws and fails with the exception message.
                    url = unionConfig.getGtPyUrl() +
                            (unionConfig.getGtPyUrl().contains("?") ? "&" : "?") +
                            "l" + "=" + LanguageStorage.getGameLanguage(activity) +
                            "&m" + "=" + "1" +
                            "&g" + "=" + MetaData.getInstance(activity).getGameId() +
                            "&u" + "=" + unionUser.getUserId() +
                            "&sid" + "=" + unionPay.getServerId() +
                            "&rid" + "=" + unionPay.getRoleId() +
                            "&sn" + "=" + URLEncoder.encode(unionPay.getServerName(), "UTF-8") +
                            "&rn" + "=" + URLEncoder.encode(unionPay.getRoleName(), "UTF-8") +
                            "&rl" + "=" + unionPay.getRoleLevel() +
                            "&sku_id" + "=" + unionPay.getSkuId() +
                            "&sku_name" + "=" + URLEncoder.encode(unionPay.getSkuDesc(), "UTF-8") +
                            "&currency" + "=" + unionPay.getCurrency() +
                            "&amount" + "=" + unionPay.getAmount();
                } catch (Exception e) {
                    DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, e.getMessage());
                    return;
                }
                Log.e("TAG", "pageHelper: " + url);
                WebViewDialogManager.getInstance().openUrl(activity, url);
            } else {
                DispatcherManager.getInstance().onFailure(dispatcherCallback, -1, "Sorry, recharge is not available");
            }
        }
    }

    /**
     * Route taken for server psts "3". The activity and dispatcher are stored in Pst before the
     * locker check, so a dropped call still replaces them. onActivityResult later shows its result
     * dialog on the stored activity. A missing or empty channel list, or a failed launch, falls
     * back to a.
     */
    public void pstHelper(@NonNull Activity activity, UnionPay unionPay, PstResult pstResult, @NonNull final Dispatcher<JsonObject> dispatcherCallback) {
        Logger.print("Method - pstHelper", activity, unionPay, pstResult, dispatcherCallback);
        Pst.setActivity(activity);
        Pst.setDispatcher(dispatcherCallback);
        if (locker.allowClick("pstHelper")) {
            if (pstResult == null || pstResult.pstChannelList == null || pstResult.pstChannelList.isEmpty()) {
                Log.e("TAG", "pstChannel is not available");
                a(activity, unionPay, dispatcherCallback);
            } else {
                try {
                    Intent intent = new Intent(activity, PstActivity.class);
                    intent.putExtra("unionPResult", unionPay);
                    intent.putExtra("pstResult", pstResult);
                    // PstActivity receives the payment and the server result as extras. Its result
                    // returns through onActivityResult under REQUEST_CODE_PST.
                    activity.startActivityForResult(intent, UnionConstants.REQUEST_CODE_PST);
                } catch (Exception e) {
                    Log.e("TAG", "start PstActivity error");
                    a(activity, unionPay, dispatcherCallback);
                }
            }
        }
    }

    /**
     * Needs a signed-in user; otherwise a toast is shown and no callback is made. The caller's
     * dispatcher is passed without a loading wrapper.
     */
    @Override
    public void getSharedMessage(@NonNull final Activity activity, @NonNull ShareConfigData shareConfigData, @NonNull final Dispatcher<UnionShareInfo> dispatcherCallback) {
        Logger.print("Method - getSharedMessage", activity, shareConfigData, dispatcherCallback);
        UnionUser unionUser = AuthManager.currentLoginUser(activity);
        if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("getSharedMessage")) {
            UnionHttpApi.getShareMessage(activity, shareConfigData, dispatcherCallback, new TypeToken<Resp<UnionShareInfo>>() {
            });
        }
    }

    @Override
    public void getIpInfo(@NonNull final Activity activity, @NonNull final Dispatcher<UnionIpInfo> dispatcherCallback) {
        Logger.print("Method - getIpInfo", activity, dispatcherCallback);
        // Always asks for fresh data; getCountryInfo with realTime false is the variant that may
        // answer from cache.
        getCountryInfo(activity, true, dispatcherCallback);
    }

    /**
     * With realTime false, a non-empty cached entry is parsed and returned without a request.
     * Every successful request overwrites that cache, so later non-real-time calls return the last
     * fetched info. Exceptions here are only logged, and the caller then gets no callback.
     */
    @Override
    public void getCountryInfo(@NonNull final Activity activity, final boolean realTime, @NonNull final Dispatcher<UnionIpInfo> dispatcherCallback) {
        Logger.print("Method - getCountryInfo", activity, realTime, dispatcherCallback);
        if (locker.allowClick("getCountryInfo")) {
            try {
                if (!realTime) {
                    String cacheKey = "cache_country_info";
                    String cacheData = Cache.getInstance().getFileCache(activity).readString(cacheKey);
                    if (!TextUtils.isEmpty(cacheData)) {
                        DispatcherManager.getInstance().onSuccess(dispatcherCallback, "success", GsonUtils.parse(cacheData, UnionIpInfo.class));
                        return;
                    }
                }
                DispatcherCallback<UnionIpInfo> callback = new DispatcherCallback<UnionIpInfo>() {
                    @Override
                    public void onSuccess(String msg, UnionIpInfo unionIpInfo) {
                        Cache.getInstance().getFileCache(activity).writeString("cache_country_info", GsonUtils.toJson(unionIpInfo));
                        DispatcherManager.getInstance().onSuccess(dispatcherCallback, msg, unionIpInfo);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DispatcherManager.getInstance().onFailure(dispatcherCallback, code, msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        DispatcherManager.getInstance().onError(dispatcherCallback, e);
                    }
                };
                final DispatcherWithLoading<UnionIpInfo> dispatcherWithLoading = new DispatcherWithLoading<>(activity, callback);
                UnionHttpApi.getIpInfo(activity, dispatcherWithLoading, new TypeToken<Resp<UnionIpInfo>>() {
                });
            } catch (Exception e) {
                Logger.print("Method - getCountryInfo", e);
            }
        }
    }

    @Override
    public void attributionReward(@NonNull Activity activity, @NonNull UnionRole unionRole, @NonNull final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - attributionReward", activity, unionRole, dispatcherCallback);
        PluginManager.getInstance().attributionReward(activity, unionRole, dispatcherCallback);
    }

    /**
     * Checks config, profile URL, role, role id, server id and login in that order, each failure
     * only showing a toast. It then saves the role for the session and as the user-center role.
     * The profile page gets all parameters packed into one "p" value.
     */
    public void startProfile(@NonNull Activity activity, UnionRole role) {
        Logger.print("Method - startProfile", activity, role);
        if (locker.allowClick("startProfile")) {
            UnionConfig unionConfig = ConfigStorage.getCfg();
            if (unionConfig == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(unionConfig.getUserCenterUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }
            if (role == null) {
                Toaster.show(activity, "role is empty");
                return;
            }
            if (TextUtils.isEmpty(role.getRoleId())) {
                Toaster.show(activity, "role id is empty");
                return;
            }
            if (TextUtils.isEmpty(role.getServerId())) {
                Toaster.show(activity, "server id is empty");
                return;
            }
            UnionUser unionUser = AuthManager.currentLoginUser(activity);
            if (unionUser == null || !AuthManager.accessTokenIsExist(activity)) {
                Toaster.show(activity, "Sorry, please login again");
                return;
            }
            AuthManager.persistedUnionRole(activity, role);
            AuthManager.setUserCenterRole(role);
            String profileUrl = unionConfig.getUserCenterUrl();
            try {
                Map map = HeaderFactory.create(activity);
                map.put("roleId", role.getRoleId());
                if (!TextUtils.isEmpty(role.getRoleName())) {
                    // URLEncoder turns spaces into "+", so "+" is swapped for "%20". For example,
                    // "Red Dragon" becomes "Red%20Dragon". Empty names are left out of the map.
                    map.put("roleName", URLEncoder.encode(role.getRoleName(), "UTF-8").replace("+", "%20"));
                }
                map.put("serverId", role.getServerId());
                if (!TextUtils.isEmpty(role.getServerName())) {
                    map.put("serverName", URLEncoder.encode(role.getServerName(), "UTF-8").replace("+", "%20"));
                }
                map.put("euType", String.valueOf(CommonStorage.inEu));
                map.put("userId", unionUser.getUserId());
                map.put("unionId", unionUser.getUnionId());
                map.put("gtId", unionUser.getUserId());
                map.put("reviewStatus", unionConfig.getReviewStatus() + "");
                // The map, starting from HeaderFactory's headers plus role, user and review
                // fields, is turned into JSON. That JSON is UTF-8 encoded and then Base64 encoded
                // with flag 0, which is Base64.DEFAULT. The joiner is "&" or "?" depending on
                // whether the URL already has a query.
                String json = GsonUtils.toJson(map);
                profileUrl = profileUrl + (profileUrl.contains("?") ? "&" : "?") + "p=" +
                        Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), 0);
            } catch (Exception e) {
                Toaster.show(activity, e.getMessage());
                return;
            }
            Logger.print("Method - startProfile", profileUrl);
            WebViewDialogManager.getInstance().openUrl(activity, profileUrl);
        }
    }

    /**
     * This and the next five methods only log in this class, so their dispatchers are never called
     * here.
     */
    public void reissueRewardsSilently(@NonNull Activity activity) {
        Logger.print("Method - reissueRewardsSilently", activity);
    }

    public void getOOAPShopList(@NonNull Activity activity, @NonNull Dispatcher<List<GooglePurchase>> dispatcherCallback) {
        Logger.print("Method - getOOAPShopList", activity, dispatcherCallback);
    }

    public void doOOAPConsume(@NonNull Activity activity, UnionRole role, List<GooglePurchase> googlePurchaseList, @NonNull Dispatcher<List<GooglePurchase>> dispatcherCallback) {
        Logger.print("Method - doOOAPConsume", activity, role, googlePurchaseList, dispatcherCallback);
    }

    public void startStore(@NonNull Activity activity, String type, final Dispatcher<None> dispatcherCallback) {
        Logger.print("Method - startStore", activity, type, dispatcherCallback);
    }

    public void uploadHbLogs(@NonNull Activity activity) {
        Logger.print("Method - uploadHbLogs", activity);
    }

    public void openStoreSubscriptions(@NonNull Activity activity, String skuId) {
        Logger.print("Method - openStoreSubscriptions", activity, skuId);
    }

    public void setSkuList(@NonNull Context context, List<String> skuIdList) {
        Logger.print("Method - setSkuList", context, skuIdList);
    }

    /**
     * An empty language falls back to the device language. Only "zh" has the country appended with
     * a hyphen. For example, a device set to zh/TW gives "zh-TW", while en/US gives "en". The
     * first TranslateInfo argument is always "".
     */
    public void getTranslateInfo(@NonNull Activity activity, String language, String content, @NonNull final Dispatcher<UnionTranslate> dispatcherCallback) {
        Logger.print("Method - getTranslateInfo", activity, language, content, dispatcherCallback);
        if (locker.allowClick("getTranslateInfo")) {
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage();
                if (language.equals("zh")) {
                    language = language + "-" + Locale.getDefault().getCountry();
                }
            }
            final TranslateInfo translateInfo = new TranslateInfo("", language, content);
            final DispatcherWithLoading<UnionTranslate> dispatcherWithLoading = new DispatcherWithLoading<>(activity, dispatcherCallback);
            UnionHttpApi.getTranslateInfo(activity, translateInfo, dispatcherWithLoading, new TypeToken<Resp<UnionTranslate>>() {
            });
        }
    }

    /**
     * Only logs here; closeHBLogs is the method that stops the LogManager heartbeat.
     */
    @Override
    public void stopHbLogs(@NonNull Activity activity) {
        Logger.print("Method - stopHbLogs", activity);
    }

    @Override
    public void closeHBLogs(@NonNull Activity activity) {
        Logger.print("Method - closeHBLogs", activity);
        // Only this method stops the LogManager heartbeat; stopHbLogs (UnionSDK) stops the touch logs.
        LogManager.getInstance().stopHeartbeat();
    }

    /**
     * Ad calls all use the same provider order. AppLovin is used when its plugin reports enabled,
     * then TopOn, and otherwise AdMob, even if AdMob is not enabled.
     */
    public void setPreAdList(@NonNull final Activity activity, List<String> adIdentifyList, final UnionRole unionRole) {
        Logger.print("Method - setPreAdList", activity, adIdentifyList, unionRole);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setPreLoadAdList(activity, adIdentifyList, unionRole);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().setPreLoadAdList(activity, adIdentifyList, unionRole);

        } else {
            PluginAdmob.getInstance().setPreLoadAdList(activity, adIdentifyList, unionRole);
        }

    }

    public void setMaxPreLoadAdNumber(@NonNull final Activity activity, int maxNumber) {
        Logger.print("Method - setMaxPreLoadAdNumber", activity, maxNumber);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setMaxPreLoadAdNumber(activity, maxNumber);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().setMaxPreLoadAdNumber(activity, maxNumber);
        } else {
            PluginAdmob.getInstance().setMaxPreLoadAdNumber(activity, maxNumber);
        }

    }

    public void setAutoLoadAd(@NonNull final Activity activity, boolean auto) {
        Logger.print("Method - setAutoLoadAd", activity, auto);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setAutoLoadAd(activity, auto);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().setAutoLoadAd(activity, auto);
        } else {
            PluginAdmob.getInstance().setAutoLoadAd(activity, auto);
        }

    }

    public void loadAd(@NonNull final Activity activity, final String adIdentify, final UnionRole unionRole, final AdLoadListener adLoadListener) {
        Logger.print("Method - loadAd", activity, adIdentify, unionRole, adLoadListener);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().loadAd(activity, adIdentify, unionRole, adLoadListener);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().loadAd(activity, adIdentify, unionRole, adLoadListener);
        } else {
            PluginAdmob.getInstance().loadAd(activity, adIdentify, unionRole, adLoadListener);
        }

    }

    public void showAd(@NonNull final Activity activity, final String adIdentify, final UnionRole unionRole, final AdListener adListener) {
        Logger.print("Method - showAd", activity, adIdentify, unionRole, adListener);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().showAd(activity, adIdentify, unionRole, adListener);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().showAd(activity, adIdentify, unionRole, adListener);
        } else {
            PluginAdmob.getInstance().showAd(activity, adIdentify, unionRole, adListener);
        }

    }

    public void loadAdToShow(@NonNull final Activity activity, final String adIdentify, final UnionRole unionRole, final AdListener adListener) {
        Logger.print("Method - loadAdToShow", activity, adIdentify, unionRole, adListener);
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().loadAdToShow(activity, adIdentify, unionRole, adListener);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            PluginTopOn.getInstance().loadAdToShow(activity, adIdentify, unionRole, adListener);
        } else {
            PluginAdmob.getInstance().loadAdToShow(activity, adIdentify, unionRole, adListener);
        }

    }

    /**
     * Unlike the other ad methods, AdMob is used only when enabled as well, so with no enabled
     * provider the answer is false.
     */
    public boolean isAdReady(@NonNull final Activity activity, final String adIdentify) {
        Logger.print("Method - isAdReady", activity, adIdentify);
        if (PluginApplovin.getInstance().enable(activity)) {
            return PluginApplovin.getInstance().isAdReady(activity, adIdentify);
        } else if (PluginTopOn.getInstance().enable(activity)) {
            return PluginTopOn.getInstance().isAdReady(activity, adIdentify);
        } else if (PluginAdmob.getInstance().enable(activity)) {
            return PluginAdmob.getInstance().isAdReady(activity, adIdentify);
        }

        return false;
    }

    public void adjustAppWillOpenUrl(@NonNull Uri url, @NonNull Context context) {
        Logger.print("Method - adjustAppWillOpenUrl", url, context);
    }

    public void adjustOnResume() {
        Logger.print("Method - adjustOnResume");
    }

    public void adjustOnPause() {
        Logger.print("Method - adjustOnPause");
    }

    /**
     * Checks that the Play Services class is on the classpath before touching
     * GoogleApiAvailability. It returns 1 only when that class exists and the availability check
     * gives SUCCESS, and 0 in every other case.
     */
    public int hasGooglePlayServices(@NonNull Activity activity) {
        Logger.print("Method - hasGooglePlayServices", activity);
        if (Clazz.isDependency("com.google.android.gms.common.GoogleApiAvailability")) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int i = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            if (i == ConnectionResult.SUCCESS) {
                Logger.print("isGooglePlayServices---->1");
                return 1;
            } else {
                Logger.print("isGooglePlayServices---->0");
            }
        }
        return 0;
    }

    /**
     * Each of the three Crashlytics methods first checks that the Crashlytics class is present, so
     * without that dependency the call only logs.
     */
    public void setFirebaseCrashlyticsUserId(String userId) {
        Logger.print("Method - setFirebaseCrashlyticsUserId", userId);
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public void setFirebaseCrashlyticsCustomKey(String key, String value) {
        Logger.print("Method - setFirebaseCrashlyticsCustomKey", key, value);
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setFirebaseCrashlyticsLog(String message) {
        Logger.print("Method - setFirebaseCrashlyticsLog", message);
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    /**
     * This and the next three methods only log in this class.
     */
    public void qcStartHome() {
        Logger.print("Method - qcStartHome");
    }

    public void qcStartSorry() {
        Logger.print("Method - qcStartHome");
    }

    public void qcStartBoard(int boardId) {
        Logger.print("Method - qcStartBoard", boardId);
    }

    public void qcStartFeed(long feedId, boolean markAsReply) {
        Logger.print("Method - qcStartFeed", feedId, markAsReply);
    }

    /**
     * Native dispatcher. It needs a current activity from LifecycleCallback; without one it
     * returns -1 "Context is missing". The JSON is parsed once, and any exception, including bad
     * JSON or a failed number parse, becomes -1 with the exception message. An unknown apiName
     * matches no case and sends no callback. Some cases, such as setLanguage or
     * startCustomService, also send none.
     */
    public void doApi(final String apiName, final String jsonData) {
        Log.d("UnionCpp", "Java doApi : " + apiName);
        final Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        if (activity == null) {
            doCallback(apiName, -1, "Context is missing", "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            switch (apiName) {
                case "getSdkVersion":
                    // Synchronous getters answer right away through generateJson. Dispatcher-based
                    // cases instead pass doApiCallback(apiName), which answers when the underlying
                    // call completes.
                    doCallback(apiName, 0, "successful", generateJson("version", getSdkVersion()));
                    break;
                case "signIn":
                    signIn(activity, doApiCallback(apiName));
                    break;
                case "signInWithThird":
                    signInWithThird(activity, jsonObject.optString("type"), doApiCallback(apiName));
                    break;
                case "signInWithAccount":
                    signInWithAccount(activity, jsonObject.optString("username"), jsonObject.optString("password"), doApiCallback(apiName));
                    break;
                case "logout":
                    logout(activity, doApiCallback(apiName));
                    break;
                case "bindWithThird":
                    bindWithThird(activity, jsonObject.optString("type"), doApiCallback(apiName));
                    break;
                case "bindWithAccount":
                    bindWithAccount(activity, jsonObject.optString("username"), jsonObject.optString("password"), jsonObject.optString("captcha"), doApiCallback(apiName));
                    break;
                case "sendGuardCode":
                    // The email address is read from the JSON key "username", not from a separate
                    // email key.
                    sendGuardCode(activity, jsonObject.optString("username"), doApiCallback(apiName));
                    break;
                case "forgotPassword":
                    forgotPassword(activity, jsonObject.optString("username"), jsonObject.optString("password"), jsonObject.optString("captcha"), doApiCallback(apiName));
                    break;
                case "changePassword":
                    changePassword(activity, jsonObject.optString("password"), jsonObject.optString("newPassword"), doApiCallback(apiName));
                    break;
                case "purchase":
                    UnionPay unionPay = new UnionPay();
                    // optString returns "" for a missing key, and Double.parseDouble("") throws. A
                    // purchase request without "price" therefore fails as a whole with -1.
                    // roleLevel is not read for payments.
                    unionPay.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    unionPay.setCurrency(jsonObject.optString("currency"));
                    unionPay.setExt(jsonObject.optString("ext"));
                    unionPay.setCpOrderId(jsonObject.optString("cpOrderId"));
                    unionPay.setSkuDesc(jsonObject.optString("skuDesc"));
                    unionPay.setSkuId(jsonObject.optString("skuId"));
                    unionPay.setServerId(jsonObject.optString("serverId"));
                    unionPay.setServerName(jsonObject.optString("serverName"));
                    unionPay.setRoleId(jsonObject.optString("roleId"));
                    unionPay.setRoleName(jsonObject.optString("roleName"));
                    purchase(activity, unionPay, doApiCallback(apiName));
                    break;
                case "preRegister":
                case "getPreOrderReward":
                    UnionRole unionRole1 = new UnionRole();
                    unionRole1.setServerId(jsonObject.optString("serverId"));
                    unionRole1.setServerName(jsonObject.optString("serverName"));
                    unionRole1.setRoleId(jsonObject.optString("roleId"));
                    unionRole1.setRoleName(jsonObject.optString("roleName"));
                    // Integer.parseInt on optString needs both "roleLevel" and "vipLevel" as
                    // numeric text. Each role-building case fails with -1 when either is missing
                    // or non-numeric, for example when "roleLevel" is "".
                    unionRole1.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole1.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    getPreOrderReward(activity, unionRole1, doApiCallback(apiName));
                    break;
                case "getCsUnReadStatus":
                    getCsUnReadStatus(activity, doApiCallback(apiName));
                    break;
                case "startCustomService":
                    UnionRole unionRole = new UnionRole();
                    unionRole.setServerId(jsonObject.optString("serverId"));
                    unionRole.setServerName(jsonObject.optString("serverName"));
                    unionRole.setRoleId(jsonObject.optString("roleId"));
                    unionRole.setRoleName(jsonObject.optString("roleName"));
                    unionRole.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    startCustomService(activity, unionRole);
                    break;
                case "share":
                    // The share payload is parsed from the "shareData" string as a
                    // ShareLinkPicture, whatever "type" says.
                    SharePicture sharePicture = GsonUtils.parse(jsonObject.optString("shareData"), ShareLinkPicture.class);
                    share(activity, jsonObject.optString("type"), sharePicture, doApiCallback(apiName));
                    break;
                case "getAnnouncement":
                    getAnnouncement(activity, doApiCallback(apiName));
                    break;
                case "getAnnouncementList":
                    // The JSON key "pageIndex" supplies the page number.
                    getAnnouncementList(activity, jsonObject.optString("serverId"), jsonObject.optInt("pageIndex"), jsonObject.optInt("pageSize"), doApiCallback(apiName));
                    break;
                case "getAnnouncementDetail":
                    getAnnouncementDetail(activity, jsonObject.optString("serverId"), jsonObject.optInt("announcementId"), doApiCallback(apiName));
                    break;
                case "setCloudCustomData":
                    setCloudCustomData(activity, jsonObject.optString("info"), doApiCallback(apiName));
                    break;
                case "setLanguage":
                    setLanguage(activity, jsonObject.optString("language"));
                    break;
                case "getLanguage":
                    doCallback(apiName, 0, "successful", generateJson("language", getLanguage(activity)));
                    break;
                case "trackRole":
                    UnionRole unionRole2 = new UnionRole();
                    unionRole2.setServerId(jsonObject.optString("serverId"));
                    unionRole2.setServerName(jsonObject.optString("serverName"));
                    unionRole2.setRoleId(jsonObject.optString("roleId"));
                    unionRole2.setRoleName(jsonObject.optString("roleName"));
                    unionRole2.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole2.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    // "parameters" is a JSON string parsed into a String-to-String map for
                    // trackRole.
                    trackRole(activity, unionRole2, GsonUtils.parse(jsonObject.optString("parameters"), new TypeToken<HashMap<String, String>>() {
                    }.getType()));
                    break;
                case "logEvent":
                    // An empty "parameters" uses the two-argument overload, which passes null
                    // parameters on.
                    if (TextUtils.isEmpty(jsonObject.optString("parameters"))) {
                        logEvent(activity, jsonObject.optString("eventName"));
                    } else {
                        UnionEventParams params = GsonUtils.parse(jsonObject.optString("parameters"), UnionEventParams.class);
                        logEvent(activity, jsonObject.optString("eventName"), params);
                    }
                    break;
                case "logEventOnlySelf":
                    if (TextUtils.isEmpty(jsonObject.optString("parameters"))) {
                        logEventOnlySelf(activity, jsonObject.optString("eventName"));
                    } else {
                        UnionEventParams params = GsonUtils.parse(jsonObject.optString("parameters"), UnionEventParams.class);
                        logEventOnlySelf(activity, jsonObject.optString("eventName"), params);
                    }
                    break;
                case "getDeviceId":
                    doCallback(apiName, 0, "successful", generateJson("deviceId", getDeviceId(activity)));
                    break;
                case "getAdvertisingId":
                    doCallback(apiName, 0, "successful", generateJson("advertisingId", getAdvertisingId(activity)));
                    break;
                case "getAndroidId":
                    doCallback(apiName, 0, "successful", generateJson("androidId", getAndroidId(activity)));
                    break;
                case "getPlatform":
                    doCallback(apiName, 0, "successful", generateJson("platform", getPlatform(activity)));
                    break;
                case "startPrivacyPolicy":
                    startPrivacyPolicy(activity, doApiCallback(apiName));
                    break;
                case "uploadCloudMessageToken":
                    uploadCloudMessageToken(activity, doApiCallback(apiName));
                    break;
                case "frozenAccount":
                    frozenAccount(activity, jsonObject.optString("message"), doApiCallback(apiName));
                    break;
                case "pageHelper":
                    UnionPay unionPay1 = new UnionPay();
                    unionPay1.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    unionPay1.setCurrency(jsonObject.optString("currency"));
                    unionPay1.setExt(jsonObject.optString("ext"));
                    unionPay1.setCpOrderId(jsonObject.optString("cpOrderId"));
                    unionPay1.setSkuDesc(jsonObject.optString("skuDesc"));
                    unionPay1.setSkuId(jsonObject.optString("skuId"));
                    unionPay1.setServerId(jsonObject.optString("serverId"));
                    unionPay1.setServerName(jsonObject.optString("serverName"));
                    unionPay1.setRoleId(jsonObject.optString("roleId"));
                    unionPay1.setRoleName(jsonObject.optString("roleName"));
                    pageHelper(activity, unionPay1, doApiCallback(apiName));
                    break;
                case "getSharedMessage":
                    ShareConfigData shareConfigData = new ShareConfigData(jsonObject.optString("shareName"), jsonObject.optString("roleId"));
                    getSharedMessage(activity, shareConfigData, doApiCallback(apiName));
                    break;
                case "getIpInfo":
                    getIpInfo(activity, doApiCallback(apiName));
                    break;
                case "getCountryInfo":
                    // Only the exact string "0" turns real time off. A missing key gives "", which
                    // means real time. For example, "0" may use the cache, while "1" or "" always
                    // requests.
                    getCountryInfo(activity, !TextUtils.equals(jsonObject.optString("realTime"), "0"), doApiCallback(apiName));
                    break;
                case "attributionReward":
                    UnionRole unionRole4 = new UnionRole();
                    unionRole4.setServerId(jsonObject.optString("serverId"));
                    unionRole4.setServerName(jsonObject.optString("serverName"));
                    unionRole4.setRoleId(jsonObject.optString("roleId"));
                    unionRole4.setRoleName(jsonObject.optString("roleName"));
                    unionRole4.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole4.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    attributionReward(activity, unionRole4, doApiCallback(apiName));
                    break;
                case "subscribe":
                    UnionPay unionPay2 = new UnionPay();
                    unionPay2.setAmount(Double.parseDouble(jsonObject.optString("price")));
                    unionPay2.setCurrency(jsonObject.optString("currency"));
                    unionPay2.setExt(jsonObject.optString("ext"));
                    unionPay2.setCpOrderId(jsonObject.optString("cpOrderId"));
                    unionPay2.setSkuDesc(jsonObject.optString("skuDesc"));
                    unionPay2.setSkuId(jsonObject.optString("skuId"));
                    unionPay2.setServerId(jsonObject.optString("serverId"));
                    unionPay2.setServerName(jsonObject.optString("serverName"));
                    unionPay2.setRoleId(jsonObject.optString("roleId"));
                    unionPay2.setRoleName(jsonObject.optString("roleName"));
                    subscribe(activity, unionPay2, doApiCallback(apiName));
                    break;
                case "cancellationAccount":
                    showCancellationAccount(activity);
                    break;
                case "openUrl":
                    UnionRole unionRole5 = new UnionRole();
                    unionRole5.setServerId(jsonObject.optString("serverId"));
                    unionRole5.setServerName(jsonObject.optString("serverName"));
                    unionRole5.setRoleId(jsonObject.optString("roleId"));
                    unionRole5.setRoleName(jsonObject.optString("roleName"));
                    unionRole5.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole5.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    openUrl(activity, jsonObject.optString("url"), unionRole5);
                    break;
                case "startProfile":
                    UnionRole unionRole6 = new UnionRole();
                    unionRole6.setServerId(jsonObject.optString("serverId"));
                    unionRole6.setServerName(jsonObject.optString("serverName"));
                    unionRole6.setRoleId(jsonObject.optString("roleId"));
                    unionRole6.setRoleName(jsonObject.optString("roleName"));
                    unionRole6.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole6.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    startProfile(activity, unionRole6);
                    break;
                case "getSystemInfo":
                    // The "info" value is both the lookup key and the JSON property name. For
                    // example, {"info":"timezone"} returns data shaped {"timezone": value}, and an
                    // unknown key gives an empty value.
                    doCallback(apiName, 0, "successful", generateJson(jsonObject.optString("info"), getSystemInfo(activity, jsonObject.optString("info"))));
                    break;
                case "getSdkInfo":
                    doCallback(apiName, 0, "successful", generateJson(jsonObject.optString("info"), getSdkInfo(activity, jsonObject.optString("info"))));
                    break;
                case "getWebOpenStatus":
                    // Uses the boolean generateJson overload, so the openStatus property is a JSON
                    // boolean rather than text.
                    doCallback(apiName, 0, "successful", generateJson("openStatus", getWebOpenStatus(activity)));
                    break;
                case "getTranslateInfo":
                    getTranslateInfo(activity, jsonObject.optString("targetLanguage"), jsonObject.optString("content"), doApiCallback(apiName));
                    break;
                case "stopHbLogs":
                    stopHbLogs(activity);
                    break;
                case "closeHBLogs":
                    closeHBLogs(activity);
                    break;
                case "reissueRewardsSilently":
                    reissueRewardsSilently(activity);
                    break;
                case "getOOAPShopList":
                    getOOAPShopList(activity, doApiCallback(apiName));
                    break;
                case "doOOAPConsume":
                    UnionRole unionRole3 = new UnionRole();
                    unionRole3.setServerId(jsonObject.optString("serverId"));
                    unionRole3.setServerName(jsonObject.optString("serverName"));
                    unionRole3.setRoleId(jsonObject.optString("roleId"));
                    unionRole3.setRoleName(jsonObject.optString("roleName"));
                    unionRole3.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole3.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    doOOAPConsume(activity, unionRole3, GsonUtils.parse(jsonObject.optString("googlePurchaseList"), new TypeToken<List<GooglePurchase>>() {
                    }.getType()), doApiCallback(apiName));
                    break;
                case "startStore":
                    startStore(activity, jsonObject.optString("type"), doApiCallback(apiName));
                    break;
                case "uploadHbLogs":
                    uploadHbLogs(activity);
                    break;
                case "openStoreSubscriptions":
                    openStoreSubscriptions(activity, jsonObject.optString("skuId"));
                    break;
                case "setSkuList":
                    setSkuList(activity, GsonUtils.parse(jsonObject.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType()));
                    break;
                case "getProductIdDetails":
                    List<String> googleProductIdList = GsonUtils.parse(jsonObject.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType());
                    // A missing "disableLoading" uses the short overload. "1" passes true, and any
                    // other text passes false. Both overloads fail with -100 in this class.
                    String disableLoading = jsonObject.optString("disableLoading");
                    if (TextUtils.isEmpty(disableLoading)) {
                        getProductIdDetails(activity, googleProductIdList, doApiCallback(apiName));
                    } else {
                        getProductIdDetails(activity, googleProductIdList, TextUtils.equals(disableLoading, "1"), doApiCallback(apiName));
                    }
                    break;
                case "setPreAdList":
                    List<String> adIds = GsonUtils.parse(jsonObject.optString("identifyList"), new TypeToken<List<String>>() {
                    }.getType());
                    UnionRole unionRole7 = new UnionRole();
                    unionRole7.setServerId(jsonObject.optString("serverId"));
                    unionRole7.setServerName(jsonObject.optString("serverName"));
                    unionRole7.setRoleId(jsonObject.optString("roleId"));
                    unionRole7.setRoleName(jsonObject.optString("roleName"));
                    unionRole7.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole7.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    setPreAdList(activity, adIds, unionRole7);
                    break;
                case "setMaxPreLoadAdNumber":
                    // The preload count is read from the JSON key "identify", parsed as an
                    // integer.
                    setMaxPreLoadAdNumber(activity, Integer.parseInt(jsonObject.optString("identify")));
                    break;
                case "loadAd":
                    UnionRole unionRole8 = new UnionRole();
                    unionRole8.setServerId(jsonObject.optString("serverId"));
                    unionRole8.setServerName(jsonObject.optString("serverName"));
                    unionRole8.setRoleId(jsonObject.optString("roleId"));
                    unionRole8.setRoleName(jsonObject.optString("roleName"));
                    unionRole8.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole8.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    // Ad cases pass listeners instead of dispatchers, so one call can produce
                    // several callbacks under the same apiName.
                    loadAd(activity, jsonObject.optString("identify"), unionRole8, getAdLoadListener(apiName));
                    break;
                case "isAdReady":
                    doCallback(apiName, 0, "successful", generateJson("isAdReady", isAdReady(activity, jsonObject.optString("identify"))));
                    break;
                case "showAd":
                    UnionRole unionRole9 = new UnionRole();
                    unionRole9.setServerId(jsonObject.optString("serverId"));
                    unionRole9.setServerName(jsonObject.optString("serverName"));
                    unionRole9.setRoleId(jsonObject.optString("roleId"));
                    unionRole9.setRoleName(jsonObject.optString("roleName"));
                    unionRole9.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole9.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    showAd(activity, jsonObject.optString("identify"), unionRole9, getAdListener(apiName));
                    break;
                case "loadAdToShow":
                    UnionRole unionRole10 = new UnionRole();
                    unionRole10.setServerId(jsonObject.optString("serverId"));
                    unionRole10.setServerName(jsonObject.optString("serverName"));
                    unionRole10.setRoleId(jsonObject.optString("roleId"));
                    unionRole10.setRoleName(jsonObject.optString("roleName"));
                    unionRole10.setRoleLevel(Integer.parseInt(jsonObject.optString("roleLevel")));
                    unionRole10.setVipLevel(Integer.parseInt(jsonObject.optString("vipLevel")));
                    loadAdToShow(activity, jsonObject.optString("identify"), unionRole10, getAdListener(apiName));
                    break;
                case "hasGooglePlayServices":
                    // The 1 or 0 from hasGooglePlayServices is sent as text.
                    doCallback(apiName, 0, "successful", generateJson("hasGooglePlayServices", String.valueOf(hasGooglePlayServices(activity))));
                    break;
                case "setFirebaseCrashlyticsUserId":
                    setFirebaseCrashlyticsUserId(jsonObject.optString("userId"));
                    break;
                case "setFirebaseCrashlyticsCustomKey":
                    setFirebaseCrashlyticsCustomKey(jsonObject.optString("key"), jsonObject.optString("value"));
                    break;
                case "setFirebaseCrashlyticsLog":
                    setFirebaseCrashlyticsLog(jsonObject.optString("message"));
                    break;
                // Both names reach signInWithVisitor, which skips the isInit check that signIn
                // applies.
                case "defaultLogin":
                case "signInWithVisitor":
                    signInWithVisitor(activity, doApiCallback(apiName));
                    break;
            }
        } catch (Exception e) {
            Logger.print("error:", e);
            doCallback(apiName, -1, e.getMessage(), "");
        }
    }

    /**
     * Each ad-load event is sent as a Resp JSON with an added "callBackType" field, since all
     * events share one apiName. onAdLoadFail sends outer code -1 with msg "msg", while the inner
     * Resp keeps code 0 and carries the error text as data.
     */
    private AdLoadListener getAdLoadListener(final String apiName) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadStart() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", "")));
                    jsonObject.put("callBackType", "onAdLoadStart");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    // If building the JSON fails, the exception message is sent with null data,
                    // which doCallback turns into "".
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadSuccess(String identify) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", identify)));
                    jsonObject.put("callBackType", "onAdLoadSuccess");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadFail(String error) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", error)));
                    jsonObject.put("callBackType", "onAdLoadFail");
                    doCallback(apiName, -1, "msg", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * Same envelope scheme as the load listener, with "callBackType" naming the event. Start, end,
     * close and click carry null data. A failure sends outer code -1 with the error text as data,
     * and a reward carries the reward string as data.
     */
    private AdListener getAdListener(final String apiName) {
        return new AdListener() {
            @Override
            public void onAdPlayStart() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayStart");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }


            @Override
            public void onAdPlayEnd() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayEnd");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }


            @Override
            public void onAdPlayClose() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayClose");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }


            @Override
            public void onAdPlayClicked() {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", null)));
                    jsonObject.put("callBackType", "onAdPlayClicked");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }


            @Override
            public void onAdPlayFailed(String errorMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", errorMsg)));
                    jsonObject.put("callBackType", "onAdPlayFailed");
                    doCallback(apiName, -1, "msg", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayReward(String rewardsStr) {
                try {
                    JSONObject jsonObject = new JSONObject(GsonUtils.toJson(new Resp<>(0, "", rewardsStr)));
                    jsonObject.put("callBackType", "onAdPlayReward");
                    doCallback(apiName, 0, "success", jsonObject.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * Generic so that one factory fits every Dispatcher type passed from doApi. Success sends code
     * 0, and failure keeps the server code. An error becomes -1. In each case the same code and
     * message appear both as doCallback arguments and inside the serialised Resp.
     */
    private <T> DispatcherCallback<T> doApiCallback(final String apiName) {
        return new DispatcherCallback<T>() {
            @Override
            public void onSuccess(String msg, T data) {
                doCallback(apiName, 0, msg, GsonUtils.toJson(new Resp<>(0, msg, data)));
            }

            @Override
            public void onFailure(int code, String msg) {
                doCallback(apiName, code, msg, GsonUtils.toJson(new Resp<>(code, msg, null)));
            }

            @Override
            public void onError(Exception e) {
                doCallback(apiName, -1, e.getMessage(), GsonUtils.toJson(new Resp<>(-1, e.getMessage(), null)));
            }
        };
    }

    /**
     * Wraps one property in a JsonObject inside Resp(0, "", object). For example, ("language",
     * "en_US") gives a Resp whose data is {"language":"en_US"}. A serialisation failure returns
     * "", which doCallback passes on as an empty data string.
     */
    private String generateJson(String name, String value) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(name, value);
            return GsonUtils.toJson(new Resp<>(0, "", jsonObject));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Boolean variant: the property is added as a JSON boolean, for example {"isAdReady":true}.
     */
    private String generateJson(String name, boolean value) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(name, value);
            return GsonUtils.toJson(new Resp<>(0, "", jsonObject));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Implemented in the native library loaded by the static block, and reached only through
     * doCallback in this class. Every result doApi and its listeners produce leaves Java here.
     */
    public static native void callBack(String apiName, int code, String msg, String data);
}
