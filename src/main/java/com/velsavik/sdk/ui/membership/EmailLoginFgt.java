/*
 * Email-and-password login page. It fills in the email saved in WamStorage, and on confirm it
 * checks the email format and that the password is not empty. It then picks one of two login
 * requests based on the GOAT_PLATFORM metadata value. On success, both paths show a toast, finish
 * the activity and pass the user to the dispatcher under key 2. Only the path whose platform value
 * contains "google" also saves the email and password to WamStorage.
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
import com.google.gson.reflect.TypeToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailLoginFgt extends WamBaseFgt {

    /**
     * Assigned in initView and read again inside the confirm handler each time it is tapped.
     */
    private EditText tvEmail;
    private EditText tvPassword;

    @Override
    public int getLayoutId() {
        return R.layout.goat_login_email_login;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle.setText(R.string.goat_global_login_title_login_emial);

        tvEmail = findViewById(R.id.et_global_login_email_login_email, EditText.class);
        tvEmail.setHint(R.string.goat_global_login_email_hint_email);
        tvPassword = findViewById(R.id.et_global_login_email_login_pwd, EditText.class);

        // The google-platform success branch below writes this value, so a later visit starts with
        // that email already filled in.
        String email = WamStorage.getLastEmailName(activity);
        if (!TextUtils.isEmpty(email)) {
            tvEmail.setText(email);
        }

        MembershipApi membershipApi = findCallbackByKey(1);

        findViewById(R.id.btn_global_login_email_login_confirm, TextView.class).setOnClickListener(view -> {
            // The email is trimmed before it is checked and sent, but the password is taken
            // exactly as typed, so spaces stay part of it.
            String email1 = tvEmail.getText().toString().trim();
            if (!matchEmailFormat(email1)) {
                toastMsg(getString(R.string.goat_toast_email_format_error));
                return;
            }
            String pwd = tvPassword.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                toastMsg(getString(R.string.goat_toast_empty_pwd));
                return;
            }

            // Case-insensitive substring test: for example "GooglePlay" or "google" take the first
            // branch, and any other value falls through to the LoginForWam path.
            String platform = MetaData.getInstance(activity).getValue("GOAT_PLATFORM");
            if (platform.toLowerCase().contains("google")) {
                // Only on this branch is the password run through EfunCipher, and only when
                // MembershipApi reports that the Efun SDK is in use; the LoginForWam path sends it
                // unchanged.
                if (membershipApi.isUseEfunSDK(activity)) {
                    pwd = EfunCipher.encryptEfunData(pwd);
                }
                // Copied to an effectively final local so the anonymous success callback can
                // capture it, since pwd may be reassigned above.
                String encryptPwd = pwd;
                WamLoginByUsernameAndPwd signInContentData = new WamLoginByUsernameAndPwd(email1, encryptPwd);
                SignInWithAccount loginForWam = new SignInWithAccount(email1, encryptPwd);
                // The same email and password are sent twice: as fields of SignInWithAccount and
                // as a JSON payload built from WamLoginByUsernameAndPwd.
                loginForWam.payload = GsonUtils.toJson(signInContentData);
                // The success-only callback is wrapped in GoatIDispatcherWithLoading, and the
                // TypeToken gives the generic response type Resp<GoatUser> for parsing the reply.
                GoatHttpApi.loginByUsernameAndPwd(activity, loginForWam, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String msg, GoatUser data) {
                        // Saved before finishing so the next login page fills in this email. The
                        // stored password is the value that was sent, which may be the EfunCipher
                        // output rather than the raw input.
                        WamStorage.setLastEmailName(activity, email1);
                        WamStorage.setLoginName(activity, email1);
                        WamStorage.setLoginPassword(activity, encryptPwd);
                        GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(2);
                        toastMsg(msg);
                        activity.finish();
                        GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                    }
                }), new TypeToken<Resp<GoatUser>>() {
                });
                // Returns here so the LoginForWam request below is not sent as well.
                return;
            }

            LoginForWam loginForWam = new LoginForWam(email1, pwd);
            GoatHttpApi.loginForWam(activity, loginForWam, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                @Override
                public void onSuccess(String msg, GoatUser data) {
                    GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(2);
                    toastMsg(msg);
                    activity.finish();
                    GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                }
            }), new TypeToken<Resp<GoatUser>>() {
            });
        });
    }

    public static boolean matchEmailFormat(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern emailrExp = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        Matcher m2 = emailrExp.matcher(email);
        return m2.matches();
    }
}
