/*
 * Shows a loading dialog with no title bar and a transparent background, holding a single text
 * line. showTips sets that text from a resource id or a string and then shows the dialog. The back
 * key cancels it but touching outside does not, and onCancel adds nothing.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.utils.ResUtils;

public class LoadingDialog extends DefaultDialog implements DialogInterface.OnCancelListener {

    private TextView tips;

    public LoadingDialog(Context context) {
        super(context, ResUtils.getStyle(context, "GoatMainDialog"));
        // requestFeature has to come before setContentView, or Android throws when the window
        // feature is requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResUtils.getLayout(context, "goat_loading"));
        tips = findViewById(ResUtils.getId(context, "goat_loading_txt"));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
    }

    public void showTips(int tipsId) {
        tips.setText(tipsId);
        show();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showTips(String tips) {
        this.tips.setText(tips);
        show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
