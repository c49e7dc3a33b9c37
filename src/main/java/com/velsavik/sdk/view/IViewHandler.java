package com.velsavik.sdk.view;

import android.app.Dialog;
import android.view.View;

/**
 * One page of MainDialog: its layout and title by resource id, whether it shows back and close,
 * and what it does once its view is attached.
 */
public interface IViewHandler extends View.OnAttachStateChangeListener {
    int layoutId();

    int titleId();

    boolean showBack();

    boolean showClose();

    void attach(View view);

    void detach();

    void setDialog(Dialog dialog);
}
