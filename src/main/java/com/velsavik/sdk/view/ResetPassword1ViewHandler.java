/*
 * Runs the first step of a password reset. The constructor may carry an address, which attach
 * places in the field. On send, doSendEmail validates the address and asks the server to email a
 * code. If the reply's errCode is 0, the flow moves to step two with that address; otherwise the
 * server message is shown on the send button.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.SendEmailCallback;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

class ResetPassword1ViewHandler extends ViewHandlerAdapter {


    private EditText accountInput;
    private TipsTextView sendEmail;
    private String email;

    /**
     * A null or empty address leaves the field blank.
     */
    ResetPassword1ViewHandler(String eml) {
        intTag = 0;
        this.email = eml;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_reset_password_step_one");
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_reset_password_view_title");
    }

    @Override
    public boolean showClose() {
        return false;
    }

    @Override
    protected void goBack() {
        // Back returns to the previous screen through ViewManager.
        ViewManager.goBack();
    }

    @Override
    protected void doClose() {
        super.doClose();
    }

    @Override
    public void attach(View item) {
        super.attach(item);
        accountInput = (EditText) findViewById(item, "goat_reset_password_email_edt");
        sendEmail = (TipsTextView) findViewById(item, "goat_reset_send_email_ttv");
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendEmail();
            }
        });

        // Prefills only a non-empty address, so an existing layout value is kept otherwise.
        if (!TextUtils.isEmpty(email)) {
            accountInput.setText(email);
        }
    }

    private void doSendEmail() {
        final String account = accountInput.getText().toString();
        // The address is checked locally before any request; on failure no network call is made.
        if (checkEmail(account)) {
            ViewManager.showLoading();
            HttpManager.sendEmail(account, new SendEmailCallback() {
                @Override
                public void onResponse(int type, JSONObject response) {
                    // The loader is dismissed before the reply is parsed, so it closes for both
                    // outcomes.
                    ViewManager.dismissLoading();

                    // Step two gets the address the code was sent to, not whatever
                    // text is in the field when the reply arrives.
                    int code = response.optInt("errCode", -1);
                    // A missing errCode becomes -1 and a missing message becomes "unknown", which
                    // then shows as the error.
                    String msg = response.optString("message", "unknown");

                    LogUtils.d("parse code: " + code + " //msg: " + msg);
                    if (code == 0) {
                        ViewManager.showResetStepTwo(account);
                    } else {
                        sendEmail.showError(msg);
                    }
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    ViewManager.dismissLoading();
                    // Only error type 8 shows its message; other transport errors just close the
                    // loader with no visible text.
                    if (errorType == 8) {
                        sendEmail.showError(errorMsg);
                    }
                }
            });
        } else {
            // Reached when checkEmail rejects the field content.
            sendEmail.showError("Please input the correct email address");
        }
    }

}
