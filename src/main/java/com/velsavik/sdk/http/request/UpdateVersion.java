package com.velsavik.sdk.http.request;

/**
 * Asks whether an app version has an update.
 */
public class UpdateVersion extends GoatReqBody {
    public String versionCode;

    public UpdateVersion(String versionCode) {
        this.versionCode = versionCode;
    }
}
