package com.dalrevex.sdk.feature;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;

/**
 * The hide area along the bottom of the screen that shows while the float view is dragged; it
 * turns red while the float view is over it (dropping it there removes the float view).
 */
public class SandboxFloatHideView extends FrameLayout {

    private final TextView tvHide;

    public SandboxFloatHideView(Context context) {
        super(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dip2px(context, 80));
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        tvHide = new TextView(context);
        tvHide.setGravity(Gravity.CENTER);
        tvHide.setTextColor(Color.WHITE);
        tvHide.setText(Resource.getStringValue(context, "union_float_hide"));
        addView(tvHide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateHideView(false);
        setVisibility(GONE);
    }

    public void updateHideView(boolean isInside) {
        setBackgroundColor(isInside ? 0xCCD71C37 : 0x99333333);
    }
}
