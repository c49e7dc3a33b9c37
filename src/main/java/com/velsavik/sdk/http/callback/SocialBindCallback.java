/*
 * Handles third-party account bind replies by storing the returned user and notifying the bind
 * listener of success or failure. Unlike the email bind, it records no login type and sends no
 * event.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

/**
 * 功能：绑定三方账号
 */
public class SocialBindCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        // User info is saved before errCode is checked; a null result counts as failure even with
        // code 0.
        GoatUserEntity goatUser = GoatDataHelper.instance().saveUserInfo(data);
        if (code == 0 && goatUser != null) {
            CallbackManager.getInstance().dispatchBind(goatUser);
        } else {
            CallbackManager.getInstance().dispatchBindError(code, msg);
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        CallbackManager.getInstance().dispatchBindError(-1, msg);
    }
}
