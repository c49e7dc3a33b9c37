/*
 * Stand-in for the Adjust Android SDK (v4): what the failed-listener receives for an event that was not tracked.
 */
package com.adjust.sdk;

public class AdjustEventFailure {
    public final String eventToken;
    public final String message;

    AdjustEventFailure(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken;
    }
}
