package com.velsavik.sdk.http.request;

/**
 * One page of announcements of a type.
 */
public class GetAnnouncementList extends GoatReqBody {
    public String type;
    public int pageSize;
    public int page;

    public GetAnnouncementList(String type, int pageSize, int page) {
        this.type = type;
        this.pageSize = pageSize;
        this.page = page;
    }
}
