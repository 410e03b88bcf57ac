// Stand-in (test scope) for the app's web services on 127.0.0.1:18080: the Retrofit APIs (cli/ and uc/ paths
// under /cumeetingApi/api, /api/local/room/create) with their {code, data, message, key_code, time_key}
// wrapper, key codes and the S06 renewal; ServiceClient's /ws/* calls; the two calls of the native-engine
// stand-in (/ws/engine/password, /ws/engine/userinfo); and the cloud address books the contact import reads
// through its root-URL setting (Google's token call and People API connections, Microsoft Graph me/contacts).
// Everything works on the shared in-memory Store.
package com.galratra.standin.server;

import com.galratra.standin.engine.StandInEngine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class HttpStandIn {

    /** Codes of constants/WebserviceMsgDef the server answers with. */
    public static final int USER_EXIST = 3, NAME_EMPTY = 5, PWD_EMPTY = 6, NOT_ACTIVATED = 7, NO_SUCH_ID = 15,
            BAD_TIME = 16, NAME_MISSING = 17, NOT_ALLOWED = 20, KEY_ERROR = 22, WRONG_LOGIN = 45, WRONG_CODE = 46,
            ALREADY_DONE = 59, STRING_EMPTY = 56;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/cumeetingApi/api/";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final int NONE = 0, OPTIONAL = 1, REQUIRED = 2;

    private final Store store;
    ImStandIn im;
    private HttpServer server;
    private ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    /** Access tokens issued by the Google token call. */
    private final Map<String, String> googleTokens = new HashMap<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final int auth;
        final boolean wrapped;
        final Handler handler;

        Route(int auth, boolean wrapped, Handler handler) {
            this.auth = auth;
            this.wrapped = wrapped;
            this.handler = handler;
        }
    }

    /** An answer with a WebserviceMsgDef error code (or an HTTP status for the unwrapped calls). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** One request: query parameters, the JSON (or form) body and the caller resolved from its key code. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        Store.Session session;
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parseForm(ex.getRequestURI().getRawQuery(), query);
            byte[] bytes = readAll(ex.getRequestBody());
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text, query);
            } else if (!text.isEmpty()) {
                body = JsonParser.parseString(text);
            }
        }

        JsonObject o() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String s(String k) {
            JsonElement e = o().get(k);
            return e != null && !e.isJsonNull() ? e.getAsString() : query.get(k);
        }

        long l(String k) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        Store.User me() {
            if (user == null) {
                throw new Fail(KEY_ERROR);
            }
            return user;
        }
    }

    HttpStandIn(Store store) {
        this.store = store;
        routes();
    }

    synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServers.HTTP_PORT), 50);
        pool = Executors.newFixedThreadPool(8, StandInServers.daemons("HttpStandIn"));
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        // the dispatcher thread inherits the daemon flag of the thread that starts the server
        Thread starter = StandInServers.daemons("HttpStandIn-start").newThread(server::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    void reset() {
        googleTokens.clear();
    }

    /** Makes the user's key codes and tokens expire: the next call with one is answered S06 with a fresh key. */
    public static void expireSessions(int userId) {
        StandInServers.store().expireSessions(userId);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                out = "";
            } else {
                synchronized (store) {
                    out = route.wrapped ? wrapped(route, r) : route.handler.handle(r);
                }
            }
        } catch (Fail f) {
            status = f.code;
            out = "";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "";
        }
        byte[] bytes = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Resolves the caller, runs the route and puts its answer in the app's HttpResponse wrapper. */
    private JsonObject wrapped(Route route, Req r) throws Exception {
        String key = r.ex.getRequestHeaders().getFirst("key_code");
        if (key == null || key.isEmpty()) {
            key = r.ex.getRequestHeaders().getFirst("Authorization");
        }
        if (route.auth != NONE && key != null && !key.isEmpty()) {
            Store.Session s = store.sessions.get(key);
            if (s != null && s.expired) {
                // S06: the client stores the fresh key and repeats the same call
                store.sessions.remove(key);
                Store.Session fresh = store.newSession(store.user(s.userId));
                return obj("code", "S06", "message", "key code renewed", "key_code", fresh.key, "time_key", fresh.timeKey);
            }
            if (s != null) {
                r.session = s;
                r.user = store.user(s.userId);
            }
        }
        try {
            if (route.auth == REQUIRED) {
                r.me();
            }
            return obj("code", "0", "message", "ok", "data", route.handler.handle(r));
        } catch (Fail f) {
            return obj("code", String.valueOf(f.code), "message", "error " + f.code);
        }
    }

    private void api(String path, int auth, Handler h) {
        routes.put(path.startsWith("/") ? path : API + path, new Route(auth, true, h));
    }

    private void raw(String path, Handler h) {
        routes.put(path, new Route(NONE, false, h));
    }

    private void routes() {
        // ---- accounts ----
        api("cli/user/login", NONE, r -> {
            Store.User u = checkLogin(r.s("loginName"), r.s("password"));
            Store.Session s = store.newSession(u);
            return obj("userId", u.id, "displayName", u.displayName(), "firstName", u.firstName,
                    "lastName", u.lastName, "serviceAppId", 1, "serviceAddrs", "127.0.0.1", "keyCode", s.key,
                    "time_key", s.timeKey);
        });
        api("uc/user/login", NONE, r -> {
            Store.User u = checkLogin(r.s("account"), r.s("pwd"));
            Store.Session s = store.newSession(u);
            JsonObject d = userInfo(u);
            d.addProperty("key_code", s.key);
            d.addProperty("time_key", s.timeKey);
            d.addProperty("webinar_service", u.webinarService);
            return d;
        });
        api("cli/user/reg", NONE, r -> {
            String email = r.s("userName");
            if (email == null || !email.matches(EMAIL)) {
                throw new Fail(NAME_EMPTY);
            }
            if (store.user(email) != null) {
                throw new Fail(USER_EXIST);
            }
            Store.User u = store.register(email.trim(), r.s("mail"));
            JsonObject result = obj("user_id", u.id, "activation_link", u.activationLink());
            return obj("status", "0", "message", "activation mail sent", "result", result);
        });
        raw("/activate", r -> {
            for (Store.User u : store.users.values()) {
                if (u.activationCode.equals(r.query.get("code")) && r.query.get("password") != null) {
                    u.md5 = Store.md5(r.query.get("password"));
                    return "activated";
                }
            }
            throw new Fail(404);
        });
        api("uc/user/thirdsync", NONE, r -> {
            String email = r.s("email");
            if (email == null || email.isEmpty()) {
                throw new Fail(NAME_EMPTY);
            }
            Store.User u = store.user(email);
            if (u == null) {
                u = store.addUser(email, UUID.randomUUID().toString(), nvl(r.s("first_name")), nvl(r.s("last_name")));
            } else if (!u.isActive()) {
                u.md5 = Store.md5(UUID.randomUUID().toString());
            }
            return obj("email", u.email, "md5_password", u.md5);
        });
        api("cli/user/change/language", REQUIRED, r -> {
            r.me().language = nvl(r.s("bossLanguage"));
            return 1;
        });
        api("uc/setting/userinfo", REQUIRED, r -> userInfo(r.me()));
        api("/ws/engine/password", NONE, r -> {
            Store.User u = sessionUser(r);
            String pwd = r.s("password");
            if (pwd == null || pwd.isEmpty()) {
                throw new Fail(PWD_EMPTY);
            }
            u.md5 = pwd.toLowerCase(Locale.ROOT);
            return 1;
        });
        api("/ws/engine/userinfo", NONE, r -> {
            Store.User u = sessionUser(r);
            u.firstName = nvl(r.s("first_name"));
            u.lastName = nvl(r.s("last_name"));
            return 1;
        });

        // ---- meetings ----
        api("/api/local/room/create", REQUIRED, r -> {
            Store.Meeting m = newMeeting(r.me(), r.s("room_name"), r.s("timezone_code"));
            m.status = "1";
            m.realStartTime = m.hopeStartTime;
            m.participants.add(r.me().id);
            return obj("room_id", m.roomId, "login_room_no", Integer.parseInt(m.loginRoomNo),
                    "attend_url", m.attendUrl);
        });
        api("cli/meeting/add", REQUIRED, r -> {
            Store.Meeting m = newMeeting(r.me(), r.s("roomName"), r.s("timeZoneCode"));
            edit(m, r);
            return obj("roomId", String.valueOf(m.roomId), "loginRoomNo", m.loginRoomNo,
                    "attendUrl", m.attendUrl);
        });
        api("cli/meeting/update", REQUIRED, r -> {
            Store.Meeting m = visibleMeeting(r);
            edit(m, r);
            event(m, 1025, r.me());
            return 1;
        });
        api("cli/meeting/list", REQUIRED, r -> {
            String type = nvl(r.s("type"));
            List<Store.Meeting> list = new ArrayList<>();
            for (Store.Meeting m : store.meetings.values()) {
                refresh(m);
                boolean match = "2".equals(type) ? m.isOver() : !m.isOver() && (!"3".equals(type) || m.isRepeat == 2);
                if (match && visible(m, r.me())) {
                    list.add(m);
                }
            }
            Comparator<Store.Meeting> order = Comparator.comparingLong(m -> m.hopeStartTime);
            list.sort("2".equals(type) ? Collections.reverseOrder(Comparator.comparingLong(m -> m.realEndTime)) : order);
            return page(list, r.i("pageNo"), r.i("pageSize"));
        });
        api("cli/meeting/detail", OPTIONAL, r -> refresh(meeting(r.l("roomId"))));
        api("cli/meeting/start", REQUIRED, r -> {
            Store.Meeting m = visibleMeeting(r);
            m.status = "1";
            m.realStartTime = System.currentTimeMillis();
            m.realEndTime = 0;
            m.participants.add(r.me().id);
            event(m, 1026, r.me());
            return 1;
        });
        api("cli/meeting/join", OPTIONAL, r -> {
            Store.Meeting m = meeting(r.l("roomId"));
            long id = r.l("userId") > 0 ? r.l("userId") : r.user != null ? r.user.id : 0;
            if (store.user((int) id) != null) {
                m.participants.add((int) id);
                m.hiddenFor.remove((int) id);
                event(m, 1029, store.user((int) id));
            }
            return 1;
        });
        api("cli/meeting/stop", REQUIRED, r -> {
            Store.Meeting m = visibleMeeting(r);
            store.endMeeting(m);
            event(m, 1027, r.me());
            return 1;
        });
        api("cli/meeting/cancel", REQUIRED, r -> {
            Store.Meeting m = meeting(r.l("roomId"));
            if (m.owner != r.me().id) {
                throw new Fail(NOT_ALLOWED);
            }
            event(m, 1028, r.me());
            store.meetings.remove(m.roomId);
            return 1;
        });
        api("cli/meeting/refuse", REQUIRED, r -> {
            Store.Meeting m = visibleMeeting(r);
            m.invitees.remove(r.me().email.toLowerCase(Locale.ROOT));
            m.hiddenFor.add(r.me().id);
            return 1;
        });
        api("cli/meeting/remove", REQUIRED, r -> {
            visibleMeeting(r).hiddenFor.add(r.me().id);
            return 1;
        });
        api("cli/meeting/invite", REQUIRED, r -> {
            Store.Meeting m = visibleMeeting(r);
            int added = 0;
            List<Store.User> invited = new ArrayList<>();
            JsonElement users = r.o().get("users");
            for (JsonElement e : users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray()) {
                String email = e.getAsString().trim().toLowerCase(Locale.ROOT);
                if (!email.isEmpty() && m.invitees.put(email, System.currentTimeMillis()) == null) {
                    added++;
                    m.hiddenFor.remove(store.user(email) == null ? -1 : store.user(email).id);
                    if (store.user(email) != null) {
                        invited.add(store.user(email));
                    }
                }
            }
            if (im != null) {
                for (Store.User u : invited) {
                    im.meetingEvent(m, 1024, r.me().id, Collections.singletonList((long) u.id));
                }
            }
            return added;
        });
        api("cli/meeting/get", REQUIRED, r -> {
            Store.Meeting m = meeting(r.l("roomId"));
            List<JsonObject> rows = new ArrayList<>();
            int type = r.i("type");
            if (type == 1) {
                for (int id : m.participants) {
                    Store.User u = store.user(id);
                    JsonObject j = obj("name", u.displayName(), "email", u.email, "userId", (long) u.id,
                            "isHost", u.id == m.owner ? "1" : "2", "activated", u.isActive() ? 1 : 0);
                    rows.add(j);
                }
            } else if (type == 2) {
                for (Map.Entry<String, Long> e : m.invitees.entrySet()) {
                    Store.User u = store.user(e.getKey());
                    JsonObject j = obj("firstName", u == null ? "" : u.firstName,
                            "lastName", u == null ? "" : u.lastName,
                            "remarkName", u == null ? e.getKey() : u.displayName(),
                            "createTime", String.valueOf(e.getValue()), "email", e.getKey(),
                            "userId", u == null ? 0L : (long) u.id, "activated", u != null && u.isActive() ? 1 : 0);
                    rows.add(j);
                }
            } else {
                rows.addAll(m.chat);
            }
            return page(rows, r.i("pageNo"), r.i("pageSize"));
        });
        api("cli/meeting/records", REQUIRED, r -> {
            List<Store.Meeting> list = store.records.get(nvl(r.s("loginRoomNo")));
            return page(list == null ? new ArrayList<Store.Meeting>() : list, r.i("pageNo"), r.i("pageSize"));
        });

        // ---- rooms and hardware (A2 boxes) ----
        api("uc/setting/hardware/list", REQUIRED, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Device d : store.devices.values()) {
                if (d.boundUsers.contains(r.me().id)) {
                    JsonObject j = obj("system_id", (long) d.systemId, "hardware_type", (long) d.type,
                            "hardware_name", d.name, "state", d.state);
                    list.add(j);
                }
            }
            return list;
        });
        api("uc/setting/hardware/add", REQUIRED, r -> {
            for (Store.Device d : devicesOf(r)) {
                if (d.adminUserId == null) {
                    d.adminUserId = r.me().id;
                    d.adminTime = System.currentTimeMillis();
                }
                d.boundUsers.add(r.me().id);
            }
            return 1;
        });
        api("uc/setting/hardware/add/non_login", NONE, r -> {
            devicesOf(r);
            return 1;
        });
        api("uc/setting/hardware/del", REQUIRED, r -> {
            for (Store.Device d : devicesOf(r)) {
                d.boundUsers.remove(r.me().id);
            }
            return 1;
        });
        api("uc/rooms/list", OPTIONAL, r -> {
            List<JsonObject> list = new ArrayList<>();
            JsonElement ids = r.o().get("system_ids");
            for (JsonElement e : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
                Store.Device d = store.device(e.getAsLong());
                if (d != null) {
                    list.add(room(d, r.user));
                }
            }
            return list;
        });
        api("uc/rooms/info/v2", OPTIONAL, r -> room(device(r.l("system_id")), r.user));
        api("uc/rooms/info", OPTIONAL, r -> {
            // looked up by box id (hardware_id) or by the shared code / device token it is registered under (device_id)
            if (r.l("hardware_id") > 0) {
                return room(device(r.l("hardware_id")), r.user);
            }
            for (Store.Device d : store.devices.values()) {
                if (d.code.equals(r.s("device_id"))) {
                    return room(d, r.user);
                }
            }
            throw new Fail(NO_SUCH_ID);
        });
        api("uc/rooms/meeting/list", REQUIRED, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Meeting m : store.meetings.values()) {
                if (m.systemId == r.i("system_id") && m.hopeStartTime < r.l("end_time") && m.hopeEndTime > r.l("start_time")) {
                    Store.User o = store.user(m.owner);
                    JsonObject j = obj("room_id", m.roomId, "hope_start_time", m.hopeStartTime,
                            "hope_end_time", m.hopeEndTime, "time_zone_code", m.timeZoneCode, "topic", m.roomName,
                            "host_first_name", o.firstName, "host_last_name", o.lastName,
                            "host_display_name", o.displayName(), "host_email", o.email);
                    list.add(j);
                }
            }
            return page(list, r.i("page_no"), r.i("page_size"));
        });

        // ---- votes ----
        api("uc/voting/add", OPTIONAL, r -> {
            Store.Vote v = new Store.Vote();
            v.id = store.nextId();
            v.roomId = r.l("room_id");
            v.name = nvl(r.s("voting_topic_name"));
            v.createEmail = nvl(r.s("create_email"));
            v.createUser = nvl(r.s("create_username"));
            v.optionCount = r.i("option_count");
            v.createTime = System.currentTimeMillis();
            JsonElement options = r.o().get("voting_options");
            for (JsonElement e : options != null && options.isJsonArray() ? options.getAsJsonArray() : new JsonArray()) {
                v.options.add(e.getAsJsonObject().get("option_content").getAsString());
            }
            store.votes.put(v.id, v);
            return obj("voting_topic_id", v.id);
        });
        api("uc/voting/list", OPTIONAL, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Vote v : store.votes.values()) {
                if (v.roomId == r.l("room_id")) {
                    list.add(0, vote(v, voter(r)));
                }
            }
            return page(list, r.i("page_no"), r.i("page_size"));
        });
        api("uc/voting/detail", OPTIONAL, r -> vote(vote(r.l("voting_topic_id")), voter(r)));
        api("uc/voting/answer", OPTIONAL, r -> {
            Store.Vote v = vote(r.l("voting_topic_id"));
            String voter = voter(r);
            if (v.answers.containsKey(voter)) {
                throw new Fail(ALREADY_DONE);
            }
            List<Integer> chosen = new ArrayList<>();
            JsonElement nums = r.o().get("option_nums");
            for (JsonElement e : nums != null && nums.isJsonArray() ? nums.getAsJsonArray() : new JsonArray()) {
                if (e.getAsInt() >= 1 && e.getAsInt() <= v.options.size() && !chosen.contains(e.getAsInt())) {
                    chosen.add(e.getAsInt());
                }
            }
            v.answers.put(voter, chosen);
            return vote(v, voter);
        });

        // ---- webinars ----
        api("uc/webinar/list", REQUIRED, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Webinar w : store.webinars.values()) {
                if (w.registration(r.me().email) != null || r.me().email.equalsIgnoreCase(w.json.get("host_email").getAsString())) {
                    list.add(w.json);
                }
            }
            return page(list, r.i("page_no"), r.i("page_size"));
        });
        api("uc/webinar/detail", OPTIONAL, r -> webinar(r.l("meeting_id")).json);
        api("uc/webinar/join", OPTIONAL, r -> {
            Store.Webinar w = webinar(r.l("meeting_id"));
            if (w.invitationCode != 0 && w.invitationCode != r.i("invitation_code")) {
                throw new Fail(WRONG_CODE);
            }
            // an e-mail registered before (a rejoin) keeps its one registration and its role
            if (w.registration(r.s("email")) == null) {
                JsonObject reg = new JsonObject();
                for (String k : new String[]{"email", "first_name", "last_name"}) {
                    reg.addProperty(k, nvl(r.s(k)));
                }
                w.registrations.put(store.nextId(), reg);
                w.json.addProperty("register_num", w.registrations.size());
                w.json.addProperty("participants_num", w.json.get("participants_num").getAsInt() + 1);
            }
            return w.json;
        });
        api("uc/webinar/register/update", OPTIONAL, r -> {
            // by its id, or (the host's role button) by the webinar's room id and the user's e-mail
            JsonObject reg = null;
            long meetingId = 0;
            for (Store.Webinar w : store.webinars.values()) {
                JsonObject found = r.l("webinar_register_id") != 0 ? w.registrations.get(r.l("webinar_register_id"))
                        : w.json.get("room_id").getAsLong() == r.l("room_id") ? w.registration(r.s("email")) : null;
                if (reg == null && found != null) {
                    reg = found;
                    meetingId = w.json.get("meeting_id").getAsLong();
                }
            }
            if (reg == null) {
                throw new Fail(NO_SUCH_ID);
            }
            reg.addProperty("type", r.i("type"));
            reg.addProperty("presenter_status", r.i("presenter_status"));
            // a user in the room is put out to come back in with the new role
            StandInEngine.Room room = StandInEngine.findRoom(meetingId);
            if (room != null) {
                synchronized (room) {
                    room.roleChanged(reg.get("email").getAsString());
                }
            }
            return 1;
        });
        api("uc/webinar/change/record", REQUIRED, r -> {
            // the recorder takes the command a moment after the answer and, unless a newer command came, tells the
            // room's users over IM (notice code 0): record_type 0 = recording, 3 = paused; a stop needs no notice
            Store.Meeting m = store.meetings.get(r.l("room_id"));
            String cmd = nvl(r.s("cmd"));
            if (m != null && im != null) {
                m.record = cmd;
                String notice = GSON.toJson(obj("code", 0, "room_id", m.roomId, "record_type", "pause".equals(cmd) ? 3 : 0));
                List<Long> to = new ArrayList<>();
                m.participants.forEach(id -> to.add((long) id));
                CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(() -> {
                    synchronized (store) {
                        if (!"stop".equals(cmd) && cmd.equals(m.record)) {
                            im.notice(to, m.getRoomNumber(), notice);
                        }
                    }
                });
            }
            return 1;
        });

        // ---- misc ----
        api("uc/config/time_zone", OPTIONAL, r -> {
            TimeZone tz = store.clientZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(store.clientZone);
            Locale loc = Locale.getDefault();
            return obj("time_zone_id", tz.getID(), "time_zone_name", tz.getDisplayName(Locale.US),
                    "region_name", tz.getID().contains("/") ? tz.getID().substring(0, tz.getID().indexOf('/')) : tz.getID(),
                    "country_code", loc.getCountry(), "country_name", loc.getDisplayCountry(Locale.US),
                    "ip", "127.0.0.1");
        });
        api("uc/setting/phone/list", OPTIONAL, r -> store.dialIns);
        api("uc/pop/url/get", OPTIONAL, r -> {
            int type = r.i("time_type");
            Store.User u = r.user != null ? r.user : sessionUserOrNull(r.s("key_code"));
            boolean hidden = u != null && store.hiddenPops.containsKey(u.id) && store.hiddenPops.get(u.id).contains((long) type);
            return obj("pop_url", hidden ? "" : Store.BASE_URL + "pop?time_type=" + type,
                    "pop_type", type == 0 ? 1 : 2);
        });
        api("uc/pop/hide", REQUIRED, r -> {
            store.hiddenPops.computeIfAbsent(r.me().id, k -> new java.util.HashSet<>()).add(r.l("time_type"));
            return 1;
        });

        // ---- ServiceClient (WebServices address): plain JSON answers ----
        raw("/ws/client_version", r -> {
            boolean newer = store.latestVersion > r.i("version_code");
            // "0" = a newer version exists (the update dialog shows), "1" = up to date
            return obj("code", newer ? "0" : "1", "upgrade", newer && store.latestForced ? "1" : "0",
                    "explains", newer ? store.latestExplains : "");
        });
        raw("/ws/feedback", r -> {
            if (nvl(r.s("content")).trim().isEmpty()) {
                return obj("code", String.valueOf(STRING_EMPTY));
            }
            store.feedback.add(r.o());
            return obj("code", "0");
        });
        raw("/ws/invite_content", r -> {
            Store.User u = store.user(r.i("user_id"));
            String from = u != null ? u.displayName() + " (" + u.email + ")" : nvl(r.s("email"));
            boolean zh = nvl(r.s("type")).endsWith("_zh");
            return obj("code", "0", "content", (zh ? "\u9080\u8bf7\u60a8\u52a0\u5165: " : "You are invited by ") + from
                    + "<br/>" + Store.BASE_URL + "signup?ref=" + r.i("user_id"));
        });
        raw("/ws/send_mail", r -> {
            if (sessionUserOrNull(r.s("key_code")) == null) {
                return obj("code", String.valueOf(KEY_ERROR));
            }
            boolean valid = nvl(r.s("email")).matches(EMAIL);
            if (valid) {
                store.mails.add(r.o());
            }
            return obj("code", "0", "failed", valid ? 0 : 1);
        });

        // ---- cloud address books (Google token + People API, Microsoft Graph) ----
        raw("/token", r -> {
            // Any non-empty code gets a fresh token here. Google's token endpoint also checks the
            // code, client id, secret, grant type and redirect URI, and answers 400 when the grant
            // is not valid.
            if (r.query.get("code") == null || r.query.get("code").isEmpty()) {
                throw new Fail(400);
            }
            String token = UUID.randomUUID().toString();
            googleTokens.put(token, r.query.get("code"));
            return obj("access_token", token, "token_type", "Bearer", "expires_in", 3600,
                    "refresh_token", UUID.randomUUID().toString());
        });
        raw("/v1/people/me/connections", r -> {
            // Only tokens issued by /token pass here, and personFields is ignored, so every person
            // always comes back with a name, e-mail, phone and organization. The People API
            // answers 400 when personFields is missing.
            if (!googleTokens.containsKey(bearer(r))) {
                throw new Fail(401);
            }
            List<JsonObject> all = contacts("google");
            int size = r.query.containsKey("pageSize") ? Integer.parseInt(r.query.get("pageSize")) : 100;
            // The page token is the plain start index as text, where the People API hands out
            // opaque tokens.
            int from = r.query.containsKey("pageToken") ? Integer.parseInt(r.query.get("pageToken")) : 0;
            JsonArray people = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                JsonObject c = all.get(i);
                JsonObject p = obj("resourceName", "people/c" + i, "names", one("displayName", c.get("name")),
                        "emailAddresses", one("value", c.get("email")));
                JsonArray phones = one("value", c.get("phone"));
                phones.get(0).getAsJsonObject().addProperty("type", "mobile");
                p.add("phoneNumbers", phones);
                JsonArray org = one("name", c.get("company"));
                org.get(0).getAsJsonObject().add("title", c.get("title"));
                p.add("organizations", org);
                people.add(p);
            }
            JsonObject d = obj("connections", people, "totalPeople", all.size(), "totalItems", all.size());
            if (from + size < all.size()) {
                d.addProperty("nextPageToken", String.valueOf(from + size));
            }
            return d;
        });
        raw("/v1.0/me/contacts", r -> {
            // Any bearer value is accepted here, whereas Microsoft Graph rejects a token it did
            // not issue with 401.
            if (bearer(r) == null) {
                throw new Fail(401);
            }
            List<JsonObject> all = contacts("outlook");
            int skip = r.query.containsKey("$skip") ? Integer.parseInt(r.query.get("$skip")) : 0;
            JsonArray value = new JsonArray();
            // Pages always hold 10 contacts and $top is ignored, whereas Graph sizes the page by
            // $top. The next link points back at this server rather than at Graph.
            for (int i = skip; i < Math.min(all.size(), skip + 10); i++) {
                JsonObject c = all.get(i);
                JsonObject p = obj("displayName", c.get("name"), "companyName", c.get("company"),
                        "jobTitle", c.get("title"), "mobilePhone", c.get("phone"));
                JsonArray mail = one("address", c.get("email"));
                mail.get(0).getAsJsonObject().add("name", c.get("name"));
                p.add("emailAddresses", mail);
                value.add(p);
            }
            JsonObject d = new JsonObject();
            d.add("value", value);
            if (skip + 10 < all.size()) {
                d.addProperty("@odata.nextLink", Store.BASE_URL + "v1.0/me/contacts?$skip=" + (skip + 10));
            }
            return d;
        });
    }

    // ---- helpers ----

    private Store.User checkLogin(String account, String md5) {
        if (account == null || account.trim().isEmpty()) {
            throw new Fail(NAME_EMPTY);
        }
        if (md5 == null || md5.isEmpty()) {
            throw new Fail(PWD_EMPTY);
        }
        Store.User u = store.user(account);
        if (u != null && !u.isActive()) {
            throw new Fail(NOT_ACTIVATED);
        }
        if (u == null || !u.md5.equalsIgnoreCase(md5)) {
            throw new Fail(WRONG_LOGIN);
        }
        return u;
    }

    private Store.User sessionUserOrNull(String key) {
        Store.Session s = key == null ? null : store.sessions.get(key);
        return s == null ? null : store.user(s.userId);
    }

    /** The user of the key code in the body (the engine's calls carry it there). */
    private Store.User sessionUser(Req r) {
        Store.User u = sessionUserOrNull(r.s("key_code"));
        if (u == null) {
            throw new Fail(KEY_ERROR);
        }
        return u;
    }

    private JsonObject userInfo(Store.User u) {
        return obj("user_id", (long) u.id, "name", u.displayName(), "email", u.email, "phone", u.phone,
                "company_id", 0L, "company_name", u.company, "meetings_plan", "basic", "rooms_plan", "basic",
                "signed_up_at", String.valueOf(u.signedUp / 1000), "active_time", String.valueOf(u.signedUp / 1000),
                "activation_link", u.activationLink());
    }

    private Store.Meeting newMeeting(Store.User owner, String name, String tz) {
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(NAME_MISSING);
        }
        Store.Meeting m = new Store.Meeting();
        m.roomId = store.nextId();
        m.loginRoomNo = String.valueOf(80000000 + m.roomId);
        m.roomName = name;
        m.owner = owner.id;
        m.ownerFristName = owner.firstName;
        m.ownerLastName = owner.lastName;
        m.ownerDisplayName = owner.displayName();
        m.timeZoneCode = tz == null || tz.isEmpty() ? owner.timezone : tz;
        m.attendUrl = Store.BASE_URL + "j/" + m.loginRoomNo;
        m.hopeStartTime = System.currentTimeMillis();
        m.hopeEndTime = m.hopeStartTime + 3600_000L;
        store.meetings.put(m.roomId, m);
        return m;
    }

    /** Applies the fields of an add or update request; times are UTC "yyyy-MM-dd HH:mm:ss" (0 or absent = unchanged). */
    private void edit(Store.Meeting m, Req r) {
        if (r.s("roomName") != null && !r.s("roomName").isEmpty()) {
            m.roomName = r.s("roomName");
        }
        if (r.s("roomDesc") != null) {
            m.roomDesc = r.s("roomDesc");
        }
        if (r.s("timeZoneCode") != null && !r.s("timeZoneCode").isEmpty()) {
            m.timeZoneCode = r.s("timeZoneCode");
        }
        long start = utc(r.s("startTime")), end = utc(r.s("endTime"));
        if (start > 0 && end > 0 && end < start) {
            throw new Fail(BAD_TIME);
        }
        m.hopeStartTime = start > 0 ? start : m.hopeStartTime;
        m.hopeEndTime = end > 0 ? end : m.hopeEndTime;
        if (r.i("isRepeat") > 0) {
            m.isRepeat = r.i("isRepeat");
            m.repeatRule = nvl(r.s("repeatRule"));
        }
        if (r.s("roomType") != null) {
            m.roomType = r.s("roomType");
        }
        if (r.s("systemId") != null && r.i("systemId") > 0) {
            m.systemId = r.i("systemId");
        }
        if ("0".equals(m.status) || "3".equals(m.status)) {
            m.status = "0";
        }
    }

    private static long utc(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new Fail(BAD_TIME);
        }
    }

    private Store.Meeting meeting(long roomId) {
        Store.Meeting m = store.meetings.get(roomId);
        if (m == null) {
            throw new Fail(NO_SUCH_ID);
        }
        return m;
    }

    private Store.Meeting visibleMeeting(Req r) {
        Store.Meeting m = meeting(r.l("roomId"));
        if (!visible(m, r.me()) && m.owner != r.me().id) {
            throw new Fail(NOT_ALLOWED);
        }
        return m;
    }

    private static boolean visible(Store.Meeting m, Store.User u) {
        return !m.hiddenFor.contains(u.id) && (m.owner == u.id || m.participants.contains(u.id)
                || m.invitees.containsKey(u.email.toLowerCase(Locale.ROOT)));
    }

    /** Brings the derived fields up to date: a scheduled meeting whose planned end passed unstarted is expired. */
    private static Store.Meeting refresh(Store.Meeting m) {
        if ("0".equals(m.status) && m.isRepeat != 2 && m.hopeEndTime > 0 && m.hopeEndTime < System.currentTimeMillis()) {
            m.status = "3";
        }
        m.attendUserCount = m.participants.size();
        m.num = m.invitees.size();
        return m;
    }

    /** Tells the meeting's users (not the actor) over the IM server that it changed (Meeting2 msgtype). */
    private void event(Store.Meeting m, int msgtype, Store.User actor) {
        if (im != null) {
            im.meetingEvent(m, msgtype, actor.id, null);
        }
    }

    private List<Store.Device> devicesOf(Req r) {
        List<Store.Device> list = new ArrayList<>();
        if (r.body.isJsonArray()) {
            for (JsonElement e : r.body.getAsJsonArray()) {
                list.add(device(e.getAsJsonObject().get("system_id").getAsLong()));
            }
        }
        return list;
    }

    private Store.Device device(long systemId) {
        Store.Device d = store.device(systemId);
        if (d == null) {
            throw new Fail(NO_SUCH_ID);
        }
        return d;
    }

    private JsonObject room(Store.Device d, Store.User asker) {
        Store.User admin = d.adminUserId == null ? null : store.user(d.adminUserId);
        return obj("system_id", d.systemId, "authorization_code", d.code, "hardware_name", d.name,
                "is_user_binding", asker != null && d.boundUsers.contains(asker.id) ? 1 : 0,
                "is_admin_binding", admin != null ? 1 : 0, "amdin_user_id", admin == null ? null : (long) admin.id,
                "admin_binding_time", admin == null ? null : d.adminTime,
                "admin_first_name", admin == null ? null : admin.firstName, "admin_last_name", admin == null ? null : admin.lastName,
                "admin_display_name", admin == null ? null : admin.displayName(), "admin_email", admin == null ? null : admin.email,
                "hardware_type", d.type, "state", d.state);
    }

    private Store.Vote vote(long id) {
        Store.Vote v = store.votes.get(id);
        if (v == null) {
            throw new Fail(NO_SUCH_ID);
        }
        return v;
    }

    /** Who is voting: an account (login_status 1) by user id, a guest (2) by user id or e-mail. */
    private static String voter(Req r) {
        return r.i("login_status") + ":" + (r.l("user_id") != 0 ? String.valueOf(r.l("user_id")) : nvl(r.s("email")));
    }

    /** A vote as MeetingVoteDetailInfo, with the tallies and what voter chose (status 2 = voted / chosen). */
    private static JsonObject vote(Store.Vote v, String voter) {
        List<Integer> mine = v.answers.get(voter);
        JsonArray options = new JsonArray();
        for (int i = 1; i <= v.options.size(); i++) {
            int count = 0;
            for (List<Integer> a : v.answers.values()) {
                count += a.contains(i) ? 1 : 0;
            }
            options.add(obj("option_num", i, "option_content", v.options.get(i - 1), "voting_user_num", count,
                    "voting_status", mine != null && mine.contains(i) ? 2 : 1));
        }
        return obj("voting_topic_name", v.name, "voting_topic_id", v.id, "create_email", v.createEmail,
                "create_username", v.createUser, "create_time", v.createTime, "voting_status", mine != null ? 2 : 1,
                "option_count", v.optionCount, "total_voting_user_num", v.answers.size(), "voting_options", options);
    }

    private Store.Webinar webinar(long meetingId) {
        Store.Webinar w = store.webinars.get((int) meetingId);
        if (w == null) {
            throw new Fail(NO_SUCH_ID);
        }
        return w;
    }

    /** One page in the shape of the app's page beans (pageNo from 1; pageSize 0 = all). */
    private static JsonObject page(List<?> all, int pageNo, int pageSize) {
        pageNo = Math.max(1, pageNo);
        int size = pageSize <= 0 ? Math.max(1, all.size()) : pageSize;
        int from = Math.min(all.size(), (pageNo - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj("pageNo", pageNo, "pageSize", size, "dataTotal", all.size(),
                "pageTotal", (all.size() + size - 1) / size, "prevPage", pageNo > 1, "nextPage", to < all.size(),
                "pageData", GSON.toJsonTree(new ArrayList<>(all.subList(from, to))));
    }

    private List<JsonObject> contacts(String provider) {
        List<JsonObject> list = store.cloudContacts.get(provider);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    private static String bearer(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private static JsonArray one(String key, JsonElement value) {
        JsonArray a = new JsonArray();
        a.add(obj(key, value));
        return a;
    }

    /** A JSON object of the given names and values (a value null is left out). */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object v = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
