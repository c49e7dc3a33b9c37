package com.velsavik.sdk.callback;

/**
 * Told whether the asked permission was granted.
 */
public interface GoatPermissionCallback {
    void onGranted();

    void onDenied();
}
