package com.velsavik.sdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs, themed by the given style.
 */
public class DefaultDialog extends Dialog {
    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
