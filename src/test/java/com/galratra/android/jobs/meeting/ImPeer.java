package com.galratra.android.jobs.meeting;

import com.galratra.android.socketclient.ExtPacketCodec;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.standin.server.StandInServers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another user's IM client (their app's IM connection), framed as the app's own IMSocketHelper frames. */
final class ImPeer {

    final long userId;
    /** The messages the IM server delivered to this user. */
    final List<ImUser.IMMsgData> received = new CopyOnWriteArrayList<>();
    private final OutputStream out;
    private int sequence;

    ImPeer(long userId, String md5Password) throws IOException {
        this.userId = userId;
        Socket socket = new Socket("127.0.0.1", StandInServers.IM_PORT);
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                byte[] header = new byte[38];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] body = new byte[h.getInt(8)];
                    in.readFully(body);
                    if ((h.getShort(2) & 0xffff) == ImBase.UserCommandID.CID_MSG_USER_RECV_REQ_VALUE) {
                        received.add(ImUser.IMMsgData.parseFrom(body));
                    }
                }
            } catch (IOException e) {
                // connection closed
            }
        }, "im-peer");
        reader.setDaemon(true);
        reader.start();
        send(ImBase.UserCommandID.CID_USER_LOGIN_REQ, ImUser.UserLoginReq.newBuilder().setSiteId(md5Password)
                .setClienttype(1).setAutoLogin(true).setPassword("").build().toByteArray(), 0);
    }

    /** Rings another user into the meeting with this number, as a contact call does. */
    void invite(long toUserId, long meetingNumber, String subject) throws IOException {
        ImUser.MeetingInviteReq req = ImUser.MeetingInviteReq.newBuilder().setSubject(subject).setDescription("")
                .setRoomName(subject).setTimeout(90)
                .setMeetingInfo(ImUser.MeetingInfo.newBuilder().setMeetingId(userId).setRoomName(subject)).build();
        send(ImBase.UserCommandID.CID_MSG_USER_SEND_REQ, ImUser.IMMsgData.newBuilder().setMsgtype(256).setFromid(userId)
                .setToid(toUserId).setMeetingid(meetingNumber).setClienttype(1).setChattype(0)
                .setContent(req.toByteString()).build().toByteArray(), toUserId);
    }

    private synchronized void send(ImBase.UserCommandID command, byte[] body, long target) throws IOException {
        out.write(ExtPacketCodec.encode(body, command, ++sequence, userId, target));
        out.flush();
    }
}
