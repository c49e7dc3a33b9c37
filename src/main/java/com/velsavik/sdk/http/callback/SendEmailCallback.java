/*
 * Routes an email-sending reply to the send-email listener. errCode 0 passes the server message as
 * success. Any other code, including -1 for a missing errCode, reports failure.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.internal.CallbackManager;

import org.json.JSONObject;

/**
 * 功能：发送邮箱回调
 */
public class SendEmailCallback extends BaseCallback {

    @Override
    public void onResponse(int cmd, JSONObject response) {

        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");

        if (code == 0) {
            CallbackManager.getInstance().dispatchSendEmail(msg);
        } else {
            CallbackManager.getInstance().dispatchSendEmailError(code, msg);
        }
    }

    @Override
    public void onError(int cmd, String msg) {
        // Transport errors use code -1.
        CallbackManager.getInstance().dispatchSendEmailError(-1, msg);
    }
}
