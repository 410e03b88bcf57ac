/*
 * Keeps a second user's own IM connection to StandInServers for tests. The constructor connects
 * and logs in. A daemon reader thread then splits incoming frames into pushed messages and
 * replies, and request sends one frame and waits for the next reply. Both sides use the object's
 * monitor: request waits on it and the reader notifies it. Helpers build text, group, invitation
 * and member requests on top of request and read pushed messages back from received.
 */
package com.galratra.android.testing;

import com.galratra.android.socketclient.ExtPacketCodec;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another person's IM client: a raw connection speaking the app's IM frames to the server stand-in. */
public final class ImPeer implements AutoCloseable {

    public final Store.User user;
    /** The messages the server pushed to this peer, in order. */
    public final List<ImUser.IMMsgData> received = new CopyOnWriteArrayList<>();
    /**
     * Reply bodies in arrival order, guarded by the object's monitor; request reads the one added
     * after its own send.
     */
    private final List<byte[]> replies = new ArrayList<>();
    private final Socket socket;
    /**
     * Sequence numbers start at 1 and rise per request; they are written into the frame, but
     * replies are matched by order, not by seq.
     */
    private int seq;

    /** A new account "who Peer", logged in. */
    public ImPeer(String who) throws Exception {
        // Creates the account in the store under a unique address before connecting as it.
        this(StandInServers.store().addUser(TestSupport.uniqueEmail(who), "secret1", who, "Peer"));
    }

    /** The account's IM client, logged in. */
    public ImPeer(Store.User user) throws Exception {
        this.user = user;
        // The reader starts before the login request, so the login reply is caught.
        socket = new Socket("127.0.0.1", StandInServers.IM_PORT);
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        // Logs in with the account's md5 as the site id, auto login on and an empty password
        // field.
        request(ImBase.UserCommandID.CID_USER_LOGIN_REQ, 0, ImUser.UserLoginReq.newBuilder().setSiteId(user.md5)
                .setClienttype(1).setAutoLogin(true).setPassword("").build().toByteArray());
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Each frame is a 38-byte little-endian header followed by a body whose length is the
            // int at offset 8; the command id is the unsigned short at offset 2.
            byte[] head = new byte[38];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                byte[] body = new byte[h.getInt(8)];
                in.readFully(body);
                synchronized (this) {
                    // Messages the server pushes to this user go to received; every other frame is
                    // taken as the reply to the pending request.
                    if ((h.getShort(2) & 0xffff) == ImBase.UserCommandID.CID_MSG_USER_RECV_REQ_VALUE) {
                        received.add(ImUser.IMMsgData.parseFrom(body));
                    } else {
                        replies.add(body);
                    }
                    // Wakes a request sitting in wait(100) before its poll runs out.
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Sends a request and waits for its reply body. */
    public synchronized byte[] request(Internal.EnumLite type, long target, byte[] body) throws Exception {
        // Requests are serialised by the monitor, so the first reply after index before belongs to
        // this request.
        int before = replies.size();
        socket.getOutputStream().write(ExtPacketCodec.encode(body, type, ++seq, user.id, target));
        long end = System.currentTimeMillis() + 5000;
        while (replies.size() == before && System.currentTimeMillis() < end) {
            // wait gives up the monitor, letting the reader add the reply. The loop stops after
            // five seconds, and if nothing came, replies.get(before) throws
            // IndexOutOfBoundsException.
            wait(100);
        }
        return replies.get(before);
    }

    /** Sends a message (text, meeting invitation...) as the IM client does and answers it as the server stamped it. */
    public ImUser.IMMsgData message(long toId, ImUser.IMMsgData.Builder m) throws Exception {
        // The reply body parses as the server's copy of the message.
        return ImUser.IMMsgData.parseFrom(request(ImBase.UserCommandID.CID_MSG_USER_SEND_REQ, toId,
                m.setToid(toId).setFromid(user.id).setClienttype(1).build().toByteArray()));
    }

    /** Sends a text as the IM client does: to a user (chatType 0) or a group (chatType 1). */
    public void sendText(long toId, long groupId, int chatType, String text) throws Exception {
        message(toId, ImUser.IMMsgData.newBuilder().setContent(ByteString.copyFromUtf8(text)).setMsgtype(0)
                .setGroupid(groupId).setChattype(chatType));
    }

    /** Creates a group of this peer and a member as the IM client does; answers its id. */
    public long createGroup(String name, long member) throws Exception {
        return ImUser.GroupCreateRsp.parseFrom(request(ImBase.UserCommandID.CID_GROUP_CREATE_REQ, 0,
                ImUser.GroupCreateReq.newBuilder().setName(name).addUserId(member).build().toByteArray())).getGroupid();
    }

    /** Rings another user into the meeting with this number, as a contact call does. */
    public void invite(long toId, long meetingNumber, String subject) throws Exception {
        ImUser.MeetingInviteReq req = ImUser.MeetingInviteReq.newBuilder().setSubject(subject).setDescription("")
                .setRoomName(subject).setTimeout(90)
                .setMeetingInfo(ImUser.MeetingInfo.newBuilder().setMeetingId(user.id).setRoomName(subject)).build();
        // Message type 256 carries the invitation; the meeting number goes on the message, while
        // MeetingInfo's meeting id is this user's id.
        message(toId, ImUser.IMMsgData.newBuilder().setMsgtype(256).setMeetingid(meetingNumber).setChattype(0).setContent(req.toByteString()));
    }

    /** The texts pushed to this peer so far. */
    public List<String> texts() {
        List<String> t = new ArrayList<>();
        for (ImUser.IMMsgData m : received) {
            // Only type 0 messages count as text, the same type sendText uses.
            if (m.getMsgtype() == 0) t.add(m.getContent().toStringUtf8());
        }
        return t;
    }

    /** The members of a group this peer belongs to with their state (ImBase.GroupStateType). */
    public Map<Long, Integer> members(long groupId) throws Exception {
        Map<Long, Integer> m = new HashMap<>();
        for (ImUser.GroupMemberInfo i : ImUser.GroupGetMemberRsp.parseFrom(request(ImBase.UserCommandID.CID_GROUP_GET_MEMBER_REQ,
                0, ImUser.GroupGetMemberReq.newBuilder().setGroupid(groupId).build().toByteArray())).getInfoList()) {
            // A member listed twice keeps its last state.
            m.put(i.getMemberid(), i.getGstate());
        }
        return m;
    }

    /** Waits until the server pushed a message of this type. */
    public ImUser.IMMsgData await(int msgType) {
        // Pumps the main looper while polling, so app work can run while the reader thread fills
        // received.
        TestSupport.waitFor("IM message " + msgType + " at " + user.firstName, () -> last(msgType) != null);
        return last(msgType);
    }

    /** The last message of this type the server pushed, or null. */
    public ImUser.IMMsgData last(int msgType) {
        // Scans from the newest message back; the list only grows, so the indices stay valid while
        // the reader appends.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getMsgtype() == msgType) return received.get(i);
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
