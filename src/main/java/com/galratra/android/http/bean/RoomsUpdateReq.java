/*
 * Carries an action code, a system id and a hardware name; the constructor stores any Integer as
 * type, including null, without checking it against TYPE_UPDATE or TYPE_DELETE.
 */
package com.galratra.android.http.bean;

public class RoomsUpdateReq {

    public RoomsUpdateReq(Integer type, Integer system_id, String hardware_name) {
        this.type = type;
        this.system_id = system_id;
        this.hardware_name = hardware_name;
    }

    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DELETE = 2;


    Integer type;
    Integer system_id;
    String hardware_name;
}
