/*
 * Stand-in for the Adjust Android SDK (v4): what the succeeded-listener receives for a tracked event.
 */
package com.adjust.sdk;

public class AdjustEventSuccess {
    public final String eventToken;
    public final String message;

    AdjustEventSuccess(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Event Success msg:" + message + " eventToken:" + eventToken;
    }
}
