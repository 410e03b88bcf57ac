/*
 * Participant actions change a Room while holding the room's monitor, and each change is fanned
 * out with toAll or toOthers, which call Client.post. post records a copy in received and, when a
 * meetingSink handler is set, also sends a fresh Message to that handler. Rooms are created on the
 * first lookup by number and dropped when their chair exits. Guest ids come from one counter
 * shared by the whole process. Because app and ROOMS are static, reset must run between tests. The
 * participant actions expect enter to have set room and self first.
 */
package com.galratra.standin.engine;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.nativeclass.ConfProtol;
import com.galratra.standin.server.StandInServers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's native meeting engine (the JNI libraries avdevice, vncmp, meetingcore_jni,
 * wmultiwhiteboard, ...), which can't be had here. A plain in-memory engine: each {@link Client} is one
 * app's engine instance (login fields, app step, the room it is in, the handlers it reports to); the
 * {@link Room}s are shared by every client of this process, so two clients that enter the same room
 * number see each other, chat, vote and control each other. The Robolectric shadows in this package map
 * the app's native methods onto it. Media (audio, video frames, screen pixels) is not carried.
 */
public final class StandInEngine {

    private static final AtomicLong GUEST_IDS = new AtomicLong(900000);
    private static final Map<Long, Room> ROOMS = new ConcurrentHashMap<>();
    private static Client app = new Client();

    private StandInEngine() {
    }

    /** The engine instance of the app under test (the one the shadows serve). */
    public static Client app() {
        return app;
    }

    /** Forgets every client and room (between tests). */
    public static synchronized void reset() {
        app = new Client();
        ROOMS.clear();
    }

    public static Room room(long number) {
        return ROOMS.computeIfAbsent(number, Room::new);
    }

    public static Room findRoom(long number) {
        return ROOMS.get(number);
    }

    /** One engine instance: what LoginParam, ConfDataContainer and the actions keep for one app. */
    public static final class Client {
        public String account = "", password = "", nickName = "", loggedName = "", firstName = "",
                lastName = "", email = "", keyCode = "", timeKey = "", serviceAddrs = "", defaultWbName = "";
        public long accountUserId, loginRoomNumber, currentRoomNumber;
        public int serviceAppId, appStep, accessMode, playVolume = 100, capVolume = 100;
        public boolean broSelfAudio, micOpen = true, playMute, enterAutoBroAudio, enableBrdAudio = true;
        /** For a client that comes in on a participant's behalf (a dial-in phone): the participant id keyed in; 0 for none. */
        public long bindUserId;
        public Handler meetingSink;
        public Room room;
        public Member self;
        public final ArrayList<MRMeeting> roomList = new ArrayList<>();
        /** Every event delivered to this client, in order (read by tests for a client without a sink). */
        public final List<Message> received = new ArrayList<>();
        public boolean viewingScreen;
        /** The shared screen as drawn in the view (zoomed and moved), and as it fits the view. */
        public Rect screenViewRect = new Rect(0, 0, 1280, 720), screenFitRect = new Rect(screenViewRect);

        public synchronized void post(int what, int arg1, int arg2, Object obj, Bundle data) {
            Message copy = Message.obtain(null, what, arg1, arg2, obj);
            if (data != null) copy.setData(data);
            received.add(copy);
            if (meetingSink != null) {
                Message m = meetingSink.obtainMessage(what, arg1, arg2, obj);
                if (data != null) m.setData(data);
                m.sendToTarget();
            }
        }

        public void clearLogin() {
            account = password = nickName = loggedName = firstName = lastName = email = keyCode = timeKey = "";
            accountUserId = 0;
            appStep = 0;
        }

        public String displayName() {
            return !loggedName.isEmpty() ? loggedName : !nickName.isEmpty() ? nickName : account;
        }

        public long localUserId() {
            return self != null ? self.id : accountUserId;
        }

        /**
         * Enters the room: the result code of the enter (0 or a MessageDef error). The first member,
         * or the meeting's owner, chairs it and brings the room its 'enter with audio' setting; the
         * others enter muted unless the room lets them enter with the audio they bring. In a webinar's
         * room each member has the right the webinar server gives (see Store.webinarRight) and its
         * host chairs.
         */
        public int enter(long number, String roomPassword, String anonymousName) {
            if (number <= 0) return MessageDef.SESSIONCREATEFAILED;
            int right = StandInServers.store().webinarRight(number, (int) accountUserId, email);
            Room r = room(number);
            synchronized (r) {
                if (r.lockType == 2 && !r.lockPassword.equals(roomPassword)) return MessageDef.RESULT_USERPWDLOG;
                long id = accountUserId > 0 ? accountUserId : GUEST_IDS.incrementAndGet();
                String name = anonymousName != null && !anonymousName.isEmpty() && accountUserId <= 0
                        ? anonymousName : displayName();
                Member m = new Member(this, id, name);
                m.email = email;
                m.bindId = bindUserId;
                m.right = right;
                MRMeeting info = currentRoomInfo();
                if (right == 3 || right == 0 && (r.members.isEmpty() || (info.getOwner() > 0 && info.getOwner() == accountUserId))) {
                    r.chair = id;
                    r.enterAutoBroAudio = enterAutoBroAudio;
                }
                m.speak = broSelfAudio && enableBrdAudio && (r.chair == id || r.enterAutoBroAudio) ? 2 : 0;
                if (r.mainSpeaker == 0) r.mainSpeaker = r.chair;
                if (r.mainSpeaker == id) m.data = 2;
                if (r.name.isEmpty()) r.name = info.getRoomName() == null ? "" : info.getRoomName();
                if (r.info == null && info.getRoomId() > 0) r.info = info;
                r.members.put(id, m);
                room = r;
                self = m;
                currentRoomNumber = number;
                r.toOthers(this, MessageDef.USERENTER, (int) id, 0, null, null);
                if (right != 0) r.toOthers(this, MessageDef.USERRIGHT, (int) id, right, null, null);
            }
            return 0;
        }

        /** Acts as this participant (a test's second client): these run the room's rules as the app's calls do. */
        public void setVideo(int state) {
            synchronized (room) {
                room.setVideo(self, -1, state);
            }
        }

        public void setSpeak(int state) {
            synchronized (room) {
                room.setSpeak(self, state);
            }
        }

        public void setData(int state) {
            synchronized (room) {
                room.setData(self, state);
            }
        }

        public void chat(long dstUserId, String content) {
            synchronized (room) {
                room.chat(self, dstUserId, 0, 0, content);
            }
        }

        public void rename(String subject) {
            synchronized (room) {
                room.rename(this, subject);
            }
        }

        /** Shares this participant's screen (a frame is sent at once) or stops sharing it. */
        public void shareScreen(boolean on) {
            synchronized (room) {
                room.shareScreen(self, on ? 2 : 0, this);
                if (on) room.screenFrame();
            }
        }

        public void startVote(long topicId) {
            synchronized (room) {
                room.startVote(self, topicId);
            }
        }

        public void kick(long userId) {
            synchronized (room) {
                room.kick(userId, 0);
            }
        }

        public void control(int type, long dstUserId, String content) {
            room.control(self, type, dstUserId, content);
        }

        /** The snapshot ConfMainAction reports when the meeting screen attaches. */
        public void snapshot() {
            Room r = room;
            if (r == null || self == null) return;
            synchronized (r) {
                post(MessageDef.USERSELFENTER, (int) self.id, 0, null, null);
                post(MessageDef.CHAIR, (int) r.chair, 0, null, null);
                for (Member m : r.members.values()) {
                    if (m != self) post(MessageDef.USERENTER, (int) m.id, 0, null, null);
                    if (m.right != 0) post(MessageDef.USERRIGHT, (int) m.id, m.right, null, null);
                    if (m.data != 0) post(MessageDef.USERDATASTATE, (int) m.id, m.data, null, null);
                    if (m.speak != 0) post(MessageDef.USERAUDIOSTATE, (int) m.id, m.speak, null, null);
                    if (m.video != 0) post(MessageDef.USERVIDEOSTATE, (int) m.id, (m.media << 8) | m.video, null, null);
                }
                post(MessageDef.LAYOUTCHANAGED, 0, r.wnd.bDataActive == 0 ? 0 : r.wnd.dwUserID, copy(r.wnd), null);
                post(MessageDef.FSMC_MSG_WB_LOGINWBSVR, 0, 0, null, null);
            }
        }

        /** Leaves the room; the chair leaving ends the meeting for everyone (ROOMCLOSED). */
        public void exitRoom() {
            Room r = room;
            if (r == null) return;
            synchronized (r) {
                if (self != null && r.chair == self.id) {
                    r.members.remove(self.id);
                    for (Member m : r.members.values()) {
                        m.client.post(MessageDef.ROOMCLOSED, 0, 0, null, null);
                        m.client.room = null;
                        m.client.self = null;
                    }
                    ROOMS.remove(r.number);
                } else {
                    r.remove(self);
                }
            }
            room = null;
            self = null;
            viewingScreen = false;
        }

        /** The room info the app entered: the listed one with that number, else the room's, else a new one. */
        public MRMeeting currentRoomInfo() {
            for (MRMeeting m : roomList) {
                if (m.getRoomNumber() == currentRoomNumber) return m;
            }
            Room r = findRoom(currentRoomNumber);
            if (r != null && r.info != null) return r.info;
            MRMeeting m = new MRMeeting();
            m.setRoomNumber(currentRoomNumber);
            if (r != null) m.setRoomName(r.name);
            return m;
        }
    }

    /** One participant as the room sees it. */
    public static final class Member {
        public final Client client;
        public final long id;
        public String name, email = "";
        public int speak, video, media, data, vnc, audioEnergy;
        public int right;
        /** The user this member came in for (see {@link Client#bindUserId}). */
        public long bindId;
        /** Above 0 when the member's device has a camera others may turn (a motorised box camera). */
        public int remoteCtl;
        public int terminal = ConfProtol.TERMINAL_MOBILE;

        Member(Client client, long id, String name) {
            this.client = client;
            this.id = id;
            this.name = name;
        }
    }

    /** A whiteboard of a room: pages and the strokes and texts drawn on them. */
    public static final class Board {
        public final long id;
        public final String name;
        public int totalPages = 1, currentPage;
        public final List<int[]> strokes = new ArrayList<>();   // {page, color, width, x1, y1, x2, y2}
        public final List<String> texts = new ArrayList<>();
        public Rect viewRect = new Rect(0, 0, 1280, 720);
        /** The app's view of the board: its zoom and the board point at the view's top left. */
        public float scale = 1;
        public final Point org = new Point();

        Board(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A meeting room, shared by every client that enters its number. */
    public static final class Room {
        public final long number;
        public String name = "";
        /** The meeting as the one who opened the room knows it (id, subject, owner), told to later entrants. */
        public MRMeeting info;
        public final Map<Long, Member> members = new LinkedHashMap<>();
        /** Recorded streams (rtmp addresses) the engine lists for playback in this room. */
        public final List<String> playUrls = new ArrayList<>();
        public long chair, mainSpeaker;
        public int lockType = -1;
        public String lockPassword = "";
        public boolean allowAllMark, mutedAll;
        /** The chair's audio switches: entrants keep the audio they bring; a speak request is granted at once. */
        public boolean enterAutoBroAudio, enableAutoBroAudio;
        public RoomWndState wnd = new RoomWndState(1, 0, 0, 0, 0, 0);
        public final Map<Long, Board> boards = new LinkedHashMap<>();
        public long activeBoard, nextBoardId = 1, vncHost;

        Room(long number) {
            this.number = number;
        }

        public Member member(long id) {
            return members.get(id);
        }

        public void toAll(int what, int arg1, int arg2, Object obj, Bundle data) {
            for (Member m : new ArrayList<>(members.values())) m.client.post(what, arg1, arg2, obj, data);
        }

        public void toOthers(Client from, int what, int arg1, int arg2, Object obj, Bundle data) {
            for (Member m : new ArrayList<>(members.values())) {
                if (m.client != from) m.client.post(what, arg1, arg2, obj, data);
            }
        }

        void remove(Member m) {
            if (m == null || members.remove(m.id) == null) return;
            toAll(MessageDef.USERLEAVE, (int) m.id, 0, null, null);
            if (vncHost == m.id) setWnd(new RoomWndState(1, 0, RoomWndState.DATAWND_NONE, 0, 0, 0), null);
            if (mainSpeaker == m.id) mainSpeaker = 0;
            if (chair == m.id && !members.isEmpty()) {
                chair = members.keySet().iterator().next();
                toAll(MessageDef.CHAIR, (int) chair, 0, null, null);
            }
        }

        /** A speak request (1) of the chair, or of anyone while the chair lets all speak, is granted at once. */
        public void setSpeak(Member m, int state) {
            m.speak = state == 1 && (m.id == chair || enableAutoBroAudio) ? 2 : state;
            toAll(MessageDef.USERAUDIOSTATE, (int) m.id, m.speak, null, null);
        }

        /** Video on (2) or off (0) on a camera (media index; below 0 keeps the current one). */
        public void setVideo(Member m, int media, int state) {
            m.video = state;
            if (media >= 0) m.media = media;
            toAll(MessageDef.USERVIDEOSTATE, (int) m.id, (m.media << 8) | state, null, null);
        }

        /** State 2 makes the user main speaker; the previous main speaker drops to 0. */
        public void setData(Member m, int state) {
            if (state == 2) {
                Member previous = member(mainSpeaker);
                if (previous != null && previous != m) {
                    previous.data = 0;
                    toAll(MessageDef.USERDATASTATE, (int) previous.id, 0, null, null);
                }
                mainSpeaker = m.id;
            } else if (mainSpeaker == m.id) {
                mainSpeaker = 0;
            }
            m.data = state;
            toAll(MessageDef.USERDATASTATE, (int) m.id, state, null, null);
        }

        /** In-meeting chat from a member: to everyone else (dst 0) or to one user. */
        public void chat(Member from, long dst, long dstUserType, long dstLiveUserId, String content) {
            Bundle b = new Bundle();
            b.putLong("srcUserId", from.id);
            b.putLong("srcUserType", from.terminal);
            b.putLong("srcLiveUserId", 0);
            b.putString("srcLiveUserName", "");
            b.putLong("dstUserId", dst);
            b.putLong("dstUserType", dstUserType);
            b.putLong("dstLiveUserId", dstLiveUserId);
            b.putLong("dwColor", 0);
            b.putString("chatMsg", content);
            for (Member m : new ArrayList<>(members.values())) {
                if (m != from && (dst == 0 || m.id == dst)) m.client.post(MessageDef.CHATMSG, 0, 0, null, new Bundle(b));
            }
        }

        /** The server's free-time notice: minutes left of the meeting (SYSMSG 2). */
        public void warnTimeLimit(int minutesLeft) {
            toAll(MessageDef.SYSMSG, 2, 0, String.valueOf(minutesLeft), null);
        }

        /** The free time ran out: the room is closed for everyone (ROOMCLOSED 1). */
        public void closeForTimeLimit() {
            toAll(MessageDef.ROOMCLOSED, 1, 0, null, null);
        }

        /** The chair renames the meeting: the others are told the new subject. */
        public void rename(Client from, String subject) {
            name = subject == null ? "" : subject;
            Bundle b = new Bundle();
            b.putString("MeetingSubject", name);
            toOthers(from, MessageDef.CHNAGEMEETINGNAME, 0, 0, null, b);
        }

        /** A member's screen share starts (2) or ends: everyone hears of it, the layout follows for the others. */
        public void shareScreen(Member m, int state, Client from) {
            m.vnc = state;
            vncHost = state == 2 ? m.id : (vncHost == m.id ? 0 : vncHost);
            toAll(MessageDef.USERVNCSTATE, (int) m.id, state, null, null);
            setWnd(new RoomWndState(1, 0, state == 2 ? RoomWndState.DATAWND_APPSHARE : RoomWndState.DATAWND_NONE,
                    0, state == 2 ? (int) m.id : 0, 0), from);
        }

        /** A frame of the shared screen: each viewer gets its first-frame notice. */
        public void screenFrame() {
            for (Member m : new ArrayList<>(members.values())) {
                if (m.client.viewingScreen) m.client.post(MessageDef.FSMC_MSG_SCREEN_VIEW, 10001, 10001, null, null);
            }
        }

        /** Announces a vote topic to the others in the room. */
        public void startVote(Member from, long topicId) {
            toOthers(from.client, MessageDef.STARTVOTE, (int) from.id, (int) topicId, null, null);
        }

        /** The chair (reason 0) or the server puts a user out: USERKICKED, then USERLEAVE, to everyone. */
        public void kick(long userId, int reason) {
            Member m = member(userId);
            if (m == null) return;
            toAll(MessageDef.USERKICKED, (int) userId, reason, null, null);
            remove(m);
            m.client.room = null;
            m.client.self = null;
        }

        /** The webinar server changed the role of the user with this e-mail: put out (8478) to come back in with it. */
        public void roleChanged(String email) {
            for (Member m : new ArrayList<>(members.values())) {
                if (m.email.equalsIgnoreCase(email)) kick(m.id, 8478);
            }
        }

        /** A control command (video request, rotation, ...) from a member to one user. */
        public void control(Member from, int type, long dst, String content) {
            Member to = member(dst);
            if (to != null) to.client.post(MessageDef.CONTROL, type, (int) from.id, content, null);
        }

        public void setWnd(RoomWndState state, Client from) {
            wnd = copy(state);
            int sharer = state.bDataActive == RoomWndState.DATAWND_NONE ? 0 : state.dwUserID;
            for (Member m : new ArrayList<>(members.values())) {
                if (m.client != from) m.client.post(MessageDef.LAYOUTCHANAGED, 0, sharer, copy(state), null);
            }
        }

        public Board openBoard(String boardName, Client from) {
            long id = nextBoardId++;
            Board b = new Board(id, boardName);
            boards.put(id, b);
            activeBoard = id;
            toAll(MessageDef.FSMC_MSG_WB_NEW, (int) id, 0, boardName, null);
            toAll(MessageDef.FSMC_MSG_WB_ACTIVE, (int) id, 0, null, null);
            if (wnd.bDataActive < RoomWndState.DATAWND_WB && from.self != null) {
                setWnd(new RoomWndState(1, 0, RoomWndState.DATAWND_WB, 0, (int) from.self.id, 0), null);
            }
            return b;
        }

        public void closeBoard(long id) {
            if (boards.remove(id) == null) return;
            toAll(MessageDef.FSMC_MSG_WB_CLOSE, (int) id, 0, null, null);
            if (activeBoard == id) activeBoard = boards.isEmpty() ? 0 : boards.keySet().iterator().next();
            if (boards.isEmpty()) setWnd(new RoomWndState(1, 0, RoomWndState.DATAWND_NONE, 0, 0, 0), null);
        }
    }

    static RoomWndState copy(RoomWndState s) {
        return new RoomWndState(s.bMode, s.bFull, s.bDataActive, s.bVideoRelayID, s.dwUserID, s.bMediaID);
    }
}
