/*
 * A Parcelable contact entity that also carries greenDAO session fields, used to lazily load its
 * list of Message2 records. First and last names are trimmed to 40 characters, with "/" turned
 * into a space, both when set and when read. The alias is normalized by the email, name and alias
 * setters, by the one- and two-argument constructors, and by getAlias. Normalizing fills an empty
 * alias from the names or the email's local part, strips punctuation and caps the result at 64
 * characters. The Parcel constructor and writeToParcel must keep the same field order. The lower
 * block gives alternate names for the same fields.
 */
package com.galratra.android.database.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galratra.android.database.gen.ContactsDao;
import com.galratra.android.database.gen.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Contacts implements Parcelable {

    private Long id;
    private String email;
    private String firstName;
    private String lastName;
    private String alias;
    private long contactTime;
    private int friendStatus;
    private int userState;
    private String lastMessage;
    private int newMsgCount;
    private long newMsgTime;
    private boolean hidden;
    private String extraField1;
    private String extraField2;
    private String extraField3;
    private String extraField4;
    private String extraField5;
    private String extraField6;
    private String extraField7;

    /**
     * Upper bound on the alias length enforced at the end of normalizeAlias.
     */
    private final int maxAliasLength = 64;


//     * Used to resolve relations

    private transient DaoSession daoSession;

    /**
     * Derived from the session in setDaoSession. Being transient, it and the session are excluded
     * from Java serialization.
     */
    private transient ContactsDao dao;

    /**
     * Stays null until getMessages first loads it from the session.
     */
    private List<Message2> messages;

    public Contacts() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place without the other misaligns every later read. The full-argument constructor and this
     * one skip alias normalization.
     */
    protected Contacts(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        alias = in.readString();
        contactTime = in.readLong();
        friendStatus = in.readInt();
        userState = in.readInt();
        lastMessage = in.readString();
        newMsgCount = in.readInt();
        newMsgTime = in.readLong();
        hidden = in.readByte() != 0;
        extraField1 = in.readString();
        extraField2 = in.readString();
        extraField3 = in.readString();
        extraField4 = in.readString();
        extraField5 = in.readString();
        extraField6 = in.readString();
        extraField7 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte comes before the id, because a Parcel long cannot carry null. The reader
        // checks this byte to restore a null id.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(alias);
        dest.writeLong(contactTime);
        dest.writeInt(friendStatus);
        dest.writeInt(userState);
        dest.writeString(lastMessage);
        dest.writeInt(newMsgCount);
        dest.writeLong(newMsgTime);
        // The boolean travels as a byte, 1 or 0, and is read back as "not 0".
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(extraField1);
        dest.writeString(extraField2);
        dest.writeString(extraField3);
        dest.writeString(extraField4);
        dest.writeString(extraField5);
        dest.writeString(extraField6);
        dest.writeString(extraField7);
    }

    @SuppressWarnings("unused")
    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel in) {
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    public Contacts(String email) {
        this.email = email;
        normalizeAlias();
    }

    /**
     * Even a supplied alias goes through punctuation stripping and the 64-character cap.
     */
    public Contacts(String email, String alias) {
        this.email = email;
        this.alias = alias;
        normalizeAlias();
    }

    /**
     * Assigns the raw values without normalizing or trimming. Names are trimmed only when first
     * read through their getters.
     */
    public Contacts(Long id, String email, String firstname,
                    String lastName, String alias, long contactTime, int friendStatus,
                    int userState, String lastMessage, int newMsgCount, long newMsgTime,
                    boolean isHide, String extraField1, String extraField2, String extraField3,
                    String extraField4, String extraField5, String extraField6, String extraField7) {
        this.id = id;
        this.email = email;
        this.firstName = firstname;
        this.lastName = lastName;
        this.alias = alias;
        this.contactTime = contactTime;
        this.friendStatus = friendStatus;
        this.userState = userState;
        this.lastMessage = lastMessage;
        this.newMsgCount = newMsgCount;
        this.newMsgTime = newMsgTime;
        this.hidden = isHide;
        this.extraField1 = extraField1;
        this.extraField2 = extraField2;
        this.extraField3 = extraField3;
        this.extraField4 = extraField4;
        this.extraField5 = extraField5;
        this.extraField6 = extraField6;
        this.extraField7 = extraField7;
    }

    /**
     * When the alias is empty, it is chosen from the names. With no names it takes the email's
     * local part, or " " when the email is empty too. With a single name it takes that name. With
     * both names it becomes "", so the step below fills it from the email.
     */
    private void normalizeAlias() {
        if (TextUtils.isEmpty(alias)) {
            boolean emptyFirst = TextUtils.isEmpty(getFirstName());
            boolean emptyLast = TextUtils.isEmpty(getLastName());
            if (emptyFirst && emptyLast) {
                if (TextUtils.isEmpty(getEmail())) {
                    alias = " ";
                } else {
                    alias = getEmail().split("@")[0];
                }
            } else if (emptyLast) {
                alias = getFirstName();
            } else if (emptyFirst) {
                alias = getLastName();
            } else {
                // With both names set the alias stays empty, so the email's local part below
                // fills it.
                alias = "";
            }
        }
        // Removes every character in the bracketed class, such as "@", "." and "," (the space is
        // not in it).
        alias = alias.replaceAll("[`~!@#$%^&*()\"+=|,{}:;,,\\/.<>?~\uff01@#\uffe5%\u2026&*,\uff08\uff09\u2014\u3010\u3011\\[\\]\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f'\\\\]*", "");
        // Taken when stripping left nothing. For example, an alias of "!!!" falls back to the
        // email's local part. The " " alias set above survives stripping, so this branch is not
        // reached when the email is empty.
        if (TextUtils.isEmpty(alias)) {
            alias = getEmail().split("@")[0];
            alias = alias.replaceAll("[`~!@#$%^&*()\"+=|,{}:;,,\\/.<>?~\uff01@#\uffe5%\u2026&*,\uff08\uff09\u2014\u3010\u3011\\[\\]\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f'\\\\]*", "");
        }
        // Caps the length at 64; a 70-character alias keeps its first 64 characters.
        int alias_len = alias.length() >= maxAliasLength ? maxAliasLength : alias.length();
        alias = alias.substring(0, alias_len);
    }

    /**
     * Joins the names last name first: first "Ann" and last "Lee" give "Lee Ann". With neither
     * name it falls back to the alias.
     */
    public String getDisplayName() {
        boolean emptyFirst = TextUtils.isEmpty(getFirstName());
        boolean emptyLast = TextUtils.isEmpty(getLastName());
        if (emptyFirst && emptyLast) {
            return alias;
        }
        if (emptyLast) {
            return getFirstName();
        } else if (emptyFirst) {
            return getLastName();
        }
        return getLastName() + " " + getFirstName();
    }

    /**
     * Same joining as getDisplayName, but yields "" instead of the alias when neither name is set.
     */
    public String getFullName() {
        boolean emptyFirst = TextUtils.isEmpty(getFirstName());
        boolean emptyLast = TextUtils.isEmpty(getLastName());
        if (emptyFirst && emptyLast) {
            return "";
        }
        if (emptyLast) {
            return getFirstName();
        } else if (emptyFirst) {
            return getLastName();
        }
        return getLastName() + " " + getFirstName();
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<Message2> getMessages() {
        // Double-checked loading: the query runs outside the lock, so two threads may both query.
        // Only the first list stored is kept and returned afterwards. Without a session it throws
        // DaoException.
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Message2> messagesNew = daoSession.getMessageDao()._queryContacts_MessageList(id);
            synchronized (this) {
                if (messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public long getContactTime() {
        return contactTime;
    }

    public void setContactTime(long contactTime) {
        this.contactTime = contactTime;
    }

    /**
     * The getDisplayName result is discarded. The call runs getFirstName and getLastName, which
     * write trimmed names back into the fields, and normalization then runs on those values. This
     * is why the returned alias is normalized even for objects built by the full constructor or
     * from a Parcel.
     */
    public String getAlias() {
        getDisplayName();
        normalizeAlias();
        return alias;
    }

    /**
     * An empty argument is replaced by the display name. For example, first name "Ann" with no
     * last name gives alias "Ann". With no names, the display name is the current alias, which
     * normalizeAlias then rebuilds if empty.
     */
    public void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            this.alias = getDisplayName();
        } else {
            this.alias = alias;
        }
        normalizeAlias();
    }

    public String getLastName() {
        // Trims and writes the result back into the field, so each read also fixes the stored
        // value. "A/B" becomes "A B". Swapping one character for one keeps the length measured
        // before replace valid.
        if (!TextUtils.isEmpty(lastName)) {
            int lastNameLength = lastName.length() < 40 ? lastName.length() : 40;
            lastName = lastName.replace("/", " ").substring(0, lastNameLength);
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        // An empty or null argument is ignored, so the previous last name stays. The alias is
        // still renormalized.
        if (!TextUtils.isEmpty(lastName)) {
            int lastNameLength = lastName.length() < 40 ? lastName.length() : 40;
            this.lastName = lastName.replace("/", " ").substring(0, lastNameLength);
        }
        normalizeAlias();
    }

    public String getFirstName() {
        if (!TextUtils.isEmpty(firstName)) {
            int firstNameLength = firstName.length() < 40 ? firstName.length() : 40;
            firstName = firstName.replace("/", " ").substring(0, firstNameLength);
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        // Same rule as setLastName: empty input keeps the old value, and the rest is cut to 40
        // characters with "/" replaced by a space.
        if (!TextUtils.isEmpty(firstName)) {
            int firstNameLength = firstName.length() < 40 ? firstName.length() : 40;
            this.firstName = firstName.replace("/", " ").substring(0, firstNameLength);
        }
        normalizeAlias();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Renormalizes the alias, but a non-empty alias is only stripped and capped, not rederived
        // from the new email.
        this.email = email;
        normalizeAlias();
    }

    public Long getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getNewMsgTime() {
        return newMsgTime;
    }

    public void setNewMsgTime(long newMsgTime) {
        this.newMsgTime = newMsgTime;
    }

    public String getExtraField1() {
        return extraField1;
    }

    public void setExtraField1(String extraField1) {
        this.extraField1 = extraField1;
    }

    public String getExtraField2() {
        return extraField2;
    }

    public void setExtraField2(String extraField2) {
        this.extraField2 = extraField2;
    }

    public String getExtraField3() {
        return extraField3;
    }

    public void setExtraField3(String extraField3) {
        this.extraField3 = extraField3;
    }

    public String getExtraField4() {
        return extraField4;
    }

    public void setExtraField4(String extraField4) {
        this.extraField4 = extraField4;
    }

    public String getExtraField5() {
        return extraField5;
    }

    public void setExtraField5(String extraField5) {
        this.extraField5 = extraField5;
    }

    public String getExtraField6() {
        return extraField6;
    }

    public void setExtraField6(String extraField6) {
        this.extraField6 = extraField6;
    }

    public String getExtraField7() {
        return extraField7;
    }

    public void setExtraField7(String extraField7) {
        this.extraField7 = extraField7;
    }


    @Override
    public String toString() {
        // Leaves out contactTime and the extra fields, and appends Object's default string, which
        // includes the identity hash.
        return "Contact " + "{ "
                + "id = " + id
                + ", email = " + email
                + ", lastname = " + lastName
                + ", firstname = " + firstName
                + ", alias = " + alias
                + ", Fstatus = " + friendStatus
                + ", ustate = " + userState
                + ", lastmsg = " + lastMessage
                + ", newmsgcount = " + newMsgCount
                + ", newmsgtime = " + newMsgTime
                + ", isHide = " + hidden
                + " }  " + super.toString();
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO too, which makes a later uncached getMessages throw.
        dao = daoSession != null ? daoSession.getContactsDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // The names below are the ones some callers use for the members above: the id is the
    // contact's user id, the alias the nickname, the user state the online state, the contact
    // time the last chat time.

    public Long getUserId() {
        return id;
    }

    public void setUserId(long userId) {
        // Boxes the primitive into the same id field that getId and the Parcel use.
        this.id = userId;
    }

    public void setAccount(String account) {
        // Goes through setEmail, so the alias is renormalized as well.
        setEmail(account);
    }

    public String getName() {
        return getDisplayName();
    }

    public String getNickName() {
        return getAlias();
    }

    public int getOnlineState() {
        return userState;
    }

    public int getOnlineStatus() {
        return userState;
    }

    /**
     * Returns userState, the same value as getOnlineState and getOnlineStatus.
     */
    public int getRelation() {
        return userState;
    }

    public int getFriendType() {
        return friendStatus;
    }

    public void setFriendState(int friendState) {
        this.friendStatus = friendState;
    }

    public void setRelationType(int relationType) {
        // Writes friendStatus, the same field as setFriendState and setFriendStatus.
        this.friendStatus = relationType;
    }

    public boolean isHide() {
        return hidden;
    }

    public void setIsHide(boolean isHide) {
        this.hidden = isHide;
    }

    public void setLastChatTime(long lastChatTime) {
        this.contactTime = lastChatTime;
    }

    public int getStatus() {
        // Returns newMsgCount, the count written by setUnreadCount and setNewMsgCount.
        return newMsgCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.newMsgCount = unreadCount;
    }

    public String getSummary() {
        return lastMessage;
    }

    public long getUpdateTime() {
        return newMsgTime;
    }

    /** The avatar circle colour is derived from the email. */
    public String getAvatarColor() {
        return email;
    }

    public String getIconColor() {
        return email;
    }
}
