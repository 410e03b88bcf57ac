/*
 * Carries a registration id, room id, email, type and presenter status for one webinar
 * registration update; each value is boxed and stored as given, so any may be null, and
 * present_status goes into presenter_status.
 */
package com.galratra.android.http.bean;

public class WebinarUpdateRegisterReq {

    public WebinarUpdateRegisterReq(Long webinar_register_id, Long room_id, String email, Integer type, Integer present_status) {
        this.webinar_register_id = webinar_register_id;
        this.room_id = room_id;
        this.email = email;
        this.type = type;
        this.presenter_status = present_status;
    }

    Long webinar_register_id;
    Long room_id;
    String email;
    Integer type;
    Integer presenter_status;
}
