/*
 * Runs the second step of a password reset. It receives the email address from step one and
 * collects the code and the new password twice. reset trims and checks the passwords, then calls
 * HttpManager.resetPassword with the address, password and code. On errCode 0 the address and new
 * password are saved through saveHistory, the screen is dismissed and the server message is
 * toasted; otherwise the message is shown on the confirm button. Two checkboxes switch the
 * password fields between hidden and plain text.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.ToastUtils;

import org.json.JSONObject;

class ResetPassword2ViewHandler extends ViewHandlerAdapter {


    private EditText passwordEdt, passwordConfirmEdt;
    private EditText captchaEdt;
    private TipsTextView resetConfirm;
    /**
     * Set only by the constructor and never shown or edited here; it is the address sent to the
     * server and saved in history.
     */
    private String email;
    private CheckBox pwdToggle, pwdConfirmToggle;


    ResetPassword2ViewHandler(String eml) {
        intTag = 0;
        this.email = eml;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_reset_password_step_two");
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
        // Back returns to the previous step through ViewManager.
        ViewManager.goBack();
    }


    @Override
    public void attach(View item) {
        super.attach(item);
        captchaEdt = (EditText) findViewById(item, "goat_reset_captcha_edt");
        passwordEdt = (EditText) findViewById(item, "goat_reset_password_edt");
        passwordConfirmEdt = (EditText) findViewById(item, "goat_reset_password_confirm_edt");
        pwdToggle = (CheckBox) findViewById(item, "goat_reset_pwd_toggle");
        pwdConfirmToggle = (CheckBox) findViewById(item, "goat_reset_password_toggle_confirm");
        resetConfirm = (TipsTextView) findViewById(item, "goat_reset_password_confirm");
        resetConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text; moving the selection keeps the cursor at the end after
                // the switch.
                passwordEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordEdt.setSelection(passwordEdt.getText().toString().length());
            }
        });

        pwdConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordConfirmEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordConfirmEdt.setSelection(passwordConfirmEdt.getText().toString().length());
            }
        });
    }


    private void reset() {
        // Values are trimmed before checking, e.g. " abc12 " becomes "abc12", five characters, and
        // is rejected.
        final String password = passwordEdt.getText().toString().trim();
        final String passwordConfirm = passwordConfirmEdt.getText().toString().trim();
        // The code is not checked locally, so an empty code is sent and left to the server to
        // reject.
        final String captcha = captchaEdt.getText().toString().trim();

        // At least six characters after trimming are required, and both entries must match
        // exactly.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            resetConfirm.showError("The password must be greater than 6 bits ");
        } else if (!password.equals(passwordConfirm)) {
            resetConfirm.showError("The two password is inconsistent");
        } else {
            ViewManager.showLoading();
            HttpManager.resetPassword(email, password, captcha, new InnerCallback() {
                @Override
                public void onResponse(int type, JSONObject response) {
                    int code = response.optInt("errCode", -1);
                    // The default message is empty, so a successful reply without one shows an
                    // empty toast.
                    String msg = response.optString("message", "");
                    if (code == 0) {
                        // Saves the trimmed password, the same value that was sent to the server.
                        GoatDataHelper.instance().saveHistory(email, password);
                        // The screen is dismissed before the toast appears.
                        dismiss();
                        ToastUtils.toast(msg);
                    } else {
                        resetConfirm.showError(msg);
                    }
                    // Runs after either branch, so the loader always closes on a server reply.
                    ViewManager.dismissLoading();
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    // Transport failures close the loader and show the error on the confirm
                    // button.
                    ViewManager.dismissLoading();
                    resetConfirm.showError(errorMsg);
                }
            });
        }
    }
}
