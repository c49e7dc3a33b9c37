/*
 * Second step of email binding. It takes the code sent by mail and a password typed twice, and
 * sends them with the address from step one. On errCode 0 it saves the account to local history,
 * stores the returned user data, notifies the game's bind callback, closes the view and toasts the
 * server message. Other codes and network errors show their message on the confirm view. Two
 * checkboxes switch each password field between masked and plain text.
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
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.ToastUtils;

import org.json.JSONObject;

class BindEmailStepTwoViewHandler extends ViewHandlerAdapter {
    /**
     * The address chosen in step one; it stays fixed for this view and is used both in the request
     * and in the history entry.
     */
    private String email;
    private EditText captchaEdt;
    private EditText passwordEdt;
    private EditText passwordConfirmEdt;
    private CheckBox pwdToggle;
    private CheckBox pwdConfirmToggle;
    private TipsTextView BindConfirm;

    BindEmailStepTwoViewHandler(String email) {
        this.intTag = 0;
        this.email = email;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(),"goat_bind_email_step_two");
    }

    @Override
    public void attach(View inflated) {
        super.attach(inflated);
        captchaEdt = (EditText) findViewById(inflated,"goat_bind_captcha_edt");
        passwordEdt = (EditText) findViewById(inflated,"goat_bind_password_edt");
        passwordConfirmEdt = (EditText) findViewById(inflated,"goat_bind_password_confirm_edt");
        pwdToggle = (CheckBox) findViewById(inflated,"goat_bind_toggle");
        pwdConfirmToggle = (CheckBox) findViewById(inflated,"goat_bind_toggle_confirm");
        BindConfirm = (TipsTextView) findViewById(inflated,"goat_bind_email_confirm");
        BindConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding();
            }
        });

        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it.
                passwordEdt.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordEdt.setSelection(passwordEdt.getText().toString().length());
            }
        });
        pwdConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                passwordConfirmEdt.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordConfirmEdt.setSelection(passwordConfirmEdt.getText().toString().length());
            }
        });
    }

    private void binding() {
        // Both password fields are trimmed, so leading and trailing spaces are neither checked nor
        // sent.
        final String password = passwordEdt.getText().toString().trim();
        String passwordConfirm = passwordConfirmEdt.getText().toString().trim();
        String captcha = captchaEdt.getText().toString().trim();
        // A length of 6 passes and 5 is rejected. The captcha is not checked here and may be sent
        // empty.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            BindConfirm.showError("The password must be greater than 6 bits ");
        } else if(!password.equals(passwordConfirm)) {
            BindConfirm.showError("The two password is inconsistent");
        }else {
            ViewManager.showLoading();
            HttpManager.bindingEmail(email,password,captcha,new InnerCallback() {
                @Override
                public void onResponse(int cmd, JSONObject response) {
                    int code = response.optInt("errCode",-1);
                    String msg = response.optString("message","");
                    if(code == 0) {
                        // On success, the email and password go to history even when the reply has
                        // no data; dispatchBind runs only if saveUserInfo returns a user.
                        GoatDataHelper.instance().saveHistory(email,password);
                        // the game's binding callback hears of the bound account, as on the social path
                        GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(response.optJSONObject("data"));
                        if (goatUserInfo != null) {
                            CallbackManager.getInstance().dispatchBind(goatUserInfo);
                        }
                        BindEmailStepTwoViewHandler.this.dismiss();
                        ToastUtils.toast(msg);
                    }else {
                        BindConfirm.showError(msg);
                    }
                    // Runs after either branch; onError dismisses first instead, so the indicator
                    // closes on every path.
                    ViewManager.dismissLoading();
                }

                @Override
                public void onError(int cmd, String msg) {
                    ViewManager.dismissLoading();
                    BindConfirm.showError(msg);
                }
            });
        }
    }

    /**
     * This screen has no close button either; goBack returns to the previous view.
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
