/*
 * Read-only holder for the cli login reply; its keys mix camelCase and underscore names.
 */
package com.galratra.android.http.bean;

/**
 * Result of the cli login: the user's id and names, the media service to use, and the keyCode
 * and time_key that authorize the later cli calls.
 */
public class UserOldLoginRsp {

    /**
     * An int here, while other replies carry user ids as longs.
     */
    private int userId;
    private String displayName;
    private String firstName;
    private String lastName;
    private int serviceAppId;
    /**
     * A single String as sent; nothing here splits it.
     */
    private String serviceAddrs;
    private String keyCode;
    /**
     * Written with an underscore, unlike keyCode; each getter matches its field's own spelling.
     */
    private String time_key;

    public int getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getServiceAppId() {
        return serviceAppId;
    }

    public String getServiceAddrs() {
        return serviceAddrs;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public String getTime_key() {
        return time_key;
    }
}
