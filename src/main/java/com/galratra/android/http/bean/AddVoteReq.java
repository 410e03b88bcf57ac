/*
 * Builds the request that creates a vote in a room. The constructor copies the topic, room and
 * creator fields as given and turns plain option strings into numbered Option objects, so callers
 * pass only the text and the numbering is done here.
 */
package com.galratra.android.http.bean;

import java.util.ArrayList;
import java.util.List;

public class AddVoteReq {
    private String voting_topic_name;
    private long room_id;
    private String create_email;
    private String create_username;
    private long user_id;
    private int option_count;

    private List<Option> voting_options;

    /**
     * option_count is kept exactly as passed, independent of the list length; a null
     * voting_options list throws NullPointerException in the loop below.
     */
    public AddVoteReq(String voting_topic_name, long room_id,
                        String create_email, String create_username, long user_id,
                        int option_count, List<String> voting_options) {
        this.voting_topic_name = voting_topic_name;
        this.room_id = room_id;
        this.create_email = create_email;
        this.create_username = create_username;
        this.user_id = user_id;
        this.option_count = option_count;

        this.voting_options = new ArrayList<>();
        // Numbers start at 1 and follow list order: options ["Yes", "No"] become {1, "Yes"} and
        // {2, "No"}.
        int index = 1;
        Option option;
        for (String content : voting_options) {
            option = new Option();
            option.setOption_num(index);
            option.setOption_content(content);
            this.voting_options.add(option);
            index++;
        }
    }

    @Override
    public String toString() {
        return "AddVoteReq{" +
                "voting_topic_name='" + voting_topic_name + '\'' +
                ", room_id=" + room_id +
                ", create_email='" + create_email + '\'' +
                ", create_username='" + create_username + '\'' +
                ", user_id=" + user_id +
                ", option_count=" + option_count +
                ", voting_options=" + voting_options +
                '}';
    }

    /**
     * Wire form of one choice: its 1-based position and its text, as filled in by the enclosing
     * constructor.
     */
    public static class Option {
        private int option_num;
        private String option_content;

        public int getOption_num() {
            return option_num;
        }

        public void setOption_num(int option_num) {
            this.option_num = option_num;
        }

        public String getOption_content() {
            return option_content;
        }

        public void setOption_content(String option_content) {
            this.option_content = option_content;
        }
    }
}
