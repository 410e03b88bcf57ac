// Stand-in (test scope) for the transport of the app's two socket servers, the A2 control server and the IM
// server: a loopback TCP server that cuts the byte stream into the frames SocketHelper (PacketCodec, 30-byte
// header) and IMSocketHelper (ExtPacketCodec, 38-byte header) write — little-endian header, body length at
// offset 8, protobuf body — and writes frames back in the same layout, with no trailer or other framing.
package com.galratra.standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

abstract class FrameServer {

    /** Most connections served at once; further ones are refused (closed) until one ends. */
    static final int MAX_CONNECTIONS = 32;

    final Store store;
    private final int port;
    private final int headerLength;
    private final Set<Conn> conns = new HashSet<>();
    private ServerSocket serverSocket;
    private ThreadPoolExecutor pool;

    FrameServer(Store store, int port, int headerLength) {
        this.store = store;
        this.port = port;
        this.headerLength = headerLength;
    }

    /** One client connection; the fields hold what its login told the server. */
    final class Conn {
        final Socket socket;
        private final OutputStream out;
        /** A2: the device id of a box connection; IM: the logged-in user id (0 before login). */
        long id;
        /** A2: true for a box (device) login, false for a phone controller. */
        boolean device;
        /** A2: the session id given at login. */
        int session;
        /** A2: the box this phone controls. */
        long controlled;
        /** A2: the boxes whose notifications this phone asked for. */
        final Set<Long> watched = new HashSet<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(byte[] frame) {
            synchronized (out) {
                try {
                    out.write(frame);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_CONNECTIONS, StandInServers.daemons(getClass().getSimpleName()));
        final ServerSocket ss = serverSocket;
        Thread acceptor = StandInServers.daemons(getClass().getSimpleName() + "-accept").newThread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket socket = ss.accept();
                    if (pool.getActiveCount() >= MAX_CONNECTIONS) {
                        socket.close();
                    } else {
                        pool.execute(() -> serve(socket));
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.start();
    }

    synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
        }
        pool.shutdownNow();
    }

    /** Closes every client connection (the clients see their server go away); the server keeps listening. */
    void dropAll() {
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
        }
    }

    private void serve(Socket socket) {
        Conn conn;
        try {
            conn = new Conn(socket);
        } catch (IOException e) {
            return;
        }
        synchronized (conns) {
            conns.add(conn);
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[headerLength];
            while (true) {
                in.readFully(head);
                ByteBuffer header = ByteBuffer.wrap(head.clone()).order(ByteOrder.LITTLE_ENDIAN);
                byte[] body = new byte[header.getInt(8)];
                in.readFully(body);
                try {
                    synchronized (store) {
                        onFrame(conn, header, body);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            conn.close();
            synchronized (conns) {
                conns.remove(conn);
            }
            synchronized (store) {
                onClose(conn);
            }
        }
    }

    /** Handles one frame; runs under the store's lock. header is little-endian and holds the whole header. */
    abstract void onFrame(Conn conn, ByteBuffer header, byte[] body);

    /** Forgets what the connection had registered; runs under the store's lock. */
    abstract void onClose(Conn conn);

    Set<Conn> conns() {
        synchronized (conns) {
            return new HashSet<>(conns);
        }
    }

    /** A frame in PacketCodec's layout: version 0, command, sequence, body length, a2Id, clientId, reserved, flags. */
    static byte[] a2Frame(int command, int sequence, long a2Id, int clientId, int reserved, int flags, byte[] body) {
        int n = body == null ? 0 : body.length;
        ByteBuffer b = ByteBuffer.allocate(30 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) command).putInt(sequence).putInt(n).putLong(a2Id)
                .putInt(clientId).putInt(reserved).putShort((short) flags);
        if (body != null) {
            b.put(body);
        }
        return b.array();
    }

    /** A frame in ExtPacketCodec's layout: version 1, type, sequence, body length, guid, target, checksum, flags, extra (the error code). */
    static byte[] imFrame(int type, int sequence, long guid, long target, int extra, byte[] body) {
        int n = body == null ? 0 : body.length;
        ByteBuffer b = ByteBuffer.allocate(38 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1).putShort((short) type).putInt(sequence).putInt(n).putLong(guid).putLong(target)
                .putInt(0).putInt(0).putShort((short) extra);
        if (body != null) {
            b.put(body);
        }
        return b.array();
    }
}
