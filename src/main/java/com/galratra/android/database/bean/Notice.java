/*
 * A plain data holder for a notice record. It carries message, group, contact, sender and receiver
 * ids, a time, and meeting fields (meeting id, host, start and end times, room name). It also
 * holds a state, content text, source, message type, device type and read and hidden flags. The
 * nested MeetingStatus enum converts between the numeric meeting codes 100, 110 and 120 and enum
 * constants. The full constructor stores its arguments by position, and several parameter names do
 * not match the fields they fill. Apart from toString, each method is a plain getter or setter.
 */
package com.galratra.android.database.bean;

public class Notice {

    /** Java model of conference status. */
    public static enum MeetingStatus {
        UPCOMING(100), //upComing
        PROGRESSING(110),
        ENDED(120); //end

        /**
         * The initializer 100 is always overwritten by the constructor argument of each constant.
         */
        int mStatus = 100;

        MeetingStatus(int status) {
            this.mStatus = status;
        }

        public int getValue() {
            return mStatus;
        }

        /**
         * Overloads the generated valueOf(String) with a numeric lookup. Codes other than 100, 110
         * or 120 return null, so 105 yields null and callers must check for it.
         */
        public static MeetingStatus valueOf(int status) {
            switch (status) {
                case 100:
                    return UPCOMING;
                case 110:
                    return PROGRESSING;
                case 120:
                    return ENDED;
            }
            return null;
        }
    }

    /**
     * Boxed so it can be null. The no-argument constructor leaves it null, and toString does not
     * print it.
     */
    private Long id;
    private long messageId;
    private long groupId;
    private long contactId;
    private long fromId;
    private long toId;
    private long time;
    private long meetingId;
    private long hostId;
    private long startTime;
    private long endTime;
    private String roomName;
    private int state;
    private String content;
    private int source;
    private int msgType;
    private int deviceType;
    private boolean isRead;
    private boolean isHidden;

    @Override
    public String toString() {
        // Omits id and breaks the line before the start time.
        return "Notice { messageid: " + messageId
                + ", groupid: " + groupId
                + ", contactid: " + contactId
                + ", fromid: " + fromId
                + ", toid: " + toId
                + ", time: " + time
                + ", meetingid: " + meetingId
                + ", hostId: " + hostId
                + ",\n starttime: " + startTime
                + ", endtime: " + endTime
                + ", roomName: " + roomName
                + ", state: " + state
                + ", content: " + content
                + ", source: " + source
                + ", msgtype: " + msgType
                + ", devicetype: " + deviceType
                + ", is_readed: " + isRead
                + ", isHide: " + isHidden
                + " } ";
    }

    /**
     * Fields are filled by position, not by parameter name. groullId goes to groupId, userId to
     * contactId, serverId to fromId, targetId to toId, msgCreateId to time, msgLastUpdateId to
     * meetingId, msastAccessId to hostId, msgState to state, subContent to content, msgFrom to
     * source, msgStatus to deviceType, recv to isRead and remove to isHidden.
     */
    public Notice(Long id, long messageId, long groullId, long userId,
                  long serverId, long targetId, long msgCreateId, long msgLastUpdateId,
                  long msastAccessId, long startTime, long endTime, String name, int msgState,
                  String subContent, int msgFrom, int msgType, int msgStatus, boolean recv,
                  boolean remove) {
        this.id = id;
        this.messageId = messageId;
        this.groupId = groullId;
        this.contactId = userId;
        this.fromId = serverId;
        this.toId = targetId;
        this.time = msgCreateId;
        this.meetingId = msgLastUpdateId;
        this.hostId = msastAccessId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.roomName = name;
        this.state = msgState;
        this.content = subContent;
        this.source = msgFrom;
        this.msgType = msgType;
        this.deviceType = msgStatus;
        this.isRead = recv;
        this.isHidden = remove;
    }

    /**
     * Leaves numbers at 0, booleans false and strings and id null.
     */
    public Notice() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public long getHostId() {
        return hostId;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

}
