package com.dalrevex.sdk.http.request;

/**
 * One consent setting and the choice made (1 granted, 0 refused).
 */
public class ConsentModeItemRequest {
    public String type;
    public int status;

    public ConsentModeItemRequest(String type, int status) {
        this.type = type;
        this.status = status;
    }
}
