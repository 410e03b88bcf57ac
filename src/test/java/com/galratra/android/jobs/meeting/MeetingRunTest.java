package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingJoinActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.VideoDefaultFragment;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.receiver.AlertUserDialogActivity;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** C1 enter and run a meeting; C2 mic, camera, speaker and the video layouts; C15 leave it, or end it for everyone. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRunTest {
    // ---- C1 enter and run a meeting; C15 leave it, or end it for everyone.

    @Test
    public void startInstantMeetingShowsRoomAndRoster() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        // The room number is read from the engine, and status "1" is what the server Store holds
        // for a meeting that is running.
        long number = StandInEngine.app().currentRoomNumber;
        Store.Meeting meeting = StandInServers.store().meetingByNumber(number);
        assertEquals("1", meeting.getStatus());
        assertEquals(meeting.getRoomId(), StandInEngine.room(number).info.getRoomId());
        // Starting the meeting makes the local user the chair.
        assertEquals(UserManager.native_getLocalUserId(), UserManager.native_getChiarUserId());
        // The number is shown as three digits, a dash, three digits, a dash and the rest; for
        // example, 123456789 reads "123-456-789".
        String digits = String.valueOf(number);
        assertEquals(digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6),
                ((TextView) home.findViewById(R.id.meetingdefault_roomnumber)).getText().toString());

        // Bob joins by phone, and the roster then lists Alice first, marked as host and self, and
        // Bob second.
        InMeeting.join(77, "Bob");
        assertEquals("Bob joined by phone", ShadowToast.getTextOfLatestToast());
        ListView list = InMeeting.users(home).findViewById(R.id.userfragment_userlist);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(InMeeting.rowText(list, 0).contains("Alice Tester|(Host, Me)"));
        assertTrue(InMeeting.rowText(list, 1).contains("Bob"));
    }

    @Test
    public void joinByIdEntersTheRunningMeetingAndLeaves() {
        InMeeting.login("Alice");
        // Bob opens room 80007777 before Alice joins, so Alice enters a meeting that is already
        // running by typing its id.
        StandInEngine.Client bob = InMeeting.enter(77, "Bob", 80007777L);
        MeetingJoinActivity join = open(MeetingJoinActivity.class, null).get();
        ((EditText) join.findViewById(R.id.et_meeting_id)).setText("80007777");
        settle(100);
        join.findViewById(R.id.tv_meeting_join).performClick();
        // The join screen starts the meeting screen asynchronously. The intent is peeked first, so
        // getNextStartedActivity can still take it.
        waitFor("meeting screen started", () -> shadowOf(join).peekNextStartedActivity() != null);
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(MeetingHomeActivity.class.getName(), next.getComponent().getClassName());
        MeetingHomeActivity home = InMeeting.entered(open(MeetingHomeActivity.class, next));
        // Bob opened the room, so he is chair and Alice is only a participant.
        assertEquals(77, UserManager.native_getChiarUserId());
        assertTrue(bob.received.stream().anyMatch(m -> m.what == MessageDef.USERENTER));

        // Back asks for confirmation. Confirming sends USERLEAVE to Bob, leaves one member in the
        // room, sets the native app step to 11 and returns to the personal home screen.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        InMeeting.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Message last = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.USERLEAVE, last.what);
        assertEquals(1, StandInEngine.findRoom(80007777L).members.size());
        assertEquals(11, ConfDataContainer.getInstance().native_getAppStep());
        assertEquals(PersonalHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chairLeavingEndsTheMeetingForEveryone() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // As chair, the back button shows the EZ00090 prompt. Confirming closes the room for
        // everyone: Bob gets ROOMCLOSED, his room is cleared and the engine drops the room.
        home.findViewById(R.id.meetingdefault_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.EZ00090), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        InMeeting.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MessageDef.ROOMCLOSED, bob.received.get(bob.received.size() - 1).what);
        assertNull(bob.room);
        assertNull(StandInEngine.findRoom(StandInEngine.app().currentRoomNumber));
        // the chair's close notice ends it on the server: it moves to the history list
        Store.Meeting meeting = StandInServers.store().meetingByNumber(StandInEngine.app().currentRoomNumber);
        // Status "2" replaces the "1" a running meeting holds, once the server has handled the
        // close.
        waitFor("ended on the server", () -> "2".equals(meeting.getStatus()));
        // A one-element array lets the callback lambda store the list it receives; a non-null
        // entry marks that the reply has arrived.
        List<MRMeeting>[] history = new List[1];
        MeetingManager.getInstance().loadHistoryMeetings((c, list) -> history[0] = list);
        waitFor("history", () -> history[0] != null);
        // The meeting that was just ended is the first entry in the history list.
        assertEquals(meeting.getRoomId(), history[0].get(0).getRoomId());
    }

    @Test
    public void participantIsToldWhenTheChairEndsTheMeeting() {
        InMeeting.login("Alice");
        // Bob chairs room 80007778 and Alice joins it, so Bob's exitRoom acts as the chair ending
        // the meeting.
        StandInEngine.Client bob = InMeeting.enter(77, "Bob", 80007778L);
        InMeeting.joinRoom(80007778L);
        bob.exitRoom();
        settle(200);
        // Alice is told through an alert activity started from the application context, with
        // AlertUsertype 1, and her engine room is cleared.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertUserDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(1, alert.getIntExtra("AlertUsertype", 0));
        assertFalse(StandInEngine.app().room != null);
    }

    // ---- C2: the mic, camera and speaker buttons; the video layouts (one, many, floating) and the pinned main video.

    @Test
    public void micCameraAndSpeakerButtonsSwitchTheLocalDevices() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // A member starts with speak and video at 2. The mic button toggles speak between 0 and 2
        // and swaps the icon each time.
        StandInEngine.Member me = StandInEngine.app().self;
        ImageButton mic = home.findViewById(R.id.meetingdefault_micphone);
        ImageButton camera = home.findViewById(R.id.meetingdefault_camera);
        ImageButton speaker = home.findViewById(R.id.meetingdefault_speaker);
        assertEquals(2, me.speak);
        assertEquals(2, me.video);

        mic.performClick();
        settle(100);
        assertEquals(0, me.speak);
        assertEquals(R.drawable.btn_selector_mic_close, icon(mic));
        mic.performClick();
        settle(100);
        assertEquals(2, me.speak);
        assertEquals(R.drawable.btn_selector_mic, icon(mic));
        // After unmuting, Bob has been sent an audio state of 2 for Alice.
        assertTrue(bob.received.stream().anyMatch(m -> m.what == MessageDef.USERAUDIOSTATE && m.arg1 == me.id && m.arg2 == 2));

        // The camera button sets video to 0, clears the static cameraOn flag and shows the
        // camera-off icon.
        camera.performClick();
        settle(100);
        assertEquals(0, me.video);
        assertFalse(MeetingHomeActivity.cameraOn);
        assertEquals(R.drawable.btn_selector_camera_close, icon(camera));

        assertFalse(StandInEngine.app().playMute);
        // The speaker button only flips the engine's playMute flag and the icon.
        speaker.performClick();
        assertTrue(StandInEngine.app().playMute);
        assertEquals(R.drawable.home_speaker_mute, icon(speaker));
    }

    @Test
    public void videoLayoutFollowsWhoShowsVideo() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        VideoContainerFragment videos = (VideoContainerFragment) home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
        VideoDefaultFragment main = videos.getDefaultFragment();
        ViewPager pages = videos.getView().findViewById(R.id.meetingdefault_viewPager);
        // With Alice alone, the centre shows her local video and the pager has one page.
        assertTrue(centre(main) instanceof LocalVideoView);
        assertEquals(1, pages.getAdapter().getCount());

        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // Once Bob shows video, he takes the centre, a floating window shows Alice and the pager
        // grows to two pages.
        bob.setVideo(2);
        settle(700);
        assertEquals(77, main.getCenterRemoteUserId());
        assertTrue(home.getToolbar().isViewAdded());
        assertEquals(StandInEngine.app().self.id, home.getToolbar().getUserId());
        assertEquals(2, pages.getAdapter().getCount());
        // a float shown for no one in particular plays the main speaker's video
        home.getToolbar().dismiss();
        StandInEngine.app().room.mainSpeaker = 77;
        // Calling show with user 0 plays the room's main speaker, who is set to 77 just before.
        home.getToolbar().show(0, null);
        // The floating window is added through the window manager, so its views are searched
        // there. The last window with a remote surface gives the user id being played.
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
        long playing = 0;
        for (View window : windows.getViews()) {
            ViewGroup remote = window.findViewById(R.id.floatvideo_remotesurface_container);
            if (remote != null && remote.getChildCount() > 0) playing = ((RemoteVideoView) remote.getChildAt(0)).getVideoUserId();
        }
        assertEquals(77, playing);

        // When Bob stops video, the centre returns to the local view and the floating window is
        // removed.
        bob.setVideo(0);
        settle(700);
        assertTrue(centre(main) instanceof LocalVideoView);
        assertFalse(home.getToolbar().isViewAdded());
    }

    @Test
    public void pinnedUserTakesTheMainWindow() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        // Bob and then Carol show video, and Carol (78), the later of the two, takes the centre.
        InMeeting.join(77, "Bob").setVideo(2);
        InMeeting.join(78, "Carol").setVideo(2);
        settle(700);
        VideoDefaultFragment main = ((VideoContainerFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.meetinghome_fragment_container)).getDefaultFragment();
        assertEquals(78, main.getCenterRemoteUserId());

        MeetingUserListActivity users = InMeeting.users(home);
        // Pinning Bob from his roster actions moves him into the centre once the roster screen has
        // finished.
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_pin_video).performClick();
        users.finish();
        settle(700);
        assertEquals(77, main.getCenterRemoteUserId());
    }

    /**
     * Returns the resource id the button's current drawable was made from, so icons can be
     * compared with R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first child of the main window's container, or null when it is empty.
     */
    private static Object centre(VideoDefaultFragment main) {
        android.view.ViewGroup container = main.getView().findViewById(R.id.roomdefault_container);
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }
}
