/*
 * Suppresses rapid repeat clicks: onClick forwards to the abstract onSingleClick only when the gap
 * since the previous click reaches the interval, 500 ms by default.
 */
package com.dalrevex.sdk.extend;

import android.util.Log;
import android.view.View;

/**
 * Description: 防止连点事件
 *
 */

public abstract class OnSingleClickListener implements View.OnClickListener {

    /**
     *  两次点击按钮之间的间隔
     */
    private long DOUBLE_PRESS_INTERVAL = 500;
    private long lastPressTime;

    public OnSingleClickListener() {
    }

    /**
     * @param duringTime 自定切换时间
     */
    public OnSingleClickListener(long duringTime) {
        DOUBLE_PRESS_INTERVAL = duringTime;
    }


    @Override
    public void onClick(View view) {
        long time = System.currentTimeMillis();
        long during = time - lastPressTime;
        if (during >= DOUBLE_PRESS_INTERVAL) {
            onSingleClick(view);
        } else {
            Log.d("onSingleClick", "double click");
        }
        // Recorded even for rejected clicks, so taps 300 ms apart keep being dropped after the
        // first.
        lastPressTime = time;
    }

    public abstract void onSingleClick(View view);

}
