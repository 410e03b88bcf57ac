/*
 * Gson fills both fields; failed is a primitive, so it reads 0 when the answer omits it.
 */
package com.galratra.android.update.model;

/**
 * Answer of the invitation mail; code is a number in a string, "0" when sent; failed counts the
 * addresses that could not be mailed.
 */
public class SendMailResponse {

    public String code;
    public int failed;
}
