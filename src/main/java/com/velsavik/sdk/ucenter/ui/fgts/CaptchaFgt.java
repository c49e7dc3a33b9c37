/*
 * Captcha entry page for an email account, shared by three flows told apart by the action string:
 * registering from a visitor account, logging in from a visitor account, and logging in after
 * choosing an account. initView turns the confirm button on and off with the CaptchaView's input
 * state. initData reads the email and the remember flag from the arguments, fills in the
 * description and sets the button label for the flow. On confirm each flow sends the email, the
 * typed captcha and role info. The choose-account flow signs in and finishes, registration signs
 * in and moves on to SetUserInfoFgt, and visitor login first asks for the binding status to choose
 * between LoadBindFgt and BindVisitorFgt.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.bean.BindStatus;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.captcha.CaptchaView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class CaptchaFgt extends BaseFgt {
    private TextView mCaptchaDesc;
    private CaptchaView mCaptchaView;
    /**
     * Goes on and off with the CaptchaView listener: enabled on inputComplete, disabled while
     * inputting.
     */
    private TextView mCaptchaConfirm;
    private String mEmail;
    /**
     * Only read from the arguments here; the visitor login flow passes it on to the next page
     * inside the same Bundle.
     */
    private boolean mRemember;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_captcha;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        // The CaptchaView sits under the id et_email_address in this layout.
        mCaptchaView = findViewById(R.id.et_email_address, CaptchaView.class);
        mCaptchaDesc = findViewById(R.id.tv_login_content, TextView.class);
        TextView mCaptchaCancel = findViewById(R.id.btn_captcha_cancel, TextView.class);
        mCaptchaConfirm = findViewById(R.id.btn_captcha_confirm, TextView.class);
        CaptchaView.InputStateListener listener = new CaptchaView.InputStateListener() {
            @Override
            public void inputComplete(String text) {
                mCaptchaConfirm.setEnabled(true);
            }

            @Override
            public void inputting() {
                mCaptchaConfirm.setEnabled(false);
            }
        };
        mCaptchaView.setInputStateListener(listener);
        // Cancel and confirm go through the shared single-click listener; super.initView has
        // already wired iv_close.
        setOnClickListener(mCaptchaCancel, mCaptchaConfirm);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        String desc = getString(R.string.goat_captcha_input_desc);
        Bundle data = getArguments();
        // The email and remember flag come from the arguments of whichever page started this one;
        // a missing Bundle throws here.
        mEmail = data.getString("email");
        mRemember = data.getBoolean("remember");
        // desc is a format string with the email inserted, and the email part is then highlighted
        // in the description.
        UiUtils.setTextHighLight(activity, String.format(desc, mEmail), mEmail, mCaptchaDesc);
        // Only the button label and the tracking differ by flow; the default empty action falls to
        // default and leaves the label unset.
        switch (action) {
            case "visitor_in_2_register_2_captcha":
                mCaptchaConfirm.setText(getString(R.string.goat_common_btn_register));
                SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_code",
                        "gid_operate_type", "register");
                break;
            case "visitor_in_2_login_2_captcha":
            case "account_chose_2_login_2_captcha":
                mCaptchaConfirm.setText(getString(R.string.goat_common_btn_login));
                // The choose-account flow shares the login label but logs no gid_ui_code event.
                if ("visitor_in_2_login_2_captcha".equals(action)) {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_ui_code",
                            "gid_operate_type", "login");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_captcha_cancel) {
            // Every action except visitor registration, including the choose-account flow and an
            // empty action, is tracked as login.
            String type = TextUtils.equals(action, "visitor_in_2_register_2_captcha") ? "register" : "login";
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_code_cancel",
                    "gid_operate_type", type);
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_captcha_confirm) {
            switch (action) {
                // Choose-account login signs in directly with no tracking, stores the user when
                // remember is set, finishes the host activity and publishes a sign-in event.
                case "account_chose_2_login_2_captcha": {
                    GoatHttpApi.signInWithBindThird(activity,
                            new LoginWithBindThird("goat", generateParameterJsonString("goat_login")),
                            new GoatIDispatcherWithLoading<GoatUser>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                                @Override
                                public void onSuccess(String action, GoatUser response) {
                                    if (mRemember) {
                                        UserCenter.getLocalDatabase(activity).insertOrUpdate(response);
                                    }
                                    PageUtils.finishActivity(activity);
                                    GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), action,
                                            response);
                                }
                            }), new TypeToken<Resp<GoatUser>>() {
                    }
                    );
                    break;
                }
                // Registration sends goat_register; on success the activity stays open,
                // SetUserInfoFgt is pushed with action register_2_avatar, and the user is
                // published as a bind-goat event.
                case "visitor_in_2_register_2_captcha": {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_code_ok",
                            "gid_operate_type", "register");
                    GoatHttpApi.signInWithBindThird(activity,
                            new LoginWithBindThird("goat", generateParameterJsonString("goat_register")),
                            new GoatIDispatcherWithLoading<GoatUser>(activity, new GoatIDispatcherCallback<GoatUser>() {
                                @Override
                                public void onSuccess(String action, GoatUser response) {
                                    // As in the other flows, the user is saved locally only when
                                    // the remember argument is true.
                                    if (mRemember) {
                                        UserCenter.getLocalDatabase(activity).insertOrUpdate(response);
                                    }
                                    PageUtils.startFgt(activity, SetUserInfoFgt.class,
                                            "register_2_avatar");
                                    GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeBindGoatEvent(), action,
                                            response);
                                }

                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onFailure(int errorCode, String error) {

                                }
                            }), new TypeToken<Resp<GoatUser>>() {
                    }
                    );
                    break;
                }
                case "visitor_in_2_login_2_captcha": {
                    SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_code_ok",
                            "gid_operate_type", "login");
                    // Visitor login first checks the binding status with the same JSON; nothing is
                    // signed in here, because the chosen next page does that with the captcha
                    // carried in the arguments.
                    GoatHttpApi.getBindingStatus(activity, new GetBindingStatus("goat",
                                    generateParameterJsonString("goat_login")),
                            new GoatIDispatcherWithLoading<BindStatus>(activity, new GoatIDispatcherSuccess<BindStatus>() {
                                @Override
                                public void onSuccess(String action, BindStatus response) {
                                    // CaptchaFgt.this.action is needed because the callback's own
                                    // action parameter shadows the field; the check also drops a
                                    // null response.
                                    if (response != null && "visitor_in_2_login_2_captcha".equals(CaptchaFgt.this.action)) {
                                        // The captcha is written into this fragment's own
                                        // arguments Bundle, which then goes to the next page with
                                        // the email and remember flag, so LoadBindFgt and
                                        // BindVisitorFgt read all three from it.
                                        Bundle data = getArguments();
                                        data.putString("captcha", mCaptchaView.getInputContent());
                                        // isBind true leads to LoadBindFgt and false to
                                        // BindVisitorFgt; both end with signInWithBindThird.
                                        if (response.isBind) {
                                            PageUtils.startFgt(activity, LoadBindFgt.class, data);
                                        } else {
                                            PageUtils.startFgt(activity, BindVisitorFgt.class, data);
                                        }
                                    }
                                }
                            }), new TypeToken<Resp<BindStatus>>() {
                    }
                    );
                }
                // Also reached from the visitor login case, which has no break of its own, so
                // anything added here would run for that flow too.
                default:
                    break;
            }
        } else if (view.getId() == R.id.iv_close) {
            // Closing pops directly, without the base check that closeBtn was found.
            PageUtils.popFgt(activity);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Unlike the helpers in LoadBindFgt and BindVisitorFgt, this one reads the captcha live from
     * the CaptchaView and takes the request action from its parameter, which shadows the field.
     * role_id and server_id fall back to empty strings when there is no role or no role id.
     */
    private String generateParameterJsonString(String action) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", mEmail);
        jsonObject.addProperty("captcha", mCaptchaView.getInputContent());
        jsonObject.addProperty("action", action);
        // Role info
        jsonObject.addProperty("role_id", AuthManager.getUserCenterRole() != null &&
                AuthManager.getUserCenterRole().getGoatRoleId() != null ?
                AuthManager.getUserCenterRole().getGoatRoleId() : "");
        jsonObject.addProperty("server_id", AuthManager.getUserCenterRole() != null &&
                AuthManager.getUserCenterRole().getGoatRoleId() != null ?
                AuthManager.getUserCenterRole().getGoatServerId() : "");
        return jsonObject.toString();
    }
}
