package com.dalrevex.sdk.common.utils;

/**
 * Whether an optional library is in the app: the Goat SDK's check.
 */
public class Clazz extends com.velsavik.sdk.common.utils.Clazz {
}
