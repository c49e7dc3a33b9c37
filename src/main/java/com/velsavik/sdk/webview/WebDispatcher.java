package com.velsavik.sdk.webview;

/**
 * What the game's web pages ask of the SDK through the web dialog's "android" JS object.
 */
public interface WebDispatcher {
    void jsAskConsume(String result);
}
