/*
 * Holds a pop-up's URL, time type and pop type, and implements Parcelable so it can travel in an
 * Intent or Bundle. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.galratra.android.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogInfoRsp implements Parcelable {
    public String pop_url;
    public int timeType;

    /**
     * Argument order is URL, time type, then pop type, which matches the parcel order.
     */
    public DialogInfoRsp(String lPopUrl, int lTimeType, int lPopType) {
        pop_url = lPopUrl;
        timeType = lTimeType;
        pop_type = lPopType;
    }

    public int pop_type;

    /**
     * Reads string, int, int; this must stay in step with writeToParcel, or values shift into the
     * wrong fields.
     */
    protected DialogInfoRsp(Parcel in) {
        pop_url = in.readString();
        timeType = in.readInt();
        pop_type = in.readInt();
    }

    public static final Creator<DialogInfoRsp> CREATOR = new Creator<DialogInfoRsp>() {
        @Override
        public DialogInfoRsp createFromParcel(Parcel in) {
            return new DialogInfoRsp(in);
        }

        @Override
        public DialogInfoRsp[] newArray(int size) {
            return new DialogInfoRsp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pop_url);
        dest.writeInt(timeType);
        dest.writeInt(pop_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setUrl(String pop_url) {
        this.pop_url = pop_url;
    }

    /**
     * setType writes timeType, not pop_type.
     */
    public void setType(int timeType) {
        this.timeType = timeType;
    }

    public void setPop_type(int pop_type) {
        this.pop_type = pop_type;
    }

    public String getPop_url() {
        return this.pop_url;
    }

    public int getTimeType() {
        return this.timeType;
    }

    public int getPop_type() {
        return this.pop_type;
    }
}
