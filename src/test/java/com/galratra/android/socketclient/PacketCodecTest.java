/*
 * Checks the A2 framing in three cases. A packet delivered in pieces is returned only once whole,
 * and is then consumed from the ring. The ring buffer wraps writes and reads around its array end.
 * A packet whose declared size cannot fit in the ring is rejected, with its bytes discarded.
 */
package com.galratra.android.socketclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galratra.android.socketclient.buffer.RingBuffer;
import com.galratra.android.socketclient.protocolbuffers.A2Base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The A2 channel's framing: PacketCodec over the RingBuffer that the socket reader fills. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    @Test
    public void packetSplitAcrossReadsIsDecodedOnceWhole() throws Exception {
        byte[] body = {1, 2, 3, 4, 5};
        byte[] packet = PacketCodec.encode(body, A2Base.SystemCommandID.CID_SYS_HEARTBEAT_REQ, 7, 1234L);
        // 35 bytes for a 5-byte body means a 30-byte header, which is why 20 bytes leave the
        // header short and 32 leave the body short.
        assertEquals(35, packet.length);

        RingBuffer ring = new RingBuffer(64);
        ring.write(PacketCodec.subArray(packet, 0, 20));
        assertNull(PacketCodec.decode(ring, 0));          // header incomplete
        ring.write(PacketCodec.subArray(packet, 20, 32));
        assertNull(PacketCodec.decode(ring, 0));          // body incomplete, bytes kept
        ring.write(PacketCodec.subArray(packet, 32, 35));

        byte[] whole = PacketCodec.decode(ring, 0);
        // The decoded packet includes its header; stripHeader below gives back just the body.
        assertArrayEquals(packet, whole);
        Header header = Header.parse(whole);
        assertEquals(2, header.getCommand());
        assertEquals(7, header.getSequence());
        assertEquals(5, header.getBodyLength());
        assertArrayEquals(body, PacketCodec.stripHeader(whole));
        assertEquals(0, ring.available());
    }

    @Test
    public void ringBufferWrapsAroundItsEnd() {
        RingBuffer ring = new RingBuffer(8);
        ring.write(new byte[] {1, 2, 3, 4, 5, 6});
        assertArrayEquals(new byte[] {1, 2, 3, 4}, ring.readBytes(4));
        ring.write(new byte[] {7, 8, 9, 10, 11});          // crosses the array end
        // 6 written minus 4 read leave 2, and 5 new bytes bring the total to 7 queued in 8 slots.
        assertEquals(7, ring.available());
        // Asking for 10 returns only the 7 available, oldest first.
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10, 11}, ring.readBytes(10));
    }

    @Test
    public void packetLargerThanTheBufferIsRefusedAndDropped() {
        // A 40-byte body plus the 30-byte header makes 70 bytes, more than the 48-byte ring; the
        // first 30 bytes written are enough for decode to read the declared length.
        byte[] packet = PacketCodec.encode(new byte[40], A2Base.SystemCommandID.CID_SYS_CONN_REQ, 1, 0L);
        RingBuffer ring = new RingBuffer(48);
        ring.write(PacketCodec.subArray(packet, 0, 30));
        try {
            PacketCodec.decode(ring, 0);
            fail("oversized packet accepted");
        } catch (Exception expected) {
            assertEquals(0, ring.available());
        }
    }
}
