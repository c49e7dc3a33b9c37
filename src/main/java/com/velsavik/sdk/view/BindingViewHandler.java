/*
 * Offers three ways to bind the current account: email, which opens step one, Facebook and Google.
 * The two social helpers share one SocialBindCallback. It stores the returned user data and, when
 * errCode is 0 and a user comes back, hands the user to the game's bind callback and closes this
 * view; other outcomes are toasted. Closing through the close button reports a cancel to the bind
 * error callback.
 */
package com.velsavik.sdk.view;

import android.view.View;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.callback.SocialBindCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.ToastUtils;

import org.json.JSONObject;

class BindingViewHandler extends ViewHandlerAdapter {
    private View bindEmail;
    private View bindFacebook;
    private View bindGoogle;
    private SocialBindCallback socialBindCallback = new SocialBindCallback() {
        @Override
        public void onResponse(int tag, JSONObject response) {
            int code = response.optInt("errCode", -1);
            String msg = response.optString("message", "");
            JSONObject data = response.optJSONObject("data");
            // saveUserInfo runs before the code is checked, so data from a failed reply is still
            // passed to it.
            GoatUserEntity goatUserInfo = GoatDataHelper.instance().saveUserInfo(data);
            // Both a zero code and a non-null user are needed. A zero code with no usable data
            // counts as a failure and toasts the message, which may be empty.
            if (code == 0 && goatUserInfo != null) {
                CallbackManager.getInstance().dispatchBind(goatUserInfo);
                BindingViewHandler.this.dismiss();
            } else {
                ToastUtils.toast(msg);
            }
        }

        @Override
        public void onError(int tag, String error) {
            ToastUtils.toast(error);
        }
    };

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(),"goat_layout_binding");
    }

    @Override
    public void attach(View inflated) {
        super.attach(inflated);
        this.bindEmail = findViewById(inflated,"goat_bind_email");
        this.bindFacebook = findViewById(inflated,"goat_bind_facebook");
        this.bindGoogle = findViewById(inflated,"goat_bind_google");
        this.bindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.showBindEmailStepOne();
            }
        });
        this.bindFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookHelper.instance().facebookBinding(GoatInternal.instance().getActivity(), socialBindCallback);
            }
        });
        this.bindGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleLoginHelper.instance().googleBinding(GoatInternal.instance().getActivity(), socialBindCallback);
            }
        });
    }

    @Override
    protected void doClose() {
        super.doClose();
        CallbackManager.getInstance().dispatchBindError(-1, "bind cancel");
    }

    @Override
    public boolean showClose() {
        return true;
    }

    /**
     * As the first bind screen, it shows a close button but no back button.
     */
    @Override
    public boolean showBack() {
        return false;
    }


    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(),"goat_bind_view_title");
    }

}
