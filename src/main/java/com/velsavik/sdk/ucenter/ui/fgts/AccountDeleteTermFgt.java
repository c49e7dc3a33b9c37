/*
 * Shows the deletion terms with the regret period filled in and lets the user continue only while
 * the agreement box is checked. Continuing forwards this page's arguments unchanged to
 * AccountDeleteDirectionFgt.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class AccountDeleteTermFgt extends BaseFgt {
    private CheckBox cbAgreeTerm;
    private TextView tvTerm;
    private TextView tvLeft, tvRight;

    public AccountDeleteTermFgt() {
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        cbAgreeTerm = findViewById(R.id.cb_agree_term, CheckBox.class);
        tvTerm = findViewById(R.id.tv_term, TextView.class);
        tvLeft = findViewById(R.id.tv_left, TextView.class);
        tvRight = findViewById(R.id.tv_right, TextView.class);
        setOnClickListener(tvLeft, tvRight);

        // The right button's enabled state follows the checkbox, so unchecking it blocks
        // continuing again.
        cbAgreeTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvRight.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);

        Bundle bundle = getArguments();

        String defString = "";

        // Missing arguments leave the term text unset; getInt returns 0 when "regretTime" is
        // absent from the bundle.
        if (bundle != null) {
            int delay = bundle.getInt("regretTime");
            defString = activity.getString(R.string.goat_account_delete_condition_details, delay + "");

            UiUtils.setTextHighLight(activity, defString, "", tvTerm);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_account_cancel_protocol;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left || v.getId() == R.id.iv_close) {

            PageUtils.finishActivity(activity);

        } else if (v.getId() == R.id.tv_right) {

            // Forwarding the same Bundle keeps "type" and "regretTime" available to the
            // confirmation page.
            PageUtils.startFgt(activity, AccountDeleteDirectionFgt.class, null, getArguments(), true);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
