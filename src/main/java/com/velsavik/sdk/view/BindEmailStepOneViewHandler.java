/*
 * First step of binding an email. The user enters an address, must tick the agreement box, and
 * then asks the server to send a code. A reply with errCode 0 opens step two for that address
 * through ViewManager. A rejected address, any other reply or a tag-8 network error shows its
 * message on the send view's error text. The privacy policy opens from the agreement text.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.SendEmailCallback;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

class BindEmailStepOneViewHandler extends ViewHandlerAdapter {
    private EditText accountInput;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private TipsTextView sendEmail;

    BindEmailStepOneViewHandler() {
        intTag = 0;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(),"goat_bind_email_step_one");
    }

    @Override
    public void attach(View inflated) {
        super.attach(inflated);

        // Views are looked up by resource name; the listeners below expect all four to exist in
        // the layout.
        accountInput = (EditText) findViewById(inflated,"goat_bind_email_edt");
        agreementText = (TextView) findViewById(inflated,"goat_agreement_text");
        agreementCheck = (CheckBox) findViewById(inflated,"goat_agreement_check");
        sendEmail = (TipsTextView) findViewById(inflated,"goat_bind_send_email_ttv");

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.openPriacyPolicy();
            }
        });

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending stays blocked until the agreement box is checked; in the unchecked case
                // an error is shown and no request is made.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    doSendEmail();
                } else {
                    sendEmail.showError("agreement check .....");
                }
            }
        });
    }

    private void doSendEmail() {
        final String account = accountInput.getText().toString();
        // checkEmail is inherited; an address it rejects never reaches the server.
        if (checkEmail(account)) {
            // Both callbacks dismiss this loading indicator first, so it closes whatever the
            // outcome.
            ViewManager.showLoading();
            HttpManager.sendEmail(account, new SendEmailCallback() {
                @Override
                public void onResponse(int tag, JSONObject response) {
                    ViewManager.dismissLoading();
                    // Step two gets the address the code was sent to, not what the field
                    // holds when the reply arrives.
                    // A missing errCode reads as -1; only 0 moves on to step two.
                    int code = response.optInt("errCode",-1);
                    String msg = response.optString("message","unknown");
                    LogUtils.d("parse code: "+code+" //msg: "+msg);
                    if(code == 0) {
                        ViewManager.showBindStepTwo(account);
                    }else {
                        sendEmail.showError(msg);
                    }
                }

                @Override
                public void onError(int tag, String error) {
                    ViewManager.dismissLoading();
                    // Only errors with tag 8 are shown; for any other tag the indicator simply
                    // closes.
                    if(tag == 8) {
                        sendEmail.showError(error);
                    }
                }
            });
        } else {
            sendEmail.showError("Please input the correct email address");
        }
    }

    @Override
    protected void doClose() {
        super.doClose();
    }

    /**
     * This screen has no close button; leaving it goes through goBack, which returns to the
     * previous view through ViewManager.
     */
    @Override
    public boolean showClose() {
        return false;
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(),"goat_bind_email_view_title");
    }


    @Override
    protected void goBack() {
        ViewManager.goBack();
    }

}
