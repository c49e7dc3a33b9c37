/*
 * Acts as the single internal entry point of the SDK: a lazily created singleton that sets up
 * every helper once and then routes login, registration, binding, password, payment, sharing,
 * permission and web-page requests to HttpManager, the Google and Facebook sign-in helpers, the
 * billing helpers and the SDK's own views. Many requests register the caller's callback with
 * CallbackManager and post their work to a main-looper handler, so view changes such as the
 * loading indicator happen on the UI thread. Results come back through the response classes passed
 * to HttpManager and the helpers, through CallbackManager, or directly to the caller's callback.
 * An init method must run first, because many request methods return silently while isInit is
 * false. The host activity must forward onActivityResult here so the sign-in and billing helpers
 * receive their results.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.BazaarPayHelper;
import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRedDotCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.efun.EfunDataUtils;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.DynamicLinksHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.google.RemoteConfigHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountBindCallback;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.http.callback.RegisterCallback;
import com.velsavik.sdk.http.callback.SendEmailCallback;
import com.velsavik.sdk.http.callback.SocialBindCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.pay.GooglePayInvoke;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ButtonUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogToFileUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.NetWorkUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.MVMainActivity;
import com.velsavik.sdk.view.RechargeView;
import com.velsavik.sdk.view.ViewManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoatInternal {
    /**
     * Application context, cached by init or, if still null, by getContext from the currently
     * tracked activity.
     */
    private Context context;
    private Application app;

    /**
     * Returns the cached context. If init never set one, it takes the application context of
     * LifecycleCallback's current activity, so an activity must be tracked at that point.
     */
    public Context getContext() {
        if (context == null) {
            context = LifecycleCallback.INIT.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    /**
     * Not cached: each call asks LifecycleCallback for the activity it tracks now, so the result
     * changes as activities come and go and may be null.
     */
    public Activity getActivity() {
        return LifecycleCallback.INIT.getCurrentActivity();
    }

    /**
     * Lazily caches the Application from the current activity. It returns null while neither init
     * nor a tracked activity has supplied one, and tries again on the next call.
     */
    public Application getApplication() {
        if (app == null) {
            if(getActivity() != null){
                app = getActivity().getApplication();
            }
        }
        return app;
    }

    /**
     * Holder idiom: the singleton is built on the first instance() call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingleTonHolder {
        private static GoatInternal INSTANCE = new GoatInternal();
    }

    public static GoatInternal instance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Guards the one-time setup. The request methods that test it return silently while it is
     * false, without registering or calling their callback.
     */
    private boolean isInit = false;

    /**
     * The context must be an Application, because it is cast to one when the lifecycle callback is
     * registered. The field is overwritten before the isInit check, so a repeat call only swaps
     * the cached context and logs; the helpers are not set up again.
     */
    public void init(Context context) {
        this.context = context;
        if (isInit) {
            LogUtils.i("GOAT SDK has been initialized1");
        } else {
            // A null context leaves isInit false, so a later call can still complete the setup.
            if (context != null) {
                LogUtils.i("GOAT SDK has been initialized2");
                isInit = true;
                ((Application) context).registerActivityLifecycleCallbacks(LifecycleCallback.INIT);
                DeviceUuidHelper.getInstance().init(context);
                LogToFileUtils.init(context);
                AdInvoker.AD_INVOKER.onApplicationCreate(context);
                HttpManager.init();
                // Bazaar billing is set up only when the configured platform matches "bazaar"
                // ignoring case. Google billing below is set up in every case.
                if ("bazaar".equalsIgnoreCase(VelsaVikConfig.getInstance().getPlatform())) {
                    BazaarPayHelper.getInstance().initBazaarPay(context);
                }
                GooglePayInvoke.getInstance().initGooglePay(context);
                FacebookHelper.instance().init(context);
                TrackEventManager.getInstance().init(context);
                HttpManager.initGame();
                UploadInstallLogTask.uploadInstallLog();
                LogUtils.i("debug: " + VelsaVikConfig.getInstance().isDebug() + " //gameId: " + VelsaVikConfig.getInstance().getGameId());
            } else {
                isInit = false;
            }
        }
    }

    /**
     * Meant for the game's launch activity. It caches that activity's context and application,
     * feeds the already-created activity to the lifecycle tracker and the per-activity helpers,
     * then runs the one-time Application setup. These activity steps sit before the isInit guard
     * of init(Context), so a second call still repeats them.
     */
    public void init(Activity activity) {
        context = activity.getApplicationContext();
        app = activity.getApplication();
        // the game's activity was created before the lifecycle callback is registered (in init below)
        LifecycleCallback.INIT.onActivityCreated(activity, null);
        // The dynamic link and remote config helpers take the activity, so they start here rather
        // than in init(Context).
        DynamicLinksHelper.init(activity);
        RemoteConfigHelper.init(activity);
        GooglePayInvoke.getInstance().onCreate(activity);
        AdInvoker.AD_INVOKER.onCreate(activity);
        init(context);
    }

    /**
     * The game's main activity was created: the store and ad helpers that work per activity start on it.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        GooglePayInvoke.getInstance().onCreate(activity);
        AdInvoker.AD_INVOKER.onCreate(activity);
    }

    /**
     * Sets the debug flag before init, so the setup, including its final debug log, reads the new
     * value.
     */
    public void init(Activity activity, boolean isDebug) {
        VelsaVikConfig.getInstance().setDebug(isDebug);
        init(activity);
    }

    /**
     * The callback is registered before posting, so it is held while the request waits to run on
     * the main thread. The overrides only add dismissing the loading view after the base class
     * handling.
     */
    public void visitorLogin(final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loading view is shown inside the runnable, so it is always created on the
                // main thread.
                ViewManager.showLoading();
                HttpManager.visitorLogin(new AccountLoginCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject response) {
                        super.onResponse(cmd, response);
                        ViewManager.dismissLoading();
                    }

                    @Override
                    public void onError(int cmd, String msg) {
                        super.onError(cmd, msg);
                        ViewManager.dismissLoading();
                    }
                });
            }
        });
    }

    public void userLogin(final String username, final String password, final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading();
                HttpManager.login(username, password, new AccountLoginCallback() {
                    @Override
                    public void onResponse(int cmd, JSONObject response) {
                        super.onResponse(cmd, response);
                        ViewManager.dismissLoading();
                        // errCode defaults to -1 when missing, so only an explicit 0 stores the
                        // email login type, user name and password.
                        int code = response.optInt("errCode", -1);
                        if (code == 0) {
                            GoatDataHelper.instance().saveLocalLoginType("email");
                            GoatDataHelper.instance().saveUserName(username);
                            GoatDataHelper.instance().savePassword(password);
                        }
                    }

                    @Override
                    public void onError(int cmd, String msg) {
                        super.onError(cmd, msg);
                        ViewManager.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Chooses a silent login path. With no stored token (null or empty) it signs in as a visitor,
     * or hands off to EfunDataUtils when the game id is "10002". With a token it refreshes that
     * token instead. logOut clears the token, so the next call takes the no-token path.
     */
    public void login(final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
                    if ("10002".equals(VelsaVikConfig.getInstance().getGameId())){
                        LogUtils.i("Efun LoginType: "+ EfunDataUtils.getLoginType(getActivity()));
                        // This branch uses no loading view and no response callback.
                        EfunDataUtils.wamLogin(getActivity());
                    }else {
                        ViewManager.showLoading();
                        HttpManager.visitorLogin(new AccountLoginCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject response) {
                                super.onResponse(cmd, response);
                                ViewManager.dismissLoading();
                            }

                            @Override
                            public void onError(int cmd, String msg) {
                                super.onError(cmd, msg);
                                ViewManager.dismissLoading();
                            }
                        });
                    }
                } else {
                    ViewManager.showLoading();
                    HttpManager.tokenRefresh(new AccountLoginCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike login, a missing or rejected token leads to the SDK's entry view instead of a visitor
     * login.
     */
    public void loginUI(final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
                    ViewManager.showLoading();
                    HttpManager.tokenRefresh(new AccountLoginCallback() {
                        // Handles the result itself without calling the base class. Success needs
                        // errCode 0 and a user entity built from data. Otherwise the token is
                        // removed, so the next call goes straight to the entry view.
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            ViewManager.dismissLoading();
                            int code = response.optInt("errCode", -1);
                            JSONObject data = response.optJSONObject("data");
                            // saveUserInfo is called before the code check, so it runs on every
                            // response. A null return counts as failure even when errCode is 0.
                            GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(data);
                            if (code == 0 && goatUserInfo != null) {
                                CallbackManager.getInstance().dispatchLogin(goatUserInfo);
                            } else {
                                GoatDataHelper.instance().removeToken();
                                ViewManager.showEntry(0);
                            }
                        }

                        // A transport error shows the entry view but keeps the token, so a later
                        // call tries the refresh again.
                        @Override
                        public void onError(int cmd, String msg) {
                            ViewManager.dismissLoading();
                            ViewManager.showEntry(0);
                        }
                    });
                } else {
                    ViewManager.showEntry(0);
                }
            }
        });
    }

    /**
     * The type matches "google" or "facebook" ignoring case. Any other value registers the
     * callback but starts no request, so nothing here answers it.
     */
    public void socialLogin(final Activity activity, final String type, final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addLoginCallback(loginCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("google".equalsIgnoreCase(type)) {
                    ViewManager.showLoading();
                    GoogleLoginHelper.instance().googleLogin(activity, GoogleLoginHelper.Type.LOGIN, new SocialLoginCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                            // Only errCode 0 records the login type, and a missing errCode reads
                            // as -1.
                            int code = response.optInt("errCode", -1);
                            if (code == 0) {
                                GoatDataHelper.instance().saveLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                } else if ("facebook".equalsIgnoreCase(type)) {
                    ViewManager.showLoading();
                    FacebookHelper.instance().facebookLogin(activity, FacebookHelper.Type.LOGIN, new SocialLoginCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                            int code = response.optInt("errCode", -1);
                            if (code == 0) {
                                GoatDataHelper.instance().saveLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * The callback is registered inside the posted runnable, just before the request. The login
     * methods, by contrast, register before posting.
     */
    public void register(final String username, final String password, final String captcha, final GoatRegisterCallback registerCallback) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addRegisterCallback(registerCallback);
                HttpManager.register(username, password, captcha, new RegisterCallback());
            }
        });
    }

    /**
     * Runs on the calling thread, with no main-thread post and no loading view, and passes a plain
     * BaseCallback.
     */
    public void changePassword(final String password, final String newPassword, final GoatResetPasswordCallback resetPasswordCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addResetPasswordCallback(resetPasswordCallback);
        HttpManager.changePassword(password, newPassword, new BaseCallback());
    }

    /**
     * The server logout is requested first. Then the local token and user id are cleared, and both
     * social sessions are signed out.
     */
    public void logOut() {
        if (!isInit) return;
        HttpManager.loginOut();
        GoatDataHelper.instance().removeToken();
        GoatDataHelper.instance().removeUserId();
        FacebookHelper.instance().facebookLogOut();
        GoogleLoginHelper.instance().googleSignOut();
    }

    /**
     * The type is matched exactly and case-sensitively. "common" binds an email account with a
     * captcha, and "google" and "facebook" start social binding on the current activity. Any other
     * value reports bind error -1 through CallbackManager.
     */
    public void binding(final String username, final String password, final String captcha, final String type, final GoatBindCallback bindCallback) {
        if (!isInit) return;
        CallbackManager.getInstance().addBindCallback(bindCallback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("common".equals(type)) {
                    // These overrides only call the base class, and no loading view is shown for
                    // email binding.
                    HttpManager.bindingEmail(username, password, captcha, new AccountBindCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject json) {
                            super.onResponse(cmd, json);
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                        }
                    });
                } else if ("google".equals(type)) {
                    ViewManager.showLoading();
                    GoogleLoginHelper.instance().googleBinding(getActivity(), new SocialBindCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                            // On errCode 0 the login type switches to google and a tracking event
                            // is sent.
                            int code = response.optInt("errCode", -1);
                            if (code == 0) {
                                GoatDataHelper.instance().saveLocalLoginType("google");
                                GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_google");
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                } else if ("facebook".equals(type)) {
                    ViewManager.showLoading();
                    FacebookHelper.instance().facebookBinding(getActivity(), new SocialBindCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                            int code = response.optInt("errCode", -1);
                            if (code == 0) {
                                GoatDataHelper.instance().saveLocalLoginType("facebook");
                                GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_facebook");
                            }
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                } else {
                    CallbackManager.getInstance().dispatchBindError(-1, "unknown bindingSocial type.");
                }
            }
        });
    }

    /**
     * Registers the bind callback and opens the SDK's binding view.
     */
    public void bindingUI(final GoatBindCallback bindCallback) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addBindCallback(bindCallback);
                ViewManager.showBinding();
            }
        });
    }

    /**
     * Registers a login callback and opens the entry view with argument 1, where loginUI uses 0.
     */
    public void switchAccount(final GoatLoginCallback loginCallback) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addLoginCallback(loginCallback);
                ViewManager.showEntry(1);
            }
        });
    }

    /**
     * Not gated by isInit. A fast repeat tap only shows a toast and returns before the callback is
     * registered, so that caller's callback is never called for the throttled attempt.
     */
    public void sendEmail(final String username, final GoatSendEmailCallback sendEmailCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ButtonUtils.isFastDoubleClick()) {
                    ToastUtils.toast("Too frequent operation");
                } else {
                    CallbackManager.getInstance().addSendEmailCallback(sendEmailCallback);
                    ViewManager.showLoading();
                    HttpManager.sendEmail(username, new SendEmailCallback() {
                        @Override
                        public void onResponse(int cmd, JSONObject response) {
                            super.onResponse(cmd, response);
                            ViewManager.dismissLoading();
                        }

                        @Override
                        public void onError(int cmd, String msg) {
                            super.onError(cmd, msg);
                            ViewManager.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Not gated by isInit. No loading view is shown, and the request gets a plain BaseCallback.
     */
    public void resetPassword(final String username, final String password, final String captcha, final GoatResetPasswordCallback resetPasswordCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addResetPasswordCallback(resetPasswordCallback);
                HttpManager.resetPassword(username, password, captcha, new BaseCallback());
            }
        });
    }

    /**
     * The pay channel is checked before the platform. A "VelsaVik" channel opens the in-SDK
     * recharge activity whatever the platform. Otherwise a "bazaar" platform uses Bazaar billing,
     * and every other platform uses Google billing.
     */
    public void pay(final Activity activity, final GoatPayEntity data, final GoatPayCallback payCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addPayCallback(payCallback);
                if ("VelsaVik".equalsIgnoreCase(VelsaVikConfig.getInstance().getPayChannel())) {
                    // A null intent fails the payment at once through the caller's own callback,
                    // which is also registered above.
                    Intent intent = RechargeView.makeIntent(activity, data);
                    if (intent != null) {
                        // The revenue-open event is tracked only when the recharge activity is
                        // about to start. The amount becomes a string by concatenation with "".
                        TrackEventManager.getInstance().trackOpenRevenueEvent(activity, "" + data.getAmount(), data.getCurrency());
                        // The result of this launch comes back with request code 1044 to the host
                        // activity's onActivityResult.
                        activity.startActivityForResult(intent, 1044);
                    } else {
                        payCallback.onFailure(-1, "RechargeView makeIntent failure");
                    }
                } else if ("bazaar".equalsIgnoreCase(VelsaVikConfig.getInstance().getPlatform())) {
                    BazaarPayHelper.getInstance().bazaarPay(activity, data);
                } else {
                    GooglePayInvoke.getInstance().invokePayment(activity, data);
                }
            }
        });
    }

    /**
     * Runs on the calling thread and registers the pay callback before verification starts.
     */
    public void gtPreRegReward(Activity activity, final GoatPayEntity data, GoatPayCallback payCallback) {
        CallbackManager.getInstance().addPayCallback(payCallback);
        GooglePayInvoke.getInstance().preRegVerifyPurchase(activity, data);
    }

    /**
     * Only moves the tracking call onto the main thread.
     */
    public void trackEvent(final Activity activity, final GoatTrackingEventEntity trackingEventEntity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackEventManager.getInstance().trackEvent(activity, trackingEventEntity);
            }
        });
    }

    /**
     * Reports the role on the calling thread. The answer goes only to a BaseCallback, so the
     * caller receives no result here.
     */
    public void userRole(final int serverID, final String serverName, final String roleID, final String roleName) {
        HttpManager.userRole(serverID, serverName, roleID, roleName, new BaseCallback());
    }

    public void shareUrlToFb(final Activity activity, final String url, final GoatShareCallback shareCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addShareCallback(shareCallback);
                FacebookHelper.instance().shareURL(activity, url);
            }
        });
    }

    /**
     * Unlike shareUrlToFb, this runs on the calling thread.
     */
    public void shareImageToFb(final Activity activity, final Bitmap bitmap, final GoatShareCallback shareCallback) {
        CallbackManager.getInstance().addShareCallback(shareCallback);
        FacebookHelper.instance().shareImages(activity, bitmap);
    }

    /**
     * Runs on the calling thread after the invite callback is registered.
     */
    public void inviteToFb(final Activity activity, final String msg, final GoatInviteCallback inviteCallback) {
        CallbackManager.getInstance().addInviteCallback(inviteCallback);
        FacebookHelper.instance().inviteFriends(activity, msg);
    }

    /**
     * The device id is the UUID kept by GoatDataHelper.
     */
    public String getDeviceId() {
        return GoatDataHelper.instance().getUUID();
    }

    public String getAdId() {
        return GoatDataHelper.instance().getAdvertisingId();
    }

    public String getPlatform() {
        return VelsaVikConfig.getInstance().getPlatform();
    }

    public String getDeviceModel() {
        return DeviceUtils.getSystemModel();
    }

    /**
     * Uses getContext, so it needs init or a tracked activity.
     */
    public String getNetWorkType() {
        return NetWorkUtils.getNetworkTypeName(getContext());
    }

    /**
     * Shows the customer service web dialog for the given activity on the main thread.
     */
    public void openCustomService(final Activity activity) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewDialogManager.instance().showCustomerService(activity);
            }
        });
    }

    public void openXkService(final Activity activity) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewDialogManager.instance().showXkService(activity);
            }
        });
    }

    /**
     * The role details are saved synchronously, before the dialog is posted to the main thread.
     */
    public void openCustomService(Activity activity, String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        GoatDataHelper.instance().saveRoleInfo(roleId, roleName, roleLevel, serverId, serverName);
        openCustomService(activity);
    }

    /**
     * Uses the currently tracked activity, which may be null before any activity is tracked.
     */
    public void openUrl(String url) {
        openUrl(getActivity(), url);
    }

    /**
     * Opens MVMainActivity with winType "Web" and the address under the "URL" extra. The activity
     * must be non-null when the runnable runs.
     */
    public void openUrl(final Activity activity, final String url) {
        if (!isInit) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MVMainActivity.class);
                intent.putExtra("winType", "Web");
                intent.putExtra("URL", url);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The callback is registered with CallbackManager and also answered directly below. Success
     * needs errCode 0 and a data array. For example, {"errCode":0} with no data calls onFailure(0,
     * "") because the message defaults to empty.
     */
    public void loadAnnouncement(Activity activity, final GoatAnnounceCallback announceCallback) {
        CallbackManager.getInstance().addAnnounceCallback(announceCallback);
        HttpManager.loadAnnouncement(new InnerCallback() {
            @Override
            public void onResponse(int cmd, JSONObject response) {
                int code = response.optInt("errCode", -1);
                String msg = response.optString("message", "");
                JSONArray data = response.optJSONArray("data");
                if (code == 0 && data != null) {
                    announceCallback.onSuccess(data);
                } else {
                    announceCallback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                announceCallback.onFailure(-1, msg);
            }
        });
    }

    /**
     * Follows the same rules as loadAnnouncement, but data must be an object, and the callback is
     * answered only directly, not registered.
     */
    public void getRedDot(final GoatRedDotCallback redDotCallback) {
        HttpManager.getRedDot(new InnerCallback() {
            @Override
            public void onResponse(int cmd, JSONObject response) {
                int code = response.optInt("errCode", -1);
                String msg = response.optString("message", "");
                JSONObject data = response.optJSONObject("data");
                if (code == 0 && data != null) {
                    redDotCallback.onSuccess(data);
                } else {
                    redDotCallback.onFailure(code, msg);
                }
            }

            @Override
            public void onError(int cmd, String msg) {
                // A transport error always reports code -1 with the error message.
                redDotCallback.onFailure(-1, msg);
            }
        });
    }

    public void gtSetUserInfo(String info) {
        HttpManager.upUserInfo(info, new BaseCallback());
    }

    public void gotoMarket(Activity activity) {
        AppUtils.gotoMarket(activity);
    }

    public void consume(Activity activity) {
        GooglePayInvoke.getInstance().consumeOwnedPurchase();
    }

    /**
     * A null activity falls back to the tracked one. The tracking event is sent on the calling
     * thread before the check is posted. If the storage group is already granted, onGranted is
     * called on the main thread. Otherwise GTPermissions requests the group.
     */
    public void storagePermissions(Activity activity, GoatPermissionCallback callback) {
        CallbackManager.getInstance().addPermissionCallback(callback);
        Activity act = activity == null ? getActivity() : activity;
        GoatAdjustHelper.instance().adjustEventTracking(act, "start_permisson_gt");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (GTPermissions.isHasPermission(act, Permission.Group.STORAGE)) {
                    callback.onGranted();
                } else {
                    try {
                        GTPermissions.with(act)
                                .constantRequest()
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        // only the whole group is a grant; a part also gets noPermission
                                        if (isAll) {
                                            callback.onGranted();
                                        }
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        callback.onDenied();
                                        // When the library flags the denial as quick, the settings
                                        // view is shown after onDenied.
                                        if (quick) {
                                            ViewManager.showSettingPermission(act);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        callback.onDenied();
                        ViewManager.showSettingPermission(act);
                    }
                }
            }
        });
    }

    public void onResume() {

    }

    /**
     * Releases only the Google billing helper.
     */
    public void onDestroy() {
        GooglePayInvoke.getInstance().onDestroy();
    }

    /**
     * Every result goes to all five helpers in this order. This method does not filter by
     * requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.instance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.instance().onActivityResult(requestCode, resultCode, data);
        GooglePayInvoke.getInstance().handlerResult(requestCode, resultCode, data);
        BazaarPayHelper.getInstance().handlerResult(requestCode, resultCode, data);
        WebViewDialogManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    public static Boolean isSetting = false;

    /**
     * The main-looper handler behind every post in this class. It is created with the instance, so
     * posted runnables run on the UI thread whichever thread made the call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
