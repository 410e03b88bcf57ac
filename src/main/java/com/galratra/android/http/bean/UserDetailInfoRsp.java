/*
 * Read-only holder for the account reply; the field names mirror the reply's keys, and each getter
 * returns its value unconverted.
 */
package com.galratra.android.http.bean;

/**
 * The signed-in user's account details; signed_up_at is a number in a string.
 */
public class UserDetailInfoRsp {

    /**
     * 0 when the reply omits it, as is company_id.
     */
    private long user_id;
    private String name;
    private String email;
    private String phone;
    private long company_id;
    private String company_name;
    /**
     * The plan values are Strings as sent; nothing here parses them.
     */
    private String meetings_plan;
    private String rooms_plan;
    /**
     * Callers must parse the text themselves, for example with Long.parseLong, which throws on
     * text that is not a number.
     */
    private String signed_up_at;
    private String active_time;
    private String activation_link;

    public long getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public long getCompany_id() {
        return company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getMeetings_plan() {
        return meetings_plan;
    }

    public String getRooms_plan() {
        return rooms_plan;
    }

    public String getSigned_up_at() {
        return signed_up_at;
    }

    public String getActive_time() {
        return active_time;
    }

    public String getActivation_link() {
        return activation_link;
    }
}
