/*
 * Identifies a vote topic, a user and a login status for a detail request; the three values are
 * long fields, each with a getter and an int-taking setter.
 */
package com.galratra.android.http.bean;

public class VoteDetailReq {
    private long voting_topic_id;
    private long user_id;
    private long login_status;

    public VoteDetailReq(long voting_topic_id, long user_id, long login_status) {
        this.voting_topic_id = voting_topic_id;
        this.user_id = user_id;
        this.login_status = login_status;
    }

    public long getVoting_topic_id() {
        return voting_topic_id;
    }

    /**
     * The setters widen an int into the long field, so values set through them are limited to the
     * int range, while the constructor takes any long.
     */
    public void setVoting_topic_id(int voting_topic_id) {
        this.voting_topic_id = voting_topic_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }
}
