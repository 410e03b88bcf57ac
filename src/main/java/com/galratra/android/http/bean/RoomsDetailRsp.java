/*
 * Describes one piece of room hardware, with its id, names, binding flags, admin details, type and
 * state, and lets it move between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. Each nullable boxed field is written as a presence
 * byte (0 absent, 1 present) followed by its value. Getters turn null names into an empty string,
 * a null state into 0 and a null type into 1.
 */
package com.galratra.android.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomsDetailRsp implements Parcelable {

    /**
     * Type codes held in hardware_type; getHardwareType reports a missing type as 1, the first of
     * these.
     */
    public static final int TYPE_ONION = 1;
    public static final int TYPE_WIN = 2;
    public static final int TYPE_MAC = 3;
    public static final int TYPE_MEET_X = 4;
    public static final int TYPE_MEET_MINI = 5;
    public static final int TYPE_MEET_PLUS = 6;
    public static final int TYPE_MEET_PRO = 7;

    private static final String DEFAULT_NAME = "Meeting Mini";


    Integer system_id;
    String authorization_code;
    String hardware_name;
    /**
     * Exactly 1 means bound; isUserBinded and isAdminBinded treat 0 and any other byte as not
     * bound.
     */
    byte is_user_binding;
    byte is_admin_binding;
    Long amdin_user_id;
    Long admin_binding_time;
    String admin_first_name;
    String admin_last_name;
    String admin_display_name;
    String admin_email;
    Integer hardware_type;
    Integer state;


    /**
     * Integer.valueOf throws on a null or non-numeric string such as "12a", so the catch sets the
     * id to 0 and skips the default name; hardware_name then stays null and getHardwareName
     * returns "".
     */
    public RoomsDetailRsp(String system_id) {
        super();
        try {
            this.system_id = Integer.valueOf(system_id);
            setHardwareName(DEFAULT_NAME);
        } catch (Exception e) {
            this.system_id = 0;
        }
    }

    /**
     * Type and state stay null here, so getHardwareType returns 1 and getState returns 0.
     */
    public RoomsDetailRsp(int system_id) {
        super();
        try {
            this.system_id = system_id;
            setHardwareName(DEFAULT_NAME);
        } catch (Exception e) {
            this.system_id = 0;
        }

    }

    /**
     * Sets state to 1, whereas the id-only constructors leave it null, which getState reads as 0.
     */
    public RoomsDetailRsp(String hardwareName, int system_id, int type) {
        super();
        this.hardware_name = hardwareName;
        this.system_id = system_id;
        this.hardware_type = type;
        this.state = 1;
    }

    public int getState() {
        return state == null ? 0 : state;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, where a 0 marker byte means
     * null; reordering or adding a field on only one side shifts every later read.
     */
    protected RoomsDetailRsp(Parcel in) {
        if (in.readByte() == 0) {
            system_id = null;
        } else {
            system_id = in.readInt();
        }
        authorization_code = in.readString();
        hardware_name = in.readString();
        is_user_binding = in.readByte();
        is_admin_binding = in.readByte();
        if (in.readByte() == 0) {
            amdin_user_id = null;
        } else {
            amdin_user_id = in.readLong();
        }
        if (in.readByte() == 0) {
            admin_binding_time = null;
        } else {
            admin_binding_time = in.readLong();
        }
        admin_first_name = in.readString();
        admin_last_name = in.readString();
        admin_display_name = in.readString();
        admin_email = in.readString();
        if (in.readByte() == 0) {
            hardware_type = null;
        } else {
            hardware_type = in.readInt();
        }
        if (in.readByte() == 0) {
            state = null;
        } else {
            state = in.readInt();
        }
    }

    public int getSystemId() {
        return system_id;
    }

    public String getAuthorizationCode() {
        return authorization_code;
    }

    public void setHardwareName(String name) {
        this.hardware_name = name;
    }

    public String getHardwareName() {
        return hardware_name == null ? "" : hardware_name;
    }

    public boolean isUserBinded() {
        return is_user_binding == 1;
    }

    public boolean isAdminBinded() {
        return is_admin_binding == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For example, system_id 7 is written as byte 1 then int 7, and a null system_id as a single 0
     * byte; strings need no marker because Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (system_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(system_id);
        }
        dest.writeString(authorization_code);
        dest.writeString(hardware_name);
        dest.writeByte(is_user_binding);
        dest.writeByte(is_admin_binding);
        if (amdin_user_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(amdin_user_id);
        }
        if (admin_binding_time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(admin_binding_time);
        }
        dest.writeString(admin_first_name);
        dest.writeString(admin_last_name);
        dest.writeString(admin_display_name);
        dest.writeString(admin_email);
        if (hardware_type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(hardware_type);
        }
        if (state == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(state);
        }
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Creator<RoomsDetailRsp> CREATOR = new Creator<RoomsDetailRsp>() {
        @Override
        public RoomsDetailRsp createFromParcel(Parcel in) {
            return new RoomsDetailRsp(in);
        }

        @Override
        public RoomsDetailRsp[] newArray(int size) {
            return new RoomsDetailRsp[size];
        }
    };

    public String getAdminDisplayName() {
        return admin_display_name == null ? "" : admin_display_name;
    }

    public String getAdminEmail() {
        return admin_email == null ? "" : admin_email;
    }

    public Integer getHardwareType() {
        return hardware_type == null ? 1 : hardware_type;
    }
}
