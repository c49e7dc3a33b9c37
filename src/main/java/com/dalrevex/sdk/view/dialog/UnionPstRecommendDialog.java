/*
 * Shows a non-cancelable two-button prompt with a text body, and sets its width as a fraction of
 * the screen width that depends on orientation. Each button dismisses the dialog first and then
 * runs its optional action, and a Throwable from the action is rethrown unchecked. setContent only
 * has an effect after initView has found tvContent, and the setters return this so calls can be
 * chained.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.extend.OnSingleClickListener;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.views.dialog.BaseDialog;

public class UnionPstRecommendDialog extends BaseDialog {

    private TextView tvContent;
    private TextView tvLeft;
    private TextView tvRight;
    /**
     * A null action makes its button only dismiss the dialog.
     */
    private Action leftAction;
    private Action rightAction;

    public UnionPstRecommendDialog(Activity activity) {
        super(activity);
    }

    public UnionPstRecommendDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected void beforeInitView() {
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Logger.print("BindOrSwitchAccountDialog", "beforeInitView", "requestFeature error", e);
        }
        setContentView(Resource.getLayout(context, "union_layout_dialog_pst_recommend"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        // Back and outside taps are ignored, so the two buttons are the only way this class closes
        // itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (Screen.isScreenLandscape(context)) {
            // Landscape width of 2340 gives 2340*254/667 = 891; in portrait a width of 1080 gives
            // 1080*280/375 = 806, both with integer division.
            setWidthSize(Screen.getScreenWidth(context) * 254 / 667);
        } else {
            setWidthSize(Screen.getScreenWidth(context) * 280 / 375);
        }
        tvContent = findViewById(Resource.getId(context, "tv_content"));
        tvLeft = findViewById(Resource.getId(context, "tv_left"));
        tvRight = findViewById(Resource.getId(context, "tv_right"));
    }

    @Override
    protected void initListener() {
        tvLeft.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Dismissal happens before the action runs, so the dialog is already closing even
                // if the action throws.
                dismiss();
                if (leftAction != null) {
                    try {
                        leftAction.run();
                    } catch (Throwable throwable) {
                        throw new RuntimeException(throwable);
                    }
                }
            }
        });
        tvRight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
                if (rightAction != null) {
                    try {

                        rightAction.run();
                    } catch (Throwable throwable) {
                        throw new RuntimeException(throwable);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Ignored while tvContent is still null, that is, before initView has run.
     */
    public UnionPstRecommendDialog setContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
        return this;
    }

    /**
     * Stores the action run by the left button after dismissal; it can be set at any time before
     * the tap.
     */
    public UnionPstRecommendDialog setLeftAction(Action action) {
        leftAction = action;
        return this;
    }


    public UnionPstRecommendDialog setRightAction(Action action) {
        rightAction = action;
        return this;
    }
}
