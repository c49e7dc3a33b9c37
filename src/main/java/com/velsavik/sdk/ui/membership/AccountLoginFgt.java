/*
 * Account login form. It fills in the last saved username, checks that both fields are filled, and
 * then logs in through one of two requests, chosen by the GOAT_PLATFORM metadata value. On a
 * platform containing "google", the password may be transformed by EfunCipher, the request body is
 * serialized into a payload, and on success the username and password are saved. Both success
 * paths close the activity and hand the logged-in user to the CHANGE_LOGIN dispatcher.
 */
package com.velsavik.sdk.ui.membership;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.efun.EfunCipher;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginForWam;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.WamLoginByUsernameAndPwd;
import com.velsavik.sdk.storage.WamStorage;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.google.gson.reflect.TypeToken;

public class AccountLoginFgt extends WamBaseFgt {

    @Override
    public int getLayoutId() {
        return R.layout.goat_login_email_login;
    }

    private EditText tvEmail;
    private EditText tvPassword;


    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_login_account);
        tvEmail = findViewById(R.id.et_global_login_email_login_email, EditText.class);
        tvEmail.setHint(R.string.goat_global_login_email_hint_account);
        tvPassword = findViewById(R.id.et_global_login_email_login_pwd, EditText.class);

        //登录之后账号回填
        String lastUsername = WamStorage.getLastUserName(activity);
        // An empty stored name leaves the field blank, so the hint shows.
        if (!TextUtils.isEmpty(lastUsername)) {
            tvEmail.setText(lastUsername);
        }

        // Looked up once when the view is built, then captured by the click listener.
        MembershipApi membershipApi = findCallbackByKey(MembershipManager.Callback.REGISTER_CALLBACKS);

        findViewById(R.id.btn_global_login_email_login_confirm, TextView.class)
                .setOnClickListener(v -> {

                    // The username is trimmed; the password below is not, so any spaces in it are
                    // sent as typed.
                    String email = tvEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        toastMsg(getString(R.string.goat_global_login_email_toast_empty_name));
                        return;
                    }

                    String pwd = tvPassword.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        toastMsg(getString(R.string.goat_toast_empty_pwd));
                        return;
                    }

                    // A case-insensitive substring test, so any platform value containing "google"
                    // takes this branch.
                    if (MetaData.getInstance(activity)
                            .getValue("GOAT_PLATFORM")
                            .toLowerCase()
                            .contains("google")) {
                        String password = pwd;
                        if (membershipApi.isUseEfunSDK(activity)) {
                            password = EfunCipher.encryptEfunData(pwd);
                        }
                        // password is reassigned above, so it isn't effectively final; this copy
                        // lets the anonymous callback capture the value that was actually sent.
                        String pwd_ = password;
                        WamLoginByUsernameAndPwd reqBody = new WamLoginByUsernameAndPwd(email, pwd_);

                        SignInWithAccount signInWithAccount = new SignInWithAccount(email, pwd_);
                        // The same credentials travel both as fields and as the JSON of reqBody in
                        // payload.
                        signInWithAccount.payload = GsonUtils.toJson(reqBody);

                        GoatHttpApi.loginByUsernameAndPwd(activity, signInWithAccount, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                            @Override
                            public void onSuccess(String msg, GoatUser data) {
                                //设置上次登录的账号
                                WamStorage.setLastUserName(activity, email);
                                WamStorage.setLoginName(activity, email);
                                // Stores the value that was sent, which is the EfunCipher result
                                // when isUseEfunSDK is true.
                                WamStorage.setLoginPassword(activity, pwd_);
                                GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(MembershipManager.Callback.CHANGE_LOGIN);
                                toastMsg(msg);
                                // finish only schedules the activity's destruction, so the
                                // dispatch below still runs in this call.
                                activity.finish();

                                //登录成功之后把用户传递出去
                                GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                            }
                        }), new TypeToken<Resp<GoatUser>>() {
                        });
                    } else {
                        //非google平台直接发送密码
                        LoginForWam reqBody = new LoginForWam(email, pwd);
                        // This branch saves no username or password after success.
                        GoatHttpApi.loginForWam(activity, reqBody, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                            @Override
                            public void onSuccess(String msg, GoatUser data) {
                                GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(MembershipManager.Callback.CHANGE_LOGIN);
                                toastMsg(msg);
                                activity.finish();

                                //登录成功之后把用户传递出去
                                GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                            }
                        }), new TypeToken<Resp<GoatUser>>() {
                        });
                    }


                });
    }
}
