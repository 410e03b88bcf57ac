/*
 * Holds one link between a group and a contact as three nullable Long ids, with a full
 * constructor, an empty one and plain getters and setters.
 */
package com.galratra.android.database.bean;

/**
 * Group membership row joining a group to one of its member contacts; the key comes from
 * DatabaseManager.makeJoinKey.
 */
public class JoinGroupWithContacts {

    private Long id;
    private Long groupId;
    /**
     * ContactsDao joins on this column to list a group's members, so it must hold the contact's
     * id.
     */
    private Long contactsId;

    public JoinGroupWithContacts(Long id, Long groupId, Long contactsId) {
        this.id = id;
        this.groupId = groupId;
        this.contactsId = contactsId;
    }

    public JoinGroupWithContacts() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getContactsId() {
        return contactsId;
    }

    public void setContactsId(Long contactsId) {
        this.contactsId = contactsId;
    }
}
