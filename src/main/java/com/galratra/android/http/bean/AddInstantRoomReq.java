/*
 * Request body for creating an instant room: a room name plus a timezone code, held in snake_case
 * fields that name-based JSON mapping such as Gson's uses as the keys.
 */
package com.galratra.android.http.bean;

public class AddInstantRoomReq {
    private String room_name;
    private String timezone_code;

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getTimezone_code() {
        return timezone_code;
    }

    public void setTimezone_code(String timezone_code) {
        this.timezone_code = timezone_code;
    }
}
