/*
 * Packs an email, a type, an active user type, first and last name, country and a GMT time zone
 * string into one request; the fields are private and have no getters, so they are fixed once the
 * constructor runs.
 */
package com.galratra.android.http.bean;

public class ThirdSyncReq {

    private String email;
    private String type;
    private String activeUserType;
    private String first_name;
    private String last_name;
    private String country;
    private String time_zone_gmt;

    public ThirdSyncReq(String email, String type, String activeUserType, String first_name, String last_name, String country, String time_zone_gmt) {

        this.email = email;
        this.type = type;
        this.activeUserType = activeUserType;
        this.first_name = first_name;
        this.last_name = last_name;
        this.country = country;
        this.time_zone_gmt = time_zone_gmt;
    }
}
