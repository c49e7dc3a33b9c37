package com.dalrevex.sdk;

/**
 * The Union SDK's log: the same logger as the Goat SDK's (print joins its arguments with " - ").
 */
public class Logger extends com.velsavik.sdk.Logger {
}
