/*
 * Stand-in for the Adjust Android SDK (v4): listener for tracked events.
 */
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
