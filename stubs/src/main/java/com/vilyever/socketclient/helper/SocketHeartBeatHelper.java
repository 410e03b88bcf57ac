// Stand-in for the vilyever AndroidSocketClient (com.vilyever.socketclient), in the fork this app uses (host-list constructor, onConnecting callback); JitPack only.
package com.vilyever.socketclient.helper;

/**
 * The heart-beat: what is sent every interval while connected, the reply that marks a heart-beat answer, and how
 * long the server may stay silent before the connection counts as dead (a value of 0 or less never times out).
 */
public class SocketHeartBeatHelper {
    private byte[] defaultSendData;
    private String defaultSendString;
    private byte[] defaultReceiveData;
    private long heartBeatInterval;
    private long remoteNoReplyAliveTimeout;

    public SocketHeartBeatHelper setDefaultSendData(byte[] data) {
        defaultSendData = data;
        return this;
    }

    /** The heart-beat as text, sent in the client's charset in place of the bytes; null leaves the bytes. */
    public SocketHeartBeatHelper setDefaultSendString(String string) {
        defaultSendString = string;
        return this;
    }

    public SocketHeartBeatHelper setDefaultReceiveData(byte[] data) {
        defaultReceiveData = data;
        return this;
    }

    public SocketHeartBeatHelper setHeartBeatInterval(long interval) {
        heartBeatInterval = interval;
        return this;
    }

    public SocketHeartBeatHelper setRemoteNoReplyAliveTimeout(long timeout) {
        remoteNoReplyAliveTimeout = timeout;
        return this;
    }

    public byte[] getDefaultSendData() {
        return defaultSendData;
    }

    public String getDefaultSendString() {
        return defaultSendString;
    }

    public byte[] getDefaultReceiveData() {
        return defaultReceiveData;
    }

    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public long getRemoteNoReplyAliveTimeout() {
        return remoteNoReplyAliveTimeout;
    }
}
