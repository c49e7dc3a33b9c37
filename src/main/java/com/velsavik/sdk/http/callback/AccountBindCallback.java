/*
 * Handles the server reply to an email account bind. It stores the returned user data. On success
 * it notifies the bind listener, records the login type as email and sends a bind analytics event.
 * Any failure, including a transport error, goes to the bind error path.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;

import org.json.JSONObject;

/**
 * 功能：绑定账号回调
 */
public class AccountBindCallback extends BaseCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        GoatUserEntity goatUser = GoatDataHelper.instance().saveUserInfo(data);
        // Success needs both errCode 0 and a non-null saved user. A reply without errCode reads as
        // -1 and fails. This override does not call super, so BaseCallback's init and password
        // handling is skipped.
        if (code == 0 && goatUser != null) {
            // call to let principal know this user is bound
            CallbackManager.getInstance().dispatchBind(goatUser);
            // Here, we save the type of login users
            GoatDataHelper.instance().saveLocalLoginType("email");
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_email");
        } else {
            CallbackManager.getInstance().dispatchBindError(code, msg);
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        CallbackManager.getInstance().dispatchBindError(-1, msg);
    }
}
