/*
 * Stores bytes in a fixed array used as a circle: writes move head forward and reads move tail
 * forward. The wrapped flag tells the two cases apart when head and tail meet. wrapped true means
 * head is at or ahead of tail, so head == tail means empty. False means head has gone past the end
 * and round again, so head == tail means full.
 */
package com.galratra.android.socketclient.buffer;

public class RingBuffer {

    public RingBuffer(int byteSize) {
        buffer = new byte[byteSize];
        head = 0;
        tail = 0;
        wrapped = true;
    }

    /**
     * Bytes beyond the free space are dropped. Example with an 8-byte buffer, tail 3 and head 6:
     * free is 5. Writing 4 bytes puts 2 at the end and 2 at the start, head becomes 2 and wrapped
     * false, so available is 2 + 8 - 3 = 7.
     */
    private int writeRange(byte[] src, int offset, int end) {
        int len = end - offset;
        int writeLen = len > free() ? free() : len;

        if (head + writeLen > buffer.length) {
            int toEnd = buffer.length - head;

            System.arraycopy(src, offset, buffer, head, toEnd);

            System.arraycopy(src, offset + toEnd, buffer, 0, writeLen - toEnd);

            head = writeLen - toEnd;
            wrapped = false;
        } else if (head + writeLen < buffer.length) {
            System.arraycopy(src, offset, buffer, head, writeLen);
            head += writeLen;
        } else {
            // Landing exactly on the end moves head back to 0, so head never equals the array
            // length.
            System.arraycopy(src, offset, buffer, head, writeLen);
            head = 0;
            wrapped = false;
        }

        // Returns the number of bytes actually stored.
        return writeLen;
    }

    public int write(byte[] src) {
        return writeRange(src, 0, src.length);
    }

    public int available() {
        if (wrapped) {
            return head - tail;
        } else {
            return (head + buffer.length) - tail;
        }
    }

    public int free() {
        return buffer.length - available();
    }

    // when peek is set, the read position is restored after copying
    public int peek(byte[] dest, int offset, int len, boolean peek) {
        int oldTail = this.tail;
        int oldWrapped = this.wrapped ? 1 : 0;

        int readLen = len;
        if (readLen > available()) readLen = available();

        // Works like writeRange. When tail crosses or reaches the end, wrapped goes back to true,
        // because tail has now caught up with head's lap.
        if (this.tail + readLen > buffer.length) {
            int toEnd = buffer.length - this.tail;

            System.arraycopy(buffer, this.tail, dest, offset, toEnd);

            System.arraycopy(buffer, 0, dest, offset + toEnd, readLen - toEnd);

            this.tail = readLen - toEnd;
            this.wrapped = true;
        } else if (this.tail + readLen < buffer.length) {
            System.arraycopy(buffer, this.tail, dest, offset, readLen);
            this.tail += readLen;
        } else {
            System.arraycopy(buffer, this.tail, dest, offset, readLen);
            this.tail = 0;
            this.wrapped = true;
        }
        if (peek) {
            this.tail = oldTail;
            this.wrapped = (oldWrapped == 1);
        }
        return readLen;
    }

    public int read(byte[] dest, int offset, int len) {
        return peek(dest, offset, len, false);
    }

    public byte[] readBytes(int len) {
        len = len > available() ? available() : len;
        byte[] b = new byte[len];
        read(b, 0, b.length);
        return b;
    }

    /**
     * Drops all stored bytes by making head and tail meet with wrapped true, which is the empty
     * state.
     */
    public void reset() {
        this.head = 0;
        this.tail = 0;
        this.wrapped = true;
    }

    byte[] buffer; // data is stored in this buffer
    int head; // head points to where bytes should be written
    int tail; // tail points to where bytes should be read
    boolean wrapped;  // flag to determine buffer state
}
