/*
 * Stand-in for the Adjust Android SDK (v4): listener for events that could not be tracked.
 */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
