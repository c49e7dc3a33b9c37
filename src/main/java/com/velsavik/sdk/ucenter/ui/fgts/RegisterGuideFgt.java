/*
 * Registration page. When confirm is tapped with a non-empty e-mail, it asks the server to send a
 * code for the action "goat_register". On success it opens CaptchaFgt with the trimmed e-mail and
 * the checkbox state in a bundle. Failures and errors are shown as toasts, cancel pops this page,
 * and other clicks go to BaseFgt.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.google.gson.reflect.TypeToken;

/**
 * Goat ID registration: the e-mail gets a code (action goat_register), and CaptchaFgt registers
 * with it.
 */
public class RegisterGuideFgt extends BaseFgt {
    private EditText etEmail;
    /**
     * Bound to the cb_agree_scheme checkbox. Its checked state travels to CaptchaFgt under the key
     * "remember".
     */
    private CheckBox mCbRemember;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_register_guide;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        etEmail = findViewById(R.id.et_email_address, EditText.class);
        mCbRemember = findViewById(R.id.cb_agree_scheme, CheckBox.class);
        setOnClickListener(findViewById(R.id.btn_register_cancel, TextView.class),
                findViewById(R.id.btn_register_confirm, TextView.class));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_register_cancel) {
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_register_confirm) {
            // With an empty field the tap does nothing and shows no message.
            if (!TextUtils.isEmpty(etEmail.getText())) {
                // Final so that the success callback can put the same address in the bundle.
                final String email = etEmail.getText().toString().trim();
                // The TypeToken passed last keeps the full type Resp<None> at run time, so Gson
                // can parse the reply. GoatIDispatcherWithLoading wraps the callback together with
                // the activity.
                GoatHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, "goat_register"),
                        new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String msg, None none) {
                                Bundle bundle = new Bundle();
                                bundle.putString("email", email);
                                bundle.putBoolean("remember", mCbRemember.isChecked());
                                // The bundle carries the keys "email" and "remember". The string
                                // is passed to PageUtils.startFgt alongside the page class.
                                PageUtils.startFgt(activity, CaptchaFgt.class, "visitor_in_2_register_2_captcha", bundle);
                            }

                            @Override
                            public void onFailure(int failedCode, String failedMsg) {
                                toastMsg(failedMsg);
                            }

                            @Override
                            public void onError(Exception e) {
                                toastMsg(e.getMessage());
                            }
                        }), new TypeToken<Resp<None>>() {
                        });
            }
        } else {
            super.onClick(view);
        }
    }
}
