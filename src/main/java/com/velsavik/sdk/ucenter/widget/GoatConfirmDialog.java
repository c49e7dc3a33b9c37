/*
 * A styled confirmation dialog that shows an optional title and a message with adjustable
 * alignment. The constructors only store the values, and onCreate inflates the layout and binds
 * them to the views. If a listener is given, the confirm button forwards taps to it through a
 * SingleClickListener.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;

/**
 * 确认框
 */
public class GoatConfirmDialog extends AlertDialog {

    private String mTitle;

    private String mContent;

    private int gravity;

    private OnClickListener mClickListener;

    public GoatConfirmDialog(Context context, String title, String content) {
        // Defaults to left-aligned content and no listener, so the confirm button gets no handler.
        this(context, title, content, Gravity.LEFT, null);
    }

    public GoatConfirmDialog(Context context, String title, String content,int gravity) {
        this(context, title, content, gravity, null);
    }

    public GoatConfirmDialog(Context context, String title, String content, int gravity,  OnClickListener listener) {
        super(context, R.style.goat_sty_confirm_dialog);
        mTitle = title;
        mContent = content;
        this.gravity = gravity;
        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_confirm);
        TextView mContentLabel = findViewById(R.id.tv_confirm_content_dialog);
        TextView mTitleLabel = findViewById(R.id.tv_confirm_title_dialog);
        mTitleLabel.setText(mTitle);
        mContentLabel.setText(mContent);
        mContentLabel.setGravity(gravity);
        // An empty or null title hides the title view entirely instead of leaving a blank line.
        mTitleLabel.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        TextView btnConfirm = findViewById(R.id.btn_confirm_dialog);
        // The dialog is not dismissed here. The listener receives the dialog with which set to 0
        // and is responsible for closing it.
        if (mClickListener != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onClick(GoatConfirmDialog.this, 0);
                }
            };
            btnConfirm.setOnClickListener(new SingleClickListener(clickListener));
        }
    }

    /**
     * 更改标题
     */
    public void setConfirmTitle(String title){
        // The views come from the layout set in onCreate, so this works only after the dialog has
        // been created. It changes the text only, so a title hidden because it started empty stays
        // hidden.
        TextView mTitleLabel = findViewById(R.id.tv_confirm_title_dialog);
        mTitleLabel.setText(title);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
