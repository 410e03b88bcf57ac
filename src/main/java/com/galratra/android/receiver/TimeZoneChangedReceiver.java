/*
 * For each time zone broadcast, the shared date formats are always reset first. The device's new
 * default zone ID then goes over the socket only while AppState reports 1.
 */
package com.galratra.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galratra.android.AppState;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.span.DateFormatManager;

import java.util.TimeZone;

/**
 * On a change of the device time zone the shared date formats are rebuilt, and an A2 run from this
 * device (state 1) is given the new zone too.
 */
public class TimeZoneChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The formats keep the zone they were built with.
        DateFormatManager.getInstance().reset();
        if (AppState.getState() == 1) {
            // The callback ignores both status and result, so a failed update is neither retried
            // nor reported here.
            SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean result) {
                }
            });
        }
    }
}
