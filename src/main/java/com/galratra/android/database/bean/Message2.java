/*
 * Carries every column of one chat message in a single mutable object, built either through the
 * full constructor or empty and then filled by setters. A second set of accessors reaches the same
 * fields under other names, so reads and writes through either set always see one shared value.
 */
package com.galratra.android.database.bean;

/**
 * Stored IM message, one row per message of a one-to-one or group chat. Times are in seconds;
 * contactid is the peer of a one-to-one chat (0 for group messages).
 */
public class Message2 {

    /**
     * Boxed Long, unlike the other ids, so an object not yet stored can have no id at all.
     */
    private Long id;
    private long messageid;
    private long fromid;
    private long toid;
    private long groupid;
    private long contactid;
    private int msgtype;
    private long time;
    private int devicetype;
    private String content;
    /**
     * Primitive booleans default to false, so an object made with the empty constructor starts
     * unread and not marked as a group message.
     */
    private boolean readed;
    private boolean group;

    /**
     * Arguments follow field order exactly; since most ids are plain long, swapping two of them,
     * such as fromid and toid, still compiles but stores them in the wrong fields.
     */
    public Message2(Long id, long messageid, long fromid, long toid, long groupid, long contactid,
                    int msgtype, long time, int devicetype, String content, boolean readed, boolean group) {
        this.id = id;
        this.messageid = messageid;
        this.fromid = fromid;
        this.toid = toid;
        this.groupid = groupid;
        this.contactid = contactid;
        this.msgtype = msgtype;
        this.time = time;
        this.devicetype = devicetype;
        this.content = content;
        this.readed = readed;
        this.group = group;
    }

    public Message2() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(long messageid) {
        this.messageid = messageid;
    }

    public long getFromid() {
        return fromid;
    }

    public void setFromid(long fromid) {
        this.fromid = fromid;
    }

    public long getToid() {
        return toid;
    }

    public void setToid(long toid) {
        this.toid = toid;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public long getContactid() {
        return contactid;
    }

    public void setContactid(long contactid) {
        this.contactid = contactid;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The getter is getReaded, not isReaded, so code that looks up boolean getters by the is
     * prefix will not find it.
     */
    public boolean getReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    // The names below are the ones some callers use for the members above; the session of a
    // one-to-one chat is the contact.

    public long getMessageId() {
        return messageid;
    }

    public void setMessageId(long messageId) {
        this.messageid = messageId;
    }

    public long getFromId() {
        return fromid;
    }

    public long getToId() {
        return toid;
    }

    public long getGroupId() {
        return groupid;
    }

    public long getSessionId() {
        return contactid;
    }

    /**
     * Writes contactid, the same field as setContactid, so a value set here is what getContactid
     * later returns.
     */
    public void setSessionId(long sessionId) {
        this.contactid = sessionId;
    }
}
