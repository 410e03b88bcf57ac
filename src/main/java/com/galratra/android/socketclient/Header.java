/*
 * Models a fixed 30-byte little-endian packet header. toBytes lays the fields out in the order of
 * the layout comment, and parse reads them back from set offsets. A new instance has every field
 * zero, and PacketCodec reads those defaults for the version, client id, reserved and flags values
 * it writes.
 */
package com.galratra.android.socketclient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Header {
    //version    + command + sequence + bodyLen + timestamp+ clientId  + reserved + flags
    //2           2        4          4          8          4           4           2
    private short version;
    private short command;
    private int sequence;
    private int bodyLength;
    private long timestamp;
    private int clientId = 0;
    private int reserved = 0;
    private short flags = 0;

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(30);
        new Header();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(this.version);
        buffer.putShort(this.command);
        buffer.putInt(this.sequence);
        // The body-length slot is always written as zero here, whatever bodyLength holds, so
        // parsing this output reports no body.
        buffer.putInt(0);
        buffer.putLong(this.timestamp);
        buffer.putInt(this.clientId);
        buffer.putInt(this.reserved);
        buffer.putShort(this.flags);
        return buffer.array();
    }

    public static Header parse(byte[] data) {
        // An array shorter than 30 bytes gives null rather than an exception. A longer one is read
        // only up to byte 30.
        if (data.length < 30) {
            return null;
        }

        Header header = new Header();
        ByteBuffer buffer = ByteBuffer.allocate(30);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data, 0, 30);
        header.version = buffer.getShort(0);
        header.command = buffer.getShort(2);
        header.sequence = buffer.getInt(4);
        header.bodyLength = buffer.getInt(8);
        // Offsets are running sums of the field sizes: timestamp at 2+2+4+4 = 12, clientId at 12+8
        // = 20, flags at 20+4+4 = 28.
        header.timestamp = buffer.getLong(12);
        header.clientId = buffer.getInt(20);
        header.reserved = buffer.getInt(24);
        header.flags = buffer.getShort(28);
        return header;
    }


    public short getVersion() {
        return version;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public int getSequence() {
        return sequence;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getClientId() {
        return clientId;
    }

    public int getReserved() {
        return reserved;
    }

    public short getFlags() {
        return flags;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }
}
