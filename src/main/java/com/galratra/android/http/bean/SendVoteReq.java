/*
 * Builds a vote submission from the topic, the voter's id, email, name and login status, and the
 * chosen options, with a getter and setter for each field and a toString that prints them all.
 */
package com.galratra.android.http.bean;

import java.util.ArrayList;
import java.util.List;

public class SendVoteReq {
    long voting_topic_id;
    long user_id;
    String email;
    String username;
    int login_status;
    List<Integer> option_nums;

    public SendVoteReq(long voting_topic_id, long user_id, String email, String username, int login_status, List<Integer> option_nums) {
        this.voting_topic_id = voting_topic_id;
        this.user_id = user_id;
        this.email = email;
        this.username = username;
        this.login_status = login_status;
        // Copies the options into a new list with 1 added to each, so zero-based choices become
        // one-based: [0, 2] is stored as [1, 3]. A null list argument throws at the loop, and a
        // null element throws when it is unboxed for the addition.
        this.option_nums = new ArrayList<>();
        for(Integer num:option_nums){
            this.option_nums.add(num+1);
        }
    }

    public long getVoting_topic_id() {
        return voting_topic_id;
    }

    /**
     * The int argument is widened into the long field, so this setter can only store ids within
     * the int range, while the constructor takes the full long range.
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    public List<Integer> getOption_nums() {
        return option_nums;
    }

    /**
     * Stores the list as given with no +1 shift, unlike the constructor, so values set here are
     * sent as they are.
     */
    public void setOption_nums(List<Integer> option_nums) {
        this.option_nums = option_nums;
    }

    @Override
    public String toString() {
        return "SendVoteReq{" +
                "voting_topic_id=" + voting_topic_id +
                ", user_id=" + user_id +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", login_status=" + login_status +
                ", option_nums=" + option_nums +
                '}';
    }
}
