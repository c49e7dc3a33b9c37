/*
 * Handles third-party login replies. On errCode 0 with a saved user, it adds the user ID to the
 * analytics session, notifies the login listener and then requests ad positions. Otherwise it
 * reports login failure, and transport errors report -1.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.AdInvoker;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

/**
 * 功能：三方登录回调
 */
public class SocialLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        GoatUserEntity goatUser = GoatDataHelper.instance().saveUserInfo(data);
        if (code == 0 && goatUser != null) {
            GoatAdjustHelper.instance().addSessionParameterUserId();
            // Here the listener is notified before ad positions load, the reverse of the account
            // login order.
            CallbackManager.getInstance().dispatchLogin(goatUser);
            AdInvoker.AD_INVOKER.loadAdPosition();
        } else {
            CallbackManager.getInstance().dispatchLoginError(code, msg);
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        CallbackManager.getInstance().dispatchLoginError(-1, msg);
    }
}
