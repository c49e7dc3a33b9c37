/*
 * Provides VK ID sign-in, turned on whenever the VKID class is present, with no meta-data needed.
 * login runs VKID's authorize flow and answers through PluginManager.openLogin, using the VK user
 * id as openId and the access token inside openUserInfo. Both a missing SDK and an authorization
 * failure reach the dispatcher with code -1.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.vk.id.VKID;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Clazz;

/**
 * VK ID sign-in, on when the VK ID SDK is in the app.
 */
public class PluginVK {
    private static final PluginVK INSTANCE = new PluginVK();

    private PluginVK() {
    }

    public static PluginVK getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        // Only a class name is checked, so the result is the same for every context passed in.
        return Clazz.isDependency("com.vk.id.VKID");
    }

    /**
     * Answers {openId, openUserInfo (JSON text with the VK token)}.
     */
    public void login(Activity activity, final Dispatcher<JsonObject> dispatcher) {
        if (!enable(activity)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "VK ID is not in the app");
            return;
        }
        new VKID(activity).authorize(new VKID.VKIDAuthCallback() {
            @Override
            public void onAuth(VKID.AccessToken accessToken) {
                JsonObject userInfo = new JsonObject();
                userInfo.addProperty("token", accessToken.getToken());
                // The user id is turned into text with String.valueOf, so 12345 becomes "12345".
                DispatcherManager.getInstance().onSuccess(dispatcher, "login success", PluginManager.openLogin(String.valueOf(accessToken.getUserID()), userInfo));
            }

            @Override
            public void onFail(String description) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, description);
            }
        });
    }
}
