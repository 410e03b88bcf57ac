/*
 * Result of creating an instant room: a numeric room id, a login room number and an attend URL.
 * The accessors are camelCase, but the fields stay snake_case, so name-based mapping reads the
 * snake_case keys.
 */
package com.galratra.android.http.bean;

public class AddInstantRoomRsp {
    private int room_id;
    private int login_room_no;
    private String attend_url;

    public int getRoomId() {
        return room_id;
    }

    public void setRoomId(int room_id) {
        this.room_id = room_id;
    }

    public int getLoginRoomNo() {
        return login_room_no;
    }

    public void setLoginRoomNo(int login_room_no) {
        this.login_room_no = login_room_no;
    }

    public String getAttendUrl() {
        return attend_url;
    }

    public void setAttendUrl(String attend_url) {
        this.attend_url = attend_url;
    }
}
