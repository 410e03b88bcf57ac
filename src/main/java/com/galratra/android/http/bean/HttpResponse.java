/*
 * Generic envelope around any payload T, with code, message, key_code and time_key strings
 * returned beside it.
 */
package com.galratra.android.http.bean;

public class HttpResponse<T> {
    public String code;
    public T data;
    public String message;
    public String key_code;
    public String time_key;
}
