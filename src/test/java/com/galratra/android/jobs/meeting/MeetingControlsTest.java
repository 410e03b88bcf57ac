/*
 * Drives the meeting screens under Robolectric against StandInEngine clients and StandInServers,
 * one scenario per test. Each test logs the app in, starts or joins a room through InMeeting, taps
 * views, and then checks both the app's own UI and what the other clients or the server saw.
 * Cross-client checks usually read the last entry of a client's received list, so each assertion
 * has to follow its action before any other message arrives. settle and waitFor give posted work
 * and network replies time to finish. The helpers at the end find views and open the settings
 * screen, and restoreAudioSwitches resets process-wide audio flags that would otherwise outlive a
 * test.
 */
package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.CameraSetActivity;
import com.galratra.android.activities.MeetingAudioSetActivity;
import com.galratra.android.activities.MeetingControlActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingPhoneActivity;
import com.galratra.android.activities.MeetingTimeDialogActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.activities.MeetingVideoRequestDialogActivity;
import com.galratra.android.activities.MeetingVideoSetActivity;
import com.galratra.android.activities.RotationControlActivity;
import com.galratra.android.activities.RotationDialogActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.RotationManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C9 in-meeting settings; C10 running the meeting on a box; C11 turning a participant's camera; C12 recording, C13 the time limit, C14 the chair's video request. */
@RunWith(RobolectricTestRunner.class)
public class MeetingControlsTest {
    // ---- C9: in-meeting settings — the subject, the dial-in numbers, the camera resolution.

    @Test
    public void chairRenamesTheSubjectForEveryone() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // settings goes through the meeting menu, so the room must already be started before this
        // call.
        MeetingControlActivity control = settings(home);
        EditText subject = control.findViewById(R.id.mc_roomsubject);
        // As chair, the subject field is editable; the participant test below checks the opposite
        // case.
        assertTrue(subject.isEnabled());
        subject.requestFocus();
        subject.setText("Quarterly review");
        long t = SystemClock.uptimeMillis();
        // The subject is typed while the field has focus, and then an ACTION_UP at (1,1) is sent
        // to the whole activity; the test relies on that touch, not on setText alone, to make the
        // activity send the rename.
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        settle(300);

        // The last message Bob received must be the rename itself, carrying the new subject under
        // the key MeetingSubject.
        Message told = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.CHNAGEMEETINGNAME, told.what);
        assertEquals("Quarterly review", told.getData().getString("MeetingSubject"));
        // waitFor polls the server's meeting detail for the current room id until the new subject
        // appears, because the server may update after Bob's message has arrived.
        waitFor("server renamed", () -> InMeeting.web("cumeetingApi/api/cli/meeting/detail", "",
                "{\"roomId\":" + MeetingManager.getInstance().getCurrentRoomId() + "}").toString().contains("Quarterly review"));
    }

    @Test
    public void participantSeesTheSubjectReadOnlyAndFollowsRenames() {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        // Here another app started the room, so this app joins it as an ordinary participant.
        MeetingHomeActivity home = InMeeting.joinRoom(bob.roomNumber);
        MeetingControlActivity control = settings(home);
        EditText subject = control.findViewById(R.id.mc_roomsubject);
        assertFalse(subject.isEnabled());
        // The settings screen shows the room number that the other app was given.
        assertEquals(String.valueOf(bob.roomNumber), ((TextView) control.findViewById(R.id.mc_roomnumber)).getText().toString());

        // A rename from the chair's engine must update both the open field and the room name
        // cached in MeetingManager.
        bob.engine.rename("Standup");
        settle(200);
        assertEquals("Standup", subject.getText().toString());
        assertEquals("Standup", MeetingManager.getInstance().getCurrentRoomName());
    }

    @Test
    public void dialInNumbersAndCameraResolution() {
        InMeeting.login("Alice");
        // One dial-in entry is stored before the meeting starts, so the phone list ends up with
        // exactly one row.
        StandInServers.store().addDialIn("Germany", "49", "30 1234 5678");
        MeetingHomeActivity home = InMeeting.startInstant();
        MeetingControlActivity control = settings(home);

        control.findViewById(R.id.layout_audio).performClick();
        MeetingAudioSetActivity audio = open(MeetingAudioSetActivity.class, shadowOf(control).getNextStartedActivity()).get();
        audio.findViewById(R.id.btn_phone).performClick();
        MeetingPhoneActivity phones = open(MeetingPhoneActivity.class, shadowOf(audio).getNextStartedActivity()).get();
        ListView list = listIn(phones.getWindow().getDecorView());
        waitFor("numbers", () -> list.getAdapter().getCount() == 1);
        // The row reads the country, then the code in brackets, then two spaces and the number;
        // tapping it dials only the local number, without the country code.
        assertEquals("Germany (+49)  30 1234 5678", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:30 1234 5678", dial.getDataString());
        // the caller keys in the participant id shown: the phone joins as Alice's, and her app says so
        String participantId = ((TextView) control.findViewById(R.id.tv_participant_id)).getText().toString();
        // The participant id on the settings screen is the app's account user id, written as a
        // decimal string.
        assertEquals(String.valueOf(StandInEngine.app().accountUserId), participantId);
        StandInEngine.Client phone = new StandInEngine.Client();
        // A client bound to that id enters the room as the dialled-in phone; enter must return 0,
        // and the app then shows toast EZ00959.
        phone.bindUserId = Long.parseLong(participantId);
        assertEquals(0, phone.enter(StandInEngine.app().currentRoomNumber, "", "+49 30 1234 5678"));
        settle(100);
        assertEquals(control.getString(R.string.EZ00959), ShadowToast.getTextOfLatestToast());

        control.findViewById(R.id.layout_video).performClick();
        MeetingVideoSetActivity video = open(MeetingVideoSetActivity.class, shadowOf(control).getNextStartedActivity()).get();
        TextView state = video.findViewById(R.id.mc_tv_state);
        String before = state.getText().toString();
        video.findViewById(R.id.mc_switch_camera).performClick();
        // The camera switch starts CameraSetActivity for a result, so its intent is read from the
        // for-result queue and not from getNextStartedActivity.
        Intent pick = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(CameraSetActivity.class.getName(), pick.getComponent().getClassName());
        CameraSetActivity camera = open(CameraSetActivity.class, pick).get();
        RecyclerView sizes = camera.findViewById(R.id.camera_set_recycleview);
        assertFalse(before.isEmpty());
        // The current state text must be non-empty and must appear in the first row of sizes,
        // which ties the shown resolution to the top entry of the list.
        assertTrue(InMeeting.itemText(sizes, 0).contains(before));
    }

    @Test
    public void chairsAudioSwitchesRuleHowLaterParticipantsSpeak() {
        InMeeting.login("Alice");
        MeetingControlActivity control = settings(InMeeting.startInstant());
        control.findViewById(R.id.layout_audio).performClick();
        MeetingAudioSetActivity audio = open(MeetingAudioSetActivity.class, shadowOf(control).getNextStartedActivity()).get();
        Switch muteOnEntry = audio.findViewById(R.id.sw_default_mute);
        // Mute-on-entry starts checked, so a client that enters with its microphone on still
        // arrives with speak 0.
        assertTrue(muteOnEntry.isChecked());
        assertEquals(0, entersWithMicOn(79, "Dan").self.speak);

        // With both switches off, a later entrant keeps speak 2, and Bob's setSpeak(1) ends at 2
        // without any action by the chair.
        muteOnEntry.setChecked(false);
        ((Switch) audio.findViewById(R.id.sw_speak_permission)).setChecked(false);
        assertEquals(2, entersWithMicOn(80, "Erin").self.speak);
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        bob.setSpeak(1);
        assertEquals(2, bob.self.speak);
        // Reopening the audio screen with no intent still shows the switch off, so the choice
        // outlives the activity that made it.
        assertFalse(((Switch) open(MeetingAudioSetActivity.class, null).get().findViewById(R.id.sw_default_mute)).isChecked());
    }

    /** The audio switches live in the process, which Robolectric keeps from test to test. */
    @After
    public void restoreAudioSwitches() {
        // Runs even when a test fails, so a failed assertion cannot leak these flags into the next
        // test.
        AppConstants.enterAutoBroAudio = false;
        AppConstants.enableAutoBroAudio = false;
    }

    /** Another participant's app entering with its microphone on. */
    private static StandInEngine.Client entersWithMicOn(long userId, String name) {
        // The client is not the app's own, so its account id and name are set by hand;
        // broSelfAudio true is the microphone-on entry, and any enter result other than 0 fails
        // the calling test.
        StandInEngine.Client other = new StandInEngine.Client();
        other.accountUserId = userId;
        other.loggedName = name;
        other.broSelfAudio = true;
        assertEquals(0, other.enter(StandInEngine.app().currentRoomNumber, "", ""));
        return other;
    }

    private static ListView listIn(android.view.View v) {
        // Depth-first search that checks the view itself first and returns the first ListView in
        // pre-order; a view that is not a group ends the loop at once, and null means none was
        // found under v.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static MeetingControlActivity settings(MeetingHomeActivity home) {
        // Opens the settings screen from the meeting menu and builds the activity from the intent
        // the home screen started.
        InMeeting.menu(home, R.id.btn_set);
        return open(MeetingControlActivity.class, shadowOf(home).getNextStartedActivity()).get();
    }

    // ---- C10: moving the meeting onto a meeting-room box and running it from the phone.

    @Test
    public void meetingMovesOntoABoxThatThePhoneThenControls() {
        InMeeting.login("Alice");
        // Device 700002 is stored with type TYPE_MEET_X and then bound to the account through the
        // hardware add endpoint, using the key code of the logged-in user.
        Store.Device box = StandInServers.store().addDevice(700002, "Meeting room", RoomsDetailRsp.TYPE_MEET_X);
        InMeeting.web("cumeetingApi/api/uc/setting/hardware/add", LoginParam.native_getKeyCode(), "[{\"system_id\":700002}]");
        // fetchRooms refreshes the app's box list; waiting for exactly one device id makes the
        // later pick at row 0 unambiguous.
        RoomManager.getInstance().fetchRooms(true, null);
        waitFor("boxes known", () -> RoomManager.getInstance().getDeviceIds().size() == 1);
        MeetingHomeActivity home = InMeeting.startInstant();

        InMeeting.menu(home, R.id.id_home_newfeature_a2);
        // The fragment tag ends in a space, and it must be matched exactly, space included.
        waitFor("box list", () -> home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ") != null);
        settle(100);
        Dialog pick = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ")).getDialog();
        ListView boxes = pick.findViewById(R.id.dlg_seldev_list);
        boxes.performItemClick(null, 0, 0);
        settle(100);
        Dialog verify = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ")).getDialog();
        ((EditText) verify.findViewById(R.id.verification_input)).setText(box.shownCode);
        // The wait ends only when AppState reports 1.
        waitFor("phone runs the box", () -> AppState.getState() == 1);
        settle(300);

        // Once the phone is in control, the home container holds a RoomsControllerFragment, and
        // the box carries the current room number as its meeting id.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container) instanceof RoomsControllerFragment);
        assertEquals(StandInEngine.app().currentRoomNumber, box.getMeetingId());
        // the box's volume is set from the controller's volume bar (on a phone the volume keys are left alone)
        SeekBar volume = home.findViewById(R.id.sb_volume);
        // Setting progress 80 on the controller bar must reach the box as volume 80.
        volume.setProgress(80);
        waitFor("box louder", () -> box.getVolume() == 80);
    }

    // ---- C11: turning another participant's camera, from both ends.

    @Test
    public void chairAsksForAndTurnsAParticipantsCamera() {
        InMeeting.login("Alice");
        MeetingUserListActivity users = InMeeting.users(InMeeting.startInstant());
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // Bob's member is marked remoteCtl 1 before the chair taps the button.
        bob.self.remoteCtl = 1;
        long me = StandInEngine.app().self.id;
        // The rotation action sends Bob a CONTROL message with arg1 9, and the chair sees toast
        // EZ01244.
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_rotation).performClick();
        Message asked = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.CONTROL, asked.what);
        assertEquals(9, asked.arg1);
        assertEquals(users.getString(R.string.EZ01244), ShadowToast.getTextOfLatestToast());

        // Bob answers with control 10 addressed to the chair's own member id; only after that does
        // the user list start the control screen for user 77.
        bob.control(10, me, "");
        settle(100);
        Intent control = shadowOf(users).getNextStartedActivity();
        assertEquals(77L, control.getLongExtra("key_user_id", 0));
        RotationControlActivity rotation = open(RotationControlActivity.class, control).get();
        // The arrow views live in the latest dialog, not in the activity's own layout.
        View left = ShadowDialog.getLatestDialog().findViewById(R.id.iv_rotation_left);
        long t = SystemClock.uptimeMillis();
        // Pressing the left arrow sends rotate 1 with orientation 0, and releasing it sends rotate
        // 0 with arg1 12; each touch is checked before the next one, because both checks read
        // Bob's last message.
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("{\"rotate\":1,\"orientation\":0}", bob.received.get(bob.received.size() - 1).obj);
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("{\"rotate\":0}", bob.received.get(bob.received.size() - 1).obj);
        assertEquals(12, bob.received.get(bob.received.size() - 1).arg1);
    }

    @Test
    public void participantLetsTheChairTurnTheirCamera() {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        InMeeting.joinRoom(bob.roomNumber);
        long me = StandInEngine.app().self.id;
        // Bob's engine sends control 9 to this app's member; the app answers by starting
        // RotationDialogActivity from the application context, which is why the intent is read
        // from the application.
        bob.engine.control(9, me, "");
        settle(100);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RotationDialogActivity.class.getName(), request.getComponent().getClassName());
        open(RotationDialogActivity.class, request);
        // Accepting the dialog replies to Bob with arg1 10 and arg2 set to this member's id.
        InMeeting.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Message answer = bob.engine.received.get(bob.engine.received.size() - 1);
        assertEquals(10, answer.arg1);
        assertEquals(me, answer.arg2);

        // A control 12 with rotate 1 and orientation 1 must drive RotationManager's progress to
        // 100.
        bob.engine.control(12, me, "{\"rotate\":1,\"orientation\":1}");
        waitFor("camera turned right", () -> RotationManager.getInstance().getProgress() == 100);
    }

    // ---- C12 recording, C13 the meeting time limit, C14 the chair's request to turn video on.

    @Test
    public void chairStartsAndStopsTheCloudRecording() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        InMeeting.menu(home, R.id.btn_record);
        // accepted: "starting"; the server's IM notice (1280, record_type 0) then turns the indicator to "recording"
        waitFor("recording", () -> recordIndicator(home) != null
                && shadowOf(recordIndicator(home).getBackground()).getCreatedFromResId() == R.drawable.record_ing);
        // RecordManager reports state 1 once the indicator shows record_ing.
        assertEquals(1, RecordManager.getInstance().getState());

        InMeeting.menu(home, R.id.btn_stop_record);
        // After isStopped turns true, settle(600) gives the indicator time to be removed before
        // the null check.
        waitFor("recording stops", () -> RecordManager.getInstance().isStopped());
        settle(600);
        assertEquals(null, recordIndicator(home));
    }

    @Test
    public void chairIsWarnedOfTheTimeLimitAndTheMeetingClosesAtIt() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Room room = StandInEngine.app().room;
        long number = room.number;

        // warnTimeLimit(5) leads the app to start MeetingTimeDialogActivity from the application
        // context, and the pop-up's DialogInfoRsp URL must end with time_type=5.
        room.warnTimeLimit(5);
        waitFor("pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingTimeDialogActivity.class.getName(), popup.getComponent().getClassName());
        DialogInfoRsp info = popup.getParcelableExtra("MeetingTimeDialogInfo");
        assertTrue(info.getPop_url(), info.getPop_url().endsWith("time_type=5"));
        TextView countdown = home.findViewById(R.id.remaintime_tv);
        // The countdown's visibility is checked only after showTitleAndBottom has been called.
        home.showTitleAndBottom();
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown text only has to contain a 0, whatever its exact format.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().contains("0"));

        // closeForTimeLimit must leave the stored meeting at status 2 and the home activity
        // finishing.
        room.closeForTimeLimit();
        waitFor("meeting closed", () -> "2".equals(StandInServers.store().meetingByNumber(number).getStatus()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void participantTurnsVideoOnAtTheChairsRequest() {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        MeetingHomeActivity home = InMeeting.joinRoom(bob.roomNumber);
        StandInEngine.Member me = StandInEngine.app().self;
        // The participant first turns its own camera off, which leaves video at 0.
        home.findViewById(R.id.meetingdefault_camera).performClick();
        assertEquals(0, me.video);

        // Bob's control 1 makes the app start MeetingVideoRequestDialogActivity; accepting it sets
        // video to 2.
        bob.engine.control(1, me.id, "");
        settle(100);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingVideoRequestDialogActivity.class.getName(), request.getComponent().getClassName());
        open(MeetingVideoRequestDialogActivity.class, request);
        InMeeting.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, me.video);
        // All of Bob's messages are searched, not only the last one, for a CONTROL with arg1 2
        // that names this member.
        assertTrue(bob.engine.received.stream().anyMatch(m -> m.what == MessageDef.CONTROL && m.arg1 == 2 && m.arg2 == me.id));
    }

    @Test
    public void chairAsksForVideoAndHearsTheAnswer() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // The open-video action sends Bob arg1 1; his answer 3 must show the rejection toast with
        // his name in it.
        InMeeting.actions(InMeeting.users(home), "Bob").findViewById(R.id.btn_open_video).performClick();
        Message asked = bob.received.get(bob.received.size() - 1);
        assertEquals(1, asked.arg1);
        bob.control(3, StandInEngine.app().self.id, "");
        settle(100);
        assertEquals("Bob rejected your request.", ShadowToast.getTextOfLatestToast());
    }

    private static View recordIndicator(MeetingHomeActivity home) {
        // Scans only the direct children of meetinghome_layout for a view whose background was
        // created from a drawable whose name starts with record_. The non-zero check keeps
        // getResourceEntryName from being called with id 0, and null means no indicator is shown.
        android.view.ViewGroup content = home.findViewById(R.id.meetinghome_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() != 0
                    && home.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId()).startsWith("record_")) {
                return v;
            }
        }
        return null;
    }
}
