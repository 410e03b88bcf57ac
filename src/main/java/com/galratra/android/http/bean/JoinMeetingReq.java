/*
 * Immutable request body; both ids are set once in the constructor and have no getters.
 */
package com.galratra.android.http.bean;

/**
 * Request body telling the server that a user entered a meeting.
 */
public class JoinMeetingReq {

    private long roomId;
    private long userId;

    public JoinMeetingReq(long roomId, long userId) {
        this.roomId = roomId;
        this.userId = userId;
    }
}
