/*
 * Implements the game-facing SDK calls: sign-in and binding, account and password changes,
 * announcements, customer service, sharing, web pages, role tracking and device identifiers.
 * initSDK must run first; it sets up WebView storage per process, lifecycle forwarding, device,
 * network, config, database and plugins, then installs a login-success hook and starts an update
 * check. Most other actions first pass a shared ClickLocker keyed by action name, then turn the
 * call into a GoatHttpApi request, a third-party plugin login or a web-view page. Results go back
 * through a GoatIDispatcher, usually wrapped in GoatIDispatcherWithLoading. Account-bound features
 * read the stored user and access token from AuthManager and show a toast instead of proceeding
 * when either is missing.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.base.plugin.PluginManager;
import com.velsavik.sdk.base.plugin.PluginPlayGames;
import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatShareInfo;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatVersion;
import com.velsavik.sdk.bean.GooglePurchase;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIAuthDispatcherSuccess;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.ClickLocker;
import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.BindWithAccount;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.ForgotPassword;
import com.velsavik.sdk.http.request.GetAnnouncementDetail;
import com.velsavik.sdk.http.request.GetAnnouncementList;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.http.request.SetCloudCustomData;
import com.velsavik.sdk.http.request.ShareConfigData;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.SignInWithThird;
import com.velsavik.sdk.http.request.UpdateVersion;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.storage.LanguageStorage;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.UserCenterApi;
import com.velsavik.sdk.ucenter.widget.GoatPrivacyPolicyDialog;
import com.velsavik.sdk.ucenter.widget.GoatUpdateAppDialog;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Base implementation of SDKApi and UserCenterApi. initSDK refuses to run unless a subclass
 * overrides getSdkVersion, because the version returned here is an empty string.
 */
public class SDKBase extends QuickLogin implements SDKApi, UserCenterApi {
    /**
     * One throttle shared by every gated action. Each action passes its own key to allowClick, and
     * when that call returns false the action does nothing at all: no request is sent, no toast is
     * shown and the dispatcher is never called.
     */
    protected final ClickLocker locker;

    public SDKBase() {
        // The ClickLocker is created once per SDKBase instance with 800L as its only argument, so
        // all gated actions on this instance are throttled by the same object.
        this.locker = new ClickLocker(800L);
    }

    public void initSDK(Application application, final Activity activity) {
        // Debug output is switched on or off from the sandbox flag before any print, so the
        // version lines below follow that setting.
        Logger.setDebugModel(MetaData.getInstance(activity).isSandbox());
        Logger.print(new String[]{"SDKBase - initSDK", "com.velsavik.sdk.core", "1.0.33"});
        Logger.print(new String[]{"SDKBase - initSDK", "SDK Version", this.getSdkVersion()});
        // Application.getProcessName exists only from API 28. On older devices this block is
        // skipped and every process uses the default WebView data directory.
        if (Build.VERSION.SDK_INT >= 28) {
            // Secondary processes need their own WebView data directory
            String processName = Application.getProcessName();
            // The main process is named after the package, so only secondary processes get a
            // suffix. WebView.setDataDirectorySuffix only takes effect before the first WebView is
            // created in the process, which is why this runs at the very start of initSDK.
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Nothing is initialised before this check. With the base getSdkVersion, which returns an
        // empty string, initSDK throws here, leaving only the logger and WebView directory set up.
        if ("".equals(this.getSdkVersion())) {
            throw new IllegalArgumentException("SDK version is not set");
        } else {
            // This single LifecycleCallback instance is initialised with the launch activity and
            // the application. It is captured by the lifecycle listener and by the login-success
            // hook below, which falls back to its application context.
            LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;
            lifecycleCallback.init(activity, application);
            // the game's activity, which the WAM sign-in requests (WamReqBody) read
            ContextManager.set(activity);
            // Lifecycle events of every activity in the app are fanned out to lifecycleCallback
            // and to the plugins. Play Games gets create and destroy, Adjust gets resume and
            // pause, and LogManager gets resume and stop.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity1, Bundle bundle) {
                    lifecycleCallback.onActivityCreated(activity1, bundle);
                    PluginPlayGames.getInstance().onCreate(activity1);
                }

                public void onActivityStarted(Activity activity1) {
                    lifecycleCallback.onActivityStarted(activity1);
                }

                public void onActivityResumed(Activity activity1) {
                    lifecycleCallback.onActivityResumed(activity1);
                    PluginAdjust.getInstance().onResume(activity1);
                    LogManager.getInstance().onResume(activity1);
                }

                // Pause goes only to Adjust; lifecycleCallback receives no pause event from this
                // listener.
                public void onActivityPaused(Activity activity1) {
                    PluginAdjust.getInstance().onPause(activity1);
                }

                public void onActivityStopped(Activity activity1) {
                    lifecycleCallback.onActivityStopped(activity1);
                    LogManager.getInstance().onStop(activity1);
                }

                public void onActivitySaveInstanceState(Activity activity1, Bundle bundle) {
                    lifecycleCallback.onActivitySaveInstanceState(activity1, bundle);
                }

                public void onActivityDestroyed(Activity activity1) {
                    lifecycleCallback.onActivityDestroyed(activity1);
                    PluginPlayGames.getInstance().onDestroy(activity1);
                }
            });
            // Device is set up with the SDK version before the update check near the end reads
            // Device.get(11).
            Device.init(application.getApplicationContext(), this.getSdkVersion());
            GoatHttpApi.init(application.getApplicationContext());
            ConfigStorage.initCfg(activity);
            UserCenter.getLocalDatabase(application.getApplicationContext());
            // The alternate device id is set only when the isWamGb flag in MetaData is on, and
            // only after Device.init has run.
            if (MetaData.getInstance(activity).isWamGb()) {
                Device.setEfunDeviceId();
            }
            // Plugins are initialised with the activity first, then preloaded with the
            // application.
            PluginManager.getInstance().initPlugin(activity);
            PluginManager.getInstance().preLoad(application);
            // The install log is built from the application context rather than from the activity.
            LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));
            // Global hook that AuthManager calls after a login succeeds. The two-argument form
            // only logs the result. The three-argument form also links the third-party type to the
            // signed-in user id.
            AuthManager.setLoginSuccessDispatcher(new GoatIAuthDispatcherSuccess<GoatUser>() {
                public void onSuccess(String method, GoatUser result) {
                    Logger.print(new String[]{"SDKBase - setLoginSuccessDispatcher onSuccess", "onSuccess: " + method + " _ " + result});
                }

                public void onSuccess(String method, String thirdType, GoatUser result) {
                    Logger.print(new String[]{"SDKBase - setLoginSuccessDispatcher onSuccess", "onSuccess url: " + method + " _ " + thirdType + " -- " + result});
                    // The captured launch activity is preferred as the context source. The
                    // application context that lifecycleCallback holds is used only if that
                    // activity is null, and if both are missing the third-party id is not linked.
                    if (activity != null) {
                        PluginManager.getInstance().relationThirdId(activity.getApplicationContext(), thirdType, result.getUserId());
                    } else if (lifecycleCallback.getApplicationContext() != null) {
                        PluginManager.getInstance().relationThirdId(lifecycleCallback.getApplicationContext(), thirdType, result.getUserId());
                    }
                }
            });
            // Asks the server for a version update for this build. Only a success result is
            // handled here, and a failure shows nothing to the player.
            GoatHttpApi.updateApp(application,
                    new UpdateVersion(Device.get(11)),
                    new GoatIDispatcherSuccess<GoatVersion>() {
                        public void onSuccess(String method, GoatVersion result) {
                            // Only update types 1 and 2 open GoatUpdateAppDialog over the launch
                            // activity. A null result or any other type is ignored.
                            if (result != null && (result.updateType == 1 || result.updateType == 2)) {
                                new GoatUpdateAppDialog(activity, result).show();
                            }

                        }
                    }, new TypeToken<Resp<GoatVersion>>() {
                    }
            );
        }
    }

    /**
     * Results go to the plugins first, then to the web-view dialogs. Both receive every result,
     * whatever its request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If a stored access token exists, the user is signed in silently with that token. Otherwise
     * the call goes to defaultLogin from QuickLogin. The sdk_login_* tracking events below are
     * only sent on the token path.
     */
    public void signIn(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        if (this.locker.allowClick("signIn")) {
            // The start event is tracked once the locker allows the call, before either sign-in
            // path is chosen.
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
            if (AuthManager.accessTokenIsExist(activity)) {
                GoatIDispatcherCallback<GoatUser> callback = new GoatIDispatcherCallback<GoatUser>() {
                    public void onSuccess(String message, GoatUser result) {
                        // A result flagged isCreate means the token sign-in produced a new
                        // account, so a register event is tracked before the game is told.
                        if (result.isCreate()) {
                            SDKTrackManager.getInstance().trackRegisterEvent(activity);
                        }
                        // The game's dispatcher is notified before the success event is tracked,
                        // so tracking happens after the game's callback returns.
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, result);
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                    }

                    public void onFailure(int code, String message) {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                    }

                    public void onError(Exception e) {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                        GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                // The tracking callback is wrapped in GoatIDispatcherWithLoading, so all three
                // outcomes pass through that wrapper before reaching the callback above.
                GoatHttpApi.signInWithAccessToken(activity, new GoatIDispatcherWithLoading<GoatUser>(activity, callback), new TypeToken<Resp<GoatUser>>() {
                });
            } else {
                this.defaultLogin(activity, iDispatcherCallback);
            }

        }
    }

    /**
     * A two-step login: the chosen platform's plugin signs in first, then its result is exchanged
     * for a GoatUser on the server. Only "facebook", "google" and "pgs" are accepted.
     */
    public void signInWithThird(final Activity activity, final String type, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // The type check comes before the locker, so an unsupported type shows a toast and never
        // uses up the signInWithThird key.
        if (type.equals("facebook") || type.equals("google") || type.equals("pgs")) {
            if (this.locker.allowClick("signInWithThird")) {
                GoatIDispatcherCallback<JsonObject> thirdLoginCallback = new GoatIDispatcherCallback<JsonObject>() {
                    public void onSuccess(String message, JsonObject result) {
                        Log.e("TAG", "onSuccess: " + type);
                        // A Play Games result carries a "code" field, which is wrapped into a
                        // small JSON string and sent through signInWithBindThird. For example,
                        // code abc becomes {"code":"abc"}.
                        if (TextUtils.equals("pgs", type)) {
                            GoatHttpApi.signInWithBindThird(activity,
                                    new LoginWithBindThird("pgs", "{\"code\":\"" + result.get("code").getAsString() + "\"}"),
                                    new GoatIDispatcherWithLoading<GoatUser>(activity, iDispatcherCallback),
                                    new TypeToken<Resp<GoatUser>>() {
                                    });
                        } else {
                            // Facebook and Google results must carry both "openId" and
                            // "openUserInfo" string fields. These are sent through signInWithThird
                            // rather than the bind-style request used for Play Games.
                            String openId = result.get("openId").getAsString();
                            String openUserInfo = result.get("openUserInfo").getAsString();
                            SignInWithThird signInWithThird = new SignInWithThird(type, openId, openUserInfo);
                            GoatHttpApi.signInWithThird(activity, signInWithThird, new GoatIDispatcherWithLoading<GoatUser>(activity, iDispatcherCallback), new TypeToken<Resp<GoatUser>>() {
                            });
                        }

                    }
                    // the platform's refusal (cancelled, failed) reaches the game
                    public void onFailure(int code, String message) {
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                    }

                    public void onError(Exception e) {
                        GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                // The type was already limited to three values, so the final else always means
                // "pgs" and calls the Play Games plugin.
                if ("facebook".equals(type)) {
                    PluginFacebook.getInstance().login(activity, thirdLoginCallback);
                } else if ("google".equals(type)) {
                    PluginFirebase.getInstance().login(activity, thirdLoginCallback);
                } else {
                    PluginPlayGames.getInstance().login(activity, thirdLoginCallback);
                }
            }
        } else {
            // Unsupported types only get a toast; the dispatcher is never called.
            Toaster.show(activity, type + " Login is not support yet");
        }
    }

    /**
     * Opens the user-center login UI and passes the dispatcher straight to it, so the result comes
     * from UserCenter.
     */
    public void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> dispatcher) {
        if (this.locker.allowClick("signInWithGoatID")) {
            UserCenter.launchLoginUserCenterUI(activity, dispatcher);
        }

    }

    /**
     * Empty username or password is caught before the locker and shown as a toast; the dispatcher
     * gets no failure call.
     */
    public void signInWithAccount(final Activity activity, String username, String password, final GoatIDispatcher<GoatUser> dispatcher) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (this.locker.allowClick("signInWithAccount")) {
                GoatHttpApi.loginByUsernameAndPwd(activity, new SignInWithAccount(username, password), new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
                });
            }
        } else {
            Toaster.show(activity, "username or password is empty");
        }

    }

    /**
     * Ends the session on the server. The response goes to the dispatcher through the loading
     * wrapper with no other local handling here.
     */
    public void logout(final Activity activity, final GoatIDispatcher<None> dispatcher) {
        if (this.locker.allowClick("logout")) {
            GoatHttpApi.logout(activity, new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Follows the same plugin-then-server flow as signInWithThird, but finishes with
     * onlyBindThird, which links the platform identity to the current account instead of signing
     * in with it.
     */
    public void bindWithThird(final Activity activity, final String type, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        if (!type.equals("facebook") && !type.equals("google") && !type.equals("pgs")) {
            Toaster.show(activity, type + " Binding is not support yet");
        } else {
            if (this.locker.allowClick("bindWithThird")) {
                GoatIDispatcherCallback<JsonObject> thirdLoginCallback = new GoatIDispatcherCallback<JsonObject>() {
                    public void onSuccess(String message, JsonObject result) {
                        if (TextUtils.equals("pgs", type)) {
                            // For Play Games the open id and user info are sent as empty strings
                            // and the code is passed as the fourth argument. Facebook and Google
                            // use the three-argument OnlyBindThird form.
                            GoatHttpApi.onlyBindThird(activity,
                                    new OnlyBindThird(type, "", "", result.get("code").getAsString()),
                                    new GoatIDispatcherWithLoading<GoatUser>(activity, iDispatcherCallback),
                                    new TypeToken<Resp<GoatUser>>() {
                                    });
                        } else {
                            String openId = result.get("openId").getAsString();
                            String openUserInfo = result.get("openUserInfo").getAsString();
                            GoatHttpApi.onlyBindThird(activity, new OnlyBindThird(type, openId, openUserInfo), new GoatIDispatcherWithLoading<GoatUser>(activity, iDispatcherCallback), new TypeToken<Resp<GoatUser>>() {
                            });
                        }

                    }
                    // the platform's refusal (cancelled, failed) reaches the game
                    public void onFailure(int code, String message) {
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                    }

                    public void onError(Exception e) {
                        GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                if ("facebook".equals(type)) {
                    PluginFacebook.getInstance().login(activity, thirdLoginCallback);
                } else if ("google".equals(type)) {
                    PluginFirebase.getInstance().login(activity, thirdLoginCallback);
                } else {
                    PluginPlayGames.getInstance().login(activity, thirdLoginCallback);
                }
            }

        }
    }

    /**
     * All three fields are required. If any is empty, only a toast is shown and the locker is not
     * touched.
     */
    public void bindWithAccount(Activity activity, String username, String password, String guardCode, GoatIDispatcher<GoatUser> dispatcher) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(guardCode)) {
            if (this.locker.allowClick("bindWithAccount")) {
                GoatHttpApi.bindWithUsernameAndPwd(activity, new BindWithAccount(username, password, guardCode), new GoatIDispatcherWithLoading<GoatUser>(activity, dispatcher), new TypeToken<Resp<GoatUser>>() {
                });
            }
        } else {
            Toaster.show(activity, "username or password or captcha is empty");
        }

    }

    /**
     * Requests an email verification code with purpose "bind_email". This is the guard code that
     * bindWithAccount and forgotPassword require.
     */
    public void sendGuardCode(Activity activity, String email, GoatIDispatcher<None> dispatcher) {
        if (TextUtils.isEmpty(email)) {
            Toaster.show(activity, "Email is empty");
        } else {
            if (this.locker.allowClick("sendGuardCode")) {
                GoatHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, "bind_email"), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
                });
            }

        }
    }

    /**
     * Resets the password with the emailed guard code. The same emptiness rules and toast text as
     * bindWithAccount apply.
     */
    public void forgotPassword(Activity activity, String username, String password, String guardCode, GoatIDispatcher<None> dispatcher) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(guardCode)) {
            if (this.locker.allowClick("forgotPassword")) {
                GoatHttpApi.forgotPassword(activity, new ForgotPassword(username, password, guardCode), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
                });
            }
        } else {
            Toaster.show(activity, "username or password or captcha is empty");
        }

    }

    /**
     * Both passwords must be non-empty, otherwise only a toast is shown.
     */
    public void changePassword(Activity activity, String oldPassword, String newPassword, GoatIDispatcher<None> dispatcher) {
        if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)) {
            // When the new password equals the old one, success with "Successfully" and a fresh
            // None is reported at once. No request is sent and the locker is not used.
            if (oldPassword.equals(newPassword)) {
                GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", new None());
            } else {
                if (this.locker.allowClick("changePassword")) {
                    GoatHttpApi.changePassword(activity, new ChangePassword(oldPassword, newPassword), new GoatIDispatcherWithLoading<None>(activity, dispatcher), new TypeToken<Resp<None>>() {
                    });
                }

            }
        } else {
            Toaster.show(activity, "password or newPassword is empty");
        }
    }

    /**
     * Fetches the customer-service unread status as raw JSON behind a loading indicator.
     */
    public void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> dispatcher) {
        if (this.locker.allowClick("getCsUnReadStatus")) {
            GoatHttpApi.getUnReadStatus(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * Opens the customer-service web page for the signed-in user. It needs a loaded config, a
     * non-empty CS URL and a stored user with an access token, and shows a toast for whichever is
     * missing.
     */
    public void startCustomService(Activity activity, GoatRole role) {
        // The role is stored before any check, so it is persisted even when the page does not
        // open.
        AuthManager.persistedGoatRole(activity, role);
        GoatCfg cfg = ConfigStorage.getCfg();
        // A null config means ConfigStorage never loaded one, so there is no CS URL to check.
        if (cfg == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
        } else if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
        } else {
            GoatUser userInfo = AuthManager.currentLoginUser(activity);
            // The locker is only consulted once the user and token checks pass.
            if (userInfo != null && AuthManager.accessTokenIsExist(activity)) {
                if (this.locker.allowClick("startCustomService")) {
                    WebViewDialogManager.getInstance().openCs(activity);
                }

            } else {
                Toaster.show(activity, "Sorry, please login again");
            }
        }
    }

    /**
     * The channel, picture and dispatcher are passed unchanged to PluginManager, which picks the
     * share target.
     */
    public void share(Activity activity, String channel, SharePicture picture, GoatIDispatcher<None> dispatcher) {
        if (this.locker.allowClick("share")) {
            PluginManager.getInstance().share(activity, channel, picture, dispatcher);
        }
    }

    /**
     * Fetches announcements with no paging arguments, as raw JSON behind a loading indicator.
     */
    public void getAnnouncement(Activity activity, GoatIDispatcher<JsonObject> dispatcher) {
        if (this.locker.allowClick("getAnnouncement")) {
            GoatHttpApi.getAnnouncement(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * Requests one page of announcements of the given type and returns the raw JSON to the
     * dispatcher.
     */
    public void getAnnouncementList(Activity activity, String type, int page, int pageSize, GoatIDispatcher<JsonObject> dispatcher) {
        if (this.locker.allowClick("getAnnouncementList")) {
            // GetAnnouncementList takes pageSize before page, the reverse of this method's
            // parameter order.
            GoatHttpApi.getAnnouncementList(activity, new GetAnnouncementList(type, pageSize, page), new GoatIDispatcherWithLoading<JsonObject>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * Fetches one announcement by key and type, returning raw JSON behind a loading indicator.
     */
    public void getAnnouncementDetail(Activity activity, String key, int type, GoatIDispatcher<JsonObject> dispatcher) {
        if (this.locker.allowClick("getAnnouncementDetail")) {
            GoatHttpApi.getAnnouncementDetail(activity, new GetAnnouncementDetail(key, type), new GoatIDispatcherWithLoading<JsonObject>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }

    }

    /**
     * Saves the game's custom data string on the server.
     */
    public void setCloudCustomData(Activity activity, String customData, GoatIDispatcher<None> dispatcher) {
        // Empty or null data returns without any toast or dispatcher call, so the game gets no
        // response at all.
        if (TextUtils.isEmpty(customData)) {
            return;
        }
        if (this.locker.allowClick("setCloudCustomData")) {
            // The dispatcher is passed directly, without the loading wrapper used by most other
            // requests.
            GoatHttpApi.setCloudCustomData(activity, new SetCloudCustomData(customData), dispatcher, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * Stores the game language locally; nothing is sent to the server here.
     */
    public void setLanguage(Activity activity, String language) {
        // Only values containing an underscore are stored. For example, "en_US" is saved, while
        // "en" or an empty string only shows a toast.
        if (!TextUtils.isEmpty(language) && language.contains("_")) {
            LanguageStorage.setGameLanguage(activity, language);
        } else {
            Toaster.show(activity, "Language format is invalid");
        }
    }

    /**
     * Returns whatever LanguageStorage holds, which is the value last accepted by setLanguage.
     */
    public String getLanguage(Activity activity) {
        return LanguageStorage.getGameLanguage(activity);
    }

    /**
     * The aid map is not read in this method.
     */
    public void trackRole(Activity activity, GoatRole role, HashMap<String, String> aid) {
        AuthManager.persistedGoatRole(activity, role);
        // The role is stored locally first, then uploaded. Only success is handled, by writing a
        // log line; failures are not reported back to the game.
        GoatHttpApi.uploadRoleInfo(activity, new UploadRoleInfo(role.getGoatServerId(), role.getGoatServerName(), role.getGoatRoleId(), role.getGoatRoleName()), new GoatIDispatcherSuccess<None>() {
            public void onSuccess(String message, None result) {
                Log.i("VelsaVik", "Game Role success");
            }
        }, new TypeToken<Resp<None>>() {
        });
        // Firebase role linking runs right after the upload is started, without waiting for its
        // result.
        PluginFirebase.getInstance().relationRole(activity);
    }

    /**
     * Shortcut that sends the event with null params to the three-argument form.
     */
    public void logEvent(Context context, String evtName) {
        this.logEvent(context, evtName, null);
    }

    public void logEvent(Context context, String evtName, GoatEventParams params) {
        SDKTrackManager.getInstance().trackEvent(context, evtName, params);
    }

    public void preRegister(Activity activity, GoatRole role, GoatIDispatcher<JsonObject> dispatcher) {
    }

    public void purchase(Activity activity, GoatPay pay, GoatIDispatcher<JsonObject> dispatcher) {
    }

    public void subscribe(Activity activity, GoatPay pay, GoatIDispatcher<JsonObject> dispatcher) {
    }

    /**
     * Returns Device.get(4), one of the values set up by Device.init.
     */
    public String getDeviceId(Context activity) {
        return Device.get(4);
    }

    /**
     * Returns Device.get(3). On the "huawei" platform, matched case-insensitively against
     * GOAT_PLATFORM, Device.get(8) is used instead when the first value is empty.
     */
    public String getAdvertisingId(Context activity) {
        String value = Device.get(3);
        // The emptiness check is part of the condition, so on huawei a non-empty Device.get(3) is
        // still returned unchanged.
        if ("huawei".equals(MetaData.getInstance(activity).getValue("GOAT_PLATFORM").toLowerCase()) && TextUtils.isEmpty(value)) {
            value = Device.get(8);
        }
        return value;
    }

    public String getAndroidId(Context activity) {
        return Device.get(2);
    }

    /**
     * Returns the raw GOAT_PLATFORM value from MetaData without changing its case, unlike the
     * comparison in getAdvertisingId.
     */
    public String getPlatform(Context activity) {
        return MetaData.getInstance(activity).getValue("GOAT_PLATFORM");
    }

    /**
     * Shows the privacy policy dialog without going through the locker; the dialog reports to the
     * dispatcher.
     */
    public void startPrivacyPolicy(Activity activity, final GoatIDispatcher<String> dispatcher) {
        new GoatPrivacyPolicyDialog(activity, dispatcher).show();
    }

    /**
     * Sends the Firebase messaging token for the stored user id through PluginManager. The user
     * and token check comes before the locker.
     */
    public void uploadCloudMessageToken(final Activity activity, final GoatIDispatcher<None> dispatcher) {
        GoatUser userInfo = AuthManager.currentLoginUser(activity);
        if (userInfo != null && AuthManager.accessTokenIsExist(activity)) {
            if (this.locker.allowClick("uploadCloudMessageToken")) {
                PluginManager.getInstance().uploadFirebaseToken(activity.getApplicationContext(), userInfo.getUserId(), dispatcher);
            }
        } else {
            Toaster.show(activity, "Sorry, please login again");
        }
    }

    /**
     * Launches the user-center account revoke flow, but only for a stored user with an access
     * token.
     */
    public void revokeAccount(final Activity activity, final GoatIDispatcher<None> dispatcher) {
        GoatUser userInfo = AuthManager.currentLoginUser(activity);
        if (userInfo != null && AuthManager.accessTokenIsExist(activity)) {
            // This uses the "signInWithGoatID" locker key, so a revoke and a GoatID sign-in count
            // against the same key.
            if (this.locker.allowClick("signInWithGoatID")) {
                UserCenter.launchRevokeAccount(activity, dispatcher);
            }

        } else {
            Toaster.show(activity, "Sorry, please login again");
        }
    }

    public void openStoreSubscriptions(Activity activity, String sku) {
    }

    /**
     * Opens a URL in the web-view dialog for a signed-in user. Questionnaire links first get the
     * session token, user, server and role added as query parameters.
     */
    public void openUrl(Activity activity, String url, GoatRole role) {
        // As in startCustomService, the role is stored before the login check, whether or not the
        // page opens.
        AuthManager.persistedGoatRole(activity, role);
        GoatUser currentLoginUser = AuthManager.currentLoginUser(activity);
        if (currentLoginUser != null && AuthManager.accessTokenIsExist(activity)) {
            if (this.locker.allowClick("openUrl")) {
                // Keeps the URL exactly as the caller passed it, so the log line below never
                // contains the token that may be appended.
                String requestedUrl = url;
                StringBuilder builder;
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://questionnaire") || url.startsWith("https://questionnaire"))) {
                    try {
                        builder = new StringBuilder();
                        builder.append(url);
                        // The first added parameter uses "&" when the URL already has a query and
                        // "?" otherwise. For example, "…/q?a=1" becomes "…/q?a=1&token=…", while
                        // "…/q" becomes "…/q?token=…".
                        builder.append(url.contains("?") ? "&token=" : "?token=");
                        builder.append(AuthManager.currentLoginUser(activity).getSourceToken());
                        builder.append("&user_id=");
                        builder.append(currentLoginUser.getUserId());
                        builder.append("&server_id=");
                        builder.append(role.getGoatServerId());
                        builder.append("&role_id=");
                        builder.append(role.getGoatRoleId());
                        builder.append("&server_name=");
                        // Only the server and role names are URL-encoded as UTF-8. The token and
                        // ids are appended as they are.
                        builder.append(URLEncoder.encode(role.getGoatServerName(), "UTF-8"));
                        builder.append("&role_name=");
                        builder.append(URLEncoder.encode(role.getGoatRoleName(), "UTF-8"));
                        builder.append("&open_source=sdk");
                        url = builder.toString();
                    } catch (Exception e) {
                        Toaster.show(activity, e.getMessage());
                        return;
                    }
                }

                Logger.print(new String[]{"SDKBase - openUrl", requestedUrl});
                WebViewDialogManager.getInstance().openUrl(activity, url);
            }

        } else {
            Toaster.show(activity, "Sorry, please login again");
        }
    }

    public void startStore(Activity activity, String url, GoatIDispatcher<None> dispatcher) {
    }

    public void reissueRewardsSilently(Activity activity) {
    }

    public void doOOAPConsume(Activity activity, GoatRole role, List<GooglePurchase> purchases, GoatIDispatcher<List<GooglePurchase>> dispatcher) {
    }

    public void getOOAPShopList(Activity activity, GoatIDispatcher<List<GooglePurchase>> dispatcher) {
    }

    /**
     * Logs the user out and, only when that succeeds, shows the given content as a toast before
     * passing success to the dispatcher.
     */
    public void frozenAccount(Activity activity, final String content, final GoatIDispatcher<None> dispatcher) {
        if (this.locker.allowClick("frozenAccount")) {
            // Failure and error are forwarded unchanged and show no toast.
            GoatHttpApi.logout(activity, new GoatIDispatcherWithLoading<None>(activity, new GoatIDispatcherCallback<None>() {
                public void onSuccess(String message, None result) {
                    Toaster.show(activity, content);
                    GoatIDispatcherManager.getInstance().onSuccess(dispatcher, message, result);
                }

                public void onFailure(int code, String message) {
                    GoatIDispatcherManager.getInstance().onFailure(dispatcher, code, message);
                }

                public void onError(Exception e) {
                    GoatIDispatcherManager.getInstance().onError(dispatcher, e);
                }
            }), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Deprecated
    public void addTestingDevices(List<String> deviceIds) {
    }

    /**
     * Opens the web payment page built from the config's payment URL and the pay details. Unlike
     * most gated actions, every refusal after the locker is also reported to the dispatcher as a
     * failure with code -1.
     */
    public void pageHelper(Activity activity, GoatPay pay, GoatIDispatcher<None> dispatcher) {
        if (this.locker.allowClick("pageHelper")) {
            // A null config and an empty payment URL each show a toast and send a failure with the
            // same text.
            GoatCfg cfg = ConfigStorage.getCfg();
            if (cfg == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please close the game and open it again");
            } else if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtPyUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, Something is wrong, please close the game and open it again");
            } else {
                GoatUser userInfo = AuthManager.currentLoginUser(activity);
                if (userInfo != null && AuthManager.accessTokenIsExist(activity)) {
                    // A config that does not allow recharge only reports failure, with no toast.
                    if (cfg.isCanRecharge()) {
                        String payUrl = null;

                        try {
                            StringBuilder builder = new StringBuilder();
                            builder.append(cfg.getGtPyUrl());
                            // The first parameter uses "&" or "?" depending on whether the base
                            // URL already has a query. Then language, the fixed m=1, game id, user
                            // id and the pay fields follow in a fixed order.
                            builder.append(cfg.getGtPyUrl().contains("?") ? "&l=" : "?l=");
                            builder.append(LanguageStorage.getGameLanguage(activity));
                            builder.append("&m=1");
                            builder.append("&g=");
                            builder.append(MetaData.getInstance(activity).getGameId());
                            builder.append("&u=");
                            builder.append(userInfo.getUserId());
                            builder.append("&sid=");
                            builder.append(pay.getServerId());
                            builder.append("&rid=");
                            builder.append(pay.getRoleId());
                            builder.append("&sn=");
                            // Server name, role name and SKU description are URL-encoded as UTF-8.
                            // The ids, level, currency and amount are appended as they are.
                            builder.append(URLEncoder.encode(pay.getServerName(), "UTF-8"));
                            builder.append("&rn=");
                            builder.append(URLEncoder.encode(pay.getRoleName(), "UTF-8"));
                            builder.append("&rl=");
                            builder.append(pay.getRoleLevel());
                            builder.append("&sku_id=");
                            builder.append(pay.getSkuId());
                            builder.append("&sku_name=");
                            builder.append(URLEncoder.encode(pay.getSkuDesc(), "UTF-8"));
                            builder.append("&currency=");
                            builder.append(pay.getCurrency());
                            builder.append("&amount=");
                            builder.append(pay.getAmount());
                            payUrl = builder.toString();
                        } catch (Exception e) {
                            // An exception while building the URL is reported as failure -1 with
                            // its message, and no page opens.
                            GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, e.getMessage());
                            return;
                        }

                        Log.e("TAG", "pageHelper: " + payUrl);
                        // Opening the page is the last step on the success path; no success is
                        // sent to the dispatcher here.
                        WebViewDialogManager.getInstance().openUrl(activity, payUrl);
                    } else {
                        GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, recharge is not available");
                    }

                } else {
                    Toaster.show(activity, "Sorry, please login again");
                    GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please login again");
                }
            }
        }
    }

    /**
     * Fetches share content for the signed-in user. The dispatcher is passed without the loading
     * wrapper, and the login check comes before the locker.
     */
    public void getSharedMessage(Activity activity, ShareConfigData data, GoatIDispatcher<GoatShareInfo> dispatcher) {
        GoatUser userInfo = AuthManager.currentLoginUser(activity);
        if (userInfo != null && AuthManager.accessTokenIsExist(activity)) {
            if (this.locker.allowClick("getSharedMessage")) {
                GoatHttpApi.getShareMessage(activity, data, dispatcher, new TypeToken<Resp<GoatShareInfo>>() {
                });
            }
        } else {
            Toaster.show(activity, "Sorry, please login again");
        }
    }


    /**
     * Passes the role and dispatcher unchanged to PluginManager, with no locker and no login
     * check.
     */
    public void attributionReward(Activity activity, GoatRole role, GoatIDispatcher<None> dispatcher) {
        PluginManager.getInstance().attributionReward(activity, role, dispatcher);
    }

    /**
     * Asks LogManager to upload the logs it has collected; there is no dispatcher or result.
     */
    public void uploadHbLogs(Activity activity) {
        LogManager.getInstance().loginStartUploadHbLogs(activity);
    }

    /**
     * The role is stored and also set as the user-center role before the profile UI opens. The
     * three dispatchers are handed to UserCenter for its separate result, user-info and logout
     * outcomes.
     */
    public void startProfile(Activity activity, GoatRole role, GoatIDispatcher<GoatUser> result, GoatIDispatcher<GoatUser> userInfo, GoatIDispatcher<None> logout) {
        if (this.locker.allowClick("startProfile")) {
            AuthManager.persistedGoatRole(activity, role);
            AuthManager.setUserCenterRole(role);
            UserCenter.launchProfileUserCenterUI(activity, result, userInfo, logout);
        }
    }


    /**
     * Base value is empty, which makes initSDK throw. A subclass must return a non-empty version,
     * which is also passed to Device.init and logged at start-up.
     */
    public String getSdkVersion() {
        return "";
    }

}
