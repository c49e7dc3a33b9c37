package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

/**
 * Starts the plugins and hands each SDK hook to the plugins that take it.
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the plugins that need no consent. Only a failure reaches the dispatcher: the init is
     * done once the advertising plugins start (initPluginAdvertising).
     */
    public void initPluginWithoutTopOn(Activity activity, DispatcherCallback<JsonObject> dispatcher) {
        try {
            PluginAdjust.getInstance().init(activity.getApplication());
            PluginPlayGames.getInstance().onCreate(activity);
        } catch (Exception e) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "plugin init failed: " + e.getMessage());
        }
    }

    /** Starts Facebook and Firebase with the application, before any screen of theirs opens. */
    public void preLoad(Application application) {
        PluginFacebook.getInstance().init(application);
        PluginFirebase.getInstance().init(application);
    }

    /**
     * Once ad and analytics storage may be used (at once, or after an EU user's consent):
     * attribution starts, Firebase takes the consent, and the init is reported done, with which
     * sign-in plugins are on.
     */
    public void initPluginAdvertising(Activity activity, DispatcherCallback<JsonObject> dispatcher) {
        try {
            PluginAppsFlyer.getInstance().init(activity.getApplication());
            if (PluginFirebase.getInstance().enable(activity)) {
                UnionFirebase.setInitConsent(activity);
            }
            JsonObject plugins = new JsonObject();
            plugins.addProperty("facebook", PluginFacebook.getInstance().enable(activity));
            plugins.addProperty("google", PluginFirebase.getInstance().enable(activity));
            plugins.addProperty("pgs", PluginPlayGames.getInstance().enable(activity));
            plugins.addProperty("vk", PluginVK.getInstance().enable(activity));
            DispatcherManager.getInstance().onSuccess(dispatcher, "init success", plugins);
        } catch (Exception e) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "advertising init failed: " + e.getMessage());
        }
    }

    /** A platform sign-in as SDKBase reads it: {openId, openUserInfo (JSON text)}. */
    static JsonObject openLogin(String openId, JsonObject openUserInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("openId", openId);
        jsonObject.addProperty("openUserInfo", openUserInfo.toString());
        return jsonObject;
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        PluginFacebook.getInstance().trackEvent(context, eventName, params);
        PluginFirebase.getInstance().trackEvent(context, eventName, params);
        PluginAppsFlyer.getInstance().trackEvent(context, eventName, params);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginFacebook.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFirebase.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /** Links the union user to the analytics plugins' user. */
    public void relationThirdId(Context context, String thirdId, String userId) {
        PluginAdjust.getInstance().relationThirdId(context, thirdId, userId);
        PluginFirebase.getInstance().relationThirdId(context, thirdId, userId);
    }

    public void share(Activity activity, String type, SharePicture picture, Dispatcher<None> dispatcher) {
        if ("facebook".equals(type)) {
            PluginFacebook.getInstance().share(activity, picture, dispatcher);
        } else {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, type + " share is not support yet");
        }
    }

    /**
     * Hands the device's push token to attribution (Adjust's uninstall tracking).
     */
    public void uploadFirebaseToken(final Context context, String userId, final Dispatcher<None> dispatcher) {
        if (!PluginFirebase.getInstance().enable(context)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Firebase is not set up");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Adjust.setPushToken(task.getResult(), context);
                DispatcherManager.getInstance().onSuccess(dispatcher, "success", new None());
            } else {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, String.valueOf(task.getException()));
            }
        });
    }

    /**
     * A reward for a player who came through an attribution campaign. The attribution stand-ins
     * hold no campaign, so there is never one to reward.
     */
    public void attributionReward(Activity activity, UnionRole unionRole, Dispatcher<None> dispatcher) {
        DispatcherManager.getInstance().onFailure(dispatcher, -1, "no attribution to reward");
    }
}
