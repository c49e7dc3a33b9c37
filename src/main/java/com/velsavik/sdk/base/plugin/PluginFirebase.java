/*
 * Routes SDK lifecycle, sign-in, push-token upload and analytics calls to the GoatFirebase
 * helpers. Each public entry point hands its work to enableDoing from PluginBase as an EnableDoing
 * callback. A single lazily built instance holds the application context. The three token-upload
 * paths share file-cache flags keyed by user and token: relationThirdId and uploadToken use
 * "firebase-<userId>-<token>", while relationRole adds the server and role ids, so a flag written
 * by one path suppresses another only when the keys match. Results reach callers through
 * GoatIDispatcherManager, except in relationThirdId and relationRole, which report nothing back.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.firebase.GoatFirebase;
import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PluginFirebase extends PluginBase {
    /**
     * volatile so that the double-checked lock in getInstance never hands a partly constructed
     * instance to another thread.
     */
    private static volatile PluginFirebase INSTANCE = null;

    private PluginFirebase(@NonNull Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFirebase.class) {
                if (INSTANCE == null) {
                    // Uses the application context taken from LifecycleCallback.CREATE, not any
                    // context passed to later methods; those contexts are never stored.
                    INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initApplication(@NonNull final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginFirebase", "initApplication doing");
                GoatFirebase.init(application.getApplicationContext());
            }
        });
    }

    @Override
    public void initActivity(final Activity activity, @Nullable final SDKEventBody eventBody) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // Only a non-empty firebase map replaces TrackEvent's events map; a null body, a
                // null map or an empty map leaves whatever mapping TrackEvent already holds.
                if (eventBody != null && eventBody.firebase != null && eventBody.firebase.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.firebase);
                }
            }
        });
    }

    @Override
    public void preLoad(@NonNull final Application application) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                GoatFirebase.firebaseToken();
            }
        });
    }

    @Override
    public void login(@NonNull final Activity activity, @NonNull final GoatIDispatcher<JsonObject> iDispatcherCallback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoogleSignIn.SignInCallback signInCallback = new GoogleSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String openId, JsonObject userInfo) {
                        // Packs the sign-in result into one JsonObject: openId as is, and the user
                        // info object serialized to a JSON string under "openUserInfo", so callers
                        // must parse that field again.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("openId", openId);
                        jsonObject.addProperty("openUserInfo", userInfo.toString());
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, "login success", jsonObject);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failure shows the message to the user as a toast, then reports code -1
                        // with the same message; this path never passes on any other code.
                        Toaster.show(activity, errorMsg);
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, errorMsg);
                    }
                };
                // The client id is read through MetaData under the key FIREBASE_CLIENT_ID and
                // passed unchanged to GoatFirebase.login.
                String clientId = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                GoatFirebase.login(activity, clientId, signInCallback);
            }
        });
    }

    @Override
    public void relationThirdId(@NonNull final Context context, @NonNull final String url, @NonNull final String userId) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                String firebaseToken = GoatFirebase.firebaseToken();
                // With no token yet, nothing is uploaded or cached and the caller is not told.
                if (!TextUtils.isEmpty(firebaseToken)) {
                    // Example: userId "42" and token "abc" give the key "firebase-42-abc", so a
                    // new token or another user needs a fresh upload.
                    String key = String.format("firebase-%s-%s", userId, firebaseToken);
                    // Only token-refresh URLs consult the cache; for any other url the token is
                    // uploaded again, even if this key is already flagged.
                    if (url.contains ("/api/v1/tokenRefresh")) {
                        boolean uploaded = Cache.getInstance().getFileCache(context).readBoolean(key, false);
                        if (uploaded) {
                            return;
                        }
                    }
                    Log.e("GoatSDK", "Upload firebase token : " + firebaseToken);
                    // The upload carries the current login role's server and role ids alongside
                    // the userId given by the caller.
                    GoatRole goatRole = AuthManager.currentLoginRole();
                    GoatIDispatcherSuccess<None> listener = new GoatIDispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String message, None none) {
                            // The flag is written only on success, so a failed upload is tried
                            // again on the next token-refresh call.
                            Cache.getInstance().getFileCache(context).writeBoolean(key, true);
                        }
                    };
                    UploadFirebaseToken request = new UploadFirebaseToken(userId, goatRole.getGoatServerId(), goatRole.getGoatRoleId(), firebaseToken);
                    GoatHttpApi.uploadFirebaseToken(context, request, listener, new TypeToken<Resp<None>>() {
                    });
                }
            }
        });
    }

    public void uploadToken(final Context context, final String userId, final GoatIDispatcher<None> dispatcher) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                String firebaseToken = GoatFirebase.firebaseToken();
                // Unlike relationThirdId, this never checks the cache first: every call that finds
                // a token uploads it.
                if (!TextUtils.isEmpty(firebaseToken)) {
                    // Uses the same key format as relationThirdId, so a success here also stops
                    // the next token-refresh upload for this user and token.
                    String key = String.format("firebase-%s-%s", userId, firebaseToken);
                    Log.e("GoatSDK", "Upload firebase token : " + firebaseToken);
                    GoatRole goatRole = AuthManager.currentLoginRole();
                    GoatIDispatcherCallback<None> listener = new GoatIDispatcherCallback<None>() {
                        @Override
                        public void onSuccess(String message, None none) {
                            Cache.getInstance().getFileCache(context).writeBoolean(key, true);
                            GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "success", null);
                        }

                        @Override
                        public void onFailure(int code, @Nullable String message) {
                            // The server's failure code is replaced by -1; only the message is
                            // passed on.
                            GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, message);
                        }

                        @Override
                        public void onError(@Nullable Exception e) {
                            GoatIDispatcherManager.getInstance().onError(dispatcher, e);
                        }
                    };
                    UploadFirebaseToken request = new UploadFirebaseToken(userId, goatRole.getGoatServerId(), goatRole.getGoatRoleId(), firebaseToken);
                    GoatHttpApi.uploadFirebaseToken(context, request, listener, new TypeToken<Resp<None>>() {
                    });
                } else {
                    // An empty token is reported as a failure rather than skipped silently, so the
                    // dispatcher hears back even without a token.
                    GoatIDispatcherManager.getInstance().onFailure(dispatcher, -1, "firebase token is empty");
                }
            }
        });
    }

    public void relationRole(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                GoatRole goatRole = AuthManager.currentLoginRole();
                GoatUser goatUser = AuthManager.currentLoginUser(activity);
                // Uploads only once the role has server and role ids and the user has an id;
                // otherwise it returns without writing a flag, so a later call can try again.
                if (TextUtils.isEmpty(goatRole.getGoatServerId()) || TextUtils.isEmpty(goatRole.getGoatRoleId()) || TextUtils.isEmpty(goatUser.getUserId())) {
                    return;
                }
                String firebaseToken = GoatFirebase.firebaseToken();
                if (!TextUtils.isEmpty(firebaseToken)) {
                    // The key adds the server and role ids. For example, user "42", server "s1",
                    // role "r9" and token "abc" give "firebase-42-s1-r9-abc". Each role on each
                    // server is therefore uploaded once per token, independent of the flags of the
                    // other two paths.
                    final String key = String.format("firebase-%s-%s-%s-%s", goatUser.getUserId(), goatRole.getGoatServerId(), goatRole.getGoatRoleId(), firebaseToken);
                    boolean uploaded = Cache.getInstance().getFileCache(activity).readBoolean(key, false);
                    if (uploaded) {
                        return;
                    }
                    GoatIDispatcherSuccess<None> listener = new GoatIDispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String message, None none) {
                            Cache.getInstance().getFileCache(activity).writeBoolean(key, true);
                        }
                    };
                    UploadFirebaseToken request = new UploadFirebaseToken(goatUser.getUserId(), goatRole.getGoatServerId(), goatRole.getGoatRoleId(), firebaseToken);
                    GoatHttpApi.uploadFirebaseToken(activity, request, listener, new TypeToken<Resp<None>>() {
                    });
                }
            }
        });
    }

    @Override
    public void trackEvent(@NonNull final Context context, @NonNull final String eventName) {
        // Passes an empty map so that the three-argument overload, and GoatFirebase, receive a
        // non-null parameter map.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(@NonNull final Context context, @NonNull final String eventName, @NonNull final HashMap<String, Object> parameters) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                GoatFirebase.trackEvent(context, eventName, parameters);
            }
        });
    }

    @Override
    public void trackRevenueEvent(@NonNull final Context context, @NonNull final String eventName, @NonNull final GoatPay goatPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only the amount and currency of the GoatPay are passed on; its other fields are
                // not used.
                GoatFirebase.trackRevenueEvent(context, eventName, goatPay.getAmount(), goatPay.getCurrency());
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(@NonNull final Context context,final SDKSpecialEvent event, final HashMap<String, Object> parameters) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                if (event != null) {
                    if (parameters != null) {
                        // Adds the event's own name with value 1 into the caller's map, so the map
                        // passed in is changed; a null map is forwarded as null without that
                        // entry.
                        parameters.put(event.eventName, 1);
                    }
                    GoatFirebase.trackSpecialEvent(context, event, parameters);
                } else {
                    // A null event is only logged; nothing is sent.
                    Log.e("TAG", "firebase trackSpecialRevenueEvent invalid: ");
                }
            }
        });
    }


    @Override
    public boolean enable(@NonNull Context context) {
        return super.enable(context);
    }


    @Override
    public void onActivityResult(@NonNull final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                // The activity serves only the enableDoing call; requestCode is not filtered here,
                // so GoatFirebase sees every result forwarded to this plugin.
                GoatFirebase.onActivityResult(requestCode, resultCode, data);
            }
        });

    }

    @NonNull
    @Override
    String clazzName() {
        // Returns a fully qualified class name string from PluginName, not a display name, for the
        // name hook of PluginBase.
        return PluginName.FIREBASE;
    }
}
