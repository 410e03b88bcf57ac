package com.galratra.android.jobs.account;

import com.galratra.android.socketclient.ExtPacketCodec;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.protobuf.Internal;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Another person's IM client: a raw connection speaking the app's IM frames to the server stand-in. */
final class ImPeer implements AutoCloseable {

    final Store.User user;
    private final Socket socket;
    private int seq;
    /** The messages the server pushed to this peer. */
    final List<ImUser.IMMsgData> received = new ArrayList<>();

    ImPeer(String who) throws IOException {
        user = StandInServers.store().addUser(TestSupport.uniqueEmail(who), Account.PASSWORD, who, "Peer");
        socket = new Socket("127.0.0.1", StandInServers.IM_PORT);
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        send(ImBase.UserCommandID.CID_USER_LOGIN_REQ, 0, ImUser.UserLoginReq.newBuilder().setSiteId(user.md5)
                .setClienttype(1).setAutoLogin(true).setPassword("").build().toByteArray());
        TestSupport.waitFor(who + " online", () -> StandInServers.im().isOnline(user.id));
    }

    void send(Internal.EnumLite type, long target, byte[] body) throws IOException {
        socket.getOutputStream().write(ExtPacketCodec.encode(body, type, ++seq, user.id, target));
    }

    /** Sends a message (text, meeting invitation...) to a user as the IM client does. */
    void message(long to, ImUser.IMMsgData.Builder m) throws IOException {
        send(ImBase.UserCommandID.CID_MSG_USER_SEND_REQ, to, m.setToid(to).setFromid(user.id).setClienttype(1).build().toByteArray());
    }

    synchronized ImUser.IMMsgData last(int msgType) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getMsgtype() == msgType) return received.get(i);
        }
        return null;
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[38];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                byte[] body = new byte[h.getInt(8)];
                in.readFully(body);
                if ((h.getShort(2) & 0xffff) == ImBase.UserCommandID.CID_MSG_USER_RECV_REQ_VALUE) {
                    synchronized (this) {
                        received.add(ImUser.IMMsgData.parseFrom(body));
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
