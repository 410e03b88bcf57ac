package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingVoteActivity;
import com.galratra.android.activities.MeetingVoteDetailActivity;
import com.galratra.android.activities.MeetingVoteDialogActivity;
import com.galratra.android.activities.MeetingVoteListActivity;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.custom.ScreenShareView;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.ShareContainerFragment;
import com.galratra.android.fragments.ShareDesktopFragment;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.manager.MartTextManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.wb.CWBPage;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.Store;
import com.google.gson.JsonObject;

import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/** C5 votes; C6 the whiteboard; C7 sharing my screen; C8 viewing another participant's screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingContentTest {
    // ---- C5: the chair creates a vote and the others get it; a participant answers from the pop-up and sees the results.

    @Test
    public void chairCreatesAVoteTheRoomIsToldOfIt() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // The vote menu item starts the vote list, which is taken from home's started-activity
        // queue.
        InMeeting.menu(home, R.id.btn_vote);
        MeetingVoteListActivity list = open(MeetingVoteListActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // The empty tip becomes visible once the list has loaded and found no votes in the new
        // room.
        waitFor("vote list", () -> list.findViewById(R.id.tv_empty_tip).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btn_vote).performClick();
        MeetingVoteActivity create = open(MeetingVoteActivity.class, shadowOf(list).getNextStartedActivity()).get();
        ((EditText) create.findViewById(R.id.et_desc)).setText("Lunch?");
        // The choice list already has at least two rows, so the first two rows' text fields can be
        // filled in directly.
        RecyclerView choices = create.findViewById(R.id.rv_chioces);
        ((EditText) choices.getChildAt(0).findViewById(R.id.et_choice_desc)).setText("Pizza");
        ((EditText) choices.getChildAt(1).findViewById(R.id.et_choice_desc)).setText("Salad");
        create.findViewById(R.id.btn_send).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below still receives it.
        waitFor("vote sent", () -> shadowOf(create).peekNextStartedActivity() != null);

        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(MeetingVoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The newest message Bob received must be STARTVOTE, with the sender's id in arg1 and the
        // new topic id in arg2.
        Message told = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.STARTVOTE, told.what);
        assertEquals(StandInEngine.app().self.id, told.arg1);
        // The vote list is asked for as user 77. The check includes the trailing comma after the
        // topic id, so a topic 12 cannot match an entry for 123.
        JsonObject votes = InMeeting.web("cumeetingApi/api/uc/voting/list", "", "{\"room_id\":"
                + MeetingManager.getInstance().getCurrentRoomId() + ",\"user_id\":77,\"login_status\":1}");
        assertTrue(votes.toString(), votes.toString().contains("\"voting_topic_id\":" + told.arg2 + ",") && votes.toString().contains("Lunch?"));
    }

    @Test
    public void participantAnswersFromThePopupAndSeesTheResult() {
        // Here Bob runs the meeting from another app and Alice only joins it, so the vote reaches
        // her as a participant.
        Store.User alice = InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        InMeeting.joinRoom(bob.roomNumber);
        // Bob creates the topic directly through the web API, then announces it through his engine
        // with startVote.
        long topic = bob.web("cumeetingApi/api/uc/voting/add", "{\"room_id\":" + bob.roomId + ",\"voting_topic_name\":\"Lunch?\",\"create_username\":\"Bob\","
                + "\"option_count\":1,\"voting_options\":[{\"option_content\":\"Pizza\"},{\"option_content\":\"Salad\"}]}")
                .get("voting_topic_id").getAsLong();
        bob.engine.startVote(topic);
        // The pop-up is started from the application context rather than from an activity, so it
        // is read from the application's shadow.
        waitFor("vote pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingVoteDialogActivity.class.getName(), popup.getComponent().getClassName());
        MeetingVoteDialogActivity dialog = open(MeetingVoteDialogActivity.class, popup).get();
        // The dialog activity shows an AlertDialog that names Bob as the starter; pressing the
        // positive button opens the vote detail.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("Bob"));
        InMeeting.press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent vote = shadowOf(dialog).getNextStartedActivity();
        MeetingVoteDetailActivity detail = open(MeetingVoteDetailActivity.class, vote).get();
        RecyclerView options = detail.findViewById(R.id.rv_vote_choices);
        // Waits until both options are bound in the list, because the detail loads them after it
        // opens.
        waitFor("vote detail", () -> options.getChildCount() == 2);
        assertEquals("Lunch?", ((TextView) detail.findViewById(R.id.tv_vote_subject)).getText().toString());

        ((CheckBox) options.getChildAt(1).findViewById(R.id.cb_choice)).setChecked(true);
        // Gives the checkbox change time to be taken up before OK is pressed.
        settle(100);
        detail.findViewById(R.id.btn_ok).performClick();
        // A visible score in row 1 marks the results view. The selection marker then shows only on
        // the checked Salad row, and not on Pizza in row 0.
        waitFor("result", () -> options.getChildCount() == 2
                && options.getChildAt(1).findViewById(R.id.tv_choice_score).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.tv_choice_selected).getVisibility());
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.tv_choice_selected).getVisibility());
        // The cast vote is confirmed on the server by reading the topic's detail as Alice.
        JsonObject stored = InMeeting.web("cumeetingApi/api/uc/voting/detail", "", "{\"voting_topic_id\":" + topic + ",\"user_id\":" + alice.id + ",\"login_status\":1}");
        assertTrue(stored.toString(), stored.toString().contains("Salad"));

        // opened again, the screen hears that this vote is cast: back is hidden and OK closes it
        MeetingVoteDetailActivity again = open(MeetingVoteDetailActivity.class, vote).get();
        // The same intent is opened again for a vote already cast: the back button is hidden, and
        // OK stays enabled so it can close the screen.
        waitFor("the cast vote", () -> again.findViewById(R.id.btn_back).getVisibility() == View.GONE);
        assertTrue(again.findViewById(R.id.btn_ok).isEnabled());
    }

    // ---- C6: the whiteboard — open, draw, a second board and switching boards, mark text, close.

    @Test
    public void chairOpensDrawsSwitchesAndClosesWhiteboards() {
        // Alice chairs and Bob listens. room is the engine's live room state, whose boards map and
        // activeBoard the assertions read directly.
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        StandInEngine.Room room = StandInEngine.app().room;
        long me = StandInEngine.app().self.id;

        // The share button with the whiteboard id opens the board. Bob is told of the new layout,
        // with DATAWND_WB active and Alice's id in arg2, and one board is created.
        InMeeting.share(home, R.id.btn_android_share_wb);
        assertTrue(container(home) instanceof WBContainerFragment);
        Message layout = last(bob, MessageDef.LAYOUTCHANAGED);
        assertEquals(RoomWndState.DATAWND_WB, ((RoomWndState) layout.obj).bDataActive);
        assertEquals(me, layout.arg2);
        assertEquals(1, room.boards.size());

        // A diagonal stroke adds a stroke to the active board, and the last message Bob gets is a
        // whiteboard update.
        draw(page(home), 100, 100, 220, 260);
        assertFalse(room.boards.get(room.activeBoard).strokes.isEmpty());
        assertEquals(MessageDef.FSMC_MSG_WB_UPDATE, bob.received.get(bob.received.size() - 1).what);
        // The eraser drawn along the same path leaves the active board with no strokes.
        InMeeting.tapInWindows(home, R.id.wbtool_eraser_view);
        draw(page(home), 100, 100, 220, 260);
        assertTrue(room.boards.get(room.activeBoard).strokes.isEmpty());
        InMeeting.tapInWindows(home, R.id.wbtool_pencil_view);
        draw(page(home), 100, 300, 260, 302);
        assertEquals("a level stroke follows the finger", 2, room.boards.get(room.activeBoard).strokes.size());
        // With slope 1 the second finger moves diagonally and the scale rises above 1. With slope
        // 0 it moves only sideways, and the scale must rise further still.
        pinch(page(home), 1);
        float scale = WhiteBoardImpl.native_getScale(room.activeBoard);
        assertTrue(scale > 1);
        pinch(page(home), 0);
        assertTrue("fingers side by side zoom too", WhiteBoardImpl.native_getScale(room.activeBoard) > scale);

        // The add button creates a second board in the room and in the spinner's adapter.
        home.findViewById(R.id.wblist_spinner_add).performClick();
        settle(200);
        assertEquals(2, room.boards.size());
        NiceSpinner boards = home.findViewById(R.id.wblist_spinner);
        assertEquals(2, boards.getAdapter().getCount());
        // Opening the spinner shows a popup list, and clicking item 0 selects the first board in
        // room.boards' iteration order.
        boards.performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 0, 0);
        settle(200);
        long first = room.boards.keySet().iterator().next();
        assertEquals(first, room.activeBoard);
        // Switching boards reaches the room's activeBoard, Bob's newest WB_ACTIVE message and the
        // page on screen.
        assertEquals(first, last(bob, MessageDef.FSMC_MSG_WB_ACTIVE).arg1);
        assertEquals(first, page(home).getWBId());

        // Pressing the share button again while the board is open asks before closing it.
        // Confirming returns to the video fragment and tells Bob that no data window is active.
        InMeeting.share(home, R.id.btn_android_share_wb);
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close the whiteboard?", ((TextView) close.findViewById(android.R.id.message)).getText().toString());
        InMeeting.press(close, DialogInterface.BUTTON_POSITIVE);
        assertTrue(container(home) instanceof VideoContainerFragment);
        assertEquals(RoomWndState.DATAWND_NONE, ((RoomWndState) last(bob, MessageDef.LAYOUTCHANAGED).obj).bDataActive);
    }

    /** A keyboard that, like a device's, says whether hiding it hid anything (the host's always says yes). */
    @Implements(InputMethodManager.class)
    public static class DeviceKeyboard extends ShadowInputMethodManager {
        /**
         * Reads visibility before the superclass hides the keyboard, so the first call returns
         * true and a second call in a row returns false.
         */
        @Implementation
        protected boolean hideSoftInputFromWindow(IBinder token, int flags) {
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(token, flags);
            return shown;
        }
    }

    /**
     * Needs DeviceKeyboard, because the editor acts differently depending on whether hiding the
     * keyboard actually hid anything.
     */
    @Test
    @Config(shadows = DeviceKeyboard.class)
    public void markTextIsWrittenOntoTheBoard() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        InMeeting.share(home, R.id.btn_android_share_wb);
        // Gives the whiteboard time to set up before the highlighter tool is chosen.
        settle(600);
        InMeeting.tapInWindows(home, R.id.wbtool_highlighter_view);
        long t = SystemClock.uptimeMillis();
        // With the highlighter selected, a touch down at (120, 150) on the page starts the
        // mark-text editor.
        page(home).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 150, 0));
        MartTextManager.MarkTextActivity editor = open(MartTextManager.MarkTextActivity.class, shadowOf(home).getNextStartedActivity()).get();
        ((EditText) editor.findViewById(R.id.et_markText)).setText("Agenda");
        settle(200);
        // a tap beside the text first lowers the keyboard, the next one puts the text on the board
        editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // After the first tap beside the text, the board still holds no text.
        assertTrue(StandInEngine.app().room.boards.values().iterator().next().texts.isEmpty());
        // The second tap finds the keyboard already hidden, so this one writes the text.
        editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        settle(100);

        StandInEngine.Room room = StandInEngine.app().room;
        // "Agenda" lands on the active board, the editor finishes, and Bob gets a whiteboard
        // update.
        assertTrue(room.boards.get(room.activeBoard).texts.contains("Agenda"));
        assertTrue(editor.isFinishing());
        assertEquals(MessageDef.FSMC_MSG_WB_UPDATE, bob.received.get(bob.received.size() - 1).what);
    }

    /**
     * Returns whatever fragment sits in home's main container; callers only test its type.
     */
    private static Object container(MeetingHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
    }

    /**
     * Scans from the end, so it returns the newest message of that kind. If Bob got none, it
     * throws AssertionError, which fails the test with the message code in the text.
     */
    private static Message last(StandInEngine.Client client, int what) {
        for (int i = client.received.size() - 1; i >= 0; i--) {
            if (client.received.get(i).what == what) return client.received.get(i);
        }
        throw new AssertionError("no message " + what);
    }

    /**
     * Returns the whiteboard page that is showing now, or null if no board is open.
     */
    private static CWBPage page(MeetingHomeActivity home) {
        return find(home.findViewById(R.id.meetinghome_fragment_container));
    }

    /**
     * Depth-first search that returns only a page whose isShown is true, meaning the page and all
     * of its ancestors are visible. Pages of boards that are not on screen are skipped. Returns
     * null if no shown page exists.
     */
    private static CWBPage find(View v) {
        if (v instanceof CWBPage && v.isShown()) return (CWBPage) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CWBPage page = find(((ViewGroup) v).getChildAt(i));
            if (page != null) return page;
        }
        return null;
    }

    /**
     * Sends down, one move at the midpoint, then up, 10 ms apart. For example, (100,100) to
     * (220,260) moves through (160,180). The settle lets the board handle the stroke before
     * callers assert on it.
     */
    private static void draw(CWBPage page, int x1, int y1, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        settle(100);
    }

    /** Two fingers put down on the view and spread apart, downwards by slope times as much as across. */
    private static void pinch(View v, int slope) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, slope));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 150, slope));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, slope));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Finger 0 is fixed at (100,100), and finger 1 is at (100+apart, 100+apart*slope). With slope
     * 1, apart 50 gives (150,150) and apart 150 gives (250,250). With slope 0 they are (150,100)
     * and (250,100). The second pointer needs id 1 so the two are told apart.
     */
    private static MotionEvent twoFingers(long t, int action, int apart, int slope) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[0].y = 100;
        at[1].x = 100 + apart;
        at[1].y = 100 + apart * slope;
        return MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- C7 share my screen (the system grants the capture; the others see the share); C8 view another participant's shared screen.

    @Test
    public void sharingMyScreenShowsItToTheOthers() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        long me = StandInEngine.app().self.id;
        // Starting a screen share asks the system for capture with request code 1. The share user
        // is already set to Alice before the grant comes back.
        InMeeting.share(home, R.id.btn_android_share_start);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        assertEquals(me, RoomUserInfo.getShareUserId());

        // The count before the grant limits the checks below to messages Bob got after it.
        int before = bob.received.size();
        // the system's capture dialog: the user allows it; the first captured frame starts the share
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // Waits for the first captured frame to start the share.
        settle(300);
        // After the grant, home shows the sharing fragment, a toast appears, and the room records
        // Alice as the VNC host.
        assertTrue(shown(home) instanceof HShareContainerFragment);
        assertEquals(home.getString(R.string.EZ00791), ShadowToast.getTextOfLatestToast());
        assertEquals(me, StandInEngine.app().room.vncHost);
        List<Message> told = bob.received.subList(before, bob.received.size());
        // Bob is told that Alice's VNC state is 2.
        assertTrue(told.stream().anyMatch(m -> m.what == MessageDef.USERVNCSTATE && m.arg1 == me && m.arg2 == 2));
        // the sharer stays in the room: no second entry
        assertFalse(told.stream().anyMatch(m -> m.what == MessageDef.USERENTER));
    }

    @Test
    public void anotherParticipantsScreenIsShownUntilTheyStop() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        // Bob turning his share on must bring up the viewer, mark Alice as viewing, report VNC
        // running and dismiss the loading dialog.
        bob.shareScreen(true);
        settle(300);
        assertTrue(shown(home) instanceof ShareContainerFragment);
        assertTrue(StandInEngine.app().viewingScreen);
        assertTrue(ShareDesktopFragment.getVncRunning());
        ShareDesktopFragment desktop = desktop(home);
        assertFalse(desktop.loadingDialog.isShowing());
        // A diagonal pinch on the screen-share view must widen the visible rectangle past the
        // view's minimum width.
        pinch(screenView(desktop.getView()), 1);
        assertTrue(ScreenShareImpl.native_getViewRect().width() > ScreenShareView.minViewWidth);

        // When Bob stops sharing, home goes back to the video fragment with a toast, and the
        // viewing flag clears.
        bob.shareScreen(false);
        settle(300);
        assertTrue(shown(home) instanceof VideoContainerFragment);
        assertFalse(StandInEngine.app().viewingScreen);
        assertEquals(home.getString(R.string.EZ00176), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks up the same container as container; callers only test the type of the fragment it
     * returns.
     */
    private static Object shown(MeetingHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
    }

    /**
     * Depth-first search for the first ScreenShareView. Unlike find, it does not check isShown.
     * Returns null if there is none.
     */
    private static ScreenShareView screenView(View v) {
        if (v instanceof ScreenShareView) return (ScreenShareView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ScreenShareView found = screenView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The cast assumes the share container is showing. The desktop page is looked for among its
     * child fragments, and if it is missing the test fails with an AssertionError.
     */
    private static ShareDesktopFragment desktop(MeetingHomeActivity home) {
        for (android.support.v4.app.Fragment f : ((ShareContainerFragment) shown(home)).getChildFragmentManager().getFragments()) {
            if (f instanceof ShareDesktopFragment) return (ShareDesktopFragment) f;
        }
        throw new AssertionError("no desktop page");
    }
}
