/*
 * Request that lists users to invite to a room, with start time and timezone as strings. setUsers
 * stores the caller's list reference, so later changes to that list show up in the request.
 */
package com.galratra.android.http.bean;

import java.util.List;

public class InviteReq {
    private String startTime;
    private String timeZoneInfo;
    private List<String> users;
    private long roomId;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(String timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }
}
