/*
 * Mutable request body filled through setters only; it has no getters, so its values leave the
 * object only when it is serialized.
 */
package com.galratra.android.http.bean;

/**
 * Request body for scheduling a meeting. startTime and endTime are "yyyy-MM-dd HH:mm:ss" in UTC
 * and stay null when not set; isRepeat is 1 for a single meeting and 2 for a recurring one.
 */
public class AddRoomReq {

    private String roomName;
    private String roomDesc;
    /**
     * Stays 0 if setSystemId is never called.
     */
    private int systemId;
    /**
     * Stays 0 if unset, which is neither 1 nor 2.
     */
    private int isRepeat;
    /**
     * Stored as given; it stays null unless a caller sets it.
     */
    private String repeatRule;
    private String roomType;
    private String startTime;
    private String endTime;
    /**
     * Stored as given, with no check against the time strings.
     */
    private String timeZoneCode;

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }
}
