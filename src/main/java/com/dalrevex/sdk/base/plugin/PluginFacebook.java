/*
 * Provides Facebook login, share and app-event logging, all gated by a non-empty Facebook
 * application id in the app's meta-data. Login and share report through DispatcherManager: without
 * the id they fail at once with code -1; otherwise UnionFacebook runs the flow and its callbacks
 * are mapped to success or failure. Login answers go through PluginManager.openLogin, so every
 * sign-in plugin answers in the same shape. Event logging and activity results are passed on to
 * UnionFacebook only when the id is set.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

/**
 * Facebook login, share and app events, on when the app names its Facebook app id
 * (meta-data com.facebook.sdk.ApplicationId).
 */
public class PluginFacebook {
    private static final PluginFacebook INSTANCE = new PluginFacebook();

    private PluginFacebook() {
    }

    public static PluginFacebook getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(applicationId(context));
    }

    /**
     * Read from the meta-data on each call; login uses it both for the gate and as the app id
     * handed to UnionFacebook.
     */
    private static String applicationId(Context context) {
        return MetaData.getInstance(context).getValue("com.facebook.sdk.ApplicationId");
    }

    public void init(Application application) {
        if (enable(application)) {
            UnionFacebook.init(application, MetaData.getInstance(application).isSandbox());
        }
    }

    /**
     * Answers {openId, openUserInfo (JSON text)}.
     */
    public void login(Activity activity, final Dispatcher<JsonObject> dispatcher) {
        if (!enable(activity)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Facebook Id is not set");
            return;
        }
        UnionFacebook.login(activity, applicationId(activity), new FacebookSignIn.SignInCallback() {
            @Override
            public void onSuccess(String openId, JsonObject openUserInfo) {
                // The profile arrives as a JsonObject and is returned as JSON text inside {openId,
                // openUserInfo}.
                DispatcherManager.getInstance().onSuccess(dispatcher, "login success", PluginManager.openLogin(openId, openUserInfo));
            }

            @Override
            public void onFailure(String message) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, message);
            }
        });
    }

    public void share(Activity activity, SharePicture picture, final Dispatcher<None> dispatcher) {
        if (!enable(activity)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Facebook Id is not set");
            return;
        }
        UnionFacebook.share(activity, picture, new ShareCallback() {
            @Override
            public void onSuccess() {
                DispatcherManager.getInstance().onSuccess(dispatcher, "share success", new None());
            }

            @Override
            public void onCancel() {
                // A cancel is reported with -1, the same code as a missing app id; only a share
                // error gets its own code.
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "share cancelled");
            }

            @Override
            public void onError(String msg) {
                // 3685: share failed
                DispatcherManager.getInstance().onFailure(dispatcher, 3685, msg);
            }
        });
    }

    /**
     * Without the app id, events are dropped with no report, whereas login and share fail their
     * dispatcher.
     */
    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        if (enable(context)) {
            UnionFacebook.trackEvent(context, eventName, params);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (enable(activity)) {
            // Results are forwarded under the same app-id gate that login and share use.
            UnionFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }
}
