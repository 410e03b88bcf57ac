/*
 * Read-only holder for the uc login reply.
 */
package com.galratra.android.http.bean;

/**
 * Session of the uc login: key_code and time_key authorize the later uc calls.
 */
public class UserLoginRsp {

    private String key_code;
    private String time_key;
    private boolean webinar_service;

    public String getKey_code() {
        return key_code;
    }

    public String getTime_key() {
        return time_key;
    }

    /**
     * False when the reply leaves webinar_service out.
     */
    public boolean hasWebinarService() {
        return webinar_service;
    }
}
