package com.velsavik.sdk.ucenter.ui.fgts.common;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

/**
 * A question page with a title, a text and two buttons; subclasses fill them and handle the
 * buttons' clicks in onClick.
 */
public abstract class ChoseFgt extends BaseFgt {
    private TextView btnNegative;
    private TextView btnPositive;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_chose;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        btnNegative = findViewById(R.id.btn_select_negative, TextView.class);
        btnPositive = findViewById(R.id.btn_select_positive, TextView.class);
        setOnClickListener(btnNegative, btnPositive);
    }

    public TextView getBtnNegative() {
        return btnNegative;
    }

    public TextView getBtnPositive() {
        return btnPositive;
    }
}
