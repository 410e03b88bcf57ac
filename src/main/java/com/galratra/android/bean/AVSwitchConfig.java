/*
 * Carries three on/off flags for audio, video and sharing through a Parcel. writeToParcel writes
 * each flag as one byte, 1 or 0. The Parcel constructor, which CREATOR calls when unparceling,
 * reads them back in the same order. There are no setters, so the values come from a parcel or
 * stay false after the no-argument constructor.
 */
package com.galratra.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AVSwitchConfig implements Parcelable {

    /**
     * createFromParcel and newArray delegate to readConfig and newConfigArray, which build the
     * object and the array.
     */
    public static final Parcelable.Creator<AVSwitchConfig> CREATOR = new Parcelable.Creator<AVSwitchConfig>() {
        @Override
        public com.galratra.android.bean.AVSwitchConfig createFromParcel(Parcel in) {
            return readConfig(in);
        }

        @Override
        public com.galratra.android.bean.AVSwitchConfig[] newArray(int size) {
            return newConfigArray(size);
        }

        public com.galratra.android.bean.AVSwitchConfig readConfig(Parcel in) {
            return new com.galratra.android.bean.AVSwitchConfig(in);
        }

        public com.galratra.android.bean.AVSwitchConfig[] newConfigArray(int size) {
            return new com.galratra.android.bean.AVSwitchConfig[size];
        }
    };

    private boolean audioEnabled;

    private boolean videoEnabled;

    private boolean shareEnabled;

    protected AVSwitchConfig() {
    }

    protected AVSwitchConfig(Parcel in) {
        // The order must match writeToParcel; any nonzero byte reads as true.
        audioEnabled = in.readByte() != 0;
        videoEnabled = in.readByte() != 0;
        shareEnabled = in.readByte() != 0;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
        dest.writeByte((byte) (videoEnabled ? 1 : 0));
        dest.writeByte((byte) (shareEnabled ? 1 : 0));
    }
}
