// Stand-in for the vilyever AndroidSocketClient (com.vilyever.socketclient), in the fork this app uses (host-list constructor, onConnecting callback); JitPack only.
package com.vilyever.socketclient.helper;

/** A packet handed to the client for sending. */
public class SocketPacket {
    /**
     * The data is kept with no getter, unlike the library's packet, which exposes it.
     */
    private final byte[] data;

    public SocketPacket(byte[] data) {
        this.data = data;
    }
}
