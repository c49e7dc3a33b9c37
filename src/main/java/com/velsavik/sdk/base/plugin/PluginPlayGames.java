/*
 * Adapts Play Games sign-in to the SDK's plugin interface as a lazily created singleton. Each
 * action that reaches GoatPlayGames runs inside an enableDoing callback from PluginBase, so that
 * base check decides whether it runs: init, explicit sign-in, silent status check, and activity
 * create and destroy. Sign-in reads FIREBASE_CLIENT_ID from the app metadata and calls
 * GoatPlayGames. The resulting callback becomes either a success carrying the server auth code or
 * a failure carrying the reason. The tracking, third-party id and activity-result hooks have empty
 * bodies.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.playgames.GoatPlayGames;
import com.velsavik.sdk.playgames.authentication.PlayGamesSignIn;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PluginPlayGames extends PluginBase {
    /**
     * Declared volatile so that a thread seeing a non-null INSTANCE under the double-checked
     * locking in getInstance also sees a fully constructed object.
     */
    private static volatile PluginPlayGames INSTANCE = null;

    private PluginPlayGames(Context context) {
        super(context);
    }

    /**
     * The unlocked test keeps later calls lock-free. The second test inside the lock stops two
     * threads that both saw null from each building an instance. The context is captured on the
     * first call only and kept for the instance's life.
     */
    public static PluginPlayGames getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginPlayGames.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginPlayGames(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        // Returns the fully qualified name of GoatPlayGames as a plain string, so renaming or
        // moving that class leaves this value stale.
        return "com.velsavik.sdk.playgames.GoatPlayGames";
    }

    @Override
    public void initApplication(Application application) {
        Log.d("TAG", "play games initApplication");

        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                // Passes the application context rather than the Application object, the same
                // context enableDoing was given above.
                GoatPlayGames.init(application.getApplicationContext());
            }
        });

    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
    }


    @Override
    public void login(Activity activity, GoatIDispatcher<JsonObject> iDispatcherCallback) {
        // Delegates to toLogin. Because toLogin is public, the same flow can also be started
        // without going through the plugin interface.
        toLogin(activity, iDispatcherCallback);
    }

    public void toLogin(final Activity activity, final GoatIDispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {

            @Override
            public void doing() {
                Log.d("TAG", "play games login");
                // The success path wraps serverAuthCode as a JSON object with one key, code, and
                // reports through GoatIDispatcherManager instead of calling iDispatcherCallback
                // directly.
                PlayGamesSignIn.SignInCallback signInCallback = new PlayGamesSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String serverAuthCode) {
                        JsonObject data = new JsonObject();
                        data.addProperty("code", serverAuthCode);
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", data);
                    }

                    @Override
                    public void onFailure(int reason) {
                        // Only SIGN_IN_FAILED shows a toast. Every reason, that one included, is
                        // still reported as a failure on the next line with the same message.
                        if (reason == PlayGamesSignIn.SIGN_IN_FAILED) {
                            Toaster.show(activity, "Play Games login fail，please check you Play Games App");
                        }
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, reason, "Play Games login fail，please check you Play Games App");
                    }

                };
                // Read on each attempt, not cached, so the value reflects the app's metadata at
                // call time.
                String firebase_client_id = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                GoatPlayGames.signIn(activity, firebase_client_id, signInCallback);
            }
        });
    }

    //自动登录回调
    public void setAutoLoginStateCallback(final Activity activity, final GoatIDispatcherCallback<String> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Unlike toLogin, results go straight to iDispatcherCallback. A success passes the
                // token unchanged, and a failure passes the reason with an empty message.
                PlayGamesSignIn.SignInCallback signInCallback = new PlayGamesSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String token) {
                        iDispatcherCallback.onSuccess("login success", token);
                    }

                    @Override
                    public void onFailure(int reason) {
                        iDispatcherCallback.onFailure(reason, "");
                    }
                };
                String firebase_client_id = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                // Uses checkLoginStatus rather than signIn, with the same client id lookup as
                // toLogin.
                GoatPlayGames.checkLoginStatus(activity, firebase_client_id, signInCallback);
            }
        });

    }

    /**
     * This and the other tracking, revenue, third-party id and activity-result overrides have
     * empty bodies, so calls routed to this plugin change nothing.
     */
    @Override
    public void trackEvent(Context context, String eventName) {

    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {

    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, GoatPay goatPay) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> params) {

    }

    @Override
    public void relationThirdId(Context context, String value, String thirdType) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Forwards the activity's create and destroy to GoatPlayGames under the same enableDoing gate
     * as sign-in.
     */
    public void onCreate(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatPlayGames.onCreate(activity);
            }
        });
    }

    public void onDestroy(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatPlayGames.onDestroy(activity);
            }
        });
    }

}
