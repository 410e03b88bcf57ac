/*
 * A greenDAO entity with a full-column constructor, an empty constructor, plain accessors and two
 * lazy to-many lists that need a DaoSession set through setDaoSession. Each list is queried by the
 * group id on first read and then cached. When two threads load at once, the list stored first is
 * kept. clearContacts drops the cached members so the next read queries again, but the message
 * list has no such reset. The alias getters at the end return the same fields under other names,
 * and some names differ in meaning, such as getStatus returning the unread count.
 */
package com.galratra.android.database.bean;

import com.galratra.android.database.gen.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * IM group with its members (through JoinGroupWithContacts) and its messages as greenDAO
 * to-many relations. gstate is the own membership state (ImBase.GroupStateType: 0 added,
 * 1 deleted, 2 shielded); newmsgcount, newmsgtime, lastmsg, msgfromid and hide are local chat
 * state.
 */
public class Group {

    /**
     * Boxed so it can be null; getGroupId unboxes it and throws a NullPointerException while it is
     * null.
     */
    private Long id;
    private String groupname;
    private int grouptype;
    private long creatorid;
    private int state;
    private int memberCount;
    private long createtime;
    private long timestamp;
    private int gstate;
    private boolean hide;
    private int newmsgcount;
    private long newmsgtime;
    private String lastmsg;
    private long msgfromid;

    /**
     * Cached relation lists; null means not loaded yet.
     */
    private List<Contacts> contactList;
    private List<Message2> messageList;

    /**
     * Transient, and set only through setDaoSession. Without it, the relation getters throw
     * whenever their list is not loaded.
     */
    private transient DaoSession daoSession;

    /**
     * Takes every column in field order; both relation lists start unloaded.
     */
    public Group(Long id, String groupname, int grouptype, long creatorid, int state, int memberCount,
                 long createtime, long timestamp, int gstate, boolean hide, int newmsgcount,
                 long newmsgtime, String lastmsg, long msgfromid) {
        this.id = id;
        this.groupname = groupname;
        this.grouptype = grouptype;
        this.creatorid = creatorid;
        this.state = state;
        this.memberCount = memberCount;
        this.createtime = createtime;
        this.timestamp = timestamp;
        this.gstate = gstate;
        this.hide = hide;
        this.newmsgcount = newmsgcount;
        this.newmsgtime = newmsgtime;
        this.lastmsg = lastmsg;
        this.msgfromid = msgfromid;
    }

    /**
     * Leaves id and the strings null, the numbers zero and hide false.
     */
    public Group() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(long creatorid) {
        this.creatorid = creatorid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getGstate() {
        return gstate;
    }

    public void setGstate(int gstate) {
        this.gstate = gstate;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getNewmsgcount() {
        return newmsgcount;
    }

    public void setNewmsgcount(int newmsgcount) {
        this.newmsgcount = newmsgcount;
    }

    public long getNewmsgtime() {
        return newmsgtime;
    }

    public void setNewmsgtime(long newmsgtime) {
        this.newmsgtime = newmsgtime;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public long getMsgfromid() {
        return msgfromid;
    }

    public void setMsgfromid(long msgfromid) {
        this.msgfromid = msgfromid;
    }

    /**
     * To-many relationship to the member contacts, resolved on first access.
     */
    public List<Contacts> getContactList() {
        // The query runs outside the lock, and the lock guards only the store, so a slow load does
        // not block clearContacts.
        if (contactList == null) {
            if (daoSession == null) {
                // Thrown only when a load is needed; a list that is already loaded is still
                // returned without a session.
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Contacts> contactListNew = daoSession.getContactsDao()._queryGroup_ContactList(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list in the meantime,
                // this query's result is dropped.
                if (contactList == null) {
                    contactList = contactListNew;
                }
            }
        }
        return contactList;
    }

    /** Resets the member list so that the next access reloads it. */
    public synchronized void clearContacts() {
        // Shares the lock with the store in getContactList, so clearing and storing do not
        // interleave.
        contactList = null;
    }

    /**
     * To-many relationship to the group's messages, oldest first, resolved on first access.
     */
    public List<Message2> getMessageList() {
        if (messageList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same loading steps as the member list, queried through the message DAO.
            List<Message2> messageListNew = daoSession.getMessageDao()._queryGroup_MessageList(id);
            synchronized (this) {
                if (messageList == null) {
                    messageList = messageListNew;
                }
            }
        }
        return messageList;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    // The names below are the ones some callers use for the members above.

    public long getGroupId() {
        return id;
    }

    public String getGroupName() {
        return groupname;
    }

    /**
     * Same value as getGroupName.
     */
    public String getName() {
        return groupname;
    }

    public long getOwnerId() {
        return creatorid;
    }

    public long getSenderId() {
        return msgfromid;
    }

    public String getSummary() {
        return lastmsg;
    }

    public long getUpdateTime() {
        return newmsgtime;
    }

    /**
     * Returns the unread count newmsgcount, not state; setUnreadCount writes the same field.
     */
    public int getStatus() {
        return newmsgcount;
    }

    public void setUnreadCount(int unreadCount) {
        this.newmsgcount = unreadCount;
    }

    /** 1 when the own membership is deleted (gstate GST_DEL). */
    public int getDeleteState() {
        return gstate;
    }

    /** 1 when the group is left or dissolved (state). */
    public int getExitState() {
        return state;
    }

    /**
     * Goes through the lazy getter, so it throws DaoException when the entity has no session and
     * the list is not loaded.
     */
    public List<Contacts> getMembers() {
        return getContactList();
    }

    public List<Message2> getMessages() {
        return getMessageList();
    }
}
