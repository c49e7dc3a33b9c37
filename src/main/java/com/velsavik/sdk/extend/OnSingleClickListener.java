/*
 * Click listener that passes a click on to onSingleClick only when at least the interval, 500 ms
 * by default, has passed since the previous click.
 */
package com.velsavik.sdk.extend;

import android.util.Log;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private long DOUBLE_PRESS_INTERVAL = 500;

    private long lastPressTime;

    public OnSingleClickListener() {

    }

    public OnSingleClickListener(long intervalTime) {
        DOUBLE_PRESS_INTERVAL = intervalTime;
    }

    @Override
    public void onClick(View v) {
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastPressTime >= DOUBLE_PRESS_INTERVAL) {
            onSingleClick(v);
        } else {
            Log.d("onSingleClick", "double click");
        }
        // Also updated on ignored clicks, so rapid repeated tapping stays suppressed until there
        // is a pause of the full interval.
        lastPressTime = pressTime;
    }

    public abstract void onSingleClick(View view);
}
