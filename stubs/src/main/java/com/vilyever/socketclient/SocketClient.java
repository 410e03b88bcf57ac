// Stand-in for the vilyever AndroidSocketClient (com.vilyever.socketclient), in the fork this app uses (host-list
// constructor, onConnecting callback); JitPack only. A TCP client on java.net.Socket: it connects to the first
// "host:port" of its list that answers, sends on a worker thread, reads on another, keeps the heart-beat and the
// no-reply timeout, and calls its delegates back on the main Looper.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClient {
    public enum State {Disconnected, Connecting, Connected}

    public interface SocketClientDelegate {
        /** The open connection went silent for the no-reply timeout and is about to be dropped. */
        void onConnecting(SocketClient client);

        void onConnected(SocketClient client);

        void onDisconnected(SocketClient client);

        void onResponse(SocketClient client, SocketResponsePacket packet);
    }

    private final List<String> hosts;
    private final List<SocketClientDelegate> delegates = new ArrayList<>();
    private final SocketHeartBeatHelper heartBeatHelper = new SocketHeartBeatHelper();
    private final SocketPacketHelper socketPacketHelper = new SocketPacketHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionTimeout;
    private String charsetName = "UTF-8";
    // State is only read and changed on the main thread.
    private State state = State.Disconnected;
    private Object attempt;
    private Socket socket;
    private ExecutorService sender;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private long lastReceiveTime;

    public SocketClient(List<String> hosts) {
        this.hosts = hosts;
    }

    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void setConnectionTimeout(int timeoutMillis) {
        connectionTimeout = timeoutMillis;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public SocketHeartBeatHelper getHeartBeatHelper() {
        return heartBeatHelper;
    }

    public SocketPacketHelper getSocketPacketHelper() {
        return socketPacketHelper;
    }

    public State getState() {
        return state;
    }

    /** The connected socket, or null. */
    public Socket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        return state == State.Connected;
    }

    public void connect() {
        if (state != State.Disconnected) {
            return;
        }
        state = State.Connecting;
        final Object thisAttempt = new Object();
        attempt = thisAttempt;
        new Thread(() -> {
            Socket opened = null;
            for (String host : hosts) {
                try {
                    int colon = host.lastIndexOf(':');
                    opened = new Socket();
                    opened.connect(new InetSocketAddress(host.substring(0, colon).trim(),
                            Integer.parseInt(host.substring(colon + 1).trim())), connectionTimeout);
                    break;
                } catch (IOException | RuntimeException e) {
                    closeQuietly(opened);
                    opened = null;
                }
            }
            final Socket result = opened;
            handler.post(() -> {
                if (attempt != thisAttempt) {
                    // disconnect() was called while connecting.
                    closeQuietly(result);
                } else if (result == null) {
                    state = State.Disconnected;
                    attempt = null;
                    notifyDelegates(State.Disconnected, null);
                } else {
                    onOpened(result);
                }
            });
        }, "SocketClient-connect").start();
    }

    public void disconnect() {
        if (state == State.Disconnected) {
            return;
        }
        state = State.Disconnected;
        attempt = null;
        closeQuietly(socket);
        socket = null;
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
        handler.removeCallbacks(heartBeat);
        handler.removeCallbacks(aliveCheck);
        notifyDelegates(State.Disconnected, null);
    }

    /** Queues the bytes for sending; null when not connected. */
    public SocketPacket sendData(byte[] data) {
        if (state != State.Connected) {
            return null;
        }
        SocketPacket packet = new SocketPacket(data);
        String trailer = socketPacketHelper.getSendTrailerString();
        final byte[] bytes = trailer == null ? data : concat(data, bytes(trailer));
        final Socket target = socket;
        sender.execute(() -> {
            try {
                OutputStream out = target.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                handler.post(() -> dropIfCurrent(target));
            }
        });
        return packet;
    }

    private void onOpened(final Socket opened) {
        socket = opened;
        state = State.Connected;
        attempt = null;
        received.reset();
        sender = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "SocketClient-send");
            thread.setDaemon(true);
            return thread;
        });
        lastReceiveTime = SystemClock.uptimeMillis();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                InputStream in = opened.getInputStream();
                for (int n; (n = in.read(buffer)) != -1; ) {
                    final byte[] chunk = Arrays.copyOf(buffer, n);
                    handler.post(() -> onReceived(opened, chunk));
                }
            } catch (IOException e) {
                // Closed by either side.
            }
            handler.post(() -> dropIfCurrent(opened));
        }, "SocketClient-read");
        reader.setDaemon(true);
        reader.start();
        scheduleHeartBeat();
        scheduleAliveCheck();
        notifyDelegates(State.Connected, null);
    }

    private void dropIfCurrent(Socket target) {
        if (socket == target) {
            disconnect();
        }
    }

    private void onReceived(Socket from, byte[] chunk) {
        if (socket != from) {
            return;
        }
        lastReceiveTime = SystemClock.uptimeMillis();
        String trailer = socketPacketHelper.getReceiveTrailerString();
        if (trailer == null) {
            deliver(chunk);
            return;
        }
        // Cut the stream at each trailer; a partial packet waits for the next read.
        byte[] end = bytes(trailer);
        received.write(chunk, 0, chunk.length);
        byte[] pending = received.toByteArray();
        int start = 0;
        for (int i = 0; i + end.length <= pending.length; ) {
            if (Arrays.equals(Arrays.copyOfRange(pending, i, i + end.length), end)) {
                deliver(Arrays.copyOfRange(pending, start, i));
                i += end.length;
                start = i;
            } else {
                i++;
            }
        }
        received.reset();
        received.write(pending, start, pending.length - start);
    }

    private void deliver(byte[] data) {
        boolean heartBeat = Arrays.equals(data, heartBeatHelper.getDefaultReceiveData());
        notifyDelegates(null, new SocketResponsePacket(data, heartBeat));
    }

    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            String string = heartBeatHelper.getDefaultSendString();
            byte[] data = string != null ? bytes(string) : heartBeatHelper.getDefaultSendData();
            if (data != null) {
                sendData(data);
            }
            scheduleHeartBeat();
        }
    };

    private void scheduleHeartBeat() {
        if (state == State.Connected && heartBeatHelper.getHeartBeatInterval() > 0) {
            handler.postDelayed(heartBeat, heartBeatHelper.getHeartBeatInterval());
        }
    }

    /** Disconnects once the server has sent nothing for the no-reply timeout. */
    private final Runnable aliveCheck = new Runnable() {
        @Override
        public void run() {
            long timeout = heartBeatHelper.getRemoteNoReplyAliveTimeout();
            if (state == State.Connected && timeout > 0 && SystemClock.uptimeMillis() - lastReceiveTime >= timeout) {
                notifyDelegates(State.Connecting, null);
                disconnect();
            } else {
                scheduleAliveCheck();
            }
        }
    };

    private void scheduleAliveCheck() {
        long timeout = heartBeatHelper.getRemoteNoReplyAliveTimeout();
        if (state == State.Connected && timeout > 0) {
            handler.postAtTime(aliveCheck, lastReceiveTime + timeout);
        }
    }

    /** Calls each delegate on the main Looper: a state change when state is given, else the packet. */
    private void notifyDelegates(final State event, final SocketResponsePacket packet) {
        final List<SocketClientDelegate> targets = new ArrayList<>(delegates);
        handler.post(() -> {
            for (SocketClientDelegate delegate : targets) {
                if (event == State.Connecting) {
                    delegate.onConnecting(this);
                } else if (event == State.Connected) {
                    delegate.onConnected(this);
                } else if (event == State.Disconnected) {
                    delegate.onDisconnected(this);
                } else {
                    delegate.onResponse(this, packet);
                }
            }
        });
    }

    private byte[] bytes(String string) {
        try {
            return string.getBytes(charsetName);
        } catch (IOException e) {
            return string.getBytes();
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static void closeQuietly(Socket target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
    }
}
