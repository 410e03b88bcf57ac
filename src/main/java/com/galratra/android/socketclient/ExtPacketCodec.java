/*
 * Frames protobuf-command packets with the 38-byte ExtHeader and splits them back out of a
 * RingBuffer. encode writes the header and then the body into one array. decode is called again
 * and again as bytes arrive; it returns one whole packet with its header, or null until enough
 * bytes are there. stripHeader then drops the header and leaves the body.
 */
package com.galratra.android.socketclient;

import com.galratra.android.socketclient.buffer.RingBuffer;
import com.google.protobuf.Internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExtPacketCodec {

    public static byte[] encode(byte[] body, Internal.EnumLite command, int sequence, long guid, long timestamp) {
        ByteBuffer buffer = ByteBuffer.allocate(38 + (body == null ? 0 : body.length));
        ExtHeader header = new ExtHeader();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(header.getVersion());
        // Only the low 16 bits of the command number are kept, so a number of 70000 would be sent
        // as 4464.
        buffer.putShort((short) command.getNumber());
        buffer.putInt(sequence);
        buffer.putInt((body == null ? 0 : body.length));
        buffer.putLong(guid);
        buffer.putLong(timestamp);
        buffer.putInt(header.getChecksum());
        buffer.putInt(header.getFlags());
        buffer.putShort(header.getExtra());
        if (body != null) buffer.put(body);
        buffer.array();
        return buffer.array();
    }

    public static byte[] decode(RingBuffer buffer, long timestamp) throws Exception {
        byte[] result = null;
        if (buffer.available() >= 38) {
            byte[] buf = new byte[38];
            buffer.peek(buf, 0, 38, true);
            ExtHeader header = ExtHeader.parse(buf);
            // The header is peeked, not consumed, so a short read leaves the buffer as it was for
            // the next call. free plus available equals the buffer's capacity.
            int len = header.getBodyLength() + 38;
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
        // A packet of exactly 38 bytes has no body and gives an empty array.
        return data != null && data.length > 38 ? subArray(data, 38, data.length) : new byte[0];
    }

    private static byte[] subArray(byte[] data, int offset, int end) {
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

    public static Boolean isOk(short retCode) {
        // Zero is the only success code.
        return retCode == (short) 0 ? true : false;
    }
}
