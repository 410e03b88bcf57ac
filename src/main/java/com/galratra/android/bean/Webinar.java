/*
 * Describes one webinar room with its schedule, access and recording settings, audience counts,
 * host details and paid-ticket fields. It takes part in FileListCache by overriding getFileName
 * and isSame. It can be written to a Parcel or serialized. Nullable Integer and Float fields go
 * into the Parcel behind a presence byte, so null survives a round trip. toString lists every
 * field and doubles as the equality key in isSame, so a new field must be added there to count as
 * a change.
 */
package com.galratra.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratra.android.cache.FileListCache;

import java.io.Serializable;

public class Webinar extends FileListCache<Webinar> implements Parcelable, Serializable {

    /**
     * Status
     * webinar_room_status: 1.draft草稿 2.schedule即将开始（Upcoming Live） 3.closed已经结束（Past Webinar）4.delete已删除
     */
    public static final int STATUS_LIVE = 0;
    /**
     * Values 1 to 4 match the webinar_room_status codes listed above; STATUS_LIVE, 0, is not in
     * that list.
     */
    public static final int STATUS_DRAFT = 1;
    public static final int STATUS_SCHEDULE = 2;
    public static final int STATUS_CLOSE = 3;
    public static final int STATUS_DELETE = 4;

    // 房间提供唯一标识
    private long room_id;

    // 房间对外的ID
    private int meeting_id;

    // 房间topic
    private String topic;

    // 房间状态
    private int webinar_room_status;

    // 开始时间
    private long start_time;

    // 会议时区
    private String timezone_code;

    // 1:invite code,0:register
    private int access_type;

    // 1: multicast,2:Interactive
    private int webinar_room_type;

    // 0:No,1:Yes
    private int auto_recoding_status;

    // 背景图片
    private String backgroup_pic_url;

    // logo
    private String logo_pic_url;

    // Agenda content
    private String agenda_content;

    // Registration fields
    private String registration_field;

    // 受邀请人数
    private int invite_num;

    // 注册人数
    private int register_num;

    // 参与人数
    private int participants_num;

    // 直播的url
    private String webinar_room_url;

    // 台下观众
    private int watching_now;

    // 总台下观看次数
    private int total_views;

    // Email of the host
    private String host_email;

    // Users’ displayname
    private String host_display_name;

    // 0: no 1: yes  是否借用主持人的身份
    private Integer webinar_is;

    // 支付平台
    private Integer payment_platform;

    // 价格
    private Float price;

    // 描述
    private String price_desc;

    // 币种
    private String currency;

    // 购买链接
    private String pay_url;

    // 直播类型
    private Integer webinar_type;

    /**
     * Empty instance with every number 0 and every wrapped value null; isLiveWebinar reports true
     * for it.
     */
    public Webinar() {
    }

    /**
     * The argument is stored in meeting_id, narrowed to int, while room_id stays 0. For example,
     * 4294967297 becomes meeting_id 1.
     */
    public Webinar(long room_id) {
        this.meeting_id = (int) room_id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected Webinar(Parcel in) {
        room_id = in.readLong();
        meeting_id = in.readInt();
        topic = in.readString();
        webinar_room_status = in.readInt();
        start_time = in.readLong();
        timezone_code = in.readString();
        access_type = in.readInt();
        webinar_room_type = in.readInt();
        auto_recoding_status = in.readInt();
        backgroup_pic_url = in.readString();
        logo_pic_url = in.readString();
        agenda_content = in.readString();
        registration_field = in.readString();
        invite_num = in.readInt();
        register_num = in.readInt();
        participants_num = in.readInt();
        webinar_room_url = in.readString();
        watching_now = in.readInt();
        total_views = in.readInt();
        host_email = in.readString();
        host_display_name = in.readString();
        // A 0 byte means the writer had null and no int follows; any other byte means the int
        // comes next.
        if (in.readByte() == 0) {
            webinar_is = null;
        } else {
            webinar_is = in.readInt();
        }
        if (in.readByte() == 0) {
            payment_platform = null;
        } else {
            payment_platform = in.readInt();
        }
        if (in.readByte() == 0) {
            price = null;
        } else {
            price = in.readFloat();
        }
        price_desc = in.readString();
        currency = in.readString();
        pay_url = in.readString();
        // webinar_type is read last; keeping its null matters because isLiveWebinar treats null as
        // live.
        if (in.readByte() == 0) {
            webinar_type = null;
        } else {
            webinar_type = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order. Each nullable Integer or Float is preceded by a
        // byte: 0 for null, or 1 when a value follows.
        dest.writeLong(room_id);
        dest.writeInt(meeting_id);
        dest.writeString(topic);
        dest.writeInt(webinar_room_status);
        dest.writeLong(start_time);
        dest.writeString(timezone_code);
        dest.writeInt(access_type);
        dest.writeInt(webinar_room_type);
        dest.writeInt(auto_recoding_status);
        dest.writeString(backgroup_pic_url);
        dest.writeString(logo_pic_url);
        dest.writeString(agenda_content);
        dest.writeString(registration_field);
        dest.writeInt(invite_num);
        dest.writeInt(register_num);
        dest.writeInt(participants_num);
        dest.writeString(webinar_room_url);
        dest.writeInt(watching_now);
        dest.writeInt(total_views);
        dest.writeString(host_email);
        dest.writeString(host_display_name);
        if (webinar_is == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(webinar_is);
        }
        if (payment_platform == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(payment_platform);
        }
        // A null price writes only 0; a price of 9.5 writes 1 and then 9.5.
        if (price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(price);
        }
        dest.writeString(price_desc);
        dest.writeString(currency);
        dest.writeString(pay_url);
        if (webinar_type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(webinar_type);
        }
    }

    /**
     * Writes no file descriptors, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getRoom_id() {
        return room_id;
    }

    public int getMeeting_id() {
        return meeting_id;
    }

    public String getTopic() {
        return topic;
    }

    public int getWebinar_room_status() {
        return webinar_room_status;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getTimezone_code() {
        return timezone_code;
    }

    public int getAccess_type() {
        return access_type;
    }

    public int getWebinar_room_type() {
        return webinar_room_type;
    }

    public int getAuto_recoding_status() {
        return auto_recoding_status;
    }

    public String getBackgroup_pic_url() {
        return backgroup_pic_url;
    }

    public String getLogo_pic_url() {
        return logo_pic_url;
    }

    public String getAgenda_content() {
        return agenda_content;
    }

    public String getRegistration_field() {
        return registration_field;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public int getRegister_num() {
        return register_num;
    }

    public int getParticipants_num() {
        return participants_num;
    }

    public String getWebinar_room_url() {
        return webinar_room_url;
    }

    public int getTotal_views() {
        return total_views;
    }

    public int getWatching_now() {
        return watching_now;
    }

    /**
     * Per the access_type note, 1 means an invite code is required; 0 or any other value means it
     * is not.
     */
    public boolean isNeedCode() {
        return access_type == 1;
    }

    /**
     * Only 1 turns automatic recording on.
     */
    public boolean isAutoRecord() {
        return auto_recoding_status == 1;
    }

    /**
     * A missing type counts as live, as does 1; any other value does not.
     */
    public boolean isLiveWebinar() {
        return webinar_type == null || webinar_type == 1;
    }

    /**
     * Names the cache file per account and room. For example, account a and room 7 give
     * Webinar_a_7.dat.
     */
    @Override
    public String getFileName(String account, long roomId) {
        return "Webinar_" + account + "_" + roomId + ".dat";
    }

    public String getHost_email() {
        return host_email;
    }

    public String getHost_display_name() {
        return host_display_name;
    }

    /**
     * May be null when the value was never set; the Parcel keeps that null.
     */
    public Integer getWebinar_is() {
        return webinar_is;
    }

    public Integer getPayment_platform() {
        return payment_platform;
    }

    /**
     * Null when no price was set; callers must check before unboxing.
     */
    public Float getPrice() {
        return price;
    }

    public String getPrice_desc() {
        return price_desc;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPay_url() {
        return pay_url;
    }

    /**
     * Either side being null gives false. Otherwise the two are equal when their toString texts
     * match ignoring case, so every printed field counts.
     */
    @Override
    public boolean isSame(Webinar o1, Webinar o2) {
        if (o1 == null || o2 == null)
            return false;

        return o1.toString().equalsIgnoreCase(o2.toString());
    }

    @Override
    public String toString() {
        // Prints every field, which is why isSame can rely on it as the comparison key.
        final StringBuilder sb = new StringBuilder("Webinar{");
        sb.append("room_id=").append(room_id);
        sb.append(", meeting_id=").append(meeting_id);
        sb.append(", topic='").append(topic).append('\'');
        sb.append(", webinar_room_status=").append(webinar_room_status);
        sb.append(", start_time=").append(start_time);
        sb.append(", timezone_code='").append(timezone_code).append('\'');
        sb.append(", access_type=").append(access_type);
        sb.append(", webinar_room_type=").append(webinar_room_type);
        sb.append(", auto_recoding_status=").append(auto_recoding_status);
        sb.append(", backgroup_pic_url='").append(backgroup_pic_url).append('\'');
        sb.append(", logo_pic_url='").append(logo_pic_url).append('\'');
        sb.append(", agenda_content='").append(agenda_content).append('\'');
        sb.append(", registration_field='").append(registration_field).append('\'');
        sb.append(", invite_num=").append(invite_num);
        sb.append(", register_num=").append(register_num);
        sb.append(", participants_num=").append(participants_num);
        sb.append(", webinar_room_url='").append(webinar_room_url).append('\'');
        sb.append(", watching_now=").append(watching_now);
        sb.append(", total_views=").append(total_views);
        sb.append(", host_email='").append(host_email).append('\'');
        sb.append(", host_display_name='").append(host_display_name).append('\'');
        sb.append(", webinar_is=").append(webinar_is);
        sb.append(", payment_platform=").append(payment_platform);
        sb.append(", price=").append(price);
        sb.append(", price_desc='").append(price_desc).append('\'');
        sb.append(", currency='").append(currency).append('\'');
        sb.append(", pay_url='").append(pay_url).append('\'');
        sb.append(", webinar_type=").append(webinar_type);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<Webinar> CREATOR = new Creator<Webinar>() {
        @Override
        public Webinar createFromParcel(Parcel in) {
            return new Webinar(in);
        }

        @Override
        public Webinar[] newArray(int size) {
            return new Webinar[size];
        }
    };
}
