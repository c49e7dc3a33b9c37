package com.velsavik.sdk.http.request;

/**
 * The game's own data kept for the user.
 */
public class SetCloudCustomData extends GoatReqBody {
    public String info;

    public SetCloudCustomData(String info) {
        this.info = info;
    }
}
