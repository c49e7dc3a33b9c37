/*
 * Shows the result of a deletion request by formatting the delete time and regret period into a
 * highlighted message, and tells subscribers of the revoke-account event that the deletion
 * succeeded when the page is destroyed.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountDeleteSuccessFgt extends BaseFgt {
    private TextView tvTitle;
    private TextView tvDescribe;
    private TextView tvConfirm;

    public AccountDeleteSuccessFgt() {
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        tvTitle = findViewById(R.id.tv_title, TextView.class);
        tvDescribe = findViewById(R.id.tv_describe, TextView.class);
        tvConfirm = findViewById(R.id.tv_confirm, TextView.class);

        setOnClickListener(tvConfirm);

        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        Bundle bundle = getArguments();

        String defString = "";

        // Without arguments the description is left unset.
        if (bundle != null) {
            int delay = bundle.getInt("regretTime");
            int deleteTime = bundle.getInt("deleteTime");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // deleteTime is in seconds; multiplying by 1000L makes the product a long, so for
            // example 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow. The
            // formatter uses the device's default time zone.
            Date date = new Date(deleteTime * 1000L);
            String applySuccessDate = formatter.format(date);

            defString = activity.getString(R.string.goat_apply_success_hint, applySuccessDate, delay + "");

            String bottomString = activity.getString(R.string.goat_apply_success_note, delay +"");

            // The note text is passed as the part to highlight within the hint text.
            UiUtils.setTextHighLight(activity, defString, bottomString, tvDescribe);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_account_delete_success;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left || v.getId() == R.id.iv_close) {
            PageUtils.finishActivity(activity);
        } else if (v.getId() == R.id.tv_confirm) {
            PageUtils.finishActivity(activity);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        // The event is sent from onDestroy, so it fires however the page is left: confirm, close,
        // or the activity finishing.
        GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeRevokeAccountEvent(), "Successfully", new None());

        super.onDestroy();
    }
}
