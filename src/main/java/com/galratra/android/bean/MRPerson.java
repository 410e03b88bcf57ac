/*
 * Describes a person tied to a meeting room and keeps per-account lists of them in memory and in
 * serialized files in the app cache directory. The two praseFrom methods turn HTTP response rows
 * into lists, setting type 1 or 0. save2CacheFile and loadFromCacheFile share the static map keyed
 * by getFileName: a list loaded once is served from memory, and a later save updates that same
 * list object in place. Change checks compare toString text. The class also crosses Android
 * components as a Parcelable whose read and write orders mirror each other.
 */
package com.galratra.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galratra.android.http.bean.RoomQueryInviterRsp;
import com.galratra.android.http.bean.RoomQueryParticipantRsp;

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

public class MRPerson implements Parcelable, Serializable {

    /**
     * In-memory layer in front of the cache files, keyed by file name. loadFromCacheFile hands out
     * these list objects directly, so callers share them with the cache.
     */
    private static Map<String, List<MRPerson>> cache = new HashMap<>();

    private long meetingNumber;
    private long roomId;
    private long userid;
    // 0:提取用户列表   1：参加者列表
    private long  type;
    private String email;
    private String firstName;
    private String lastname;
    private String remarkname;
    private String createTime;
    // 0:非会议主持人   1：会议主持人
    private int isHost;
    // 0:未加入    1：已加入
    private int activated;


    public MRPerson() {
    }

    public MRPerson(long meetingNumber, long roomId, long userid, long type, String email, String firstName, String lastname,
                    String remarkname, String createTime, int isHost, int activated) {
        this.meetingNumber = meetingNumber;
        this.roomId = roomId;
        this.userid = userid;
        this.type = type;
        this.email = email;
        this.firstName = firstName;
        this.lastname = lastname;
        this.remarkname = remarkname;
        this.createTime = createTime;
        this.isHost = isHost;
        this.activated = activated;
    }

    /**
     * Maps participant rows and marks them type 1. The row has a single name, stored as remark
     * name with first and last name blank, so getDisplayName shows it first. createTime is fixed
     * to "0". The input list must not be null.
     */
    public static List<MRPerson> praseFrom(List<RoomQueryParticipantRsp.PageDataBean> pageDataBeanList){
        List<MRPerson> list = new ArrayList<>();
        for(RoomQueryParticipantRsp.PageDataBean item : pageDataBeanList){
            MRPerson person = new MRPerson();
            person.setFirstName("");
            person.setLastname("");
            person.setRemarkname(item.getName());
            person.setCreateTime("0");
            person.setEmail(item.getEmail());
            person.setUserid(item.getUserId());
            person.setType(1);
            try {
                // Host state arrives through Integer.valueOf. Anything that throws here falls back
                // to 2, which isHost() reads as not host, the same as 0.
                person.setIsHost(Integer.valueOf(item.getIsHost()));
            } catch (Exception e) {
                person.setIsHost(2);
                e.printStackTrace();
            }
            person.setActivated(item.getActivated());
            list.add(person);
        }
        return list;
    }

    /**
     * Maps inviter rows and marks them type 0. These rows carry full names and a creation time,
     * and host state is always set to 2, which isHost() treats as false.
     */
    public static List<MRPerson> praseFrom2(List<RoomQueryInviterRsp.PageDataBean> pageDataBeanList){
        List<MRPerson> list = new ArrayList<>();
        for(RoomQueryInviterRsp.PageDataBean item : pageDataBeanList){
            MRPerson person = new MRPerson();
            person.setFirstName(item.getFirstName());
            person.setLastname(item.getLastName());
            person.setRemarkname(item.getRemarkName());
            person.setCreateTime(item.getCreateTime());
            person.setEmail(item.getEmail());
            person.setUserid(item.getUserId());
            person.setType(0);
            person.setIsHost(2);
            person.setActivated(item.getActivated());
            list.add(person);
        }
        return list;
    }

    /***********************************************************************************************
     *                         文件缓存
     **********************************************************************************************/
    /**
     * MR 提取用户和参会成员列表文件名称
     */
    private static final String MR_PERSON_FILENAME = "MR_person_";

    /**
     * Key shared by the file and the memory map. For example, account a, meeting 5, room 9 gives
     * MR_person_a_5_ 9.dat, with the space after the second underscore.
     */
    public static String getFileName(String account, long meetingNumber,long roomId) {
        return MR_PERSON_FILENAME + account + "_" + meetingNumber +"_ "+ roomId + ".dat";
    }

    /**
     * Does nothing for a null context or list. If the cached list already equals objList item by
     * item, the file is not written again; otherwise the memory copy is updated and the whole list
     * is written to the file.
     */
    public static void save2CacheFile(Context context, String account, long meetingNumber,long roomId, List<MRPerson> objList) {
        if(context == null || objList == null){
            return;
        }

        String key = getFileName(account, meetingNumber,roomId);
        // When the lists differ, the cached list's contents are swapped in place rather than
        // replacing the map entry, so lists already handed out by loadFromCacheFile see the new
        // items.
        if(cache.containsKey(key)){
            List<MRPerson> oldList = cache.get(key);
            if(oldList != null){
                if(isSameList(oldList, objList)){
                    return;
                }else{
                    oldList.clear();
                    oldList.addAll(objList);
                }
            }else{
                List<MRPerson> tmpList = new ArrayList<>();
                tmpList.addAll(objList);
                oldList = tmpList;
            }
        }else{
            // The first save for a key stores a copy, so later changes the caller makes to objList
            // do not alter the cache.
            List<MRPerson> tmpList = new ArrayList<>();
            tmpList.addAll(objList);
            cache.put(key, tmpList);
        }
        // The file sits directly in the cache directory and is overwritten on each write. Write
        // errors are printed and otherwise ignored, so the memory copy can be newer than the file.
        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + key);
        ObjectOutputStream outputStream = null;
        try {
            // The stream is closed in finally, which flushes the written data.
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
            if (outputStream != null) {
                outputStream.writeObject(objList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static List<MRPerson> loadFromCacheFile(Context context, String account, long meetingNumber,long roomId) {
        // Each failing path returns a new empty list that is never cached, so a later call tries
        // the file again.
        List<MRPerson> emptyResult = new ArrayList<>();
        // A null context or a meetingNumber of zero or below returns empty without checking the
        // cache.
        if(context == null || meetingNumber <= 0){
            return emptyResult;
        }

        String key =  getFileName(account, meetingNumber,roomId);
        // A cache hit returns the stored list object itself and reads no file.
        if(cache.containsKey(key)){
            return cache.get(key);
        }
        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + key);
        if (file == null || !file.exists()) {
            return emptyResult;
        }

        ObjectInputStream inputStream;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(file));
            if (inputStream != null) {
                try {
                    // Expects the list written by save2CacheFile; it is cached before being
                    // returned.
                    List<MRPerson> list = (List<MRPerson>) inputStream.readObject();
                    cache.put(key, list);
                    return list;
                } catch (ClassNotFoundException e) {
                    // A missing class ends in the empty result below, as does any I/O failure.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return emptyResult;
    }


    /**
     * 显示名字
     * @return  remark_name or last_name + " " + first_name or email prefix
     */
    public String getDisplayName() {
        // Tries the remark name, then last and first name joined by a space, then the part of the
        // email before the first @, and finally an empty string. For example, an empty remark with
        // last A and first B gives "A B".
        String name = "";
        // 首先 remark_name
        if(!TextUtils.isEmpty(remarkname)) {
            return remarkname;
        }

        // 其次 last_name + " " + first_name
        if(!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastname)) {
            name = lastname + " " + firstName;
            return name;
        }

        if(!TextUtils.isEmpty(email)) {
            String[] datas = email.split("@");
            if(datas != null && datas.length > 0) {
                return datas[0];
            }
        }

        return name;
    }



    /***********************************************************************************************
     *                         Parcelable
     **********************************************************************************************/
    protected MRPerson(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later field.
        meetingNumber = in.readLong();
        roomId = in.readLong();
        userid = in.readLong();
        type = in.readLong();
        email = in.readString();
        firstName = in.readString();
        lastname = in.readString();
        remarkname = in.readString();
        createTime = in.readString();
        isHost = in.readInt();
        activated = in.readInt();
    }

    public static final Creator<MRPerson> CREATOR = new Creator<MRPerson>() {
        @Override
        public MRPerson createFromParcel(Parcel in) {
            return new MRPerson(in);
        }

        @Override
        public MRPerson[] newArray(int size) {
            return new MRPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor above.
        dest.writeLong(meetingNumber);
        dest.writeLong(roomId);
        dest.writeLong(userid);
        dest.writeLong(type);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastname);
        dest.writeString(remarkname);
        dest.writeString(createTime);
        dest.writeInt(isHost);
        dest.writeInt(activated);
    }


    public long getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(long meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Only 1 counts as host; 0 and the fallback value 2 both give false.
     */
    public boolean isHost() {
        return isHost == 1;
    }

    public int getIsHost() {
        return isHost;
    }

    public void setIsHost(int isHost) {
        this.isHost = isHost;
    }

    /**
     * Only 1 counts as joined.
     */
    public boolean isActivated() {
        return getActivated() == 1;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    /**
     * Compares the toString text, ignoring case, so only printed fields count. activated is not
     * printed, so two people that differ only there compare as the same.
     */
    public boolean isSame(MRPerson o) {
        return this.toString().equalsIgnoreCase(o.toString());
    }

    /**
     * Lists match only when their sizes are equal and each pair at the same index is the same.
     * Reordered lists therefore differ and cause a rewrite in save2CacheFile.
     */
    private static boolean isSameList(List<MRPerson> list1, List<MRPerson> list2) {
        if (list1.size() == list2.size()) {
            for(int i=0; i<list1.size(); i++) {
                if(!(list1.get(i).isSame(list2.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Also serves as the comparison key for isSame, so adding or removing a field here changes
        // what counts as a change worth saving.
        final StringBuilder sb = new StringBuilder("MRPerson{");
        sb.append("meetingNumber=").append(meetingNumber);
        sb.append(", roomId=").append(roomId);
        sb.append(", userid=").append(userid);
        sb.append(", type=").append(type);
        sb.append(", email='").append(email).append('\'');
        sb.append(", firstName='").append(firstName).append('\'');
        sb.append(", lastname='").append(lastname).append('\'');
        sb.append(", remarkname='").append(remarkname).append('\'');
        sb.append(", createTime='").append(createTime).append('\'');
        sb.append(", isHost=").append(isHost);
        sb.append('}');
        return sb.toString();
    }
}
