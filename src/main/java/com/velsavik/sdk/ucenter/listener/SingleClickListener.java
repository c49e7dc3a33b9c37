package com.velsavik.sdk.ucenter.listener;

import android.view.View;

import com.velsavik.sdk.extend.OnSingleClickListener;

/**
 * Hands a click to the listener unless it follows the previous one too closely.
 */
public class SingleClickListener extends OnSingleClickListener {
    private final View.OnClickListener listener;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSingleClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
