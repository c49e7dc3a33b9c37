/*
 * Provides Firebase analytics, consent and event logging plus Google sign-in, gated on FirebaseApp
 * having at least one initialised app. init and onActivityResult call UnionFirebase without that
 * check. The other methods do nothing, or fail the dispatcher, when the check is false. Google
 * sign-in also needs the default_web_client_id string resource, and its answer goes through
 * PluginManager.openLogin like the other sign-in plugins. relationRole takes the role from
 * AuthManager, so it sets nothing until a current login role exists.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Firebase (analytics, push, consent) and Google sign-in, on once the app's Firebase project is
 * set up (FirebaseApp initialised from the app's google-services values).
 */
public class PluginFirebase {
    private static final PluginFirebase INSTANCE = new PluginFirebase();

    private PluginFirebase() {
    }

    public static PluginFirebase getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        // FirebaseApp.getApps lists only apps already initialised, so this is true only once
        // Firebase has started in this process.
        return !FirebaseApp.getApps(context).isEmpty();
    }

    public void init(Application application) {
        UnionFirebase.init(application);
    }

    /**
     * Answers {openId, openUserInfo (JSON text)}. The client id is the app's string
     * default_web_client_id.
     */
    public void login(Activity activity, final Dispatcher<JsonObject> dispatcher) {
        // The client id is read before the check, so a missing Firebase app and a missing or empty
        // resource both end in the single failure message.
        String clientId = Resource.getStringValue(activity, "default_web_client_id");
        if (!enable(activity) || TextUtils.isEmpty(clientId)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Google sign-in is not set up");
            return;
        }
        UnionFirebase.login(activity, clientId, new GoogleSignIn.SignInCallback() {
            @Override
            public void onSuccess(String id, JsonObject profile) {
                DispatcherManager.getInstance().onSuccess(dispatcher, "login success", PluginManager.openLogin(id, profile));
            }

            @Override
            public void onFailure(String error) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, error);
            }
        });
    }

    /** Links the analytics user to the union user. */
    public void relationThirdId(Context context, String thirdId, String userId) {
        if (enable(context)) {
            // setUserId ties later analytics data to the union user id.
            FirebaseAnalytics.getInstance(context).setUserId(userId);
        }
    }

    /** Tags the analytics user with the role the game reported. */
    public void relationRole(Activity activity) {
        UnionRole role = AuthManager.currentLoginRole();
        // The role is read before the check; with no current role, neither property is set.
        if (enable(activity) && role != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            analytics.setUserProperty("role_id", role.getRoleId());
            analytics.setUserProperty("server_id", role.getServerId());
        }
    }

    public void setConsent(Context context, List<ConsentModeItemRequest> consents) {
        if (enable(context)) {
            UnionFirebase.setConsent(context, consents);
        }
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        if (enable(context)) {
            UnionFirebase.trackEvent(context, eventName, params);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarded regardless of enable, so UnionFirebase receives every result the host activity
        // passes on.
        UnionFirebase.onActivityResult(requestCode, resultCode, data);
    }
}
