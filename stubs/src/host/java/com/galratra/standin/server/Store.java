// Stand-in (test scope) for the data behind the app's web services, A2 control server and IM server: one
// in-memory store of accounts and their key codes, meetings, A2 boxes, votes, webinars, dial-in numbers, the
// latest app version, feedback, sent mail and the cloud address books the Google/Outlook import reads.
// HttpStandIn, A2StandIn and ImStandIn share it (its monitor is their lock); tests seed and read it here.
package com.galratra.standin.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class Store {

    public static final String BASE_URL = "http://127.0.0.1:" + StandInServers.HTTP_PORT + "/";

    public static final class User {
        public final int id;
        public final String email;
        /** Lower-case hex md5 of the password, as the app sends it; null until the account is activated. */
        public String md5;
        public String firstName;
        public String lastName;
        public String phone = "";
        public String company = "";
        public String language = "en";
        public String timezone = TimeZone.getDefault().getID();
        public boolean webinarService;
        public final long signedUp = System.currentTimeMillis();
        final String activationCode = UUID.randomUUID().toString();

        User(int id, String email, String firstName, String lastName) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public boolean isActive() {
            return md5 != null;
        }

        public String displayName() {
            return (firstName + " " + lastName).trim();
        }

        public String activationLink() {
            return BASE_URL + "activate?code=" + activationCode;
        }
    }

    /** A key code (cli login) or token (uc login); an expired one is answered with S06 and a fresh key. */
    public static final class Session {
        public final String key = UUID.randomUUID().toString().replace("-", "");
        public final String timeKey = String.valueOf(System.currentTimeMillis());
        public final int userId;
        boolean expired;

        Session(int userId) {
            this.userId = userId;
        }
    }

    /** A meeting; its non-transient fields are exactly the JSON of the app's HttpRoomInfo. */
    public static final class Meeting implements Cloneable {
        long roomId;
        String loginRoomNo;
        String roomName;
        String roomDesc = "";
        long hopeStartTime;
        long hopeEndTime;
        long realStartTime;
        long realEndTime;
        int owner;
        String ownerFristName;
        String ownerLastName;
        String timeZoneCode;
        String status = "0";
        String attendUrl;
        String ownerDisplayName;
        int attendUserCount;
        long num;
        int isRepeat = 1;
        String repeatRule = "";
        int systemId;
        transient String roomType = "0";
        /** Invited e-mail addresses with the time of the invitation. */
        transient Map<String, Long> invitees = new LinkedHashMap<>();
        /** Users who started or joined it, the owner first. */
        transient Set<Integer> participants = new LinkedHashSet<>();
        /** Users who removed or refused it: it no longer shows in their lists. */
        transient Set<Integer> hiddenFor = new LinkedHashSet<>();
        /** In-meeting chat kept for the history query: id, roomid, email, srcusername, srcuserid, createTime, content, userrole. */
        transient List<JsonObject> chat = new ArrayList<>();
        /** The last cloud-recording command taken for it (start, pause, continue, stop). */
        transient String record;

        public long getRoomId() {
            return roomId;
        }

        public long getRoomNumber() {
            return Long.parseLong(loginRoomNo);
        }

        public String getStatus() {
            return status;
        }

        /** Ended for good: ended or never started before its planned end. */
        boolean isOver() {
            return "2".equals(status) || "3".equals(status);
        }

        Meeting copy() {
            try {
                return (Meeting) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An A2 box (room system), shared by the hardware/rooms endpoints and the A2 control server. */
    public static final class Device {
        public final int systemId;
        public String name;
        /** The shared code (authorization code) a phone or guest may look the box up by. */
        public String code;
        /** The verification code the box shows on its screen; a phone that sends a code to take control must send this one. */
        public String shownCode = String.format("%04d", new Random().nextInt(10000));
        public int type;
        /** An A2Base.A2StateType number: 0 offline, 1 free, 2 used (controlled), 3 in meeting. */
        public int state = 1;
        Integer adminUserId;
        long adminTime;
        public final Set<Integer> boundUsers = new LinkedHashSet<>();
        String ip = "127.0.0.1";
        String mask = "255.255.255.0";
        String gateway = "127.0.0.1";
        String dns = "127.0.0.1";
        String resolution = "1280,720";
        String resolutions = "1920,1080;1280,720";
        String timezone = TimeZone.getDefault().getID();
        int volume = 50;
        int netType;
        int audioInput;
        int audioOutput;
        int videoInput;
        int layout;
        int window;
        int meetingId;
        final Map<Integer, Boolean> media = new HashMap<>();
        final List<String> chat = new ArrayList<>();

        Device(int systemId, String name, int type) {
            this.systemId = systemId;
            this.name = name;
            this.type = type;
            this.code = String.valueOf(systemId);
        }

        public int getVolume() {
            return volume;
        }

        public int getMeetingId() {
            return meetingId;
        }

        /** The accounts the box is bound to (live; a test may bind one here as the add-device call does). */
        public Set<Integer> getBoundUsers() {
            return boundUsers;
        }
    }

    static final class Vote {
        long id;
        long roomId;
        String name;
        String createEmail;
        String createUser;
        long createTime;
        int optionCount;
        final List<String> options = new ArrayList<>();
        /** Chosen option numbers (1-based) by voter key: login status and user id (or e-mail for guests). */
        final Map<String, List<Integer>> answers = new LinkedHashMap<>();
    }

    static final class Webinar {
        JsonObject json;
        int invitationCode;
        /** Registrations by id: email, first_name, last_name, type, presenter_status. */
        final Map<Long, JsonObject> registrations = new LinkedHashMap<>();

        /** The registration of an e-mail address, case-insensitively; null for none. */
        JsonObject registration(String email) {
            for (JsonObject reg : registrations.values()) {
                if (reg.get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                    return reg;
                }
            }
            return null;
        }
    }

    private int nextUserId = 10001;
    private long nextId = 1001;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Meeting> meetings = new LinkedHashMap<>();
    /** Past sessions (start to stop) of each meeting number. */
    final Map<String, List<Meeting>> records = new HashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<Long, Vote> votes = new LinkedHashMap<>();
    final Map<Integer, Webinar> webinars = new LinkedHashMap<>();
    /** Dial-in numbers: country_name, country_code, phone_num_list. */
    final List<JsonObject> dialIns = new ArrayList<>();
    /** Time-limit pop-up types each user hid. */
    final Map<Integer, Set<Long>> hiddenPops = new HashMap<>();
    /** Cloud address books by provider ("google", "outlook"). */
    final Map<String, List<JsonObject>> cloudContacts = new HashMap<>();
    /** The zone the time-zone service reports for the asking machine; null: the server's own. */
    public String clientZone;
    /** The newest app version: version code, forced flag, explanation. */
    int latestVersion;
    boolean latestForced;
    String latestExplains = "";
    /** Feedback messages and mails the app asked the server to send, as received. */
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> mails = new ArrayList<>();

    /** Forgets everything. */
    public synchronized void reset() {
        nextUserId = 10001;
        nextId = 1001;
        for (Map<?, ?> m : new Map<?, ?>[]{users, sessions, meetings, records, devices, votes, webinars, hiddenPops, cloudContacts}) {
            m.clear();
        }
        dialIns.clear();
        feedback.clear();
        mails.clear();
        latestVersion = 0;
        latestForced = false;
        latestExplains = "";
        clientZone = null;
    }

    synchronized long nextId() {
        return nextId++;
    }

    /** Adds an activated account that can log in with the plain password. */
    public synchronized User addUser(String email, String password, String firstName, String lastName) {
        User u = register(email, "en");
        u.firstName = firstName;
        u.lastName = lastName;
        u.md5 = md5(password);
        return u;
    }

    /** Adds an account as registration does: not activated, no password yet. */
    synchronized User register(String email, String language) {
        User u = new User(nextUserId++, email, email.substring(0, Math.max(0, email.indexOf('@'))), "");
        u.language = language == null ? "en" : language;
        users.put(u.id, u);
        return u;
    }

    /** Activates an account (as its activation link does) with the plain password; false for an unknown one. */
    public synchronized boolean activate(String email, String password) {
        User u = user(email);
        if (u == null) {
            return false;
        }
        u.md5 = md5(password);
        return true;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** The account of an e-mail address, case-insensitively. */
    public synchronized User user(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return u;
            }
        }
        return null;
    }

    synchronized Session newSession(User u) {
        Session s = new Session(u.id);
        sessions.put(s.key, s);
        return s;
    }

    /** Makes every key code and token of the user expire: their next call gets S06 with a fresh key. */
    public synchronized void expireSessions(int userId) {
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                s.expired = true;
            }
        }
    }

    /** True while the user holds a key code that has not been replaced. */
    synchronized boolean hasSession(long userId) {
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Adds an A2 box (type: RoomsDetailRsp.TYPE_*, 5 = Meet Mini), free and online. */
    public synchronized Device addDevice(int systemId, String name, int type) {
        Device d = new Device(systemId, name, type);
        devices.put(systemId, d);
        return d;
    }

    public synchronized Device device(long systemId) {
        return devices.get((int) systemId);
    }

    public synchronized Meeting meeting(long roomId) {
        return meetings.get(roomId);
    }

    /** The meeting with this 8-digit meeting number. */
    public synchronized Meeting meetingByNumber(long number) {
        for (Meeting m : meetings.values()) {
            if (m.loginRoomNo.equals(String.valueOf(number))) {
                return m;
            }
        }
        return null;
    }

    /** Ends a meeting as the meeting server does on its close: ended, its real end time set, and the session
     *  (start to end) kept among the meeting number's records. */
    synchronized void endMeeting(Meeting m) {
        m.status = "2";
        m.realEndTime = System.currentTimeMillis();
        records.computeIfAbsent(m.loginRoomNo, k -> new ArrayList<>()).add(0, m.copy());
    }

    /** Keeps a line of in-meeting chat for the meeting's chat history (meeting get, type 3). */
    public synchronized void addMeetingChat(long roomNumber, int userId, String content) {
        Meeting m = meetingByNumber(roomNumber);
        User u = user(userId);
        if (m == null) {
            return;
        }
        m.chat.add(HttpStandIn.obj("id", m.chat.size() + 1, "roomid", m.roomId, "email", u == null ? "" : u.email,
                "srcusername", u == null ? "" : u.displayName(), "srcuserid", userId,
                "createTime", System.currentTimeMillis(), "content", content, "userrole", userId == m.owner ? "1" : "0"));
    }

    /** Adds a webinar hosted by host, open to join with invitationCode (0 = none); returns its meeting id. */
    public synchronized int addWebinar(User host, String topic, long startTime, int invitationCode) {
        Webinar w = new Webinar();
        // a webinar ID has nine digits
        int id = 100000000 + (int) nextId();
        w.invitationCode = invitationCode;
        w.json = HttpStandIn.obj("room_id", nextId(), "meeting_id", id, "topic", topic, "webinar_room_status", 0,
                "start_time", startTime, "timezone_code", host.timezone, "access_type", invitationCode == 0 ? 0 : 1,
                "webinar_room_type", 0, "register_num", 0, "participants_num", 0, "webinar_room_url", BASE_URL + "w/" + id,
                "host_email", host.email, "host_display_name", host.displayName());
        webinars.put(id, w);
        return id;
    }

    /** Sets a field of a webinar (webinar_room_status, webinar_type...), as its host's actions on the web service do;
     *  a new room status is told to the host and the registered accounts over IM (notice code 2). */
    public void setWebinar(int meetingId, String field, int value) {
        ImStandIn im = StandInServers.im();
        synchronized (this) {
            Webinar w = webinars.get(meetingId);
            w.json.addProperty(field, value);
            if (im == null || !"webinar_room_status".equals(field)) {
                return;
            }
            Set<Long> to = new LinkedHashSet<>();
            List<String> emails = new ArrayList<>();
            emails.add(w.json.get("host_email").getAsString());
            w.registrations.values().forEach(reg -> emails.add(reg.get("email").getAsString()));
            for (String email : emails) {
                User u = user(email);
                if (u != null) {
                    to.add((long) u.id);
                }
            }
            im.notice(to, meetingId, HttpStandIn.GSON.toJson(HttpStandIn.obj("code", 2, "room_id", w.json.get("room_id"),
                    "room_status", value)));
        }
    }

    /** The invitation code of the webinar with this ID (0 = none), or null when there is no such webinar. */
    public synchronized Integer webinarCode(long meetingId) {
        Webinar w = webinars.get((int) meetingId);
        return w == null ? null : w.invitationCode;
    }

    /**
     * The right a member gets in the room of this webinar ID, by the account it entered with or the e-mail it gave:
     * 3 its host, 2 a registration made panelist (presenter_status 1), 1 anyone else; 0 when no webinar has that ID.
     */
    public synchronized int webinarRight(long meetingId, int userId, String email) {
        Webinar w = webinars.get((int) meetingId);
        if (w == null) {
            return 0;
        }
        String host = w.json.get("host_email").getAsString();
        User account = user(userId);
        if (host.equalsIgnoreCase(email.trim()) || account != null && host.equalsIgnoreCase(account.email)) {
            return 3;
        }
        JsonObject reg = w.registration(email);
        return reg != null && reg.has("presenter_status") && reg.get("presenter_status").getAsInt() == 1 ? 2 : 1;
    }

    /** Adds a dial-in entry served by the phone list. */
    public synchronized void addDialIn(String countryName, String countryCode, String... numbers) {
        dialIns.add(HttpStandIn.obj("country_name", countryName, "country_code", countryCode, "phone_num_list", numbers));
    }

    /** Adds a contact to the cloud address book of provider "google" or "outlook". */
    public synchronized void addCloudContact(String provider, String name, String email, String phone, String company, String jobTitle) {
        cloudContacts.computeIfAbsent(provider, k -> new ArrayList<>())
                .add(HttpStandIn.obj("name", name, "email", email, "phone", phone, "company", company, "title", jobTitle));
    }

    /** Sets the newest app version the version check compares against. */
    public synchronized void setLatestVersion(int versionCode, boolean forced, String explains) {
        latestVersion = versionCode;
        latestForced = forced;
        latestExplains = explains;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
