/*
 * Immutable request body built in one constructor call; pageNo and pageSize are stored unchecked,
 * exactly as the caller passes them.
 */
package com.galratra.android.http.bean;

/**
 * Request body for one page of the records of a meeting room number.
 */
public class MeetingHistoryReq {

    private long loginRoomNo;
    private int pageNo;
    private int pageSize;

    public MeetingHistoryReq(long loginRoomNo, int pageNo, int pageSize) {
        this.loginRoomNo = loginRoomNo;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }
}
