/*
 * Confirmation page reached from the captcha step when the binding status reports isBind false. It
 * shows a highlighted question with cancel and confirm buttons from the ChoseFgt layout. initData
 * copies the email, the remember flag and the captcha out of the arguments Bundle that CaptchaFgt
 * filled, and confirm sends them to signInWithBindThird as a goat_login request. On success the
 * user is stored if remember is set, the host activity is finished, and the result goes out as a
 * bind event, not a sign-in event.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatBindingUser;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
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

public class BindVisitorFgt extends ChoseFgt {
    /**
     * Copied from the arguments in initData; they must be set before confirm is pressed, because
     * generateParameterJsonString reads them.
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
        // INVISIBLE rather than GONE keeps the content's space in the layout.
        content.setVisibility(View.INVISIBLE);
        ((ConstraintLayout.LayoutParams) title.getLayoutParams()).topMargin = (int) UiUtils.dp2px(activity, 127.0f);
        // The title is pushed 127 dp down by editing its layout params in place, which only works
        // when its parent is a ConstraintLayout; requestLayout makes the new margin take effect.
        title.requestLayout();
        UiUtils.setGoatIdHighLight(activity, activity.getString(R.string.goat_login_confirm_title_have_role), title);
        getBtnPositive().setText(activity.getString(R.string.goat_common_btn_confirm));
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // Arguments are required; without them getArguments returns null and the next line throws.
        Bundle data = getArguments();
        mEmail = data.getString("email");
        mRemember = data.getBoolean("remember");
        mCaptcha = data.getString("captcha");
    }

    @Override
    public void onClick(View v) {
        // Cancel only logs the tracking event and pops this page.
        if (v.getId() == R.id.btn_select_negative) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_link_cancel");
            PageUtils.popFgt(activity);
        } else if (v.getId() == R.id.btn_select_positive) {
            SDKTrackManager.getInstance().userCenterTrackLog(activity, "gid_click_link_ok");
            // Sign-in with binding: the request carries the provider type goat and the JSON from
            // generateParameterJsonString, and GoatIDispatcherWithLoading wraps the success
            // callback.
            GoatHttpApi.signInWithBindThird(activity,
                    new LoginWithBindThird("goat", generateParameterJsonString()),
                    new GoatIDispatcherWithLoading<GoatUser>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                        @Override
                        public void onSuccess(String action, GoatUser response) {
                            // The onSuccess parameter action shadows the fragment field; mRemember
                            // decides whether the returned user is saved to the local database.
                            if (mRemember) {
                                UserCenter.getLocalDatabase(activity).insertOrUpdate(response);
                            }
                            PageUtils.finishActivity(activity);
                            // The user is wrapped with binding type goat and sent to the bind-goat
                            // subscription, whereas LoadBindFgt publishes the same request's
                            // result as a sign-in event.
                            GoatBindingUser goatBindingUser = new GoatBindingUser(response);
                            goatBindingUser.setBindingType("goat");
                            GoatIDispatcherManager.getInstance()
                                    .onSuccess(UserCenter.getSubscribeBindGoatEvent(), action, goatBindingUser);
                        }
                    }), new TypeToken<Resp<GoatUser>>() {
            }
            );
        } else {
            // Other ids, such as iv_close, go to the base handling.
            super.onClick(v);
        }
    }

    /**
     * Builds the request JSON with the captcha taken from the arguments rather than from a view.
     * With no user-center role, or a role without a role id, the object holds the email, the
     * captcha, action goat_login, and empty strings for both role_id and server_id.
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
        // server_id is gated on the role id, not on the server id, so it is sent only together
        // with a role id.
        jsonObject.addProperty("server_id", AuthManager.getUserCenterRole() != null &&
                AuthManager.getUserCenterRole().getGoatRoleId() != null ?
                AuthManager.getUserCenterRole().getGoatServerId() : "");
        return jsonObject.toString();
    }
}
