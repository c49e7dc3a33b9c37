/*
 * Connects SDK login, sharing, analytics and activity-result calls to GoatFacebook and its helper
 * classes through a lazily created singleton. initApplication starts GoatFacebook with a sandbox
 * flag taken from GOAT_ENV. login reads the application id from meta-data and picks one of two
 * sign-in callbacks; each reports to the caller's dispatcher through GoatIDispatcherManager. When
 * isWamGb is true, a successful sign-in goes on to fetch a business token and a business id,
 * stores them in WamStorage, and reports success whatever those later requests return. trackEvent
 * maps several SDK event names onto fixed fb_mobile names. preLoad and relationThirdId are empty,
 * initActivity does its work outside enableDoing, and enable adds nothing to the base check.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.facebook.GoatFacebook;
import com.velsavik.sdk.facebook.analytics.TrackEvent;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PluginFacebook extends PluginBase {

    /**
     * Written only by getInstance. volatile lets the double-checked lock publish a fully
     * constructed instance.
     */
    private static volatile PluginFacebook INSTANCE;

    /**
     * Private, so getInstance is the only way in.
     */
    private PluginFacebook(Context context) {
        super(context);
    }


    /**
     * The unlocked check avoids synchronization after the first call, and the locked check
     * prevents two instances under a race. The application context is the one
     * LifecycleCallback.CREATE held at the first call.
     */
    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application) {
        enableDoing(application.getApplicationContext(), new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginFacebook", "initApplication doing");
                Context context = application.getApplicationContext();
                String environment = MetaData.getInstance(context).getValue("GOAT_ENV");
                // true only for exactly "sandbox" or "feature". A null or differently spelled
                // GOAT_ENV means production.
                boolean isSandbox = "sandbox".equals(environment) || "feature".equals(environment);
                // Unlike login, no key is checked here; only the sandbox flag is passed.
                GoatFacebook.init(context, isSandbox);
            }
        });
    }

    @Override
    public void login(final Activity activity, final GoatIDispatcher<JsonObject> iDispatcherCallback) {

        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // The id is read from the activity's meta-data under the
                // com.facebook.sdk.ApplicationId key.
                String applicationId = MetaData.getInstance(activity).getValue("com.facebook.sdk.ApplicationId");
                // With no id, only a toast is shown and the method returns, so iDispatcherCallback
                // is never called in this case.
                if (TextUtils.isEmpty(applicationId)){
                    Toaster.show(activity, "Facebook Id is not set");
                    return;
                }

                FacebookSignIn.SignInCallback callback = null;
                // isWamGb chooses between the callback that also fetches business data and the
                // plain callback further down.
                if (MetaData.getInstance(activity).isWamGb()) {
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onSuccess(final String openId, final JsonObject openUserInfo) {
                            // The payload is built before the business requests, so every outcome
                            // below reports the same openId and openUserInfo. openUserInfo goes in
                            // as a JSON string, not a nested object.
                            final JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", openUserInfo.toString());
                            // This nested callback receives the response user info, which is
                            // checked for a businessToken field.
                            GoatFacebook.requestBusinessToken(activity, openId, openUserInfo, new FacebookSignIn.SignInCallback() {
                                @Override
                                public void onSuccess(String openId, JsonObject openUserInfo) {
                                    // The token is stored only when the response has a
                                    // businessToken field. The business id is requested either
                                    // way.
                                    if (openUserInfo.has("businessToken")) {
                                        String businessToken = openUserInfo.get("businessToken").getAsString();
                                        WamStorage.setFacebookBusinessToken(activity, businessToken);
                                    }
                                    GoatFacebook.requestBusinessId(activity, new FacebookSignIn.FetchAppsCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            // The message passed to this callback is stored as the
                                            // business id before success is reported.
                                            WamStorage.setFacebookBusinessId(activity, message);
                                            GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback,"login success", jsonObject);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            // A toast is shown, and login success is still
                                            // reported with the sign-in payload.
                                            Toaster.show(activity, message);
                                            GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback,"login success", jsonObject);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String message) {
                                    // If the token request fails, no business id is requested, but
                                    // login is still reported as a success.
                                    GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback,"login success", jsonObject);
                                }
                            });

                        }

                        @Override
                        public void onFailure(String message) {
                            Toaster.show(activity, message);
                            // Sign-in failure is shown as a toast and reported with code -1 and
                            // the failure message.
                            GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, message);
                        }
                    };

                } else {
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onSuccess(String openId, JsonObject openUserInfo) {
                            // Same payload shape as the other path, reported at once with no
                            // business lookups.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("openId", openId);
                            jsonObject.addProperty("openUserInfo", openUserInfo.toString());
                            GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback,"login success", jsonObject);
                        }

                        @Override
                        public void onFailure(String message) {
                            Toaster.show(activity, message);
                            GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, message);
                        }
                    };
                }


                // Starts sign-in. The chosen callback alone reports the result to the dispatcher.
                GoatFacebook.login(activity, applicationId, callback);
            }
        });

    }

    /**
     * Empty and does not go through enableDoing.
     */
    @Override
    public void preLoad(Application application) {
        // do nothing
    }

    @Override
    public void trackEvent(Context context, String event) {
        trackEvent(context, event, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(final Context context, final String name, final HashMap<String, Object> params) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // Switching on a String throws NullPointerException for a null name. Only a mapped
                // or original name reaches GoatFacebook; params is not passed on in any branch.
                switch (name) {
                    // For example, "adjustguest_reg" and "adjustgust_reg" both become
                    // "fb_mobile_complete_registration", as "complete_registration" does.
                    case "complete_registration":
                    case "adjustguest_reg":
                    case "adjustgust_reg":
                        GoatFacebook.trackEvent(context, "fb_mobile_complete_registration");
                        break;
                    case "open_pay_interface":
                    case "initiated_checkout":
                        GoatFacebook.trackEvent(context, "fb_mobile_initiated_checkout");
                        break;
                    case "complete_tutorial":
                        GoatFacebook.trackEvent(context, "fb_mobile_tutorial_completion");
                        break;
                    default:
                        // Any name not listed above is sent unchanged.
                        GoatFacebook.trackEvent(context, name);
                        break;
                }
            }
        });
    }

    /**
     * Empty and not wrapped in enableDoing, so url and userId are ignored.
     */
    @Override
    public void relationThirdId(Context context, String url, String userId) {
        // do nothing
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, final GoatPay goatPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // The event name is not used. Only amount and currency are sent, and goatPay
                // must be non-null.
                GoatFacebook.trackRevenueEvent(context, goatPay.getAmount(), goatPay.getCurrency());
            }
        });

    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent event, final HashMap<String, Object> map) {
        enableDoing(context, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    if (map != null) {
                        // Adds the event's own name with value 1 into the caller's map itself. A
                        // null map stays null and is forwarded as null.
                        map.put(event.eventName, 1);
                    }
                    GoatFacebook.trackSpecialEvent(context, event, map);
                } else {
                    // A null event is only logged, and nothing is tracked.
                    Log.e("TAG", "facebook trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

        // Runs directly rather than in enableDoing. The facebook map replaces TrackEvent's mapping
        // only when it is non-null and non-empty, and this TrackEvent is obtained with the
        // activity.
        if (eventBody != null && eventBody.facebook != null && eventBody.facebook.size() > 0) {
            TrackEvent.getInstance(activity).setEventsMap(eventBody.facebook);
        }
    }

    @Override
    public boolean enable(Context context) {
        // Only the base check. No meta-data key is required here, unlike the application-id check
        // in login.
        return super.enable(context);
    }


    /**
     * The share result goes to the dispatcher through GoatIDispatcherManager: success carries the
     * share message and a new None.
     */
    public void share(final Activity activity, final SharePicture sharePicture, final GoatIDispatcher<None> iDispatcherCallback) {

        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {

                FacebookShare.getInstance().share(activity, sharePicture, new ShareCallback() {
                    @Override
                    public void onSuccess(String message) {
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, new None());
                    }

                    @Override
                    public void onFailure(String message) {
                        // 3685: share failed
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, 3685, message);
                    }
                });

            }
        });
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {

        enableDoing(activity, new PluginBase.EnableDoing() {
            @Override
            public void doing() {
                // requestCode, resultCode and data are forwarded unchanged. The activity is used
                // only for the enableDoing call.
                GoatFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    String clazzName() {
        // The fully qualified name of GoatFacebook, returned for PluginBase.
        return "com.velsavik.sdk.facebook.GoatFacebook";
    }
}
