/*
 * Holds the detail of one voting topic (name, id, creator, creation time, status, option count,
 * total voters) and its per-option results, and makes the whole tree Parcelable so it can pass
 * between Android components. The outer parcel code writes the scalars and then the option list
 * through writeTypedList, and each OptionsDeail parcels itself, so at both levels the read order
 * must equal the write order. At both the topic and the option level, a voting_status of 2 means
 * voted.
 */
package com.galratra.android.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MeetingVoteDetailInfo implements Parcelable {
    private String voting_topic_name;
    private long voting_topic_id;
    private String create_email;
    private String create_username;
    private long create_time;
    private int voting_status;
    /**
     * option_count and total_voting_user_num are stored as given and are not derived from
     * voting_options.
     */
    private int option_count;
    private int total_voting_user_num;
    private List<OptionsDeail> voting_options;

    /**
     * Keeps the caller's list reference, not a copy, so later edits to that list show through
     * getOptions and in parcelling.
     */
    public MeetingVoteDetailInfo(String topicName, long topicId,
                                 String creatorEmail, String createUserName,
                                 long createTime, int votingStatus,
                                 int optionCount, int totalUserNum,
                                 List<OptionsDeail> options) {
        voting_topic_name = topicName;
        voting_topic_id = topicId;
        create_email = creatorEmail;
        create_username = createUserName;
        create_time = createTime;
        voting_status = votingStatus;
        option_count = optionCount;
        total_voting_user_num = totalUserNum;
        voting_options = options;
    }

    /**
     * Field order here must mirror writeToParcel exactly; swapping two reads of the same type
     * would quietly exchange their values.
     */
    protected MeetingVoteDetailInfo(Parcel in) {
        voting_topic_name = in.readString();
        voting_topic_id = in.readLong();
        create_email = in.readString();
        create_username = in.readString();
        create_time = in.readLong();
        voting_status = in.readInt();
        option_count = in.readInt();
        total_voting_user_num = in.readInt();
        // Pairs with writeTypedList below: a null list written there reads back as null, and an
        // empty one as an empty list.
        voting_options = in.createTypedArrayList(MeetingVoteDetailInfo.OptionsDeail.CREATOR);
    }

    public static final Creator<MeetingVoteDetailInfo> CREATOR = new Creator<MeetingVoteDetailInfo>() {
        @Override
        public MeetingVoteDetailInfo createFromParcel(Parcel in) {
            return new MeetingVoteDetailInfo(in);
        }

        @Override
        public MeetingVoteDetailInfo[] newArray(int size) {
            return new MeetingVoteDetailInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voting_topic_name);
        dest.writeLong(voting_topic_id);
        dest.writeString(create_email);
        dest.writeString(create_username);
        dest.writeLong(create_time);
        dest.writeInt(voting_status);
        dest.writeInt(option_count);
        dest.writeInt(total_voting_user_num);
        dest.writeTypedList(voting_options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTopicName() {
        return voting_topic_name;
    }

    public long getTopicId() {
        return voting_topic_id;
    }

    public String getCreateEmail() {
        return create_email;
    }

    public String getCreateUserName() {
        return create_username;
    }

    public long getCreateTime() {
        return create_time;
    }

    public int getOptionCount() {
        return option_count;
    }

    public int getTotalUserNum() {
        return total_voting_user_num;
    }

    /**
     * Only 2 counts as voted; a status of 0, 1 or 3 gives false.
     */
    public boolean isVoted() {
        return voting_status == 2;
    }

    /**
     * Returns the live list, so changes made through it alter this object.
     */
    public List<OptionsDeail> getOptions() {
        return voting_options;
    }

    @Override
    public String toString() {
        return "MeetingVoteDetailInfo{" +
                "voting_topic_name='" + voting_topic_name + '\'' +
                ", voting_topic_id=" + voting_topic_id +
                ", create_email='" + create_email + '\'' +
                ", create_username='" + create_username + '\'' +
                ", create_time=" + create_time +
                ", voting_status=" + voting_status +
                ", option_count=" + option_count +
                ", total_voting_user_num=" + total_voting_user_num +
                ", voting_options=" + voting_options +
                '}';
    }

    /**
     * One option's result. For example, new OptionsDeail(3, "B", 5, 2) gives getOptionIndex 3,
     * getOptionScore 5 (its voting_user_num) and isVoted true.
     */
    public static class OptionsDeail implements Parcelable {
        private int option_num;
        private String option_content;
        private int voting_user_num;
        private int voting_status;

        public OptionsDeail(int optionNum, String optionContent, int userNum, int status) {
            option_num = optionNum;
            option_content = optionContent;
            voting_user_num = userNum;
            voting_status = status;
        }

        /**
         * Reads int, string, int, int in the order writeToParcel writes them.
         */
        protected OptionsDeail(Parcel in) {
            option_num = in.readInt();
            option_content = in.readString();
            voting_user_num = in.readInt();
            voting_status = in.readInt();
        }

        public static final Creator<OptionsDeail> CREATOR = new Creator<OptionsDeail>() {
            @Override
            public OptionsDeail createFromParcel(Parcel in) {
                return new OptionsDeail(in);
            }

            @Override
            public OptionsDeail[] newArray(int size) {
                return new OptionsDeail[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(option_num);
            dest.writeString(option_content);
            dest.writeInt(voting_user_num);
            dest.writeInt(voting_status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getOptionIndex() {
            return option_num;
        }

        public String getOptionContent() {
            return option_content;
        }

        /**
         * The score is the raw number of voting users for this option, with no weighting.
         */
        public int getOptionScore() {
            return voting_user_num;
        }

        /**
         * Raw status, for callers that need values other than the voted value 2.
         */
        public int getStatus() {
            return voting_status;
        }

        public boolean isVoted() {
            return voting_status == 2;
        }
    }
}
