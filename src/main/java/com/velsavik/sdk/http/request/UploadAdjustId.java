package com.velsavik.sdk.http.request;

/**
 * Ties the user to its Adjust id.
 */
public class UploadAdjustId extends GoatReqBody {
    public String openId;
    public String adjustId;

    public UploadAdjustId(String openId, String adjustId) {
        this.openId = openId;
        this.adjustId = adjustId;
    }
}
