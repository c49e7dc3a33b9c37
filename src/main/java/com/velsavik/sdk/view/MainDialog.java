/*
 * Shows one screen at a time. jumpTo stores the handler, inflates its layout, registers the
 * handler as the root view's attach-state listener and tag, and sets it as content. The new
 * content replaces the previous screen. The lifecycle overrides only log.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

class MainDialog extends DefaultDialog {

    public ViewHandlerAdapter mHandler;

    public MainDialog(Context context) {
        super(context, ResUtils.getStyle(context, "GoatMainDialog"));
    }

    public void jumpTo(ViewHandlerAdapter destination) {
        mHandler = destination;
        // Inflating against the decor view without attaching lets the layout's root parameters be
        // resolved.
        View inflated = LayoutInflater.from(getContext()).inflate(destination.layoutId(), (ViewGroup) getWindow().getDecorView(), false);
        inflated.addOnAttachStateChangeListener(destination);
        inflated.setTag(destination);
        setContentView(inflated);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("MainDialog onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("MainDialog onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i("MainDialog onDetach");
    }

    /**
     * Without the super call, the back key does not dismiss this dialog.
     */
    @Override
    public void onBackPressed() {
        LogUtils.i("MainDialog onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
