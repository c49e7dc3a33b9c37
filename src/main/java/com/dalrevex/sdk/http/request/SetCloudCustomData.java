package com.dalrevex.sdk.http.request;

/**
 * Stores the game's data for the signed-in user.
 */
public class SetCloudCustomData {
    public String data;

    public SetCloudCustomData(String data) {
        this.data = data;
    }
}
