package com.dalrevex.sdk.http.request;

/**
 * The consent choices (settingList: JSON of ConsentModeItemRequest) and where they were made (tag).
 */
public class ConsentModeRequest {
    public String settingList;
    public String tag;
}
