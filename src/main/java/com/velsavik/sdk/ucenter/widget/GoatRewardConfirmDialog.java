/*
 * A styled reward confirmation dialog with a fixed layout and no text set from code. Cancel always
 * dismisses, while confirm calls the optional listener with which set to 0, and both taps go
 * through SingleClickListener.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;

/**
 * 奖励确认框
 */
public class GoatRewardConfirmDialog extends AlertDialog {

    private String mContent;

    private OnClickListener mClickListener;

    public GoatRewardConfirmDialog(Context context) {
        this(context, null);

    }

    public GoatRewardConfirmDialog(Context context, OnClickListener onClickListener) {
        super(context, R.style.goat_sty_notice_dialog);
        mClickListener = onClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_reward_confirm);
        View.OnClickListener noticeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoatRewardConfirmDialog.this.dismiss();
            }
        };
        findViewById(R.id.btn_selected_cancel_dialog).setOnClickListener(new SingleClickListener(noticeClickListener));
        TextView btnConfirm = findViewById(R.id.btn_confirm_dialog);
        // Without a listener, the confirm button has no handler. With one, the dialog stays open
        // unless the listener dismisses it.
        if (mClickListener != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(GoatRewardConfirmDialog.this, 0);
                }
            };
            btnConfirm.setOnClickListener(new SingleClickListener(clickListener));
        }
    }
}
