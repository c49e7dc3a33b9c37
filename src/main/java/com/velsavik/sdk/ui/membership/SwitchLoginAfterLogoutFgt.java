/*
 * Sign-in page shown after logout. Its back button is hidden, so the user must pick one of two
 * sign-ins: with a Goat ID through signInWithGoatID, or as a guest through signIn, both on the
 * MembershipApi under key 1. One GoatIDispatcherCallback serves both buttons and relays success,
 * failure and error to the dispatcher under key 2. Only success also finishes the activity.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.ui.core.MembershipApi;

public class SwitchLoginAfterLogoutFgt extends WamBaseFgt {
    @Override
    public int getLayoutId() {
        return R.layout.goat_login_account_switch_after_logout;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle.setText(R.string.goat_global_login_switch);

        // INVISIBLE keeps the title bar's layout space, and an invisible view takes no taps, so
        // the back handler set in WamBaseFgt cannot fire.
        findViewById(R.id.ic_global_login_back, RelativeLayout.class).setVisibility(View.INVISIBLE);

        // Read once while the view is built and captured by the callback, unlike ChangeAccountFgt,
        // which reads key 2 when the result arrives.
        GoatIDispatcher<GoatUser> changeLoginCallback = findCallbackByKey(2);
        GoatIDispatcherCallback<GoatUser> goatIDispatcherCallback = new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser data) {
                activity.finish();
                GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                GoatIDispatcherManager.getInstance().onFailure(changeLoginCallback, errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(changeLoginCallback, e);
            }
        };

        MembershipApi membershipApi = findCallbackByKey(1);

        findViewById(R.id.goat_btn_global_login_with_goat, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.signInWithGoatID(activity, goatIDispatcherCallback);
            }
        });

        findViewById(R.id.goat_btn_global_login_with_guest, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                membershipApi.signIn(activity, goatIDispatcherCallback);
            }
        });
    }
}
