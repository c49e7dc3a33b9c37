/*
 * Shows the account-switch page, which offers four ways to sign in again. The Facebook and Google
 * buttons call the MembershipApi stored under key 1, while the account and email buttons push
 * AccountLoginFgt or EmailLoginFgt onto the activity's page stack. A third-party result comes back
 * through UiUpdatedCallback and goes to changeLogin, which shows a toast, closes the activity and
 * passes the user to the dispatcher stored under key 2. Both keys index
 * MembershipManager.uiCallbacks, so both entries must be registered before this page is shown.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.PageUtils;
import com.velsavik.sdk.ui.core.UiUpdatedCallback;

public class ChangeAccountFgt extends WamBaseFgt {

    @Override
    public int getLayoutId() {
        return R.layout.goat_login_account_switch;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle.setText(R.string.goat_global_login_title_switch_account);

        // Looked up once while the view is built and captured by both third-party click handlers
        // below.
        MembershipApi membershipApi = findCallbackByKey(1);

        findViewById(R.id.btn_global_login_switch_fb, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.signInWithThird(activity, "facebook", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object object) {
                        // The callback's object is cast straight to GoatUser, so signInWithThird
                        // must deliver a GoatUser here.
                        GoatUser data = (GoatUser) object;
                        changeLogin(msg, data);
                    }
                });
            }
        });

        findViewById(R.id.btn_global_login_switch_google, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.signInWithThird(activity, "google", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object object) {
                        GoatUser data = (GoatUser) object;
                        changeLogin(msg, data);
                    }
                });
            }
        });

        findViewById(R.id.btn_global_login_switch_account, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.startFgt(activity, AccountLoginFgt.class);
            }
        });

        findViewById(R.id.btn_global_login_switch_email, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.startFgt(activity, EmailLoginFgt.class);
            }
        });
    }

    /**
     * Finishing step shared by both third-party sign-ins. The dispatcher is read when the result
     * arrives, not when the page opens, so it gets whatever is registered under key 2 at that
     * moment.
     */
    private void changeLogin(String msg, GoatUser user) {
        GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(2);
        toastMsg(msg);
        // The activity is finished before the result is dispatched, so the key 2 receiver runs
        // after the login UI has been asked to close.
        activity.finish();
        GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, user);
    }
}
