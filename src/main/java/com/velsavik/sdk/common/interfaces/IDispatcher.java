package com.velsavik.sdk.common.interfaces;

/**
 * Marker of every callback object the UI keeps by key (MembershipManager.uiCallbacks).
 */
public interface IDispatcher {
}
