/*
 * Immutable login body; nothing here hashes or trims the values.
 */
package com.galratra.android.http.bean;

/**
 * Login request for the uc path; the password is stored as given.
 */
public class UserLoginReq {

    private String account;
    private String pwd;

    public UserLoginReq(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }
}
