/*
 * Shows the entry screen of the login flow, offering a visitor quick start, an email login, and
 * Facebook and Google logins. attach looks up its views by resource name and wires each button.
 * The visitor request and both social logins all end in parseResult, which saves the returned user
 * info and dispatches a login on success or shows a toast on failure. The from value is fixed at
 * construction: when it is 0, closing the screen dispatches a cancel error, and when it is 1, the
 * visitor row is hidden.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

class EntryViewHandler extends ViewHandlerAdapter {

    private View close;
    private View quickStart;
    private View emailLogin;
    private View facebookLogin;
    private View googleLogin;
    private LinearLayout llVisitor;
    private int from;

    /**
     * from is also passed on to the login screen when the email button is tapped, so that screen
     * applies the same cancel rule.
     */
    EntryViewHandler(int from) {
        this.from = from;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layout_entry");
    }

    @Override
    public void attach(View inflated) {
        super.attach(inflated);
        close = findViewById(inflated, "goat_entry_close");
        quickStart = findViewById(inflated, "goat_entry_quickstart");
        emailLogin = findViewById(inflated, "goat_entry_login");
        facebookLogin = findViewById(inflated, "goat_entry_login_facebook");
        googleLogin = findViewById(inflated, "goat_entry_login_google");
        llVisitor = (LinearLayout) findViewById(inflated, "goat_entry_ll_visitor");
        quickStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator is shown only for the visitor request, which is why
                // loginCallback dismisses it in both of its branches and socialLoginCallback never
                // touches it.
                ViewManager.showLoading();
                HttpManager.visitorLogin(loginCallback);
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.showLogin(from);
            }
        });
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookHelper.instance().facebookLogin(GoatInternal.instance().getActivity(), FacebookHelper.Type.LOGIN, socialLoginCallback);
            }
        });
        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleLoginHelper.instance().googleLogin(GoatInternal.instance().getActivity(), GoogleLoginHelper.Type.LOGIN, socialLoginCallback);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancel error reaches the login callbacks only when from is 0; with any other
                // value the screen just closes.
                if (from == 0) {
                    CallbackManager.getInstance().dispatchLoginError(-1, "login cancel");
                }
                ViewManager.close();
            }
        });
        if (from == 1) {
            llVisitor.setVisibility(View.GONE);
        }
    }

    /**
     * The two callback fields are initialised when the object is built, before attach wires the
     * buttons, so they are never null when a click fires.
     */
    private AccountLoginCallback loginCallback = new AccountLoginCallback() {
        @Override
        public void onResponse(int cmd, JSONObject response) {
            parseResult(response);
            ViewManager.dismissLoading();
        }

        @Override
        public void onError(int cmd, String msg) {
            Toast.makeText(GoatInternal.instance().getContext(), msg, Toast.LENGTH_SHORT).show();
            ViewManager.dismissLoading();
        }
    };

    private SocialLoginCallback socialLoginCallback = new SocialLoginCallback() {
        @Override
        public void onResponse(int cmd, JSONObject response) {
            parseResult(response);
        }

        @Override
        public void onError(int cmd, String msg) {
            Toast.makeText(GoatInternal.instance().getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };


    private void parseResult(JSONObject response) {
        // A missing errCode reads as -1 and so counts as failure. A missing message gives an empty
        // toast.
        int code = response.optInt("errCode", -1);
        String msg = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        // saveUserInfo runs before the code is checked, so it is called on error responses too.
        // Success needs both errCode 0 and a non-null entity, so {"errCode":3,"message":"x"} only
        // toasts "x".
        GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(data);
        if (code == 0 && goatUserInfo != null) {
            CallbackManager.getInstance().dispatchLogin(goatUserInfo);
            dismiss();
        } else {
            Toast.makeText(GoatInternal.instance().getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int titleId() {
        // Returns 0 rather than looking up a string id, unlike the login screen's titleId.
        return 0;
    }
}
