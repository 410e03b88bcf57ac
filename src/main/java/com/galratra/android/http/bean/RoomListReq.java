/*
 * Mutable request body set field by field; an unset type stays null and unset page values stay 0.
 */
package com.galratra.android.http.bean;

/**
 * Request body for one page of meetings; type is "1" ongoing, "2" history, "3" scheduled.
 */
public class RoomListReq {

    /**
     * A String, so the types are sent as "1", "2", "3" rather than as numbers.
     */
    private String type;
    private int pageNo;
    private int pageSize;

    public void setType(String type) {
        this.type = type;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
