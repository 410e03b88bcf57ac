// Stand-in (test scope) for the IM server on 127.0.0.1:18082, the channel of the app's IMSocketHelper: the
// users are the web-service accounts of the shared Store. Login (with the login-conflict answer 257 and the
// kick-out push 260), user info and presence (push 272), friends (query, import, requests and acceptance,
// aliases, shielding, deletion), groups (create, list, info, members, leave, dissolve, with the 128-132 pushes),
// messages to users, groups and meetings (reply 1025, delivery 1026 to the other logged-in clients, history,
// unread marks), notices, meeting invitations and their answers, the chair's close of a meeting (which ends it, as the
// web service's stop does), the Meeting2 pushes and server notices (1280) the web services cause,
// and push settings — all in memory.
package com.galratra.standin.server;

import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImStandIn extends FrameServer {

    /** UserLoginRsp code (and error) of a second login without force: the account is logged in elsewhere. */
    public static final int LOGIN_CONFLICT = 257;
    /** Error of a request the server refuses (not logged in, unknown group, not a member...). */
    public static final int REFUSED = 1;

    private static final int NOT = ImBase.FriendStateType.FST_NOT_VALUE, TRUE = ImBase.FriendStateType.FST_TRUE_VALUE,
            FALSE = ImBase.FriendStateType.FST_FALSE_VALUE, SHIELD = ImBase.FriendStateType.FST_SHIELD_VALUE,
            SHIELD_NOT = ImBase.FriendStateType.FST_SHIELD_NOT_VALUE, NEW = ImBase.FriendStateType.FST_NEW_VALUE,
            SHIELD_NEW = ImBase.FriendStateType.FST_SHIELD_NEW_VALUE;

    /** One side of a relation: what the owner sees of the other user. */
    static final class Friend {
        int fstate = NOT;
        String remark = "";
        long createtime = System.currentTimeMillis();
        long timestamp = createtime;
    }

    static final class Member {
        int gstate;
        long timestamp = System.currentTimeMillis();
    }

    static final class Group {
        long id;
        String name;
        int type;
        long creator;
        /** 0 active, 1 dissolved. */
        int state;
        long createtime = System.currentTimeMillis();
        long timestamp = createtime;
        final Map<Long, Member> members = new LinkedHashMap<>();

        List<Long> active() {
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, Member> e : members.entrySet()) {
                if (e.getValue().gstate != ImBase.GroupStateType.GST_DEL_VALUE) {
                    ids.add(e.getKey());
                }
            }
            return ids;
        }
    }

    private final Map<Long, Conn> online = new HashMap<>();
    private final Map<Long, Integer> presence = new HashMap<>();
    /** Accounts logged in on a device the tests play (no connection here). */
    private final Set<Long> elsewhere = new HashSet<>();
    private final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final List<ImUser.IMMsgData> history = new ArrayList<>();
    private final Map<Long, List<ImUser.IMMsgData>> notices = new HashMap<>();
    private final Map<Long, Map<String, Integer>> unread = new HashMap<>();
    private final Map<Long, Map<String, Object>> push = new HashMap<>();
    private long nextMsgId = 1;
    private long nextGroupId = 5001;

    ImStandIn(Store store) {
        super(store, StandInServers.IM_PORT, 38);
    }

    void reset() {
        dropAll();
        online.clear();
        elsewhere.clear();
        presence.clear();
        friends.clear();
        groups.clear();
        history.clear();
        notices.clear();
        unread.clear();
        push.clear();
        nextMsgId = 1;
        nextGroupId = 5001;
    }

    @Override
    void onFrame(Conn c, ByteBuffer h, byte[] body) {
        int type = h.getShort(2) & 0xffff;
        int seq = h.getInt(4);
        if (type < 256) {
            return; // heart-beat: no answer needed (the client expects none)
        }
        int error = 0;
        byte[] out = null;
        try {
            if (type == ImBase.UserCommandID.CID_USER_LOGIN_REQ_VALUE) {
                ImUser.UserLoginRsp rsp = login(c, h.getLong(12), ImUser.UserLoginReq.parseFrom(body));
                error = rsp.getCode();
                out = rsp.toByteArray();
            } else if (c.id == 0) {
                error = REFUSED;
            } else {
                out = request(c, type, h.getLong(20), body);
            }
        } catch (InvalidProtocolBufferException | Refused e) {
            error = REFUSED;
            out = null;
        }
        c.send(imFrame(type + 1, seq, c.id, 0, error, out));
    }

    private static final class Refused extends RuntimeException {
        Refused() {
            super(null, null, false, false);
        }
    }

    private ImUser.UserLoginRsp login(Conn c, long userId, ImUser.UserLoginReq q) {
        Store.User u = store.user((int) userId);
        // the md5 password travels in site_id; a user holding a live key code is let in as well
        boolean ok = u != null && u.isActive() && (u.md5.equalsIgnoreCase(q.getSiteId()) || store.hasSession(userId));
        if (!ok) {
            return ImUser.UserLoginRsp.newBuilder().setCode(HttpStandIn.WRONG_LOGIN).build();
        }
        Conn old = online.get(userId);
        if (old != null && old != c || elsewhere.contains(userId)) {
            if (!q.getAutoLogin()) {
                return ImUser.UserLoginRsp.newBuilder().setCode(LOGIN_CONFLICT).build();
            }
            elsewhere.remove(userId);
            kick(old, userId, q.getClienttype());
        }
        c.id = userId;
        online.put(userId, c);
        setPresence(userId, ImBase.UserStateType.UST_ONLINE_VALUE);
        return ImUser.UserLoginRsp.newBuilder().setCode(0).build();
    }

    private void kick(Conn old, long userId, int deviceType) {
        if (old != null && old.id == userId) {
            old.send(imFrame(ImBase.UserCommandID.CID_USER_KICK_REQ_VALUE, 0, userId, 0, 0,
                    ImUser.UserKickReq.newBuilder().setCode(1).setDevicetype(deviceType).build().toByteArray()));
            old.id = 0;
        }
    }

    @Override
    void onClose(Conn c) {
        if (c.id != 0 && online.get(c.id) == c) {
            online.remove(c.id);
            setPresence(c.id, ImBase.UserStateType.UST_OFFLINE_VALUE);
        }
    }

    /** Serves one request of the logged-in user c.id; returns the reply body (null = header only). */
    private byte[] request(Conn c, int type, long target, byte[] body) throws InvalidProtocolBufferException {
        long me = c.id;
        switch (type) {
            case 258: // logout
                onClose(c);
                c.id = 0;
                return null;
            case 262: {
                ImUser.UserQueryIdRsp.Builder b = ImUser.UserQueryIdRsp.newBuilder();
                for (String email : ImUser.UserQueryIdReq.parseFrom(body).getUserIdList()) {
                    Store.User u = store.user(email);
                    b.addInfo(ImUser.UserQueryIdRspInfo.newBuilder().setUserid(u == null ? 0 : u.id).setEmail(email)
                            .setValid(u != null).setActived(u != null && u.isActive()).build());
                }
                return b.build().toByteArray();
            }
            case 264: {
                Store.User u = store.user((int) me);
                return ImUser.UserGetInfoRsp.newBuilder().setFirstname(u.firstName).setLastname(u.lastName)
                        .setTimezone(u.timezone).build().toByteArray();
            }
            case 268:
                setPresence(me, ImUser.UserSetStateReq.parseFrom(body).getState());
                return null;
            case 274: {
                ImUser.UserRegPushReq q = ImUser.UserRegPushReq.parseFrom(body);
                settings(me).put("token", q.getRegister() ? q.getDeviceToken() : null);
                settings(me).put("os", q.getOsType());
                return null;
            }
            case 276:
                settings(me).remove("token");
                return null;
            case 278: {
                ImUser.UserSetPushReq q = ImUser.UserSetPushReq.parseFrom(body);
                if (body.length > 0 && body[0] == 8) { // field 1 (push_state) is set: a state request
                    settings(me).put("state", q.getPushState());
                } else {
                    settings(me).put("switch" + q.getPushType(), q.getPushSwitch());
                }
                return null;
            }
            case 512:
                return importFriends(me, ImUser.FriendImportReq.parseFrom(body));
            case 516:
                return modRelation(me, ImUser.FriendModRelationReq.parseFrom(body));
            case 518: {
                ImUser.FriendGetInfoRsp.Builder b = ImUser.FriendGetInfoRsp.newBuilder();
                for (long id : ImUser.FriendGetInfoReq.parseFrom(body).getUserIdList()) {
                    if (store.user((int) id) != null) {
                        b.addInfo(info(me, id));
                    }
                }
                return b.build().toByteArray();
            }
            case 520: {
                Friend f = rel(me, target);
                f.remark = ImUser.FriendModInfoReq.parseFrom(body).getAlias();
                f.timestamp = System.currentTimeMillis();
                return ImUser.FriendModInfoRsp.newBuilder().setTimestamp(f.timestamp).build().toByteArray();
            }
            case 522: {
                ImUser.FriendGetListReq q = ImUser.FriendGetListReq.parseFrom(body);
                List<Map.Entry<Long, Friend>> list = new ArrayList<>();
                for (Map.Entry<Long, Friend> e : rels(me).entrySet()) {
                    if (q.getListType() == 3 || e.getValue().timestamp > q.getSinceTime()) {
                        list.add(e);
                    }
                }
                // list type 3 = the newest relations first (the new-friends screen), else by change time
                list.sort((a, b) -> q.getListType() == 3 ? Long.compare(b.getValue().createtime, a.getValue().createtime)
                        : Long.compare(a.getValue().timestamp, b.getValue().timestamp));
                ImUser.FriendGetListRsp.Builder b = ImUser.FriendGetListRsp.newBuilder();
                int size = q.getPageSize() > 0 ? q.getPageSize() : list.size();
                for (int i = q.getPageIndex() * size; i < Math.min(list.size(), (q.getPageIndex() + 1) * size); i++) {
                    b.addInfo(info(me, list.get(i).getKey()));
                }
                return b.build().toByteArray();
            }
            case 768:
                return createGroup(me, ImUser.GroupCreateReq.parseFrom(body));
            case 770: {
                Group g = group(ImUser.GroupDeleteReq.parseFrom(body).getGroupid(), me);
                if (g.creator != me) {
                    throw new Refused();
                }
                g.state = 1;
                g.timestamp = System.currentTimeMillis();
                groupEvent(g, 129, me, g.active(), null);
                return null;
            }
            case 772:
                modGroupUsers(me, ImUser.GroupModUserReq.parseFrom(body));
                return null;
            case 774: {
                ImUser.GroupModInfoReq q = ImUser.GroupModInfoReq.parseFrom(body);
                Group g = group(q.getGroupid(), me);
                g.name = q.getGroupname();
                g.timestamp = System.currentTimeMillis();
                groupEvent(g, 132, me, g.active(), q.toByteString());
                return null;
            }
            case 776:
                return ImUser.GroupGetInfoRsp.newBuilder()
                        .setGroupinfo(groupInfo(group(ImUser.GroupGetInfoReq.parseFrom(body).getGroupid(), me), me))
                        .build().toByteArray();
            case 778: {
                ImUser.GroupGetMemberReq q = ImUser.GroupGetMemberReq.parseFrom(body);
                ImUser.GroupGetMemberRsp.Builder b = ImUser.GroupGetMemberRsp.newBuilder();
                for (Map.Entry<Long, Member> e : group(q.getGroupid(), me).members.entrySet()) {
                    if (e.getValue().timestamp > q.getLastActionId()) {
                        b.addInfo(ImUser.GroupMemberInfo.newBuilder().setMemberid(e.getKey()).setGstate(e.getValue().gstate).build());
                    }
                }
                return b.build().toByteArray();
            }
            case 780: {
                long since = ImUser.GroupGetListReq.parseFrom(body).getLastTime();
                ImUser.GroupGetListRsp.Builder b = ImUser.GroupGetListRsp.newBuilder();
                for (Group g : groups.values()) {
                    if (g.members.containsKey(me) && g.timestamp > since) {
                        b.addGroupinfo(groupInfo(g, me));
                    }
                }
                return b.build().toByteArray();
            }
            case 1024:
                return send(me, ImUser.IMMsgData.parseFrom(body));
            case 1032:
                return ImUser.MsgGetUnreadRsp.newBuilder().build().toByteArray();
            case 1034: {
                ImUser.MsgSetUnreadReq q = ImUser.MsgSetUnreadReq.parseFrom(body);
                counters(me).remove(q.getChattype() + ":" + q.getId());
                return null;
            }
            case 1036:
                return messages(me, ImUser.MsgGetMsgReq.parseFrom(body));
            case 1038: {
                // the app passes the page index in page_size and the page size in ntf_category
                ImUser.MsgGetNotifyReq q = ImUser.MsgGetNotifyReq.parseFrom(body);
                List<ImUser.IMMsgData> list = new ArrayList<>();
                for (ImUser.IMMsgData n : notices(me)) {
                    if (n.getSource() == q.getChattype() && n.getTime() > q.getOffset()) {
                        list.add(n);
                    }
                }
                int size = q.getNtfCategory() > 0 ? q.getNtfCategory() : Math.max(1, list.size());
                int from = Math.min(list.size(), q.getPageSize() * size);
                return ImUser.MsgGetNotifyRsp.newBuilder().setMsgdatas(ImUser.IMMsgDataList.newBuilder()
                        .addAllMsgdata(list.subList(from, Math.min(list.size(), from + size)))).build().toByteArray();
            }
            case 1042: {
                ImUser.MsgDelNotifyReq q = ImUser.MsgDelNotifyReq.parseFrom(body);
                notices(me).removeIf(n -> q.getMsgid() != 0 ? n.getMsgid() == q.getMsgid()
                        : n.getFromid() == q.getFromid() && n.getMsgtype() == q.getMsgtype() && n.getTime() == q.getTime());
                return null;
            }
            case 1280:
                return ImUser.RecentGetContactRsp.newBuilder().build().toByteArray();
            case 1538: {
                ImUser.MeetingDeleteReq q = ImUser.MeetingDeleteReq.parseFrom(body);
                Store.Meeting m = meetingOf(q.getMeetingId());
                if (m != null) {
                    deliverAll(meetingUsers(m, me), msg(ImBase.MsgType.MT_MEETING_DELETE_VALUE, me, 2, m.getRoomNumber(), q.toByteString()));
                }
                return null;
            }
            case 1540: {
                ImUser.MeetingModUserReq q = ImUser.MeetingModUserReq.parseFrom(body);
                deliverAll(q.getMemberidsList(), msg(ImBase.MsgType.MT_MEETING_USER_MOD_VALUE, me, 2, 0, q.toByteString()));
                return null;
            }
            default:
                return null;
        }
    }

    // ---- presence ----

    private void setPresence(long user, int state) {
        presence.put(user, state);
        byte[] infos = ImUser.UserStateInfos.newBuilder().addInfo(ImUser.UserStateInfo.newBuilder()
                .setUserid(user).setUstate(state).build()).build().toByteArray();
        for (Map.Entry<Long, Map<Long, Friend>> e : friends.entrySet()) {
            Friend f = e.getValue().get(user);
            Conn c = online.get(e.getKey());
            if (f != null && c != null && (f.fstate == TRUE || f.fstate == SHIELD)) {
                c.send(imFrame(ImBase.UserCommandID.CID_USER_SYNC_STATE_REQ_VALUE, 0, e.getKey(), 0, 0, infos));
            }
        }
    }

    private Map<String, Object> settings(long user) {
        return push.computeIfAbsent(user, k -> new HashMap<>());
    }

    // ---- friends ----

    private Map<Long, Friend> rels(long owner) {
        return friends.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    private Friend rel(long owner, long other) {
        return rels(owner).computeIfAbsent(other, k -> new Friend());
    }

    private static boolean shielded(int fstate) {
        return fstate == SHIELD || fstate == SHIELD_NOT || fstate == SHIELD_NEW;
    }

    private ImUser.FriendInfo info(long me, long id) {
        Store.User u = store.user((int) id);
        Friend f = rels(me).get(id);
        Integer p = presence.get(id);
        return ImUser.FriendInfo.newBuilder().setUserid(id).setEmail(u.email).setFirstname(u.firstName).setLastname(u.lastName)
                .setRemarkname(f == null ? "" : f.remark).setFstate(f == null ? NOT : f.fstate)
                .setUstate(p == null ? ImBase.UserStateType.UST_OFFLINE_VALUE : p)
                .setTimestamp(f == null ? 0 : f.timestamp).setCreatetime(f == null ? 0 : f.createtime).build();
    }

    /** Imports e-mail addresses; with relationship set, asks each registered one to be a friend (or accepts their request). */
    private byte[] importFriends(long me, ImUser.FriendImportReq q) {
        int ok = 0, failed = 0;
        for (ImUser.FriendImportReqInfo i : q.getInfoList()) {
            Store.User u = store.user(i.getEmail());
            if (u == null || u.id == me) {
                failed++;
                continue;
            }
            ok++;
            Friend mine = rel(me, u.id);
            if (!i.getName().isEmpty()) {
                mine.remark = i.getName();
            }
            mine.timestamp = System.currentTimeMillis();
            if (q.getRelationship()) {
                befriend(me, u.id, mine);
            }
        }
        return ImUser.FriendImportRsp.newBuilder().setSuccessed(ok).setFailed(failed).build().toByteArray();
    }

    /** me counts other as a friend; other gets a friend request unless it is already a friend. */
    private void befriend(long me, long other, Friend mine) {
        mine.fstate = shielded(mine.fstate) ? SHIELD : TRUE;
        mine.timestamp = System.currentTimeMillis();
        Friend theirs = rel(other, me);
        if (theirs.fstate != TRUE && theirs.fstate != SHIELD) {
            theirs.fstate = shielded(theirs.fstate) ? SHIELD_NEW : NEW;
            theirs.timestamp = mine.timestamp;
        }
        deliver(other, msg(ImBase.MsgType.MT_FRIEND_LIST_MOD_VALUE, me, 0, 0, null).setToid(other).build(), false);
    }

    private byte[] modRelation(long me, ImUser.FriendModRelationReq q) {
        ImUser.FriendModRelationRsp.Builder b = ImUser.FriendModRelationRsp.newBuilder();
        int type = q.getRelationType();
        for (long id : q.getUserIdList()) {
            if (store.user((int) id) == null || id == me) {
                b.addResult(REFUSED).addUserid(id).addTimestamp(0);
                continue;
            }
            Friend mine = rel(me, id);
            if (type == TRUE) {
                befriend(me, id, mine);
            } else {
                mine.fstate = type;
                mine.timestamp = System.currentTimeMillis();
                Friend theirs = rels(id).get(me);
                if (type == FALSE && theirs != null) {
                    // deleting removes the relation on both sides
                    theirs.fstate = FALSE;
                    theirs.timestamp = mine.timestamp;
                    deliver(id, msg(ImBase.MsgType.MT_FRIEND_LIST_MOD_VALUE, me, 0, 0, null).setToid(id).build(), false);
                }
            }
            b.addResult(0).addUserid(id).addTimestamp(mine.timestamp);
        }
        return b.build().toByteArray();
    }

    // ---- groups ----

    private Group group(long id, long me) {
        Group g = groups.get(id);
        if (g == null || !g.members.containsKey(me)) {
            throw new Refused();
        }
        return g;
    }

    private ImUser.GroupInfo groupInfo(Group g, long me) {
        Member m = g.members.get(me);
        boolean gone = g.state == 1 || m.gstate == ImBase.GroupStateType.GST_DEL_VALUE;
        return ImUser.GroupInfo.newBuilder().setGroupid(g.id).setGroupname(g.name).setGrouptype(g.type).setCreatorid(g.creator)
                .setState(gone ? 1 : 0).setMembers(g.active().size()).setCreatetime(g.createtime).setTimestamp(g.timestamp)
                .setGstate(m.gstate).build();
    }

    private byte[] createGroup(long me, ImUser.GroupCreateReq q) {
        Group g = new Group();
        g.id = nextGroupId++;
        g.name = q.getName();
        g.type = q.getGroupType();
        g.creator = me;
        g.members.put(me, new Member());
        for (long id : q.getUserIdList()) {
            if (store.user((int) id) != null) {
                g.members.put(id, new Member());
            }
        }
        groups.put(g.id, g);
        groupEvent(g, ImBase.MsgType.MT_GROUP_CREATE_VALUE, me, g.active(), q.toByteString());
        return ImUser.GroupCreateRsp.newBuilder().setGroupid(g.id).setGroupname(g.name).build().toByteArray();
    }

    /** mod type 0 adds members (or lifts one's shield), 1 removes them (leaving = removing oneself), 2 shields. */
    private void modGroupUsers(long me, ImUser.GroupModUserReq q) {
        Group g = group(q.getGroupid(), me);
        int mode = q.getGstate();
        List<Long> changed = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long id : q.getMemberidsList()) {
            Member m = g.members.get(id);
            if (mode == ImBase.GroupStateType.GST_ADD_VALUE && store.user((int) id) != null
                    && (m == null || m.gstate == ImBase.GroupStateType.GST_DEL_VALUE)) {
                changed.add(id);
            }
            if (mode == ImBase.GroupStateType.GST_DEL_VALUE && m != null && m.gstate != mode) {
                changed.add(id);
            }
            if (m != null || changed.contains(id)) {
                m = m == null ? new Member() : m;
                m.gstate = mode;
                m.timestamp = now;
                g.members.put(id, m);
            }
        }
        g.timestamp = now;
        if (changed.isEmpty()) {
            return;
        }
        ImUser.GroupModUserReq event = ImUser.GroupModUserReq.newBuilder().setGroupid(g.id).setGstate(mode)
                .addAllMemberids(changed).build();
        groupEvent(g, ImBase.MsgType.MT_GROUP_USER_MOD_VALUE, me, g.active(), event.toByteString());
        for (long id : changed) {
            if (mode == ImBase.GroupStateType.GST_DEL_VALUE && id != me) {
                deliver(id, msg(ImBase.MsgType.MT_GROUP_USER_DEL_VALUE, me, 1, 0, event.toByteString())
                        .setGroupid(g.id).setToid(id).build(), true);
            }
        }
    }

    private void groupEvent(Group g, int msgtype, long from, Collection<Long> to, ByteString content) {
        for (long id : to) {
            if (id != from) {
                deliver(id, msg(msgtype, from, 1, 0, content).setGroupid(g.id).setToid(id).build(), true);
            }
        }
    }

    // ---- messages ----

    private ImUser.IMMsgData.Builder msg(int msgtype, long from, int chattype, long meetingId, ByteString content) {
        ImUser.IMMsgData.Builder b = ImUser.IMMsgData.newBuilder().setMsgid(nextMsgId++).setMsgtype(msgtype).setFromid(from)
                .setChattype(chattype).setSource(chattype).setMeetingid(meetingId).setClienttype(1)
                .setTime(System.currentTimeMillis() / 1000); // message times are in seconds
        return content == null ? b : b.setContent(content);
    }

    /** Keeps a notice for the user (or not) and pushes the message (1026) when the user is online. */
    private void deliver(long user, ImUser.IMMsgData m, boolean notice) {
        if (notice) {
            notices(user).add(m);
        }
        Conn c = online.get(user);
        if (c != null) {
            c.send(imFrame(ImBase.UserCommandID.CID_MSG_USER_RECV_REQ_VALUE, 0, user, 0, 0, m.toByteArray()));
        }
    }

    private void deliverAll(Collection<Long> users, ImUser.IMMsgData.Builder m) {
        for (long id : new LinkedHashSet<>(users)) {
            deliver(id, m.setToid(id).build(), true);
        }
    }

    /** A message the app sends (1024): stamped with id, time (seconds) and source, kept, and delivered to its receivers. */
    private byte[] send(long me, ImUser.IMMsgData in) throws InvalidProtocolBufferException {
        int chat = in.getChattype();
        ImUser.IMMsgData m = in.toBuilder().setMsgid(nextMsgId++).setFromid(me).setTime(System.currentTimeMillis() / 1000)
                .setSource(chat).build();
        Set<Long> to = new LinkedHashSet<>();
        if (chat == ImBase.MsgSource.MS_GROUP_VALUE) {
            to.addAll(group(m.getGroupid(), me).active());
        } else if (chat == ImBase.MsgSource.MS_MEETING_VALUE) {
            if (m.getMsgtype() == ImBase.MsgType.MT_MEETING_INVITE_REQ_VALUE) {
                to.addAll(ImUser.MeetingInviteReq.parseFrom(m.getContent()).getUseridsList());
            } else {
                Store.Meeting meeting = meetingOf(m.getMeetingid());
                if (meeting != null) {
                    to.addAll(meetingUsers(meeting, me));
                }
                // the chair's close notice ends the running meeting for everyone, as the web service's stop does
                if (meeting != null && m.getMsgtype() == ImBase.MsgType.MT_MEETING_CLOSE_VALUE && "1".equals(meeting.getStatus())) {
                    store.endMeeting(meeting);
                    meetingEvent(meeting, ImBase.MsgType.MT_MEETING2_STOP_VALUE, me, null);
                }
            }
        } else {
            to.add(m.getToid());
        }
        to.remove(me);
        boolean chatMessage = m.getMsgtype() == ImBase.MsgType.MT_TEXT_VALUE || m.getMsgtype() == ImBase.MsgType.MT_MEETING2_SHARE_VALUE;
        if (chatMessage) {
            history.add(m);
        }
        for (long id : to) {
            if (store.user((int) id) == null) {
                continue;
            }
            if (chatMessage) {
                String key = chat == ImBase.MsgSource.MS_GROUP_VALUE ? chat + ":" + m.getGroupid() : chat + ":" + me;
                counters(id).merge(key, 1, Integer::sum);
            }
            deliver(id, chat == ImBase.MsgSource.MS_SINGLE_VALUE ? m : m.toBuilder().setToid(id).build(), !chatMessage);
        }
        return m.toByteArray();
    }

    /** History of a conversation: the newest page_size messages, or those up to msgid offset when offset is given. */
    private byte[] messages(long me, ImUser.MsgGetMsgReq q) {
        if (q.getChattype() == ImBase.MsgSource.MS_GROUP_VALUE) {
            group(q.getId(), me);
        }
        List<ImUser.IMMsgData> list = new ArrayList<>();
        for (ImUser.IMMsgData m : history) {
            boolean match = q.getChattype() == ImBase.MsgSource.MS_GROUP_VALUE
                    ? m.getChattype() == q.getChattype() && m.getGroupid() == q.getId()
                    : m.getChattype() == q.getChattype() && (m.getFromid() == me && m.getToid() == q.getId()
                    || m.getFromid() == q.getId() && m.getToid() == me);
            if (match && (q.getOffset() == 0 || m.getMsgid() <= q.getOffset())) {
                list.add(m);
            }
        }
        int size = q.getPageSize() > 0 ? q.getPageSize() : list.size();
        return ImUser.IMMsgDataList.newBuilder().addAllMsgdata(list.subList(Math.max(0, list.size() - size), list.size()))
                .build().toByteArray();
    }

    private List<ImUser.IMMsgData> notices(long user) {
        return notices.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private Map<String, Integer> counters(long user) {
        return unread.computeIfAbsent(user, k -> new HashMap<>());
    }

    // ---- meetings ----

    private Store.Meeting meetingOf(long numberOrId) {
        Store.Meeting m = store.meetingByNumber(numberOrId);
        return m != null ? m : store.meeting(numberOrId);
    }

    /** The registered users of a meeting (owner, invitees, participants) but one. */
    private List<Long> meetingUsers(Store.Meeting m, long but) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add((long) m.owner);
        for (String email : m.invitees.keySet()) {
            Store.User u = store.user(email);
            if (u != null) {
                ids.add((long) u.id);
            }
        }
        for (int id : m.participants) {
            ids.add((long) id);
        }
        ids.remove(but);
        return new ArrayList<>(ids);
    }

    /** Tells the meeting's users (or only those given) that it changed: a Meeting2 notice of msgtype 1024-1030. */
    void meetingEvent(Store.Meeting m, int msgtype, long actor, List<Long> only) {
        Store.User owner = store.user(m.owner);
        ImUser.Meeting2Info info = ImUser.Meeting2Info.newBuilder().setMeetingid(m.getRoomNumber()).setRoomid(m.roomId)
                .setHostid(m.owner).setSubject(m.roomName).setContent(m.roomDesc).setStarttime(m.hopeStartTime)
                .setEndtime(m.hopeEndTime).setDisplayname(owner == null ? "" : owner.displayName())
                .setOwnerId(String.valueOf(m.owner)).build();
        deliverAll(only != null ? only : meetingUsers(m, actor), msg(msgtype, actor, 2, m.getRoomNumber(), info.toByteString()));
    }

    /** A server notice (1280, JSON text) to each of the users; kept nowhere. */
    void notice(Collection<Long> users, long meetingNumber, String json) {
        for (long id : users) {
            deliver(id, msg(ImBase.MsgType.MT_BOSS_NOTIFY_VALUE, 0, 2, meetingNumber, ByteString.copyFromUtf8(json)).setToid(id).build(), false);
        }
    }

    // ---- for tests ----

    /** Unread counters of the user by conversation ("0:userId" single, "1:groupId" group). */
    public Map<String, Integer> unreadOf(long userId) {
        synchronized (store) {
            return new HashMap<>(counters(userId));
        }
    }

    /** The account logs in (forced) on another device: the connection holding it is kicked, and a later login
     *  without force meets the conflict. */
    public void loginElsewhere(long userId) {
        synchronized (store) {
            Conn old = online.remove(userId);
            kick(old, userId, 0);
            elsewhere.add(userId);
        }
    }

    /** True while the user is logged in on a connection. */
    public boolean isOnline(long userId) {
        synchronized (store) {
            return online.containsKey(userId);
        }
    }

    /** The push settings the user registered (token, os, state, switchN). */
    public Map<String, Object> pushSettingsOf(long userId) {
        synchronized (store) {
            return new HashMap<>(settings(userId));
        }
    }

    /** Makes two accounts friends of each other (as a sent and accepted request would). */
    public void makeFriends(long a, long b) {
        synchronized (store) {
            rel(a, b).fstate = TRUE;
            rel(b, a).fstate = TRUE;
        }
    }

    /** The relation state (ImBase.FriendStateType) owner has towards other. */
    public int friendState(long owner, long other) {
        synchronized (store) {
            Friend f = rels(owner).get(other);
            return f == null ? NOT : f.fstate;
        }
    }
}
