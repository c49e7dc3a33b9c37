/*
 * Handles replies to email login, visitor login and token refresh. The base class first fires
 * login analytics and consumes owned purchases. This class then stores the user, records the login
 * type, and dispatches login success or failure. A rejected token refresh clears the stored token.
 * If the stored user is a visitor, it starts a fresh visitor login instead of reporting an error.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.http.HttpCommands;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.internal.AdInvoker;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.utils.LogUtils;

import org.json.JSONObject;

public class AccountLoginCallback extends BaseLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {
        // Runs first, so the analytics event and purchase consumption happen for every reply,
        // whatever branch follows.
        super.onResponse(cmd, response);

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        GoatUserEntity goatUser = GoatDataHelper.instance().saveUserInfo(data);
        // A successful visitor login counts as a registration for event tracking.
        if (code == 0 && cmd == HttpCommands.HTTP_VISITOR_LOGIN) {
            TrackEventManager.getInstance().trackEventRegistration(GoatInternal.instance().getContext());
        }

        // The email login type is stored only on success; the visitor type is stored from cmd alone.
        if (code == 0 && cmd == HttpCommands.HTTP_LOGIN) {
            // Here, we save the type of login users
            GoatDataHelper.instance().saveLocalLoginType("email");
        } else if (cmd == HttpCommands.HTTP_VISITOR_LOGIN) {
            // Here, we save the type of login users
            GoatDataHelper.instance().saveLocalLoginType("visitor");
        }

        // server rejected the stored token: drop it and log visitors in again
        if (cmd == HttpCommands.HTTP_TOKEN_REFRESH && (code != 0 && code != -1)) {
            LogUtils.e("removeToken");
            GoatDataHelper.instance().removeToken();
            // The user type is still read after the token is removed. For a visitor, the retry's
            // reply comes back through a new AccountLoginCallback and reaches the listener from
            // there.
            String userType = GoatDataHelper.instance().getUserType();
            if ("visitor".equalsIgnoreCase(userType)) {
                HttpManager.visitorLogin(new AccountLoginCallback());
            } else {
                CallbackManager.getInstance().dispatchLoginError(code, msg);
            }
        } else {
            // Reached for login replies and for a token refresh that succeeded or returned -1. For
            // example, a refresh with errCode missing reads as -1, skips the token removal and is
            // reported here as failure -1.
            if (code == 0 && goatUser != null) {
                GoatAdjustHelper.instance().addSessionParameterUserId();
                AdInvoker.AD_INVOKER.loadAdPosition();
                CallbackManager.getInstance().dispatchLogin(goatUser);
            } else {
                CallbackManager.getInstance().dispatchLoginError(code, msg);
            }
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        super.onError(cmd, msg);
        CallbackManager.getInstance().dispatchLoginError(-1, msg);
    }
}
