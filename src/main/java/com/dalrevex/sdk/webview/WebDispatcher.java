package com.dalrevex.sdk.webview;

/**
 * What the game does when a web page of the SDK (customer service) asks for it through the page's
 * JavaScript bridge.
 */
public interface WebDispatcher {
    /**
     * The page reports a purchase to hand out, with its result text.
     */
    void jsAskConsume(String result);
}
