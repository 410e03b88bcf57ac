/*
 * Mutable request body set through setters; every field is an int or a long, so an unset one is
 * sent as 0.
 */
package com.galratra.android.http.bean;

/**
 * Request body for one page of a meeting's details; type is 1 participants, 2 inviters, 3 chat
 * messages.
 */
public class RoomQueryReq {

    private long roomId;
    /**
     * Stays 0 if unset, which is none of 1 to 3.
     */
    private int type;
    private int pageNo;
    private int pageSize;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
