/*
 * Confirmation page reached from the captcha step when the binding status reports isBind true. It
 * shows a highlighted string as the title, with cancel and confirm buttons from ChoseFgt. initData
 * copies the email, the remember flag and the captcha out of the arguments that CaptchaFgt filled,
 * and confirm sends them to signInWithBindThird as a goat_login request. On success the user is
 * stored if remember is set and a result code may be set. The host activity then finishes and the
 * user is published as a sign-in event.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.ui.fgts.common.ChoseFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class LoadBindFgt extends ChoseFgt {
    /**
     * Set in initData from the arguments; generateParameterJsonString needs them in place before
     * confirm is pressed.
     */
    private String mEmail;
    private String mCaptcha;
    private boolean mRemember;

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        TextView title = findViewById(R.id.tv_select_title, TextView.class);
        TextView content = findViewById(R.id.tv_select_content, TextView.class);
        getBtnNegative().setText(getString(R.string.goat_common_btn_cancel));
        // The title is made visible explicitly and moved 127 dp down; the margin edit assumes a
        // ConstraintLayout parent, and requestLayout applies it. The content view is left as the
        // layout has it.
        title.setVisibility(View.VISIBLE);
        ((ConstraintLayout.LayoutParams) title.getLayoutParams()).topMargin = (int) UiUtils.dp2px(activity, 127.0f);
        title.requestLayout();
        UiUtils.setGoatIdHighLight(activity, activity.getString(R.string.goat_login_confirm_content_load_progress), title);
        getBtnPositive().setText(activity.getString(R.string.goat_common_btn_confirm));
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // A missing arguments Bundle throws here.
        Bundle data = getArguments();
        mEmail = data.getString("email");
        mRemember = data.getBoolean("remember");
        mCaptcha = data.getString("captcha");
    }

    @Override
    public void onClick(View v) {
        // Cancel pops this page with no tracking event, unlike BindVisitorFgt.
        if (v.getId() == R.id.btn_select_negative) {
            PageUtils.popFgt(activity);
        } else if (v.getId() == R.id.btn_select_positive) {
            GoatHttpApi.signInWithBindThird(activity, new LoginWithBindThird("goat", generateParameterJsonString()),
                    new GoatIDispatcherWithLoading<GoatUser>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                        @Override
                        public void onSuccess(String action, GoatUser response) {
                            // The callback's action parameter shadows the field; mRemember decides
                            // whether the user is kept in the local database.
                            if (mRemember) {
                                UserCenter.getLocalDatabase(activity).insertOrUpdate(response);
                            }
                            // WAM builds hand a result code back to the calling activity
                            if (MetaData.getInstance(activity).isWamGb()) {
                                // Set before PageUtils.finishActivity runs, so the code is in
                                // place by the time the activity closes.
                                activity.setResult(1688);
                            }
                            PageUtils.finishActivity(activity);
                            // Published as a sign-in event, whereas BindVisitorFgt publishes a
                            // bind event for the same request.
                            GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), action,
                                    response);
                        }
                    }), new TypeToken<Resp<GoatUser>>() {
            }
            );
        } else {
            super.onClick(v);
        }
    }

    /**
     * Same JSON as in BindVisitorFgt: the captcha comes from the arguments and the action is fixed
     * to goat_login. role_id and server_id are empty strings when there is no role or no role id,
     * and server_id is sent only together with a role id.
     */
    private String generateParameterJsonString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", mEmail);
        jsonObject.addProperty("captcha", mCaptcha);
        jsonObject.addProperty("action", "goat_login");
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
