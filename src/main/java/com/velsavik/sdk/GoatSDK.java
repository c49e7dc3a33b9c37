/*
 * Singleton facade over SDKBase. Most account, profile, event and language calls go straight to
 * the superclass, while sign-in, billing, store links and OOAP handling are sent to dedicated
 * clients, activities and services. When Play Games is enabled, sign-in runs a chain: a server
 * new-user check, then an implicit Play Games login, then an explicit one. Each branch ends in a
 * bind-third sign-in request that reports to the caller's dispatcher. Purchase, subscribe and
 * pre-register park the caller's callback on a client singleton before starting the activity or
 * service. Several entry points first pass the inherited locker's allowClick check with a
 * per-action key and do nothing when it refuses.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.api.SDKBase;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.plugin.PluginPlayGames;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GooglePurchase;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.billing.GoatOOAPService;
import com.velsavik.sdk.billing.GoatPayActivity;
import com.velsavik.sdk.billing.GoatPayService;
import com.velsavik.sdk.billing.GoatPreRegisterService;
import com.velsavik.sdk.billing.GoatReissueRewardService;
import com.velsavik.sdk.billing.GoatSubscriptionActivity;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.clients.PreReissuedClient;
import com.velsavik.sdk.billing.clients.PurchaseClient;
import com.velsavik.sdk.billing.clients.QueryClient;
import com.velsavik.sdk.billing.clients.SubscriptionClient;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.playgames.authentication.PlayGamesSignIn;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.store.StoreApi;
import com.velsavik.sdk.store.StoreKit;
import com.velsavik.sdk.webview.WebDispatcher;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoatSDK extends SDKBase implements StoreApi {


    /**
     * volatile is what makes the double-checked locking in getInstance sound: a thread reading a
     * non-null INSTANCE also sees its fully constructed state.
     */
    private static volatile GoatSDK INSTANCE;

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private GoatSDK() {
        super();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each constructing one.
     */
    public static GoatSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initSDK(Application app, Activity activity) {
        // Base initialisation runs first, then a web dispatcher is installed on the
        // WebViewDialogManager singleton.
        super.initSDK(app, activity);
        WebViewDialogManager.getInstance().setJsIDispatcher(new WebDispatcher() {
            @Override
            public void jsAskConsume(String result) {
                // The result argument is ignored. The toast is posted to the UI thread so it shows
                // whatever thread the web callback arrives on, and it is skipped when no activity
                // is current.
                final Activity act = LifecycleCallback.CREATE.getCurrentActivity();
                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act.getApplicationContext(), "Successfully", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

        });
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> goodsList, GoatIDispatcher<Map<String, GoatSku>> mapGoatIDispatcherCallback) {
        // The query client is initialised with the application before every query, so this call
        // works even when nothing else has set the client up.
        QueryClient.getInstance().initSDK(activity.getApplication());
        QueryClient.getInstance().querySkuDetails(activity, goodsList, mapGoatIDispatcherCallback);
    }

    @Override
    public void signIn(final Activity activity, final GoatIDispatcher<GoatUser> callback) {
        // With the Play Games plugin enabled, sign-in goes through the server new-user check;
        // otherwise the base sign-in runs unchanged.
        if (PluginPlayGames.getInstance().enable(activity)) {
            playGamesSign(activity, callback);
        } else {
            super.signIn(activity, callback);
        }
    }

    private void playGamesSign(final Activity activity, final GoatIDispatcher<GoatUser> callback) {

        final GoatIDispatcherCallback<JsonObject> goatIDispatcherCallback = new GoatIDispatcherCallback<JsonObject>() {

            @Override
            public void onSuccess(String message, JsonObject jsonObject) {
                // A true "new" flag starts the implicit Play Games login. False falls back to the
                // ordinary base sign-in.
                boolean isNew = jsonObject.get("new").getAsBoolean();
                if (isNew) {
                    checkPGSAutoLoginState(activity, callback);
                } else {
                    // The qualified super is required inside the anonymous class. It calls
                    // SDKBase's signIn directly, because this class's override would re-enter the
                    // Play Games branch.
                    GoatSDK.super.signIn(activity, callback);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                GoatIDispatcherManager.getInstance().onFailure(callback, code, message);
            }

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(callback, e);
            }
        };
        // The anonymous TypeToken subclass keeps the generic type Resp<JsonObject> available at
        // runtime for Gson to parse the response.
        GoatHttpApi.isNewUser(activity, new GoatIDispatcherWithLoading<JsonObject>(activity, goatIDispatcherCallback), new TypeToken<Resp<JsonObject>>() {
        });
    }

    private void checkPGSAutoLoginState(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        //开启 Play Games 隐式登录
        PluginPlayGames.getInstance().setAutoLoginStateCallback(activity, new GoatIDispatcherCallback<String>() {
            @Override
            public void onSuccess(String message, String serverAuthCode) {
                Log.e("TAG", "onSuccess: " + message + " - " + serverAuthCode);
                // Before binding, the stored current user's token is blanked and the user is
                // persisted again.
                GoatUser user = AuthManager.currentLoginUser(activity);
                user.setToken("");
                AuthManager.persistedGoatUser(activity, user);
                // The auth code is spliced into a JSON string, so code abc becomes {"code":"abc"}.
                // The server's user result reaches the caller through the loading wrapper.
                GoatHttpApi.signInWithBindThird(activity,
                        new LoginWithBindThird("pgs", "{\"code\":\"" + serverAuthCode + "\"}")
                        , new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback)
                        , new TypeToken<Resp<GoatUser>>() {
                        });
            }

            @Override
            public void onFailure(int code, String message) {
                // Only the NO_AUTH_CODE failure is reported to the caller with its own code. Any
                // other failure, like any exception below, falls back to the explicit login in
                // toSignPGS.
                if (code == PlayGamesSignIn.NO_AUTH_CODE) {
                    GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                } else {
                    toSignPGS(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onError(Exception exception) {
                toSignPGS(activity, iDispatcherCallback);
            }
        });
    }

    /**
     * Explicit Play Games login. On success the result JSON must carry a "code" string, which is
     * sent to the server in the same bind-third request as the implicit path.
     */
    private void toSignPGS(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        GoatIDispatcherCallback<JsonObject> callback = new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject result) {
                GoatHttpApi.signInWithBindThird(activity,
                        new LoginWithBindThird("pgs", "{\"code\":\"" + result.get("code").getAsString() + "\"}")
                        , new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback)
                        , new TypeToken<Resp<GoatUser>>() {
                        });
            }

            @Override
            public void onFailure(int code, String message) {
                // Every failure code from the explicit login is rewritten, so a failure with code
                // 7 reaches the caller as -2.
                Log.v("Goat", "toSignPGS errCode: " + code + " to -2");
                GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, -2, message);
            }

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
            }
        };
        PluginPlayGames.getInstance().toLogin(activity, callback);
    }

    @Override
    public void reissueRewardsSilently(Activity activity) {
        try {
            // The lifecycle tracker is initialised with this activity before the reissue service
            // starts. Any exception is logged and swallowed, so this method never throws to the
            // caller.
            LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
            GoatReissueRewardService.getInstance(activity).initToStart();
        } catch (Exception e) {
            Log.e("TAG", "reissueRewardsSilently: " + e.getMessage());
        }
    }

    @Override
    public void purchase(Activity activity, GoatPay pay, GoatIDispatcher<JsonObject> callback) {
        if (locker.allowClick("pay")) {
            try {
                // Any running pay service is stopped and the call is tracked with the pay object
                // as JSON. An exception in either step is logged and does not block the purchase.
                activity.stopService(new Intent(activity, GoatPayService.class));
                HashMap<String, Object> map = new HashMap<>();
                map.put("gpPay", GsonUtils.toJson(pay));
                SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_purchase_call", map);
            } catch (Exception ignored) {
                Log.i("TAG", "Catch purchase Exception");
            }
            // The callback is stored on the PurchaseClient singleton rather than in the Intent,
            // since a callback object cannot travel as an intent extra.
            PurchaseClient.getInstance(activity.getApplication()).setPayCallback(callback);
            GoatUser user = AuthManager.currentLoginUser(activity);
            // The logged-in user's id is bundled with the pay request and handed to
            // GoatPayActivity as the "pay" extra.
            GPPay gpPay = new GPPay(user.getUserId(), pay);

            Intent intent = new Intent(activity, GoatPayActivity.class);
            intent.putExtra("pay", gpPay);
            activity.startActivity(intent);
        }
    }

    //订阅
    @Override
    public void subscribe(Activity activity, GoatPay pay, GoatIDispatcher<JsonObject> callback) {
        // Same shape as purchase, but with no service stop or tracking. It uses the subscription
        // client and activity instead.
        if (locker.allowClick("subscribe")) {
            SubscriptionClient.getInstance(activity.getApplication()).setPurchaseCallback(callback);
            GoatUser user = AuthManager.currentLoginUser(activity);
            GPPay gpPay = new GPPay(user.getUserId(), pay);

            Intent intent = new Intent(activity, GoatSubscriptionActivity.class);
            intent.putExtra("pay", gpPay);
            activity.startActivity(intent);
        }
    }

    /**
     * This override and the ones down to defaultLogin, except startStore and
     * openStoreSubscriptions, forward unchanged to the SDKBase implementation.
     */
    @Override
    public void sendGuardCode(Activity activity, String account, GoatIDispatcher<None> callback) {
        super.sendGuardCode(activity, account, callback);
    }

    @Override
    public void forgotPassword(Activity activity, String account, String password, String code, GoatIDispatcher<None> callback) {
        super.forgotPassword(activity, account, password, code, callback);
    }

    @Override
    public void changePassword(Activity activity, String oldPassword, String newPassword, GoatIDispatcher<None> callback) {
        super.changePassword(activity, oldPassword, newPassword, callback);
    }

    @Override
    public void bindWithAccount(Activity activity, String account, String password, String code, GoatIDispatcher<GoatUser> callback) {
        super.bindWithAccount(activity, account, password, code, callback);
    }

    @Override
    public void signInWithAccount(Activity activity, String account, String password, GoatIDispatcher<GoatUser> callback) {
        super.signInWithAccount(activity, account, password, callback);
    }

    @Override
    public void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> callback) {
        super.signInWithGoatID(activity, callback);
    }

    @Override
    public void signInWithThird(Activity activity, String platform, GoatIDispatcher<GoatUser> callback) {
        super.signInWithThird(activity, platform, callback);
    }

    @Override
    public void bindWithThird(Activity activity, String platform, GoatIDispatcher<GoatUser> callback) {
        super.bindWithThird(activity, platform, callback);
    }

    @Override
    public void setCloudCustomData(Activity activity, String message, GoatIDispatcher<None> callback) {
        super.setCloudCustomData(activity, message, callback);
    }

    @Override
    public void startProfile(Activity activity, GoatRole role, GoatIDispatcher<GoatUser> varSignOutIDispatcher, GoatIDispatcher<GoatUser> varSignRoleIDispatcher, GoatIDispatcher<None> closeCSIDispatcher) {
        super.startProfile(activity, role, varSignOutIDispatcher, varSignRoleIDispatcher, closeCSIDispatcher);
    }

    @Override
    public void startStore(Activity activity, String channel, GoatIDispatcher<None> callback) {
        if (locker.allowClick("startStore")) {
            // "review" starts the in-app review flow and "google" opens this app's own store page.
            // Any other channel does nothing, and the callback is not invoked in the "google" case
            // either.
            if (channel.equals("review")) {
                new StoreKit().googleReview(activity, callback);
            } else if (channel.equals("google")) {
                new StoreKit().gotoMarket(activity, activity.getPackageName());
            }
        }
    }

    @Override
    public void openStoreSubscriptions(Activity activity, String productId) {
        if (locker.allowClick("openStoreSubscriptions")) {
            new StoreKit().openStoreSubscriptions(activity, productId);
        }
    }

    @Override
    public void logout(Activity activity, GoatIDispatcher<None> callback) {
        super.logout(activity, callback);
    }

    @Override
    public void trackRole(Activity activity, GoatRole role, HashMap<String, String> m) {
        super.trackRole(activity, role, m);
    }

    @Override
    public void startCustomService(Activity activity, GoatRole role) {
        super.startCustomService(activity, role);
    }

    @Override
    public void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> callback) {
        super.getCsUnReadStatus(activity, callback);
    }

    @Override
    public void logEvent(Context context, String eventName) {
        super.logEvent(context, eventName);
    }

    @Override
    public void logEvent(Context context, String eventName, GoatEventParams params) {
        super.logEvent(context, eventName, params);
    }

    @Override
    public String getDeviceId(Context context) {
        return super.getDeviceId(context);
    }

    @Override
    public String getPlatform(Context context) {
        return super.getPlatform(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void share(Activity activity, String message, SharePicture picture, GoatIDispatcher<None> callback) {
        super.share(activity, message, picture, callback);
    }

    @Override
    public void getAnnouncement(Activity activity, GoatIDispatcher<JsonObject> callback) {
        super.getAnnouncement(activity, callback);
    }

    @Override
    public void setLanguage(Activity activity, String languageTag) {
        super.setLanguage(activity, languageTag);
    }

    @Override
    public String getLanguage(Activity activity) {
        return super.getLanguage(activity);
    }

    @Override
    public void defaultLogin(Activity activity, GoatIDispatcher<GoatUser> callback) {
        super.defaultLogin(activity, callback);
    }

    @Override
    public void preRegister(Activity activity, GoatRole role, GoatIDispatcher<JsonObject> callback) {

        try {
            // A previously running pre-register service is stopped so the new start delivers this
            // role. Stop failures are logged and ignored.
            activity.stopService(new Intent(activity, GoatPreRegisterService.class));
        } catch (Exception ignored) {
            Log.i("TAG", "Catch preRegister Exception");
        }
        // The callback goes on the PreReissuedClient singleton, and the role travels as the
        // "goatRole" extra to a service rather than an activity.
        PreReissuedClient.getInstance(activity.getApplication()).setPurchaseCallback(callback);

        Intent intent = new Intent(activity, GoatPreRegisterService.class);
        intent.putExtra("goatRole", role);
        activity.startService(intent);
    }

    // 查询 OOAP 商店列表
    @Override
    public void getOOAPShopList(Activity activity, GoatIDispatcher<List<GooglePurchase>> callback) {
        // Query and consume share the same GoatOOAPService instance. The callback is set before
        // initToStart, and the action string picks the work: "queryPurchase" passes no role or
        // list.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        GoatOOAPService.getInstance(activity).setCallback(callback);
        GoatOOAPService.getInstance(activity).initToStart("queryPurchase", null, null);
    }

    // OOAP 消耗型商品消耗
    @Override
    public void doOOAPConsume(Activity activity, GoatRole role, List<GooglePurchase> list, GoatIDispatcher<List<GooglePurchase>> callback) {
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        GoatOOAPService.getInstance(activity).setCallback(callback);
        // Consume passes the role and the purchases to act on, under the "consume" action.
        GoatOOAPService.getInstance(activity).initToStart("consume", role, list);
    }

    @Override
    public String getSdkVersion() {
        // Returns a fixed literal compiled into this class.
        return "3.0.34";
    }
}
