// Stand-in for the vilyever AndroidSocketClient (com.vilyever.socketclient), in the fork this app uses (host-list constructor, onConnecting callback); JitPack only.
package com.vilyever.socketclient.helper;

/** Bytes received from the server: one read, or one trailer-terminated packet when a receive trailer is set. */
public class SocketResponsePacket {
    private final byte[] data;
    private final boolean heartBeat;

    public SocketResponsePacket(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public byte[] getData() {
        return data;
    }
}
