package com.velsavik.sdk.http.request;

/**
 * A batch of SDK log records.
 */
public class UploadLogs extends GoatReqBody {
    public String logs;

    public UploadLogs(String logs) {
        this.logs = logs;
    }
}
