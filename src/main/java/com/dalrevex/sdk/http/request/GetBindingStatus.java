package com.dalrevex.sdk.http.request;

/**
 * Checks that a login (type and its JSON params) belongs to the signed-in user.
 */
public class GetBindingStatus {
    public String type;
    public String params;

    public GetBindingStatus(String type, String params) {
        this.type = type;
        this.params = params;
    }
}
