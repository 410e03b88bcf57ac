/*
 * Bundles a vendor sign, login name, type and password for a login request; all are set once in
 * the constructor and have no getters.
 */
package com.galratra.android.http.bean;

public class UserOldLoginReq {

    String venderSign;
    String loginName;
    String type;
    String password;

    public UserOldLoginReq(String veVenderSign, String loginName, String type, String password) {
        this.venderSign = veVenderSign;
        this.loginName = loginName;
        this.type = type;
        this.password = password;
    }
}
