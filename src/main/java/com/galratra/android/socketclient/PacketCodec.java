/*
 * Frames protobuf-command packets with the 30-byte Header and splits them back out of a
 * RingBuffer. encode builds the header and body in one array. decode is polled as data arrives and
 * returns one complete packet, header included, or null. stripHeader then leaves the body. Return
 * codes use 0 for success and 1 for failure.
 */
package com.galratra.android.socketclient;

import com.galratra.android.socketclient.buffer.RingBuffer;
import com.google.protobuf.Internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCodec {
    public static byte[] encode(byte[] body, Internal.EnumLite command, int sequence, long timestamp) {
        ByteBuffer buffer = ByteBuffer.allocate(30 + (body == null ? 0 : body.length));
        // Every header field other than command, sequence, body length and timestamp comes from a
        // default Header, so each is written as zero.
        Header header = new Header();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(header.getVersion());
        buffer.putShort((short) command.getNumber());
        buffer.putInt(sequence);
        buffer.putInt((body == null ? 0 : body.length));
        buffer.putLong(timestamp);
        buffer.putInt(header.getClientId());
        buffer.putInt(header.getReserved());
        buffer.putShort(header.getFlags());
        if (body != null) buffer.put(body);
        buffer.array();
        return buffer.array();
    }

    public static byte[] decode(RingBuffer buffer, long timestamp) throws Exception {
        byte[] result = null;
        if (buffer.available() >= 30) {
            byte[] buf = new byte[30];
            buffer.peek(buf, 0, 30, true);
            Header header = Header.parse(buf);
            // Example: with 50 bytes available and a header giving a 100-byte body, len is 130.
            // Nothing is consumed and null is returned. If the buffer's capacity is only 64, it
            // can never hold 130 bytes, so it is emptied and the call throws.
            int len = header.getBodyLength() + 30;
            // a packet larger than the whole buffer can never be read completely
            if (len > buffer.free() + buffer.available()) {
                buffer.reset();
                throw new Exception("\u6536\u5230\u8d85\u5927\u6570\u636e\u5305 date.length = " + header.getBodyLength());
            }
            if (buffer.available() >= len) {
                result = buffer.readBytes(len);
            }
        }
        return result;
    }

    public static byte[] stripHeader(byte[] data) {
        // Returns an empty array when there is no body.
        return data != null && data.length > 30 ? subArray(data, 30, data.length) : new byte[0];
    }


    public static byte[] subArray(byte[] data, int offset, int end) {
        // A negative range gives null. An end past the array's length leaves the extra bytes as
        // zero.
        int len = end - offset;
        int rNum = len;
        if (rNum < 0) {
            return null;
        } else {
            byte[] tmp = new byte[rNum];
            System.arraycopy(data, offset, tmp, 0, Math.min(data.length - offset, rNum));
            return tmp;
        }
    }

    public static boolean isOk(short retCode) {
        return retCode == (short) 0;
    }

    public static short toReturnCode(boolean ok) {
        return ok ? (short) 0 : (short) 1;
    }
}
