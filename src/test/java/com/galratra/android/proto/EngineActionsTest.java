/*
 * Robolectric tests that run the meeting engine through the app's native action classes and
 * collect its notifications in a handler on the main looper. Before each test the servers start
 * and Bob, with ID 77, enters room 80004242, so he is already present when the app logs in and
 * starts up, and his client's received messages show what the app sent. enterRoom must run first
 * in each test because the chat and mute calls depend on the room it joins.
 */
package com.galratra.android.proto;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.nativeclass.ChatAction;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.jobs.meeting.InMeeting;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The meeting engine through the app's own actions, as the meeting screen drives them: the login fields
 * LoginParam keeps, StartupRoomAction entering the room, ChatAction reaching another participant, and a
 * mute through RoomUserInfo. The other participant (Bob, 77) is a second engine client in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineActionsTest {

    private static final long ROOM = 80004242L;
    private final List<Message> events = new ArrayList<>();
    /**
     * Copies each message with Message.obtain(m) because the looper recycles the original after
     * dispatch; the callback returns true from events.add, so the message counts as handled.
     */
    private final Handler sink = new Handler(Looper.getMainLooper(), m -> events.add(Message.obtain(m)));
    private StandInEngine.Client bob;

    @Before
    public void bobIsInTheRoom() {
        TestSupport.servers();
        bob = InMeeting.enter(77, "Bob", ROOM);
    }

    /** Logs in as the web login does and starts the room as the meeting screen does, on a worker thread. */
    private void enterRoom() throws InterruptedException {
        // The login fields go into LoginParam and the room is chosen by number before the action
        // runs.
        LoginParam.native_setLoginInfo(10077, "Kim Lee", "Kim", "Lee", 1, "127.0.0.1", "key-1", "1700000000");
        ConfDataContainer.getInstance().native_setCurrentRoomByRoomNumber(ROOM);
        StartupRoomAction action = new StartupRoomAction();
        action.native_setNotify(sink);
        // native_execute runs on its own thread and join waits until it returns; its notifications
        // arrive on the main looper, so the test then waits until the last one is ACTIONRESULT.
        Thread worker = new Thread(action::native_execute);
        worker.start();
        worker.join();
        TestSupport.waitFor("start-up result", () -> !events.isEmpty() && events.get(events.size() - 1).what == MessageDef.ACTIONRESULT);
    }

    @Test
    public void startupEntersTheRoomAsTheLoggedInUser() throws Exception {
        enterRoom();
        List<Integer> steps = new ArrayList<>();
        for (Message m : events) {
            // Start-up states are recorded by arg1 and any other message by its negated what,
            // keeping the two kinds apart; the expected run is states 1, 2, 3, 5, 6, 7, 8, then
            // the action result with arg1 0.
            steps.add(m.what == MessageDef.STARTUPSTATE ? m.arg1 : -m.what);
        }
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 7, 8, -MessageDef.ACTIONRESULT), steps);
        assertEquals(0, events.get(events.size() - 1).arg1);

        assertEquals(ROOM, ConfDataContainer.getInstance().native_getCurrentRoomInfo().getRoomNumber());
        assertEquals("key-1", LoginParam.native_getKeyCode());
        assertEquals(10077, UserManager.native_getLocalUserId());
        // Bob, who entered first, is listed before the local user and is the chair.
        assertEquals(Arrays.asList(77L, 10077L), UserManager.native_getRoomUserList());
        assertEquals("Kim Lee", UserManager.native_getUserNameById(10077));
        assertEquals(77, UserManager.native_getChiarUserId());
        // Bob's client must have seen the app enter as its latest message.
        Message entered = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.USERENTER, entered.what);
        assertEquals(10077, entered.arg1);
    }

    @Test
    public void chatReachesTheOtherParticipantAndAMuteChangesTheirState() throws Exception {
        enterRoom();
        // Registers the sink for conference events as well; clearing the list drops the start-up
        // messages, so indexes count from the chat.
        new ConfMainAction().native_setNotify(sink);
        events.clear();

        new ChatAction().native_sendChatMsg(0, 0, "Hello all");
        Message chat = bob.received.get(bob.received.size() - 1);
        assertEquals(MessageDef.CHATMSG, chat.what);
        assertEquals("Hello all", chat.getData().getString("chatMsg"));
        assertEquals(10077, chat.getData().getLong("srcUserId"));
        assertEquals(0, chat.getData().getLong("dstUserId"));

        // Bob speaks; the app mutes him
        bob.room.setSpeak(bob.self, 2);
        // Bob's own change to 2 is visible to the app through RoomUserInfo.
        assertEquals(2, RoomUserInfo.native_getUserSpeakState(77));
        RoomUserInfo.native_doSwitchSpeakState(77, 0);
        assertEquals(0, RoomUserInfo.native_getUserSpeakState(77));
        // The mute's report is expected at index 1; the event at index 0 is not examined.
        TestSupport.waitFor("user event", () -> events.size() >= 2);
        Message muted = events.get(1);
        assertEquals(MessageDef.USERAUDIOSTATE, muted.what);
        assertEquals(Arrays.asList(77, 0), Arrays.asList(muted.arg1, muted.arg2));
        // Bob's client also receives the audio state change.
        assertEquals(MessageDef.USERAUDIOSTATE, bob.received.get(bob.received.size() - 1).what);
    }
}
