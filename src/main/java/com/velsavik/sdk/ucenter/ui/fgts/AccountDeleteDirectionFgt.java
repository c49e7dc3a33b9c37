/*
 * Final confirmation before deletion: it shows the account about to be deleted, and the right
 * button posts the delete request and opens AccountDeleteSuccessFgt with the regret and delete
 * times from the response. The "type" argument, forwarded by the terms page from the verification
 * page, selects which name is shown.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.ucenter.bean.CanDeleteAccount;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

public class AccountDeleteDirectionFgt extends BaseFgt {
    private TextView tvTitle;
    private TextView tvDescribe;
    private TextView tvLeft, tvRight;
    private String type;

    public AccountDeleteDirectionFgt() {
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle = findViewById(R.id.tv_title, TextView.class);
        tvDescribe = findViewById(R.id.tv_describe, TextView.class);

        tvLeft = findViewById(R.id.tv_left, TextView.class);
        tvRight = findViewById(R.id.tv_right, TextView.class);
        setOnClickListener(tvLeft, tvRight);

        tvTitle.setVisibility(View.VISIBLE);

        // The forwarded arguments carry "type" only when verification matched a bind entry;
        // without it the user id is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            Logger.print("AccountDeleteDirectionFgt - initView", type);
        }

        String value = AuthManager.currentLoginUser(activity).getUserId();

        // "common" shows the username and "goat" the goat value, each falling back to the user id
        // when empty; any other type, such as "facebook", keeps the user id.
        if (TextUtils.isEmpty(type)) {
            value = AuthManager.currentLoginUser(activity).getUserId();
        } else if (TextUtils.equals(type, "common")) {

            if (TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getUsername())) {
                value = AuthManager.currentLoginUser(activity).getUserId();
            } else {
                value = AuthManager.currentLoginUser(activity).getUsername();
            }

        } else if (TextUtils.equals(type, "goat")) {

            if (TextUtils.isEmpty(AuthManager.currentLoginUser(activity).getGoat())) {
                value = AuthManager.currentLoginUser(activity).getUserId();
            } else {
                value = AuthManager.currentLoginUser(activity).getGoat();
            }
        }

        String defString = activity.getString(R.string.goat_current_account) + ": " + value + "\n" + activity.getString(R.string.goat_account_will_be_delete);

        UiUtils.setTextHighLight(activity, defString, value, tvDescribe);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_account_delete;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left || v.getId() == R.id.iv_close) {

            PageUtils.finishActivity(activity);

        } else if (v.getId() == R.id.tv_right) {
            // Only success is handled here; the response's regret time and delete time go into the
            // success page's arguments.
            GoatHttpApi.postDeleteAccount(activity,
                    new GoatIDispatcherWithLoading<CanDeleteAccount>(activity, new GoatIDispatcherSuccess<CanDeleteAccount>() {
                        @Override
                        public void onSuccess(String message, CanDeleteAccount data) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("regretTime", data.getRegretTime());
                            bundle.putInt("deleteTime", data.getDeleteTime());

                            PageUtils.startFgt(activity, AccountDeleteSuccessFgt.class, null, bundle, true);
                        }
                    }), new TypeToken<Resp<CanDeleteAccount>>() {
                    });
        } else {
            super.onClick(v);
        }
    }
}
