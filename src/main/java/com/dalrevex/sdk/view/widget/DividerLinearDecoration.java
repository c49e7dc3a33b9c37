package com.dalrevex.sdk.view.widget;

import android.content.Context;

/**
 * The list divider of the SDK's dialogs: the Goat SDK's one.
 */
public class DividerLinearDecoration extends com.velsavik.sdk.ucenter.widget.DividerLinearDecoration {

    public DividerLinearDecoration(Context context) {
        super(context);
    }
}
