/*
 * Stand-in for the Adjust Android SDK (v4): its log levels. Only the level the project's code uses.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
