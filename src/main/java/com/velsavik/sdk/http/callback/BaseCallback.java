/*
 * Default reply handler shared by HTTP callbacks. On init success it saves the server config. For
 * password change and reset it forwards the result to the reset-password listener. Subclasses that
 * override onResponse without calling super skip all of this.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.http.HttpCommands;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 功能描述：Http回调类Base
 */
public class BaseCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");

        switch (cmd) {
            case HttpCommands.HTTP_INIT:
                if (code == 0) {
                    GoatDataHelper.instance().saveInitConfig(data);
                }
                // The debug toast is shown on every init reply, successful or not.
                if (VelsaVikConfig.getInstance().isDebug()) {
                    ToastUtils.toast("Currently for test environments.");
                }
                break;
            case HttpCommands.HTTP_CHANG_PASSWORD:
            case HttpCommands.HTTP_RESET_PASSWORD:
                if (code == 0) {
                    // On success the server message itself is the payload passed to the listener.
                    CallbackManager.getInstance().dispatchResetPassword(msg);
                } else {
                    CallbackManager.getInstance().dispatchResetPasswordError(code, msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        // Transport errors are acted on only for the two password commands, which are reported
        // with code -1.
        switch (cmd) {
            case HttpCommands.HTTP_CHANG_PASSWORD:
            case HttpCommands.HTTP_RESET_PASSWORD:
                CallbackManager.getInstance().dispatchResetPasswordError(-1, msg);
                break;
            default:
                break;
        }
    }
}
