package com.dalrevex.sdk.views;

/**
 * The loading spinner shown while the SDK waits for its server (one at a time): the Goat SDK's.
 */
public class ViewManager extends com.velsavik.sdk.views.ViewManager {
}
