package com.velsavik.sdk.ui.core;

/**
 * Tells a page the outcome of a sign-in or binding it asked for (data is the GoatUser).
 */
public interface UiUpdatedCallback {
    void update(String msg, Object data);
}
