/*
 * Builds a meeting update request from the room's id, name, description, start and end time
 * strings and time zone, then derives the repeat flag, repeat rule, room type and device id from
 * two inputs. A positive device system id takes priority over any repeat rule. Otherwise an empty
 * or null rule gives a non-repeating room, and a non-empty rule gives a periodic room.
 */
package com.galratra.android.http.bean;

import android.text.TextUtils;

public class UpdateMeetingReq {


    private long roomId;
    private String roomName;
    private String roomDesc;
    private String startTime;
    private String endTime;
    private String timeZoneCode;
    private int isRepeat;
    private String repeatRule;
    private int roomType;
    private Integer systemId;


    public UpdateMeetingReq(long roomId, String roomName, String roomDesc, String startTimeStamp, String endTimeStamp, String timeZoneCode, String repeatRule, int meetingDeviceSystemId) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomDesc = roomDesc;
        this.startTime = startTimeStamp;
        this.endTime = endTimeStamp;
        this.timeZoneCode = timeZoneCode;

        // room types: 4 meeting device, 0 anytime, 2 periodic
        if(meetingDeviceSystemId > 0) {
            this.isRepeat = 1;
            this.repeatRule = "";
            this.roomType = 4;
            this.systemId = meetingDeviceSystemId;
        } else if (TextUtils.isEmpty(repeatRule)) {
            this.isRepeat = 1;
            this.repeatRule = "";
            this.roomType = 0;
        } else {
            // isRepeat 2 marks a repeating room, and the rule string is kept as given.
            this.isRepeat = 2;
            this.repeatRule = repeatRule;
            this.roomType = 2;
        }

    }


    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZoneCode() {
        return timeZoneCode;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }
}
