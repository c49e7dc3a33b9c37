package com.velsavik.sdk.common.interfaces;

/**
 * Root of every callback type, so that callbacks of any kind can be kept in one map by key.
 */
public interface IDispatcher {
}
