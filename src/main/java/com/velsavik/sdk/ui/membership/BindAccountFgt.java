/*
 * Bind page with Facebook and Google options, both passed to MembershipApi.bindWithThird. When the
 * api reports an update, the page shows its message, tells the account page to redisplay bindings,
 * and then leaves via popFgt.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.ui.core.BindStatusChanged;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;
import com.velsavik.sdk.ui.core.UiUpdatedCallback;

public class BindAccountFgt extends WamBaseFgt {

    @Override
    public int getLayoutId() {
        return R.layout.goat_login_account_bind;
    }

    private TextView tvFacebook;
    private TextView tvGoogle;


    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_bind_account);
        tvFacebook = findViewById(R.id.tv_global_login_bind_fb, TextView.class);
        tvGoogle = findViewById(R.id.tv_global_login_bind_google, TextView.class);
        // The api registered under REGISTER_CALLBACKS; both listeners share this one instance.
        MembershipApi membershipApi = findCallbackByKey(MembershipManager.Callback.REGISTER_CALLBACKS);
        tvFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.bindWithThird(activity, "facebook", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object data) {
                        toastMsg(msg);
                        dispatchBindStatus();
                        // Runs after the dispatch, so the account page below is already refreshed
                        // when it becomes visible again. If this is the only page left, the
                        // activity finishes instead.
                        PageUtils.popFgt(activity);
                    }
                });
            }
        });
        tvGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.bindWithThird(activity, "google", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object data) {
                        toastMsg(msg);
                        dispatchBindStatus();
                        PageUtils.popFgt(activity);
                    }
                });
            }
        });

    }

    private void dispatchBindStatus() {
        // 分发绑定状态改变
        BindStatusChanged bindStatusChanged = (BindStatusChanged) MembershipManager.uiCallbacks.get(MembershipManager.Callback.BIND_STATUS_CHANGED);
        // The entry exists only once AccountManagerFgt has built its view; when it is absent, the
        // dispatch is skipped.
        if(bindStatusChanged != null){
            bindStatusChanged.changed();
        }
    }
}
