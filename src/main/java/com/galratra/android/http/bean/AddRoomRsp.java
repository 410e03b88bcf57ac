/*
 * Read-only holder filled from the server's reply; each getter returns its value as received, or
 * null when the value is absent.
 */
package com.galratra.android.http.bean;

/**
 * The scheduled meeting's ids and join link; the ids arrive as digit strings.
 */
public class AddRoomRsp {

    private String roomId;
    private String loginRoomNo;
    private String attendUrl;

    public String getRoomId() {
        return roomId;
    }

    public String getLoginRoomNo() {
        return loginRoomNo;
    }

    /**
     * Returns attendUrl, despite the different capitalisation in the getter's name.
     */
    public String getAttendURL() {
        return attendUrl;
    }
}
