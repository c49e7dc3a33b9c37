/*
 * Request body for one page of a server's announcements; pageSize and pageNo are passed on
 * unchecked.
 */
package com.dalrevex.sdk.http.request;

/**
 * A page of a server's announcements.
 */
public class GetAnnouncementList {
    public String serverId;
    public int pageSize;
    public int pageNo;

    public GetAnnouncementList(String serverId, int pageSize, int pageNo) {
        this.serverId = serverId;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }
}
