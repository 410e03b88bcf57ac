/*
 * Builds a request that pairs a recording command with a room id; both are set once in the
 * constructor and have no accessors.
 */
package com.galratra.android.http.bean;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecordReq {
    @RecordStatus
    private String cmd;
    private int room_id;

    public RecordReq(@RecordStatus String cmd, int room_id) {
        this.cmd = cmd;
        this.room_id = room_id;
    }

    public static final String STATUS_START = "start";
    public static final String STATUS_PAUSE = "pause";
    public static final String STATUS_CONTINUE = "continue";
    public static final String STATUS_STOP = "stop";
    public static final String STATUS_LOADING = "loading";


    /**
     * SOURCE retention means this check only runs at build time through lint, so at runtime any
     * string still reaches cmd.
     */
    @StringDef({STATUS_START, STATUS_PAUSE, STATUS_CONTINUE, STATUS_STOP, STATUS_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordStatus {
    }
}
