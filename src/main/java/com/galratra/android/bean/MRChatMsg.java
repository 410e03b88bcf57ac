/*
 * Represents one chat message in a room and keeps per-room message lists in two layers: a static
 * in-memory map and a file in the app cache directory written with Java serialization.
 * save2CacheFile updates the map and writes the file only when the list differs from the cached
 * one. loadFromCacheFile answers from the map first, then from the file, then with an empty list.
 * praseFrom turns server page data into messages, and isSame and isSameList compare messages by
 * their toString text.
 */
package com.galratra.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galratra.android.http.bean.RoomQueryChatMsgRsp;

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

public class MRChatMsg implements Parcelable, Serializable {

    private long roomNumber;
    private long roomId;
    private int id;
    private int userId;
    private String email;
    private String nickname;
    private String content;
    private long createtime;
    private int userrole;

    public MRChatMsg() {
    }

    public MRChatMsg(long roomNumber, long roomId, int id, int userId, String email, String nickname, String content, long createtime, int userrole) {
        this.roomNumber = roomNumber;
        this.roomId = roomId;
        this.id = id;
        this.userId = userId;
        this.email = email;
        this.nickname = nickname;
        this.content = content;
        this.createtime = createtime;
        this.userrole = userrole;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing only one side
     * misreads every later field.
     */
    protected MRChatMsg(Parcel in) {
        roomNumber = in.readLong();
        roomId = in.readLong();
        id = in.readInt();
        userId = in.readInt();
        email = in.readString();
        nickname = in.readString();
        content = in.readString();
        createtime = in.readLong();
        userrole = in.readInt();
    }

    public static final Creator<MRChatMsg> CREATOR = new Creator<MRChatMsg>() {
        @Override
        public MRChatMsg createFromParcel(Parcel in) {
            return new MRChatMsg(in);
        }

        @Override
        public MRChatMsg[] newArray(int size) {
            return new MRChatMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roomNumber);
        dest.writeLong(roomId);
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeLong(createtime);
        dest.writeInt(userrole);
    }

    /**
     * Keyed by cache file name. The stored lists are the same objects that loadFromCacheFile
     * returns, so callers and later saves share them.
     */
    private static Map<String, List<MRChatMsg>> messageCache = new HashMap<>();

    /**
     * For example, roomNumber "123" and roomId 45 give MR_chatMsg_123_45.dat; the same name serves
     * as both map key and file name.
     */
    public static String getFileName(String roomNumber, long roomId) {
        return "MR_chatMsg_" + roomNumber + "_" + roomId + ".dat";
    }

    /**
     * A null context or a null list does nothing.
     */
    public static void save2CacheFile(Context context, String roomNumber, long roomId, List<MRChatMsg> messages) {
        if (context == null || messages == null) {
            return;
        }
        String cacheName = getFileName(roomNumber, roomId);
        // If the stored list matches the new one message by message, the method returns before
        // writing the file.
        if (messageCache.containsKey(cacheName)) {
            List<MRChatMsg> msgList = messageCache.get(cacheName);
            if (msgList != null) {
                if (isSameList(msgList, messages)) {
                    return;
                }
                // Refilling the existing list in place keeps it the same object that callers got
                // from loadFromCacheFile.
                msgList.clear();
                msgList.addAll(messages);
            } else {
                msgList = new ArrayList<>();
                msgList.addAll(messages);
            }
        } else {
            // The first save for a room stores a copy, so later changes to messages don't alter
            // the cache.
            List<MRChatMsg> msgList = new ArrayList<>();
            msgList.addAll(messages);
            messageCache.put(cacheName, msgList);
        }

        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + getFileName(roomNumber, roomId));
        // The caller's list itself is serialized, so both the list and its elements must be
        // serializable; write errors are only printed.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            if (oos != null) {
                oos.writeObject(messages);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<MRChatMsg> loadFromCacheFile(Context context, String roomNumber, long roomId) {
        // A roomId of zero or less returns a fresh empty list without touching the map or the
        // disk.
        if (context == null || roomId <= 0) {
            return new ArrayList<>();
        }
        String cacheName = getFileName(roomNumber, roomId);
        if (messageCache.containsKey(cacheName)) {
            // Returns the cached instance, not a copy.
            return messageCache.get(cacheName);
        }
        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + getFileName(roomNumber, roomId));
        // A missing file gives an empty list that is not cached, so the next call checks the disk
        // again.
        if (file == null || !file.exists()) {
            return new ArrayList<>();
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            if (ois != null) {
                try {
                    @SuppressWarnings("unchecked")
                    List<MRChatMsg> chatMsgList = (List<MRChatMsg>) ois.readObject();
                    // A list read from disk is cached, so later loads skip the file.
                    messageCache.put(cacheName, chatMsgList);
                    return chatMsgList;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when reading or casting the file fails; the failure is only printed.
        return new ArrayList<>();
    }

    /**
     * roomNumber is not copied and stays 0; a null list throws NullPointerException in the loop.
     */
    public static List<MRChatMsg> praseFrom(List<RoomQueryChatMsgRsp.PageDataBean> list) {
        List<MRChatMsg> chatMsgList = new ArrayList<>();
        for (RoomQueryChatMsgRsp.PageDataBean le : list) {
            MRChatMsg data = new MRChatMsg();
            data.setId(le.getId());
            data.setRoomId(le.getRoomid());
            data.setEmail(le.getEmail());
            data.setNickname(le.getSrcusername());
            data.setUserId(le.getSrcuserid());
            data.setCreatetime(le.getCreateTime());
            data.setContent(le.getContent());
            try {
                // Any exception from the conversion sets the role to 2.
                data.setUserrole(Integer.valueOf(le.getUserrole()));
            } catch (Exception ex) {
                data.setUserrole(2);
            }
            chatMsgList.add(data);
        }
        return chatMsgList;
    }

    /**
     * Compares toString output while ignoring case. toString leaves out userrole, so messages that
     * differ only in role or only in letter case count as the same.
     */
    public boolean isSame(MRChatMsg chatMsg) {
        return toString().equalsIgnoreCase(chatMsg.toString());
    }

    /**
     * Lists match only if their sizes are equal and each pair at the same index passes isSame, so
     * order matters.
     */
    public static boolean isSameList(List<MRChatMsg> msg1, List<MRChatMsg> msg2) {
        if (msg1.size() == msg2.size()) {
            for (int i = 0; i < msg1.size(); i++) {
                if (!msg1.get(i).isSame(msg2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isHost() {
        // Role 1 marks the host; the fallback role 2 from praseFrom never does.
        return getUserrole() == 1;
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(email)) {
            String[] emails = email.split("@");
            // An email of just "@" splits into an empty array, hence the length check.
            if (emails.length > 0) {
                return emails[0];
            }
        }
        return "";
    }

    public long getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(long roomNumber) {
        this.roomNumber = roomNumber;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getUserrole() {
        return userrole;
    }

    public void setUserrole(int userrole) {
        this.userrole = userrole;
    }

    @Override
    public String toString() {
        // isSame relies on this text for equality, so adding or removing a field here changes
        // which messages count as equal.
        return "MRChatMsg{" +
                "roomNumber=" + roomNumber +
                ", roomId=" + roomId +
                ", id=" + id +
                ", userId=" + userId +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", content='" + content + '\'' +
                ", createtime=" + createtime +
                '}';
    }
}
