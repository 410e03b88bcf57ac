/*
 * Read-only page of past runs, shaped like RoomListRsp: pageNo, nextPage and a list of
 * HttpRoomInfo.
 */
package com.galratra.android.http.bean;

import java.util.List;

/**
 * One page of the records (past runs) of a meeting room number. pageData may be null when the payload omits it.
 */
public class RoomRecordRsp {

    private int pageNo;
    private boolean nextPage;
    /**
     * Check for null before iterating.
     */
    private List<HttpRoomInfo> pageData;

    public int getPageNo() {
        return pageNo;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public List<HttpRoomInfo> getPageData() {
        return pageData;
    }
}
