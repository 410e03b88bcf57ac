/*
 * Drives the A2 SocketHelper singleton against a peer thread that acts as the control server on
 * loopback. The peer reads framed packets and parses only login requests. It replies with an
 * empty-bodied header, sent in two parts with a pause between them, so the client has to join a
 * reply that arrives across separate reads. The first login is refused and the second accepted.
 * The test checks that the login-success broadcast appears only after the retry.
 */
package com.galratra.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galratra.android.socketclient.Header;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SocketHelper over the socket client: AppEntry's A2 connection to a control server on 127.0.0.1, logging in with framed packets. */
@RunWith(RobolectricTestRunner.class)
public class A2SocketTest {

    private static final String LOGGED_IN = "action.receiver.galratra.A2ServerLoginSuccess";

    @Test
    public void connectsAndLogsInReadingRepliesSplitAcrossReads() throws Exception {
        List<A2User.UserLoginReq> logins = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        // The peer reads the fixed 30-byte header first, then exactly the body
                        // length the header gives. This keeps it aligned with the client's frames.
                        byte[] head = new byte[30];
                        in.readFully(head);
                        Header h = Header.parse(head);
                        byte[] body = new byte[h.getBodyLength()];
                        in.readFully(body);
                        // Any other request is read in full and skipped, so only login requests
                        // get an answer.
                        if (h.getCommand() != A2Base.UserCommandID.CID_USER_LOGIN_REQ.getNumber()) continue;
                        logins.add(A2User.UserLoginReq.parseFrom(body));
                        // The reply reuses the request header with the command number increased by
                        // one and an empty body.
                        h.setCommand((short) (h.getCommand() + 1));
                        h.setBodyLength(0);
                        h.setFlags((short) (logins.size() == 1 ? 1 : 0)); // the first login is refused
                        byte[] reply = h.toBytes();
                        // Sends the first 12 header bytes, waits 100 ms, then sends the rest. The
                        // client sees a partial header and must wait for the remainder.
                        out.write(reply, 0, 12);
                        out.flush();
                        Thread.sleep(100);
                        out.write(reply, 12, reply.length - 12);
                        out.flush();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            // A daemon thread, so a peer still blocked on the socket cannot keep the test JVM
            // alive.
            peer.setDaemon(true);
            peer.start();

            // as AppEntry.initA2Socket does, with the control server's address
            SocketHelper helper = SocketHelper.getInstance();
            helper.connect(RuntimeEnvironment.getApplication(), Collections.singletonList("127.0.0.1:" + server.getLocalPort()));
            helper.openConnection();
            TestSupport.waitFor("connected", helper::isConnected);

            // AppEntry logs in as an Android phone on connect, retries a refused login after 5 s and tells
            // the app once the server agrees
            TestSupport.waitFor("A2 login", () -> !logins.isEmpty());
            assertEquals(A2Base.DeviceType.DT_ANDROID, logins.get(0).getDeviceType());
            // The first login was refused, so half a second later the success broadcast must still
            // be missing.
            TestSupport.settle(500);
            assertFalse(hasBroadcast(LOGGED_IN));
            TestSupport.waitFor("A2 login retried", () -> hasBroadcast(LOGGED_IN));
            // Exactly two logins reached the peer: the refused one and the retry that succeeded.
            assertEquals(2, logins.size());
            // Disconnects the singleton's client so a later test does not inherit this connection.
            helper.client.disconnect();
        }
    }

    private static boolean hasBroadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }
}
