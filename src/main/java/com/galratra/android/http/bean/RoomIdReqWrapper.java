/*
 * Immutable one-field request body; the id is stored as given.
 */
package com.galratra.android.http.bean;

/**
 * Request body naming one meeting by its room id.
 */
public class RoomIdReqWrapper {

    private long roomId;

    public RoomIdReqWrapper(long roomId) {
        this.roomId = roomId;
    }
}
