package com.dalrevex.sdk.http.request;

/**
 * Asks whether the app (by its version code) has an update.
 */
public class UpdateVersion {
    public String versionCode;

    public UpdateVersion(String versionCode) {
        this.versionCode = versionCode;
    }
}
