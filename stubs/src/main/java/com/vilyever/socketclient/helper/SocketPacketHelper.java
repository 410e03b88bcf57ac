// Stand-in for the vilyever AndroidSocketClient (com.vilyever.socketclient), in the fork this app uses (host-list constructor, onConnecting callback); JitPack only.
package com.vilyever.socketclient.helper;

/**
 * Packet framing: a trailer appended to every packet sent, and the trailer that ends each packet received. With
 * both null (as both callers set them) bytes go out as given and come in as read.
 */
public class SocketPacketHelper {
    private String sendTrailerString;
    private String receiveTrailerString;

    public SocketPacketHelper setSendTrailerString(String trailer) {
        sendTrailerString = trailer;
        return this;
    }

    public SocketPacketHelper setReceiveTrailerString(String trailer) {
        receiveTrailerString = trailer;
        return this;
    }

    public String getSendTrailerString() {
        return sendTrailerString;
    }

    public String getReceiveTrailerString() {
        return receiveTrailerString;
    }
}
