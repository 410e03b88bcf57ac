/*
 * Holds one calendar entry for a room: its id, a hoped-for start and end time, a time zone code, a
 * topic and the host's names and email. The constructor sets every field, and the class exposes
 * them only through getters.
 */
package com.galratra.android.http.bean;

public class RoomsCalendarInfo {

    /**
     * These boxed Long fields are set from primitive constructor arguments, so after construction
     * they are non-null and the long getters can unbox them.
     */
    Long room_id;
    Long hope_start_time;
    Long hope_end_time;
    String time_zone_code;
    String topic;
    String host_first_name;
    String host_last_name;
    String host_display_name;
    String host_email;

    public RoomsCalendarInfo(long room_id, long hope_start_time, long hope_end_time, String time_zone_code, String topic, String host_first_name, String host_last_name, String host_display_name, String host_email) {
        this.room_id = room_id;
        this.hope_start_time = hope_start_time;
        this.hope_end_time = hope_end_time;
        this.time_zone_code = time_zone_code;
        this.topic = topic;
        this.host_first_name = host_first_name;
        this.host_last_name = host_last_name;
        this.host_display_name = host_display_name;
        this.host_email = host_email;
    }

    public long getRoom_id() {
        return room_id;
    }

    public long getHope_start_time() {
        return hope_start_time;
    }

    public long getHope_end_time() {
        return hope_end_time;
    }

    public String getTime_zone_code() {
        return time_zone_code;
    }

    public String getTopic() {
        return topic;
    }

    public String getHost_first_name() {
        return host_first_name;
    }

    public String getHost_last_name() {
        return host_last_name;
    }

    public String getHost_display_name() {
        return host_display_name;
    }

    public String getHost_email() {
        return host_email;
    }
}
