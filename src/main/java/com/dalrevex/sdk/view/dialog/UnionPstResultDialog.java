package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.dalrevex.sdk.common.utils.Resource;

/**
 * Shown back in the game after a payment on a channel's web page: the purchase is being
 * confirmed and arrives in the game once the channel reports it.
 */
public class UnionPstResultDialog extends AlertDialog {

    public UnionPstResultDialog(Activity activity) {
        super(activity, Resource.getStyle(activity, "union_sty_notice_dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_pst_result"));
        setCanceledOnTouchOutside(false);
        findViewById(Resource.getId(getContext(), "btn_confirm")).setOnClickListener(v -> dismiss());
    }
}
