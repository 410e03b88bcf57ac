/*
 * Checks that each request the two socket helpers write arrives as a complete frame with the
 * expected protobuf content, including enum values, repeated fields, nested messages and optional
 * fields that were never set. Each test opens a loopback listener and points a freshly built
 * helper at it. It then accepts the helper's connection and reads frames with next(), which feeds
 * raw socket bytes into a RingBuffer until the app's PacketCodec or ExtPacketCodec can cut a whole
 * packet. The header is checked for command, sequence and timestamp. The body is parsed into its
 * protobuf type, and fields() lists which field numbers were actually written.
 */
package com.galratra.android.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.socketclient.ExtHeader;
import com.galratra.android.socketclient.ExtPacketCodec;
import com.galratra.android.socketclient.Header;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.PacketCodec;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.buffer.RingBuffer;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.google.protobuf.CodedInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Each kind of request the two socket helpers send (enum fields, repeated fields, nested messages, unset
 * optional fields), taken off the wire the helper writes to and read back through the app's own framing
 * (PacketCodec / ExtPacketCodec over a RingBuffer) and protobuf messages, field for field.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketRequestFramingTest {

    private ServerSocket server;
    private InputStream wire;
    /**
     * 65,536 bytes. JUnit builds a new instance for every test, so each test starts with an empty
     * ring. Bytes read past the end of one packet stay in the ring and are decoded by the next
     * call to next().
     */
    private final RingBuffer ring = new RingBuffer(1 << 16);

    @Before
    public void listen() throws IOException {
        // Port 0 lets the system pick a free port, and here() reports it. The backlog is 1 because
        // only the single helper under test ever dials in.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With this timeout, accept() throws after 10 s if the helper never connects, instead of
        // hanging the test run.
        server.setSoTimeout(10000);
    }

    @After
    public void close() throws IOException {
        server.close();
    }

    private List<String> here() {
        // Builds the "host:port" list form that both helpers' connect() methods take.
        return Collections.singletonList("127.0.0.1:" + server.getLocalPort());
    }

    private void accept() throws IOException {
        Socket s = server.accept();
        // A read that gets no bytes for 10 s throws, so a missing request fails the test instead
        // of blocking next().
        s.setSoTimeout(10000);
        wire = s.getInputStream();
    }

    /** The next whole packet the helper wrote, cut by the app's own decoder. */
    private byte[] next(boolean ext) throws Exception {
        byte[] buf = new byte[4096];
        byte[] packet;
        // A null result from either decoder means the ring does not yet hold a complete packet, so
        // the loop reads more socket bytes and tries again. The ext flag chooses the IM framing
        // (ExtPacketCodec) or the A2 framing (PacketCodec).
        while ((packet = ext ? ExtPacketCodec.decode(ring, 0) : PacketCodec.decode(ring, 0)) == null) {
            int n = wire.read(buf);
            ring.write(Arrays.copyOf(buf, n));
        }
        return packet;
    }

    /** The field numbers present on the wire. */
    private static Set<Integer> fields(byte[] body) throws IOException {
        Set<Integer> out = new TreeSet<>();
        CodedInputStream in = CodedInputStream.newInstance(body);
        // readTag() returns 0 at the end of the body. skipField() steps over each field's value,
        // whatever its wire type, so every tag is seen exactly once.
        for (int tag; (tag = in.readTag()) != 0; in.skipField(tag)) {
            // The low three bits of a protobuf tag hold the wire type, and the shift leaves only
            // the field number. For example, tag 10 (binary 1010) gives field 1 with wire type 2.
            out.add(tag >>> 3);
        }
        return out;
    }

    @Test
    public void a2RequestsKeepEnumsAndRepeatedFieldsAndLeaveUnsetFieldsOut() throws Exception {
        // Built through reflection, so the test drives its own helper instance aimed at the local
        // listener.
        SocketHelper a2 = ReflectionHelpers.callConstructor(SocketHelper.class);
        a2.connect(RuntimeEnvironment.getApplication(), here());
        a2.openConnection();
        // accept() must run before waiting for isConnected, because the connection only completes
        // once the listener takes it.
        accept();
        TestSupport.waitFor("A2 connection", a2::isConnected);

        // a box login: no session (-1) and no output device, so those fields stay off the wire
        a2.loginWithDetails(A2Base.DeviceType.DT_MEETMINI, 4711, "box", "pw", null, "dev-1", "brand", "prod",
                "serial", "model", -1, A2Base.A2AudioType.A2AT_USB1, null, null);
        byte[] packet = next(false);
        Header h = Header.parse(packet);
        assertEquals(A2Base.UserCommandID.CID_USER_LOGIN_REQ_VALUE, h.getCommand());
        assertEquals(4711L, h.getTimestamp());
        int loginSequence = h.getSequence();
        byte[] body = PacketCodec.stripHeader(packet);
        // The body length written in the header must equal the bytes left after the header is
        // stripped; otherwise the receiver would cut frames in the wrong place.
        assertEquals(body.length, h.getBodyLength());
        A2User.UserLoginReq login = A2User.UserLoginReq.parseFrom(body);
        assertEquals(A2Base.DeviceType.DT_MEETMINI, login.getDeviceType());
        assertEquals(A2Base.NetType.NT_WIRELESS, login.getNetType());
        // No resolution was passed in, so the helper fills in "1280,720" by itself. The network
        // type is likewise supplied by the helper as NT_WIRELESS.
        assertEquals(Arrays.asList("box", "pw", "1280,720", "dev-1", "brand", "prod", "serial", "model"),
                Arrays.asList(login.getUsername(), login.getPassword(), login.getResolution(), login.getDeviceId(),
                        login.getDeviceBrand(), login.getDeviceProduct(), login.getDeviceSerial(), login.getDeviceModel()));
        assertEquals(A2Base.A2AudioType.A2AT_USB1_VALUE, login.getInputDevice());
        Set<Integer> sent = fields(body);
        assertFalse(sent.contains(12));
        assertFalse(sent.contains(14));
        // Exactly 13 field numbers reach the wire, and 12 and 14 are absent.
        assertEquals(13, sent.size());

        a2.setLayoutByIds(Arrays.asList(3, 5), Arrays.asList(A2Base.LayoutType.LT_PIC_IN_PIC_SHARE_VALUE, 2), null);
        packet = next(false);
        h = Header.parse(packet);
        assertEquals(A2Base.UserCommandID.CID_SET_LAYOUT_REQ_VALUE, h.getCommand());
        // Each request from the same helper takes the next sequence number, so the layout request
        // is exactly one above the login.
        assertEquals(loginSequence + 1, h.getSequence());
        assertEquals(4711L, h.getTimestamp());
        A2User.SetLayoutReq layout = A2User.SetLayoutReq.parseFrom(PacketCodec.stripHeader(packet));
        // The layout type is taken from the first entry of the types list,
        // LT_PIC_IN_PIC_SHARE_VALUE.
        assertEquals(A2Base.LayoutType.LT_PIC_IN_PIC_SHARE, layout.getLayouttype());
        assertEquals(Arrays.asList(3, 5), layout.getIdsList());
        // The list goes out as given, and LT_PIC_IN_PIC_SHARE_VALUE arrives as the number 6.
        assertEquals(Arrays.asList(6, 2), layout.getTypesList());

        a2.setAudioDevices(A2Base.A2AudioType.A2AT_HDMI, null, null);
        body = PacketCodec.stripHeader(next(false));
        // Only the audio input was given, so the two null arguments leave every field except field
        // 1 off the wire.
        assertEquals(Collections.singleton(1), fields(body));
        assertEquals(A2Base.A2AudioType.A2AT_HDMI_VALUE, A2User.SetA2DeviceReq.parseFrom(body).getAudioinput());
    }

    @Test
    public void imRequestsCarryRepeatedAndNestedMessages() throws Exception {
        IMSocketHelper im = ReflectionHelpers.callConstructor(IMSocketHelper.class);
        im.connect(RuntimeEnvironment.getApplication(), here());
        // The IM helper is started through startReconnect rather than openConnection. The test
        // still accepts the connection itself before waiting.
        im.startReconnect();
        accept();
        TestSupport.waitFor("IM connection", im::isConnected);

        im.login("t", 10001, "5f4dcc3b", true, "uuid-1", null);
        // The IM helper uses the extended framing, so next(true) cuts the frame with
        // ExtPacketCodec and ExtHeader parses it.
        byte[] packet = next(true);
        ExtHeader h = ExtHeader.parse(packet);
        assertEquals(ImBase.UserCommandID.CID_USER_LOGIN_REQ_VALUE, h.getType());
        ImUser.UserLoginReq login = ImUser.UserLoginReq.parseFrom(ExtPacketCodec.stripHeader(packet));
        // This checks where the login arguments land: the third argument arrives in siteId and the
        // fifth in password, while clienttype is fixed at 1.
        assertEquals(Arrays.asList("5f4dcc3b", 1, true, "uuid-1"),
                Arrays.asList(login.getSiteId(), login.getClienttype(), login.getAutoLogin(), login.getPassword()));

        // an entry without an e-mail address is left out of the import
        im.importFriendsArrays("t", new String[]{"ann@example.com", "", "cy@example.com"},
                new String[]{"Ann", "none", "Cy"}, true, 15000, null);
        packet = next(true);
        assertEquals(ImBase.UserCommandID.CID_FRIEND_IMPORT_REQ_VALUE, ExtHeader.parse(packet).getType());
        // The import is the very next request after the login, so its sequence is the login's
        // sequence plus one.
        assertEquals(h.getSequence() + 1, ExtHeader.parse(packet).getSequence());
        ImUser.FriendImportReq imported = ImUser.FriendImportReq.parseFrom(ExtPacketCodec.stripHeader(packet));
        assertEquals(true, imported.getRelationship());
        // The import receives three entries, but the one with an empty e-mail is dropped, so the
        // second entry sent (index 1) is Cy.
        assertEquals(2, imported.getInfoCount());
        assertEquals("cy@example.com", imported.getInfo(1).getEmail());
        assertEquals("Cy", imported.getInfo(1).getName());

        // a meeting invitation: MeetingInfo inside MeetingInviteReq inside the message's content; no
        // receiver or group of its own (0), so those fields are not sent
        MRMeeting meeting = new MRMeeting();
        meeting.setRoomNumber(80001001);
        meeting.setRoomName("Review");
        meeting.setRealStartTime(1000);
        meeting.setRealEndTime(2000);
        im.sendMeetingInviteMsg("t", 2, 0, 0, Arrays.asList(10002L, 10003L), "Subject", "Desc", meeting, 55, null);
        packet = next(true);
        assertEquals(ImBase.UserCommandID.CID_MSG_USER_SEND_REQ_VALUE, ExtHeader.parse(packet).getType());
        byte[] body = ExtPacketCodec.stripHeader(packet);
        ImUser.IMMsgData msg = ImUser.IMMsgData.parseFrom(body);
        // The sender id 10001 is the id given to login earlier, which the helper kept. The meeting
        // id is the room number, and the chat type 2 is the second argument.
        assertEquals(Arrays.asList(256, 10001L, 80001001L, 1, 2),
                Arrays.asList(msg.getMsgtype(), msg.getFromid(), msg.getMeetingid(), msg.getClienttype(), msg.getChattype()));
        // The zero receiver and group arguments leave their fields out, so only fields 2, 3, 6, 7,
        // 8 and 9 appear.
        assertEquals(new TreeSet<>(Arrays.asList(2, 3, 6, 7, 8, 9)), fields(body));
        ImUser.MeetingInviteReq invite = ImUser.MeetingInviteReq.parseFrom(msg.getContent());
        // The timeout of 90 is not an argument; the helper adds it itself. Subject and description
        // arrive as passed, and the room name is copied from the meeting.
        assertEquals(Arrays.asList("Desc", "Subject", "Review", 90),
                Arrays.asList(invite.getDescription(), invite.getSubject(), invite.getRoomName(), invite.getTimeout()));
        assertEquals(Arrays.asList(10002L, 10003L), invite.getUseridsList());
        ImUser.MeetingInfo info = invite.getMinfo();
        // The host id is the argument 55. The start and end times come from the meeting's real
        // start and end, and its subject is the room name.
        assertEquals(Arrays.asList(55L, 1000L, 2000L, "Review"),
                Arrays.asList(info.getHostid(), info.getStarttime(), info.getEndtime(), info.getSubject()));
    }
}
