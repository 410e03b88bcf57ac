/*
 * Holds the fields of a fixed 38-byte little-endian packet header and fills them by reading set
 * offsets out of a byte array. A new instance's defaults supply the version, checksum, flags and
 * extra values that ExtPacketCodec writes when it encodes.
 */
package com.galratra.android.socketclient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExtHeader {
    //version    + command + sequence + bodyLen + sessionId + timestamp + checksum + flags + extra
    //2           2        4          4         8           8           4          4       2
    private short version = 1;
    private short type;
    private int sequence;
    private int bodyLength;
    private long sessionId;
    private long timestamp;
    private int checksum = 0;
    private int flags = 0;
    private short extra = 0;

    /**
     * data must hold at least 38 bytes, or the put throws. Only the first 38 are read, at offsets
     * that are running sums of the field sizes in the layout comment: bodyLength at 2+2+4 = 8,
     * timestamp at 8+4+8 = 20.
     */
    public static ExtHeader parse(byte[] data) {
        ExtHeader header = new ExtHeader();
        ByteBuffer buffer = ByteBuffer.allocate(38);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data, 0, 38);
        header.version = buffer.getShort(0);
        header.type = buffer.getShort(2);
        header.sequence = buffer.getInt(4);
        header.bodyLength = buffer.getInt(8);
        header.sessionId = buffer.getLong(12);
        header.timestamp = buffer.getLong(20);
        header.checksum = buffer.getInt(28);
        header.flags = buffer.getInt(32);
        header.extra = buffer.getShort(36);
        return header;
    }


    public short getVersion() {
        return version;
    }

    public short getType() {
        return type;
    }


    public int getSequence() {
        return sequence;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public int getChecksum() {
        return checksum;
    }

    public int getFlags() { return flags; }

    public short getExtra() { return extra; }
}
