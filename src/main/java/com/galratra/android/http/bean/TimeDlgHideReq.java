/*
 * Wraps one int type code, widened into the long field time_type.
 */
package com.galratra.android.http.bean;

public class TimeDlgHideReq {

    public TimeDlgHideReq(int type) {
        time_type = type;
    }

    long time_type;
}
