/*
 * Read-only page of meetings filled from the reply; nextPage tells whether another page can be
 * asked for.
 */
package com.galratra.android.http.bean;

import java.util.List;

/**
 * One page of meetings. pageData may be null when the payload omits it.
 */
public class RoomListRsp {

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
