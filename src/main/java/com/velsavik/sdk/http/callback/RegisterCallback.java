/*
 * Handles registration replies by storing the returned user. It notifies the register listener of
 * success when errCode is 0 and a user was saved, and of failure otherwise.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

public class RegisterCallback extends BaseCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        GoatUserEntity goatUser = GoatDataHelper.instance().saveUserInfo(data);
        if (code == 0 && goatUser != null) {
            CallbackManager.getInstance().dispatchRegister(goatUser);
        } else {
            CallbackManager.getInstance().dispatchRegisterError(code, msg);
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        // Delegates to BaseCallback, which dispatches only for the password commands, so other
        // commands produce no notification.
        super.onError(cmd, msg);
    }

}
