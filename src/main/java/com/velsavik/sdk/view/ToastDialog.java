/*
 * Shows a message in a padded, borderless dialog and closes it after a delay. Each show schedules
 * a one-shot Timer that dismisses the dialog after showTime milliseconds. That is 1000 by default,
 * or whatever setShowTime set before the call. The back key is ignored.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends DefaultDialog {
    private TextView tips;
    /**
     * Delay in milliseconds before the dialog dismisses itself; read at the moment show is called.
     */
    private int showTime = DIALOG_SHOW_TIME_SHORT;
    public static final int DIALOG_SHOW_TIME_SHORT = 1000;
    public static final int DIALOG_SHOW_TIME_LONG = 3000;

    public ToastDialog(Context context) {
        super(context, ResUtils.getStyle(context, "GoatToastDialog"));
        // The title feature must be requested before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tips = new TextView(context);
        tips.setBackgroundResource(ResUtils.getDrawable(context, "goat_text_toast_bg"));
        // Twenty raw pixels on each side, not scaled by screen density.
        int padding = 20;
        tips.setPadding(padding, padding, padding, padding);
        setContentView(tips);
        setCancelable(true);
    }


    public void showMsg(String msg) {
        tips.setText(msg);
        show();
    }


    @Override
    public void show() {
        // Every show starts a new Timer; e.g. showing at 0 ms and again at 800 ms with the short
        // time lets the first timer dismiss the dialog at 1000 ms.
        dismissDialog();
        super.show();
    }

    @Override
    public void onBackPressed() {

    }


    private void dismissDialog() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                // Cancelling after the single run ends that Timer's background thread.
                timer.cancel();
            }
        }, getShowTime());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private int getShowTime() {
        return showTime;
    }

    /**
     * Affects only later calls to show; a timer already scheduled keeps its delay.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
