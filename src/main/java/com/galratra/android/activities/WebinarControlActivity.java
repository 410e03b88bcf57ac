/*
 * Reuses the meeting control screen for webinars, hiding the participants and phone-call sections,
 * locking the room subject and showing the camera switch according to the local user's right. It
 * stays in MeetingHomeBaseActivity.eventItems from onCreate to onDestroy, and handleMessage2
 * reapplies the camera rule when message 212 names the local user.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.nativeclass.UserManager;
import com.google.firebase.perf.metrics.AppStartTrace;

public class WebinarControlActivity extends MeetingControlActivity implements MessageCallback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.WebinarControlActivity");

        super.onCreate(savedInstanceState);

        if (MeetingHomeActivity.isInitialized == false) {
            // finish does not return early, so the rest of onCreate, including registration in
            // eventItems, still runs; onDestroy removes the entry again.
            finish();
        }
        MeetingHomeBaseActivity.eventItems.add(this);
        // findViewById returns null when the id is absent from the inherited layout, so each view
        // is checked before use.
        View be = findViewById(R.id.layout_participants_id);
        if (be != null) {
            be.setVisibility(View.GONE);
        }
        be = findViewById(R.id.layout_phone_call);
        if (be != null) {
            be.setVisibility(View.GONE);
        }

        EditText editText = (EditText) findViewById(R.id.mc_roomsubject);
        if (editText != null) {
            editText.setTextColor(ContextCompat.getColor(this, R.color.graytxt));
            editText.setEnabled(false);
        }

        updateTimeZone();

    }

    // Hides the camera switch for users with right 1, shows it otherwise
    private void updateTimeZone() {
        // The right is looked up again on every call, so a change handled by handleMessage2 shows
        // up at once.
        int userRight = UserManager.native_getUserRightById(UserManager.native_getLocalUserId());

        View be = findViewById(R.id.mc_switch_camera);
        if (be != null) {
            if (userRight == 1) {
                be.setVisibility(View.GONE);
            } else {
                be.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MeetingHomeBaseActivity.eventItems.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage2(Message msg) {
        int msgType = msg.what;
        switch (msgType) {
            case 212:
                int uid = msg.arg1;
                // Message 212 carrying another user's id leaves the switch unchanged; the method
                // returns false in every case.
                if (uid == UserManager.native_getLocalUserId()) {
                    updateTimeZone();
                }
                break;
            default:
        }
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.WebinarControlActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.WebinarControlActivity");
        super.onStart();
    }
}
