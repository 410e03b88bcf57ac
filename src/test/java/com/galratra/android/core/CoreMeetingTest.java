/*
 * Starts an instant meeting as chair through InMeeting and works the meeting screen's controls,
 * checking the record state RecordManager keeps and the lock type and password the StandInEngine
 * room ends up with. Server notices are fed straight into BossNotifyManager. Controls are looked
 * up again after each step, since the menu and dialogs are opened anew each time.
 */
package com.galratra.android.core;

import static com.galratra.android.core.CoreDialogsTest.find;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.dialog.LockDialog;
import com.galratra.android.jobs.meeting.InMeeting;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the chair's meeting screens ask of RecordManager and of the lock dialog. */
@RunWith(RobolectricTestRunner.class)
public class CoreMeetingTest {

    /** The record button of the meeting's "more" menu, opened as the user opens it. */
    private static Button recordButton(MeetingHomeActivity home) {
        // Popup menus live in their own windows, so the window manager's views are searched rather
        // than the activity's tree.
        ShadowWindowManagerImpl windows = Shadow.extract(home.getWindowManager());
        for (View window : windows.getViews()) { // a touch outside closes a menu left open
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        }
        // Opens the more menu afresh on each call, so the returned button shows the current record
        // state.
        home.findViewById(R.id.meetingdefault_more_layout).performClick();
        settle(100);
        for (View window : windows.getViews()) {
            Button record = find(window, Button.class, R.id.btn_record);
            if (record != null) return record;
        }
        throw new AssertionError("no record button in the menu");
    }

    private static void notice(String json) {
        // The message carries only its type; the JSON is passed alongside as the notice body.
        BossNotifyManager.getInstance().onText(ImUser.IMMsgData.newBuilder().setMsgtype(1280).build(), json);
        settle(100);
    }

    @Test
    public void cloudRecordingFollowsTheChairsMenuAndTheServersNotices() {
        InMeeting.login("Chair"); // an instant meeting makes this phone its chair
        MeetingHomeActivity home = InMeeting.startInstant();
        // Set to 3 first, so the -1 read below can only come from the notice.
        RecordManager.getInstance().setRecordState(3);
        notice("{\"code\":0,\"record_type\":-1}");
        assertEquals(home.getString(R.string.EZ01091), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, RecordManager.getInstance().getState());
        Button record = recordButton(home);
        assertEquals("Start recording", record.getText().toString());

        record.performClick();
        // Checked with waitFor, which allows the state change to arrive after the click returns.
        waitFor("recording starting", () -> RecordManager.getInstance().getState() == 0);
        record = recordButton(home);
        assertEquals(home.getString(R.string.EZ01062), record.getText().toString());
        assertFalse(record.isEnabled()); // no pause while the recording is still starting

        // A notice with record_type 0 moves the state from 0 to 1, after which the button is
        // enabled again.
        notice("{\"code\":0,\"record_type\":0}");
        assertEquals(1, RecordManager.getInstance().getState());
        record = recordButton(home);
        assertTrue(record.isEnabled());
        record.performClick();
        waitFor("recording paused", () -> RecordManager.getInstance().getState() == 2);
        record = recordButton(home);
        assertEquals(home.getString(R.string.EZ01063), record.getText().toString());

        // The stop control sits in the same menu window as the record button and is reached
        // through its root view.
        View stop = record.getRootView().findViewById(R.id.layout_stop_record);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.findViewById(R.id.btn_stop_record).performClick();
        waitFor("recording stopped", () -> RecordManager.getInstance().getState() == 3);
    }

    @Test
    public void lockDialogLocksTheRoomWithoutOrWithPassword() {
        InMeeting.login("Chair"); // an instant meeting makes this phone its chair
        MeetingHomeActivity home = InMeeting.startInstant();
        // User 77, Bob, joins so the list has a second row to act on.
        InMeeting.join(77, "Bob");
        ListView list = InMeeting.users(home).findViewById(R.id.userfragment_userlist);
        StandInEngine.Room room = StandInEngine.app().room;

        // Confirming with the password field left empty locks by permission only.
        lockDialog(list).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(RoomUserInfo.TYPE_ROOM_LOCK_PERMISSION, room.lockType);

        // the lock entry of a locked room unlocks it at once
        operateDialog(list).findViewById(R.id.btn_lock).performClick();
        settle(100);
        // -1 is the lock type of the unlocked room.
        assertEquals(-1, room.lockType);

        AlertDialog lock = lockDialog(list);
        // Spaces around the password are trimmed before it reaches the room.
        find(lock.getWindow().getDecorView(), EditText.class, 0).setText(" 1234 ");
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(RoomUserInfo.TYPE_ROOM_LOCK_PASSWORD, room.lockType);
        assertEquals("1234", room.lockPassword);
    }

    /**
     * Clicks the list's second row and returns the latest dialog, the one that click opened.
     */
    private static Dialog operateDialog(ListView list) {
        list.getChildAt(1).performClick(); // Bob's row: one's own row offers nothing
        settle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog lockDialog(ListView list) {
        operateDialog(list).findViewById(R.id.btn_lock).performClick();
        settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the lock entry opened a LockDialog that is still showing.
        assertTrue(dialog instanceof LockDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
