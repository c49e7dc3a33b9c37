package com.dalrevex.sdk.event;

/**
 * An event tracked under its own name and value, at most a number of times.
 */
public class SDKSpecialEvent {
    public String eventName;
    public String eventValue;
    public int executeTimes;
}
