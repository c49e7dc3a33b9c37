/*
 * A styled notice dialog with a title, a message, a cancel button and a confirm button. onCreate
 * binds the stored strings to the layout. Cancel always dismisses, while confirm calls the
 * optional listener, and both taps are wrapped in SingleClickListener.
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
 * 确认框
 */
public class GoatNoticeDialog extends AlertDialog {

    private String mTitle;

    private String mContent;

    private OnClickListener mClickListener;

    public GoatNoticeDialog(Context context, String title, String content) {
        this(context, title, content, null);

    }

    public GoatNoticeDialog(Context context, String title, String content, OnClickListener onClickListener) {
        super(context, R.style.goat_sty_notice_dialog);
        mTitle = title;
        mContent = content;
        mClickListener = onClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_notice);
        TextView mContentLabel = findViewById(R.id.tv_confirm_content_dialog);
        TextView mTitleLabel = findViewById(R.id.tv_confirm_title_dialog);
        // Unlike the confirm dialog, the title is shown even when empty.
        mTitleLabel.setText(mTitle);
        mContentLabel.setText(mContent);
        View.OnClickListener noticeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoatNoticeDialog.this.dismiss();
            }
        };
        findViewById(R.id.btn_selected_cancel_dialog).setOnClickListener(new SingleClickListener(noticeClickListener));
        TextView btnConfirm = findViewById(R.id.btn_confirm_dialog);
        // Without a listener, the confirm button does nothing. With one, the listener gets which
        // set to 0 and must dismiss the dialog itself if needed.
        if (mClickListener != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(GoatNoticeDialog.this, 0);
                }
            };
            btnConfirm.setOnClickListener(new SingleClickListener(clickListener));
        }
    }

    /**
     * 更改标题
     */
    public void setConfirmTitle(String title) {
        // This lookup is valid only after onCreate has set the layout.
        TextView mTitleLabel = findViewById(R.id.tv_confirm_title_dialog);
        mTitleLabel.setText(title);
    }

}
