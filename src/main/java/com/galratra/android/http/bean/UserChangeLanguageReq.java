/*
 * Immutable one-field request body; the language code is stored as given, with no check.
 */
package com.galratra.android.http.bean;

/**
 * Request body setting the user's language on the server.
 */
public class UserChangeLanguageReq {

    private String bossLanguage;

    public UserChangeLanguageReq(String bossLanguage) {
        this.bossLanguage = bossLanguage;
    }
}
