/*
 * Read-only reply holder; both values are returned exactly as received, or null when the reply
 * omits them.
 */
package com.galratra.android.http.bean;

/**
 * The account found or created for a third-party sign-in, with the password (MD5, lower hex) to
 * log in with.
 */
public class ThirdSyncRsp {

    private String email;
    private String md5_password;

    public String getEmail() {
        return email;
    }

    public String getMd5_password() {
        return md5_password;
    }
}
