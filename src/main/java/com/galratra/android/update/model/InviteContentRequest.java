/*
 * Gson serializes the four private fields under their own names, so the JSON keys are api_key,
 * email, type and user_id. The constants are values to pass as type, and each has a _zh twin.
 */
package com.galratra.android.update.model;

/**
 * Request for an invite text, with the invite types (channel, and Chinese or English text).
 */
public class InviteContentRequest {

    public static final String emailInvite = "email";
    public static final String emailInviteZh = "email_zh";
    public static final String smsInvite = "sms";
    public static final String smsInviteZh = "sms_zh";
    public static final String twitterInvite = "twitter";
    public static final String twitterInviteZh = "twitter_zh";
    public static final String copyInvite = "copy";
    public static final String copyInviteZh = "copy_zh";

    private String api_key;
    private String email;
    private String type;
    /**
     * Declared as a long, so Gson writes it as a JSON number, not a string.
     */
    private long user_id;

    public InviteContentRequest(String apiKey, String email, String type, long userId) {
        this.api_key = apiKey;
        this.email = email;
        this.type = type;
        this.user_id = userId;
    }
}
