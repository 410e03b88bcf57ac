/*
 * Builds a join request from a meeting id, a name, an email and an invitation code, turning a zero
 * meeting id or zero code into null in the boxed fields; for example, meetingId 0 and code 5831
 * give meeting_id null and invitation_code 5831.
 */
package com.galratra.android.http.bean;

public class WebinarJoinReq {

    public WebinarJoinReq(long meetingId, String firstName, String lastName, String email, int invitation_code) {
        if(meetingId == 0){
            this.meeting_id = null;
        }else{
            this.meeting_id = meetingId;
        }
        this.first_name = firstName;
        this.last_name = lastName;
        this.email = email;
        if(invitation_code == 0){
            this.invitation_code = null;
        }else{
            this.invitation_code = invitation_code;
        }
    }

    private Long meeting_id;
    private String first_name;
    private String last_name;
    private String email;
    private Integer invitation_code;

}
