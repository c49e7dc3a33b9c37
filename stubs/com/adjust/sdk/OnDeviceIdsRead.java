/*
 * Stand-in for the Adjust Android SDK (v4): callback of Adjust.getGoogleAdId.
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
