/*
 * key and type are fixed by the constructor; type is an int here, unlike the list request's string
 * type.
 */
package com.velsavik.sdk.http.request;

/**
 * One announcement.
 */
public class GetAnnouncementDetail extends GoatReqBody {
    public String key;
    public int type;

    public GetAnnouncementDetail(String key, int type) {
        this.key = key;
        this.type = type;
    }
}
