/*
 * Carries the id of a newly created voting topic, read from the voting_topic_id key.
 */
package com.galratra.android.http.bean;

public class AddVoteRsp {
    private long voting_topic_id;

    public long getTopicId() {
        return voting_topic_id;
    }
}
