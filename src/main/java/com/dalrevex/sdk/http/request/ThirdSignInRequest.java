package com.dalrevex.sdk.http.request;

/**
 * Binds a third-party account known by its open id.
 */
public class ThirdSignInRequest {
    public String type;
    public String openId;

    public ThirdSignInRequest(String type, String openId) {
        this.type = type;
        this.openId = openId;
    }
}
