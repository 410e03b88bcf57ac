/*
 * Gson sets the private fields directly because there are no setters, and each getter returns null
 * when its key was absent from the answer.
 */
package com.galratra.android.update.model;

/**
 * An invite text; code is a number in a string, "0" on success. content uses "<br/>" for line
 * breaks.
 */
public class InviteContentResponse {

    private String code;
    private String content;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
