/*
 * Gson sets code from the answer's code key and leaves it null when that key is absent.
 */
package com.galratra.android.update.model;

/**
 * Answer to a feedback message; code is a number in a string, "0" when accepted.
 */
public class FeedBackResponse {

    public String code;
}
