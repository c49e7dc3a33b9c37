/*
 * Dialog holding a single padded TextView. It dismisses itself one second after each show, through
 * a main-thread Handler.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.base.R;

/**
 * A borderless hint that closes itself after SHOW_TIME milliseconds.
 */
public class GoatToastDialog extends Dialog {
    private static final int SHOW_TIME = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GoatToastDialog(Context context, String msg) {
        super(context, R.style.GoatToastDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tips = new TextView(context);
        tips.setBackgroundResource(R.drawable.goat_text_toast_bg);
        // 10 dp of padding on each side, converted to pixels for this screen.
        int padding = (int) com.velsavik.sdk.ucenter.utils.UiUtils.dp2px(context, 10);
        tips.setPadding(padding, padding, padding, padding);
        tips.setText(msg);
        setContentView(tips);
    }

    @Override
    public void show() {
        super.show();
        // Clears any earlier pending dismissal, so a repeated show gets a full second again.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the dialog was already closed before the delay ran out.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
