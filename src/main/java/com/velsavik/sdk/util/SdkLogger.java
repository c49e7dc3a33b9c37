package com.velsavik.sdk.util;

/**
 * The same logger under the name the store and recharge code import.
 */
public class SdkLogger extends com.velsavik.sdk.log.SdkLogger {
}
