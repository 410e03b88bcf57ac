/*
 * Holds one meeting's data, built from a server room record, an instant-room response or an IM
 * protobuf message, and turns it back into that protobuf, a parcel or invitation text. Scheduled
 * (hope) and actual (real) times are kept apart, and an actual time of zero falls back to the
 * scheduled one. Static helpers keep per-user meeting lists and record lists in Java-serialized
 * files in the app cache directory. A static map keyed by file name stands in front of those
 * files: loads check it first, and saves skip the disk when the list matches, comparing meetings
 * by their toString text.
 */
package com.galratra.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galratra.android.http.bean.AddInstantRoomRsp;
import com.galratra.android.http.bean.HttpRoomInfo;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Parcelable carries a meeting between Android components through writeToParcel and CREATOR, while
 * Serializable is what lets the cache helpers write whole lists with ObjectOutputStream.
 */
public class MRMeeting implements Parcelable, Serializable {

    private long roomId;// 会议ID
    private long loginRoomNo;// 会议号Id

    private String roomName;// 会议主题
    private String roomDesc;// 描述
    /**
     * Holds one of the *_INT values below; isHistroyMeeting and isProcessing test against those
     * numbers.
     */
    private int status;// 状态 参考 STAUTS_MEETING_XX
    private long hopeStartTime;// 设置的开始时间
    private long hopeEndTime;// 设置的结束时间
    private long realStartTime;// 真实的开始时间
    private long realEndTime; // 真实的结束时间
    private String timeZoneCode; // 时区

    private long owner;// 拥有者用户ID
    private String ownerFristName;// 拥有者first name
    private String ownerLastName;// 拥有者last name
    private String attendUrl;// 会议地址
    private int attendUserCount;// 参会者数量
    private String ownerDisplayName;// 显示的用户名
    /**
     * isRecurringMeeting needs both the value 2 and a non-empty repeatRule. Only the server-record
     * constructor and setIsRepeat put anything other than 1 here.
     */
    private int isRepeat; // 1: 不重复, 2循环会议

    private String repeatRule;

    /**
     * These strings carry the same numbers as the *_INT constants below, matching the string
     * status from HttpRoomInfo that the server-record constructor parses into an int.
     */
    public final static String STAUTS_MEETING_SCHEDULE = "0"; // 预定会议
    public final static String STAUTS_MEETING_PROCESSING = "1"; // 进行中的会议
    public final static String STAUTS_MEETING_END = "2"; // 已结束会议
    public final static String STAUTS_MEETING_OVERDUE = "3"; // 已过期会议

    public final static int STAUTS_MEETING_SCHEDULE_INT = 0; // 预定会议
    public final static int STAUTS_MEETING_PROCESSING_INT = 1; // 进行中的会议
    public final static int STAUTS_MEETING_END_INT = 2; // 已结束会议
    public final static int STAUTS_MEETING_OVERDUE_INT = 3; // 已过期会议

    /**
     * 默认值：-1
     */
    private int systemId;
    private String hardware_name;

    /**
     * Process-wide map from cache file name to list, shared by both the meeting-list and
     * record-list helpers. Being static, it is not written out when a meeting is serialized. Load
     * calls return the stored list instance itself, so a caller that changes the returned list
     * also changes what later loads see.
     */
    private static Map<String, List<MRMeeting>> cachedMeetingLists = new HashMap<>();

    /**
     * Every String starts non-null here, which toString(Context) depends on because it calls
     * replace on ownerDisplayName.
     */
    public MRMeeting() {
        roomId = 0;
        loginRoomNo = 0;
        roomName = "";
        roomDesc = "";
        status = 0;
        hopeStartTime = 0;
        hopeEndTime = 0;
        realStartTime = 0;
        realEndTime = 0;
        timeZoneCode = "";
        owner = 0;
        ownerFristName = "";
        ownerLastName = "";
        attendUrl = "";
        attendUserCount = 0;
        ownerDisplayName = "";
        isRepeat = 1;
        repeatRule = "";
        systemId = -1;
        hardware_name = "";
    }

    /**
     * roomNo becomes loginRoomNo. An empty time-zone code is replaced by the MeetingManager system
     * tag. Repeat is always set to no-repeat, whatever the caller has.
     */
    public MRMeeting(long roomId, long roomNo, String roomName, String roomDesc, int status, long hopeStartTime,
                     long hopeEndTime, long realStartTime, long realEndTime, String timeZoneCode,
                     long owner, String ownerFristName, String ownerLastName, String attendUrl, int attendUserCount,
                     String ownerDisplayName,
                     int systemId) {
        this.roomId = roomId;
        this.loginRoomNo = roomNo;
        this.roomName = roomName;
        this.roomDesc = roomDesc;
        this.status = status;
        this.hopeStartTime = hopeStartTime;
        this.hopeEndTime = hopeEndTime;
        this.realStartTime = realStartTime;
        this.realEndTime = realEndTime;
        this.timeZoneCode = TextUtils.isEmpty(timeZoneCode) ? MeetingManager.getInstance().getSystemTag() : timeZoneCode;
        this.owner = owner;
        this.ownerFristName = ownerFristName;
        this.ownerLastName = ownerLastName;
        this.attendUrl = attendUrl;
        this.attendUserCount = attendUserCount;
        this.ownerDisplayName = ownerDisplayName;
        this.isRepeat = 1;// no repeat
        this.repeatRule = "";
        this.systemId = systemId;
        this.hardware_name = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one must be
     * added at the same position in the other, or every later field is read wrongly.
     */
    protected MRMeeting(Parcel in) {
        roomId = in.readLong();
        loginRoomNo = in.readLong();
        roomName = in.readString();
        roomDesc = in.readString();
        status = in.readInt();
        hopeStartTime = in.readLong();
        hopeEndTime = in.readLong();
        realStartTime = in.readLong();
        realEndTime = in.readLong();
        timeZoneCode = in.readString();
        owner = in.readLong();
        ownerFristName = in.readString();
        ownerLastName = in.readString();
        attendUrl = in.readString();
        attendUserCount = in.readInt();
        ownerDisplayName = in.readString();
        isRepeat = in.readInt();
        repeatRule = in.readString();
        systemId = in.readInt();
        hardware_name = in.readString();
    }

    /**
     * Maps a server room record. Unlike the other constructors, it keeps the server's repeat
     * settings and system id.
     */
    public MRMeeting(HttpRoomInfo roomInfo) {
        this.roomId = roomInfo.getRoomId();
        // The room-number parse and the time-zone fallback share this try. If parsing throws, the
        // exception is dropped, loginRoomNo keeps its default of 0 and timeZoneCode stays null.
        try {
            if (TextUtils.isDigitsOnly(roomInfo.getLoginRoomNo())) {
                this.loginRoomNo = Long.parseLong(roomInfo.getLoginRoomNo());
            } else {
                this.loginRoomNo = 0;
            }
            this.timeZoneCode = roomInfo.getTimeZoneCode();
            if (TextUtils.isEmpty(this.timeZoneCode)) {
                this.timeZoneCode = MeetingManager.getInstance().getSystemTag();
            }
        } catch (Exception e) {
        }
        this.roomName = roomInfo.getRoomName();
        this.roomDesc = roomInfo.getRoomDesc();
        // The server status has to be a numeric string, for example "2" gives 2 (ended). Anything
        // else throws out of this constructor and out of praseFrom.
        this.status = Integer.parseInt(roomInfo.getStatus());
        this.hopeStartTime = roomInfo.getHopeStartTime();
        this.hopeEndTime = roomInfo.getHopeEndTime();
        this.realStartTime = roomInfo.getRealStartTime();
        this.realEndTime = roomInfo.getRealEndTime();
        // A meeting that has not actually started or ended reports 0, so the scheduled time is
        // used instead. For example, hope 1000 with real 0 leaves realStartTime at 1000.
        if (this.realStartTime == 0) this.realStartTime = this.hopeStartTime;
        if (this.realEndTime == 0) this.realEndTime = this.hopeEndTime;
        this.owner = roomInfo.getOwner();
        this.ownerFristName = roomInfo.getOwnerFristName();
        this.ownerLastName = roomInfo.getOwnerLastName();
        this.attendUrl = roomInfo.getAttendUrl();
        this.attendUserCount = roomInfo.getAttendUserCount();
        this.ownerDisplayName = roomInfo.getOwnerDisplayName();
        this.isRepeat = roomInfo.getIsRepeat();
        this.repeatRule = roomInfo.getRepeatRule();
        this.systemId = roomInfo.getSystemId();
        this.hardware_name = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here fixes the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roomId);
        dest.writeLong(loginRoomNo);
        dest.writeString(roomName);
        dest.writeString(roomDesc);
        dest.writeInt(status);
        dest.writeLong(hopeStartTime);
        dest.writeLong(hopeEndTime);
        dest.writeLong(realStartTime);
        dest.writeLong(realEndTime);
        dest.writeString(timeZoneCode);
        dest.writeLong(owner);
        dest.writeString(ownerFristName);
        dest.writeString(ownerLastName);
        dest.writeString(attendUrl);
        dest.writeInt(attendUserCount);
        dest.writeString(ownerDisplayName);
        dest.writeInt(isRepeat);
        dest.writeString(repeatRule);
        dest.writeInt(systemId);
        dest.writeString(hardware_name);
    }

    public static final Creator<MRMeeting> CREATOR = new Creator<MRMeeting>() {
        @Override
        public MRMeeting createFromParcel(Parcel in) {
            return new MRMeeting(in);
        }

        @Override
        public MRMeeting[] newArray(int size) {
            return new MRMeeting[size];
        }
    };

    /**
     * Describes an instant meeting that has just been created. Its status is 1 (in progress), it
     * starts at the current clock time, and its end is 0 because none is known yet. Owner name and
     * id come from the logged-in native session, with "/" in the display name turned into spaces.
     */
    public MRMeeting(AddInstantRoomRsp rsp, String roomSubject, String timeZoneCode) {
        this.roomId = rsp.getRoomId();
        this.loginRoomNo = rsp.getLoginRoomNo();
        this.roomName = roomSubject;
        this.roomDesc = "";
        this.status = 1;
        this.hopeStartTime = System.currentTimeMillis();
        this.hopeEndTime = 0;
        this.realStartTime = this.hopeStartTime;
        this.realEndTime = 0;
        this.timeZoneCode = TextUtils.isEmpty(timeZoneCode) ? MeetingManager.getInstance().getSystemTag() : timeZoneCode;
        this.owner = UserManager.native_getAccountUserId();
        this.ownerFristName = LoginParam.native_getLoggedUserFirstName();
        this.ownerLastName = LoginParam.native_getLoggedUserLastName();
        this.attendUrl = rsp.getAttendUrl();
        this.attendUserCount = 0;
        this.ownerDisplayName = LoginParam.native_getLoggedUserName().replace("/", " ");
        this.isRepeat = 1; // no repeat
        this.repeatRule = "";
        this.systemId = -1; //now don't known
        this.hardware_name = "";
    }

    /**
     * This constructor does not run the no-arg one. status stays 0 (scheduled), and timeZoneCode,
     * attendUrl and the owner first and last names stay null. Real times are copied from the
     * message's start and end.
     */
    public MRMeeting(ImUser.Meeting2Info info) {
        this.roomName = info.getSubject();
        this.roomId = info.getRoomid();
        this.loginRoomNo = info.getMeetingid();
        this.roomDesc = info.getContent();
        this.hopeStartTime = info.getStarttime();
        this.hopeEndTime = info.getEndtime();
        this.realStartTime = this.hopeStartTime;
        this.realEndTime = this.hopeEndTime;
        this.ownerDisplayName = info.getDisplayname();
        this.owner = info.getHostid();
        this.isRepeat = 1; // no repeat
        this.repeatRule = "";
        this.systemId = -1; //now don't known
        this.hardware_name = "";
    }

    /**
     * The meeting id comes from loginRoomNo, not roomId. Start and end go through getStartTime and
     * getEndTime, which prefer real times. Only the description is changed from null to "",
     * because protobuf builder setters reject null strings.
     */
    public ImUser.Meeting2Info toMeeting2Info() {
        ImUser.Meeting2Info.Builder builder = ImUser.Meeting2Info.newBuilder();
        builder.setMeetingid(getRoomNumber());
        builder.setHostid(getOwner());
        builder.setSubject(getRoomName());
        builder.setDisplayname(getOwnerDisplayName());
        builder.setRoomid(getRoomId());
        builder.setStarttime(getStartTime());
        builder.setEndtime(getEndTime());
        builder.setContent(getRoomDesc() == null ? "" : getRoomDesc());
        return builder.build();
    }

    /**
     * 是否是历史会议
     */
    public boolean isHistroyMeeting() {

        // Treats both ended (2) and overdue (3) as history.
        return getStatus() == STAUTS_MEETING_END_INT || getStatus() == STAUTS_MEETING_OVERDUE_INT;
    }

    public boolean isProcessing() {
        return getStatus() == STAUTS_MEETING_PROCESSING_INT;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomNumber() {
        return loginRoomNo;
    }

    public void setRoomNumber(long roomNumber) {
        this.loginRoomNo = roomNumber;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getHopeStartTime() {
        return hopeStartTime;
    }

    /**
     * Fills realStartTime only while it is still 0, so an actual time already set is kept. For
     * example, with real at 0, setting hope to 5000 makes real 5000; setting hope to 6000
     * afterwards leaves real at 5000.
     */
    public void setHopeStartTime(long hopeStartTime) {
        this.hopeStartTime = hopeStartTime;
        if (this.realStartTime == 0) this.realStartTime = hopeStartTime;
    }

    public long getHopeEndTime() {
        return hopeEndTime;
    }

    /**
     * Same rule as setHopeStartTime, applied to the end times.
     */
    public void setHopeEndTime(long hopeEndTime) {
        this.hopeEndTime = hopeEndTime;
        if (this.realEndTime == 0) this.realEndTime = hopeEndTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    /**
     * Gives the real start when it is positive and otherwise the scheduled start. Given the
     * fallbacks elsewhere, this is usually just realStartTime.
     */
    public long getStartTime() {
        return getRealStartTime() > 0 ? getRealStartTime() : getHopeStartTime();
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    /**
     * For a fresh instant meeting, real and scheduled ends are both 0, so this returns 0.
     */
    public long getEndTime() {
        return getRealEndTime() > 0 ? getRealEndTime() : getHopeEndTime();
    }

    public String getTimeZoneCode() {
        return timeZoneCode;
    }

    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public String getOwnerFristName() {
        return ownerFristName;
    }

    public void setOwnerFristName(String ownerFristName) {
        this.ownerFristName = ownerFristName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public String getAttendUrl() {
        return attendUrl;
    }

    public void setAttendUrl(String attendUrl) {
        this.attendUrl = attendUrl;
    }

    public int getAttendUserCount() {
        return attendUserCount;
    }

    public void setAttendUserCount(int attendUserCount) {
        this.attendUserCount = attendUserCount;
    }

    public String getOwnerDisplayName() {
        return ownerDisplayName;
    }

    public void setOwnerDisplayName(String ownerDisplayName) {
        this.ownerDisplayName = ownerDisplayName;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    /**
     * A repeat flag of 2 with an empty rule still counts as non-recurring.
     */
    public boolean isRecurringMeeting() {
        return getIsRepeat() == 2 && !TextUtils.isEmpty(getRepeatRule());
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public int getSystemId() {
        return systemId;
    }

    public String getHardware_name() {
        return hardware_name;
    }

    /**
     * isSame compares meetings by this text, so any field left out of it (systemId and
     * hardware_name are) cannot make the cache helpers see a list as changed. A new field that
     * matters for caching must be added here.
     */
    @Override
    public String toString() {
        return "MRMeeting{" +
                "roomId=" + roomId +
                ", loginRoomNo=" + loginRoomNo +
                ", roomName='" + roomName + '\'' +
                ", roomDesc='" + roomDesc + '\'' +
                ", status=" + status +
                ", hopeStartTime=" + hopeStartTime +
                ", hopeEndTime=" + hopeEndTime +
                ", realStartTime=" + realStartTime +
                ", realEndTime=" + realEndTime +
                ", timeZoneCode='" + timeZoneCode + '\'' +
                ", owner=" + owner +
                ", ownerFristName='" + ownerFristName + '\'' +
                ", ownerLastName='" + ownerLastName + '\'' +
                ", attendUrl='" + attendUrl + '\'' +
                ", attendUserCount=" + attendUserCount +
                ", ownerDisplayName='" + ownerDisplayName + '\'' +
                ", isRepeat=" + isRepeat +
                ", repeatRule='" + repeatRule + '\'' +
                '}';
    }

    public String toString(Context context) {
        return toString(context, true);
    }

    /**
     * The short form leaves out times. The long form shows the start as medium date plus short
     * time and the end as short time only, formatted with the device's default time zone rather
     * than timeZoneCode. The context argument is not read.
     */
    public String toString(Context context, boolean isShort) {
        String info;
        if (isShort) {
            info = "Hi,\n"
                    + ownerDisplayName.replace("/", " ")
                    + " is inviting you to this meeting :\n\n"
                    + roomName + "\n\n"
                    + "\n"
                    + "Please join from your computer, tablet or smartphone." + "\n"
                    + attendUrl + "\n\n Or join with Meeting ID: " + loginRoomNo;
        } else {
            info = "Hi,\n"
                    + ownerDisplayName.replace("/", " ")
                    + " is inviting you to this meeting:\n\n"
                    + roomName + "\n"
                    + DateFormatManager.getInstance().getMediumDateShortTime().format(realStartTime != 0 ? realStartTime : hopeStartTime)
                    + " - "
                    + DateFormatManager.getInstance().getShortTime().format(realEndTime != 0 ? realEndTime : hopeEndTime)
                    + " "
                    + "(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")"
                    + " "
                    + TimeZone.getDefault().getID()
                    + "\n\n"
                    + "\n\n"
                    + "Please join from your computer, tablet or smartphone.\n"
                    + attendUrl
                    + "\n\n"
                    + "Or join with Meeting ID: "
                    + loginRoomNo;
        }
        return info;

    }

    /**
     * Converts the list one to one, keeping its order. Each element goes through the server-record
     * constructor, so a non-numeric status stops the whole conversion.
     */
    public static List<MRMeeting> praseFrom(List<HttpRoomInfo> roomInfos) {

        List<MRMeeting> meetingLists = new ArrayList<>();
        for (HttpRoomInfo roomInfo : roomInfos) {
            MRMeeting meeting = new MRMeeting(roomInfo);
            meetingLists.add(meeting);
        }

        return meetingLists;
    }

    /**
     * For example, userId "u1" and identity 7 give "MRMeeting_u1_7.dat". The record name below
     * uses a double underscore, "MRMeeting_u1__7.dat", so one user's two caches get different map
     * keys and files.
     */
    public static String getFileName(String userId, long userIdentity) {
        String cacheFile = "MRMeeting_" + userId + "_" + userIdentity + ".dat";
        return cacheFile;
    }

    /**
     * Stores a user's meeting list. An empty list is accepted and saved here, unlike in
     * saveRecord2CacheFile. If the map already holds an equal list, the method returns without
     * touching disk.
     */
    public static void save2CacheFile(Context context, String userId, long userIdentity, List<MRMeeting> meetingLists) {

        if (context == null) return;
        if (meetingLists == null) {
            return;
        }
        String fileName = getFileName(userId, userIdentity);
        if (cachedMeetingLists.containsKey(fileName)) {

            List<MRMeeting> orignalMeetingLists = cachedMeetingLists.get(fileName);
            if (orignalMeetingLists != null) {
                // Refilling the existing list in place, rather than putting a new one, means lists
                // already handed out by loadFromCacheFile see the new contents.
                if (isSameMeetingList(orignalMeetingLists, meetingLists)) {
                    return;
                } else {
                    orignalMeetingLists.clear();
                    orignalMeetingLists.addAll(meetingLists);
                }
            } else {
                orignalMeetingLists = new ArrayList<MRMeeting>();
                orignalMeetingLists.addAll(meetingLists);
            }

        } else {

            // The map gets its own copy, so later changes the caller makes to its list do not
            // reach the in-memory cache.
            List<MRMeeting> copyMeetingLists = new ArrayList<MRMeeting>();
            copyMeetingLists.addAll(meetingLists);
            cachedMeetingLists.put(fileName, copyMeetingLists);
        }

        // The file written is the caller's list, not the map's copy, and it overwrites whatever
        // file was there before.
        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + fileName);

        // Try-with-resources closes the stream. An IOException is only printed, and the map has
        // already been updated by then, so memory and disk can disagree until the next successful
        // save.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            if (oos != null) {
                oos.writeObject(meetingLists);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks memory first, then the file. A missing or unreadable file gives a fresh empty list
     * that is not put into the map, so the next call reads the disk again. A null context also
     * gives an empty list.
     */
    public static List<MRMeeting> loadFromCacheFile(Context context, String userId, long userIdentity) {

        if (context == null) return new ArrayList<MRMeeting>();

        String fileName = getFileName(userId, userIdentity);
        if (cachedMeetingLists.containsKey(fileName)) {

            return cachedMeetingLists.get(fileName);
        }

        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + getFileName(userId, userIdentity));

        if (cacheFile != null && cacheFile.exists()) {

            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile));

                if (ois != null) {
                    try {

                        // The cast is unchecked. The file is expected to hold the List written by
                        // save2CacheFile, and the list read is stored in the map and returned as
                        // the same instance.
                        List<MRMeeting> meetingLists = (List<MRMeeting>) ois.readObject();

                        cachedMeetingLists.put(fileName, meetingLists);

                        return meetingLists;

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        return new ArrayList<MRMeeting>();
    }

    public static String getRecordFileName(String userId, long userIdentity) {
        String cacheFile = "MRMeeting_" + userId + "__" + userIdentity + ".dat";
        return cacheFile;
    }

    /**
     * Same flow as save2CacheFile, with two differences: it uses the record file name, and it also
     * ignores an empty list. An empty list therefore never clears a record cache that already
     * exists.
     */
    public static void saveRecord2CacheFile(Context context, String userId, long userIdentity, List<MRMeeting> meetingLists) {

        if (context == null) return;
        if (meetingLists == null || meetingLists.isEmpty()) {
            return;
        }

        String fileName = getRecordFileName(userId, userIdentity);
        if (cachedMeetingLists.containsKey(fileName)) {

            List<MRMeeting> orignalMeetingLists = cachedMeetingLists.get(fileName);
            if (orignalMeetingLists != null) {
                if (isSameMeetingList(orignalMeetingLists, meetingLists)) {
                    return;
                } else {
                    orignalMeetingLists.clear();
                    orignalMeetingLists.addAll(meetingLists);
                }
            } else {
                orignalMeetingLists = new ArrayList<MRMeeting>();
                orignalMeetingLists.addAll(meetingLists);
            }

        } else {

            List<MRMeeting> copyMeetingLists = new ArrayList<MRMeeting>();
            copyMeetingLists.addAll(meetingLists);
            cachedMeetingLists.put(fileName, copyMeetingLists);
        }

        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + fileName);

        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            if (oos != null) {
                oos.writeObject(meetingLists);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadFromCacheFile, this returns null, not an empty list, when the context is null or
     * the file is missing or cannot be read. Callers must check for null.
     */
    public static List<MRMeeting> loadRecordFromCacheFile(Context context, String userId, long userIdentity) {

        if (context == null) return null;

        String fileName = getRecordFileName(userId, userIdentity);
        if (cachedMeetingLists.containsKey(fileName)) {

            return cachedMeetingLists.get(fileName);
        }

        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + fileName);

        if (cacheFile != null && cacheFile.exists()) {

            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile));

                if (ois != null) {
                    try {

                        List<MRMeeting> meetingLists = (List<MRMeeting>) ois.readObject();

                        cachedMeetingLists.put(fileName, meetingLists);

                        return meetingLists;

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Order matters in this comparison. Two lists holding the same meetings in swapped order count
     * as different, which starts a rewrite.
     */
    private static boolean isSameMeetingList(List<MRMeeting> orignalMeetingLists, List<MRMeeting> meetingLists) {

        if (orignalMeetingLists.size() != meetingLists.size()) {

            return false;
        } else {

            for (int i = 0; i < orignalMeetingLists.size(); i++) {

                if (!orignalMeetingLists.get(i).isSame(meetingLists.get(i))) {

                    return false;
                }
            }

            return true;
        }

    }

    /**
     * Compares the toString text without regard to case. A room named "Demo" and one named "demo",
     * with everything else equal, count as the same, so that rename alone does not trigger a save.
     * A null argument throws.
     */
    public boolean isSame(MRMeeting anotherMeeting) {

        if (this.toString().compareToIgnoreCase(anotherMeeting.toString()) == 0) { //只需要比较toString文本即可

            return true;
        }

        return false;
    }
}
