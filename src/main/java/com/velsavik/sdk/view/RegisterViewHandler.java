/*
 * Runs the email registration screen. attach binds the widgets and wires the privacy link, the
 * submit button and two password show/hide toggles. It must run before any click, because register
 * reads the fields it sets. Submitting first requires the agreement checkbox, then register
 * validates locally and calls HttpManager.register. A successful reply saves the user through
 * GoatDataHelper, dispatches a login through CallbackManager and closes the SDK view; failures are
 * shown on the submit button through showError.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.RegisterCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

class RegisterViewHandler extends ViewHandlerAdapter {

    private TextView agreementText;
    private CheckBox agreementCheck;
    private TipsTextView registerConfirm;
    private EditText accountInput, passwordInput;


    private EditText pwdConfirmInput;
    private CheckBox pwdToggle, pwdConfirmToggle;

    RegisterViewHandler() {
        intTag = 0;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_register_account");
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_register_view_title");
    }

    @Override
    public boolean showClose() {
        // No close button, so the user leaves this screen by going back or by registering
        // successfully.
        return false;
    }

    @Override
    public boolean showBack() {
        // The back button appears only when ViewManager reports a screen to return to.
        return ViewManager.canGoBack();
    }


    @Override
    public void attach(View item) {
        super.attach(item);
        accountInput = (EditText) findViewById(item, "goat_register_email_edt");

        passwordInput = (EditText) findViewById(item, "goat_register_password");
        pwdConfirmInput = (EditText) findViewById(item, "goat_register_password_confirm");

        pwdToggle = (CheckBox) findViewById(item, "goat_register_pwd_toggle");
        pwdConfirmToggle = (CheckBox) findViewById(item, "goat_register_pwd_toggle_confirm");

        agreementText = (TextView) findViewById(item, "goat_agreement_text");
        agreementCheck = (CheckBox) findViewById(item, "goat_agreement_check");
        registerConfirm = (TipsTextView) findViewById(item, "goat_register_confirm");

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.openPriacyPolicy();
            }
        });

        registerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check means a layout without the agreement box refuses every submission
                // with the error.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    register();
                } else {
                    registerConfirm.showError("agreement check .....");
                }
            }
        });

        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; the selection call puts the cursor
                // back at the end of the text after the switch.
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        pwdConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle behaviour for the confirmation field.
                pwdConfirmInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwdConfirmInput.setSelection(pwdConfirmInput.getText().toString().length());
            }
        });
    }


    private void register() {
        // The fields are not trimmed, so spaces count toward the password length and the address.
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String confirmPassword = pwdConfirmInput.getText().toString();

        // Checks run in order, and only the first failure is shown; six characters is the minimum
        // accepted, e.g. "abc123" passes and "abc12" is rejected.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            registerConfirm.showError("The password must be greater than 6 bits ");
        } else if (!password.equals(confirmPassword)) {
            registerConfirm.showError("The two password is inconsistent");
        } else if (!checkEmail(account)) {
            registerConfirm.showError("Please input the correct email address");
        } else {
            ViewManager.showLoading();
            HttpManager.register(account, password, null, new RegisterCallback() {
                @Override
                public void onResponse(int type, JSONObject response) {
                    // A reply without errCode falls back to -1 and is treated as a failure with
                    // the message "unknown".
                    int code = response.optInt("errCode", -1);
                    String msg = response.optString("message", "unknown");
                    JSONObject data = response.optJSONObject("data");


                    // If the code is 0 but there is no data object, nothing happens except
                    // dismissing the loader, and the screen stays open.
                    if (code == 0) {
                        if (data != null) {
                            //保存用户信息
                            GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(data);
                            //如果登录成功
                            if (goatUserInfo != null) {
                                // The login is dispatched before the view closes.
                                CallbackManager.getInstance().dispatchLogin(goatUserInfo);
                                ViewManager.close();
                            } else {
                                // If saveUserInfo yields no user, the handler returns to the
                                // previous screen instead of logging in.
                                ViewManager.goBack();
                            }
                        }
                    } else {
                        registerConfirm.showError(msg);
                    }
                    // Runs after every response branch, so the loader is dismissed for success and
                    // failure alike.
                    ViewManager.dismissLoading();

                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    LogUtils.d("onError cmd: " + errorType + " //msg: " + errorMsg);
                    // Transport errors show their message on the submit button.
                    registerConfirm.showError(errorMsg);
                    ViewManager.dismissLoading();
                }
            });
        }
    }
}
