/*
 * Plain holder for one room record: ids, name and description, two pairs of start and end times,
 * owner details, timezone, status, attend URL, attendee count and repeat settings. Every field has
 * a getter and setter with no logic, so values come out exactly as set or deserialized. Unlike the
 * snake_case beans beside it, these fields are camelCase, so name-based mapping expects camelCase
 * keys.
 */
package com.galratra.android.http.bean;

public class HttpRoomInfo {
    /**
     * roomId is a long here, while AddInstantRoomRsp holds room_id as an int; widening that int
     * into this field loses nothing.
     */
    private long roomId;
    /**
     * loginRoomNo is a String here but an int in AddInstantRoomRsp, so moving a value between them
     * needs a conversion.
     */
    private String loginRoomNo;
    private String roomName;
    private String roomDesc;
    /**
     * The hope* and real* pairs are raw longs; nothing here converts, orders or compares them.
     */
    private long hopeStartTime;
    private long hopeEndTime;
    private long realStartTime;
    private long realEndTime;
    private int owner;
    /**
     * The field is spelled ownerFristName and its accessors match; under name-based mapping the
     * key read is ownerFristName, so changing the spelling changes which key fills it.
     */
    private String ownerFristName;
    private String ownerLastName;
    private String timeZoneCode;
    private String status;
    private String attendUrl;
    private String ownerDisplayName;
    /**
     * Primitive fields default to 0 when a key is absent, so 0 and missing can't be told apart.
     */
    private int attendUserCount;
    private long num;
    /**
     * isRepeat is an int flag and repeatRule a separate string; nothing here ties them together or
     * validates either.
     */
    private int isRepeat;
    private String repeatRule;
    /**
     * systemId is an int, while DeviceInfo.system_id is a long, so copying between them narrows.
     */
    private int systemId;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getLoginRoomNo() {
        return loginRoomNo;
    }

    public void setLoginRoomNo(String loginRoomNo) {
        this.loginRoomNo = loginRoomNo;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getHopeStartTime() {
        return hopeStartTime;
    }

    public void setHopeStartTime(long hopeStartTime) {
        this.hopeStartTime = hopeStartTime;
    }

    public long getHopeEndTime() {
        return hopeEndTime;
    }

    public void setHopeEndTime(long hopeEndTime) {
        this.hopeEndTime = hopeEndTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    public String getTimeZoneCode() {
        return timeZoneCode;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public String getOwnerFristName() {
        return ownerFristName;
    }

    public void setOwnerFristName(String ownerFristName) {
        this.ownerFristName = ownerFristName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public int getAttendUserCount() {
        return attendUserCount;
    }

    public void setAttendUserCount(int attendUserCount) {
        this.attendUserCount = attendUserCount;
    }

    public String getOwnerDisplayName() {
        return ownerDisplayName;
    }

    public void setOwnerDisplayName(String ownerDisplayName) {
        this.ownerDisplayName = ownerDisplayName;
    }

    public String getAttendUrl() {
        return attendUrl;
    }

    public void setAttendUrl(String attendUrl) {
        this.attendUrl = attendUrl;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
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

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }
}
