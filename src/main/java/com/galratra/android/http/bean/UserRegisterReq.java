/*
 * Immutable registration body; nothing here hashes, trims or checks the values.
 */
package com.galratra.android.http.bean;

/**
 * Registration request; the values are stored as given.
 */
public class UserRegisterReq {

    private String userName;
    private String pwd;
    private String mail;

    public UserRegisterReq(String userName, String pwd, String mail) {
        this.userName = userName;
        this.pwd = pwd;
        this.mail = mail;
    }
}
