/*
 * Keeps one process-wide TCP connection to an IM server and turns method calls into framed
 * protobuf requests. connect() builds a SocketClient over the given hosts, and startReconnect()
 * opens it. Each request method encodes a body with ExtPacketCodec under a command, a fresh
 * sequence number and the current userId, then stores its callback, tag and timeout in three maps
 * keyed by that sequence before sending. handleResponse decodes packets from a ring buffer; a
 * pending callback for the packet's sequence marks it as a reply, otherwise it is a server push
 * routed by command and message type to listener lists. A one-second CountDownTimer fails overdue
 * requests with error -1; login() must run first because most requests carry the userId it stores.
 */
package com.galratra.android.socketclient;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.socketclient.buffer.RingBuffer;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.socketclient.protocolbuffers.ImUser.*;
import com.galratra.android.utils.LogUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vilyever.socketclient.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so getInstance() is the only source of an instance, and every
 * listener list, pending map and connection field here is shared by all callers in the process.
 */
public class IMSocketHelper {
    private Context context;
    /**
     * Set by login() before its request is encoded. Reset to 0 by stopReconnect() and by a login
     * reply whose header error is non-zero. isLoggedIn() and many request methods treat any value
     * of 0 or below as "not logged in" and fail at once with -1.
     */
    public long userId;
    public SocketClient socketClient;
    /**
     * Read only in onDisconnected to decide whether to reconnect. startReconnect() sets it to true
     * and stopReconnect() sets it to false; connect() leaves it as it was.
     */
    private volatile boolean autoReconnect;
    /**
     * Serves as both the socket connection timeout and the default per-request timeout (15000 ms).
     * Some methods use a multiple of it: regPush waits 6 × 15000 = 90000 ms, and the push-setting
     * calls wait 3 × 15000 = 45000 ms.
     */
    private int timeoutMillis = 15 * 1000;

    /**
     * When null, incoming messages of the persisted message types are neither saved nor passed to
     * realtime listeners; only a stack trace is printed.
     */
    private PersistenceDelegate persistenceDelegate;

    private static IMSocketHelper instance = null;
    /**
     * Created lazily by getConnectionListeners(); always read through that getter so the list is
     * never null.
     */
    private ArrayList<ConnectionListener> connectionListeners;
    private ArrayList<ImListener> imListeners = new ArrayList<ImListener>();
    private ArrayList<RealtimeListener> realtimeListeners = new ArrayList<RealtimeListener>();

    /**
     * nextSequence() pre-increments this under the lock, so each request gets a new value.
     * connect() also takes the current value with a post-increment for the heartbeat packet. On a
     * first connect the heartbeat carries 0 and the first request then gets 2.
     */
    private int sequenceNumber = 0;

    private int disconnectCode = -20;
    /**
     * Despite the name, this timer only drives the one-second sweep of overdue requests in
     * expirePending. The heartbeat packets themselves are handed to the SocketClient's heart beat
     * helper in connect().
     */
    private CountDownTimer heartbeatTimer;
    /**
     * Counts automatic reconnect attempts since the last successful connection or the last
     * startReconnect(). Once it reaches 5, connection listeners get onDisconnected instead of
     * another attempt.
     */
    private volatile int reconnectCount = 0;

    /**
     * 记录后台已发出的请求, key为序列号
     * <p>
     * 用来：<br>
     * - 获取方法的回调<br>
     * - 超时控制
     */
    private HashMap<Integer, ResultCallback> pendingCallbacks = new HashMap<Integer, ResultCallback>();
    /**
     * Shares its keys with pendingCallbacks and pendingTags. putPending adds an entry to all three
     * maps, and expirePending removes from all three together, so the maps stay in step.
     */
    private HashMap<Integer, PendingTimeout> pendingTimeouts = new HashMap<Integer, PendingTimeout>();

    /**
     * 设置标签，用来区分一个请求
     */
    private HashMap<Integer, String> pendingTags = new HashMap<>();

    /**
     * Holds bytes across onResponse calls. A chunk from the socket may end mid-packet or contain
     * several packets, and decode pulls complete packets out of this buffer.
     */
    private RingBuffer receiveBuffer = null;

    /**
     * While true, startReconnect() returns immediately, so only resume() can bring the connection
     * back.
     */
    private boolean paused = false;

    private RingBuffer getReceiveBuffer() {
        if (receiveBuffer == null) {
            // The receive buffer is created on first use with a fixed capacity of 3145728 bytes (3
            // x 1024 x 1024, i.e. 3 MiB), and it is dropped on each new connection so a fresh one
            // starts empty.
            receiveBuffer = new RingBuffer(3145728);
        }
        return receiveBuffer;
    }

    /**
     * Lazily creates the single instance on the first call and returns that same object
     * afterwards.
     */
    public static IMSocketHelper getInstance() {
        if (instance == null)
            instance = new IMSocketHelper();
        return instance;
    }

    private IMSocketHelper() {

    }

    /**
     * Replaces any existing client with a new SocketClient over hostArray and registers its
     * delegate. It only configures the client and never opens it; the socket is opened later by
     * startReconnect(), which calls connect() when the client reports Disconnected. The delegate
     * callbacks below route socket events to connection listeners and incoming bytes to
     * handleResponse.
     */
    public void connect(Context context, List<String> hostArray) {
        // Captured so the anonymous delegate can hand listeners this helper rather than the
        // SocketClient it receives.
        final IMSocketHelper self = this;
        this.context = context;
        // Closes a client that is open or still opening, so replacing it does not leave a second
        // live socket behind.
        if (socketClient != null && (socketClient.getState() == SocketClient.State.Connected || socketClient.getState() == SocketClient.State.Connecting)) {
            socketClient.disconnect();
        }
        socketClient = new SocketClient(hostArray);
        socketClient.registerSocketClientDelegate(new SocketClient.SocketClientDelegate() {
            @Override
            public void onConnecting(SocketClient paramSocketClient) {
                // Iterates a clone so a listener that adds or removes listeners during its
                // callback does not change the list being looped over. The same pattern is used
                // for every listener list in this class.
                for (ConnectionListener listener : (ArrayList<ConnectionListener>) getConnectionListeners().clone()) {
                    listener.onConnecting(self);
                }
            }

            @Override
            public void onConnected(SocketClient paramSocketClient) {
                receiveBuffer = null;
                for (ConnectionListener listener : (ArrayList<ConnectionListener>) getConnectionListeners().clone()) {
                    listener.onConnected(self);
                }
                // Reset only after the listeners have run, which gives the next drop a fresh
                // budget of five reconnect attempts.
                reconnectCount = 0;
            }

            @Override
            public void onDisconnected(SocketClient paramSocketClient) {
                LogUtil.logError("IMSocketHelper", "socketClient onDisconnected，reconnectionTimes = " + reconnectCount);

                // Each disconnect event with auto-reconnect on and a count below 5 makes one more
                // attempt. Counts 0 through 4 each call connect() and rise to 1 through 5, and the
                // next disconnect, at count 5, notifies listeners. With autoReconnect false and
                // the count below 5, neither branch runs, so after stopReconnect() no disconnect
                // is reported at all.
                if (autoReconnect && reconnectCount < 5) {
                    reconnectCount++;
                    socketClient.connect();
                } else if (reconnectCount >= 5) {
                    for (ConnectionListener listener : (ArrayList<ConnectionListener>) getConnectionListeners().clone()) {
                        listener.onDisconnected(self);
                    }
                }
            }

            @Override
            public void onResponse(SocketClient paramSocketClient, com.vilyever.socketclient.helper.SocketResponsePacket paramPacket) {
                //服务器有消息过来
                byte[] bytes = paramPacket.getData();
                // Only packets shorter than 50 bytes are hex-dumped; longer ones just log a fixed
                // note, which keeps large payloads out of the log.
                LogUtil.logError("IMSocketHelper", "收到服务器消息 = " + (bytes.length < 50 ? hexDump(bytes) : "消息太长不打印"));
                // Appends the new chunk, then decodes packets one at a time until decode returns
                // null or throws. Whatever decode did not consume stays in the buffer and is
                // joined with the next chunk.
                getReceiveBuffer().write(bytes);
                byte[] pdu = null;
                do {
                    try {
                        pdu = ExtPacketCodec.decode(getReceiveBuffer(), userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        pdu = null;
                    }
                    if (pdu == null) {
                        break;
                    }
                    // Each complete packet is fully dispatched before the next one is decoded, so
                    // callbacks and listeners see packets in arrival order.
                    handleResponse(pdu);
                } while (true);
            }
        });

        // 设置超时
        socketClient.setConnectionTimeout(timeoutMillis);
        // 设置编码
        socketClient.setCharsetName("UTF-8");

        // 配置心跳包
        byte[] encodedHeadbeat = ExtPacketCodec.encode(null, ImBase.SystemCommandID.CID_SYS_HEARTBEAT_REQ,
                sequenceNumber++, userId, 0);
        // The heartbeat bytes are encoded once, with an empty body and the userId current at
        // connect time. They therefore keep that id after login() changes userId, until connect()
        // runs again. The interval is 300000 ms, which is five minutes.
        socketClient.getHeartBeatHelper().setDefaultSendData(encodedHeadbeat);
        socketClient.getHeartBeatHelper().setHeartBeatInterval(300000L);
        socketClient.getHeartBeatHelper().setDefaultSendString((String) null);
        socketClient.getHeartBeatHelper().setRemoteNoReplyAliveTimeout(-1L);
        // Both trailer strings are cleared so no text delimiter is added or expected. Packet
        // boundaries are found by ExtPacketCodec.decode on the receive buffer instead.
        socketClient.getSocketPacketHelper().setSendTrailerString((String) null);
        socketClient.getSocketPacketHelper().setReceiveTrailerString((String) null);

        // 读取当前连接状态
        socketClient.getState();
    }

    /**
     * Turns on auto-reconnect with a fresh attempt count. If the client is Disconnected, it opens
     * it and starts the timeout sweep timer; if the client is Connected or Connecting, only the
     * flags change. Without an earlier connect(), only the flags change. It does nothing at all
     * while paused.
     */
    public void startReconnect() {
        if (paused) {
            return;
        }
        autoReconnect = true;
        reconnectCount = 0;
        if (socketClient != null && socketClient.getState() == SocketClient.State.Disconnected) {
            socketClient.connect();
            getHeartbeatTimer().start();
        }
    }

    /**
     * Clears the pause flag first, because startReconnect() returns early while it is set.
     */
    public void resume() {
        paused = false;
        startReconnect();
    }

    /**
     * Sets the pause flag before stopping, so any startReconnect() call made afterwards is ignored
     * until resume().
     */
    public void pause() {
        paused = true;
        stopReconnect();
    }

    /**
     * Disables auto-reconnect, forgets the logged-in user, closes the socket and stops the sweep
     * timer. Pending entries stay in the maps; with the timer cancelled, they are not expired
     * until the timer starts again.
     */
    public void stopReconnect() {
        autoReconnect = false;
        userId = 0;
        if (socketClient != null) {
            socketClient.disconnect();
            getHeartbeatTimer().cancel();
        }
    }

    public boolean isConnected() {
        return socketClient != null && socketClient.getState() == SocketClient.State.Connected;
    }

    /**
     * Needs both an open socket and a positive userId. Either a failed login reply or
     * stopReconnect() makes this false.
     */
    public boolean isLoggedIn() {
        return isConnected() && userId > 0;
    }

    /**
     * Also true when connect() has never been called, because the client is then null.
     */
    public boolean isDisconnected() {
        return socketClient == null || socketClient.getState() == SocketClient.State.Disconnected;
    }

    /**
     * Discards every pending request without calling its callback, so those callers never get a
     * result. A later reply for one of them finds no callback and takes the server-push path in
     * handleResponse.
     */
    public void clearPending() {
        pendingCallbacks.clear();
        pendingTimeouts.clear();
        pendingTags.clear();
    }

    /**
     * Duplicates are ignored, judged by equals, so a listener registered twice is notified once.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (!getConnectionListeners().contains(listener)) {
            this.getConnectionListeners().add(listener);
        }
    }

    protected ArrayList<ConnectionListener> getConnectionListeners() {
        if (connectionListeners == null) {
            connectionListeners = new ArrayList<ConnectionListener>();
        }
        return connectionListeners;
    }

    public void setPersistenceDelegate(PersistenceDelegate delegate) {
        this.persistenceDelegate = delegate;
    }

    public void removeImListener(ImListener listener) {
        this.imListeners.remove(listener);
    }

    /**
     * Duplicates are skipped here as well; removeImListener removes one matching entry.
     */
    public void addImListener(ImListener listener) {
        if (!imListeners.contains(listener)) {
            this.imListeners.add(listener);
        }
    }

    /**
     * Cancels every pending request whose tag equals the given one, without calling their
     * callbacks. A null tag instead runs the timeout sweep, because expirePending reads (null,
     * null) as that mode.
     */
    public void cancelByTag(String tag) {
        expirePending(null, tag);
    }

    // 增加到待处理的队列
    private void putPending(Integer sequence, ResultCallback callback, String tag, int timeoutMillis) {
        pendingCallbacks.put(sequence, callback);
        pendingTimeouts.put(sequence, new PendingTimeout(timeoutMillis, System.currentTimeMillis()));
        pendingTags.put(sequence, tag);
    }

    /**
     * Returns the stored callback, or null if the sequence is unknown, and clears the entry from
     * all three maps.
     */
    private ResultCallback removePending(Integer sequence) {
        return expirePending(sequence, null);
    }

    /**
     * Works in three modes chosen by the arguments: both null sweeps for timeouts, a non-null tag
     * cancels matching requests, and a sequence alone removes one entry and returns its callback.
     * A tag wins if both are given. The whole method holds the instance lock; the nested
     * removePending calls re-enter the same lock, which Java monitors allow.
     */
    private ResultCallback expirePending(Integer sequence, String tag) {
        synchronized (this) {
            if (sequence == null && tag == null) {
                long now = System.currentTimeMillis();
                // Loops over a clone because removePending deletes from pendingTimeouts during the
                // loop.
                for (Map.Entry<Integer, PendingTimeout> e : ((HashMap<Integer, PendingTimeout>) pendingTimeouts.clone()).entrySet()) {
                    PendingTimeout timeout = e.getValue();
                    // Example: a request stored at time 10000 with a 15000 ms limit is still kept
                    // by a sweep at 24999 and expired by a sweep at 25000, since 25000 − 10000 =
                    // 15000 ≥ 15000. Because sweeps run once a second, a failure can come up to
                    // about a second after the limit.
                    if (now - timeout.startTime >= timeout.timeoutMillis) {
                        final ResultCallback callback = removePending(e.getKey());
                        LogUtil.logError("IMSocketHelper", "超时取消请求");
                        if (callback != null) {
                            // The failure is posted to the current thread's Looper with no delay.
                            // onResult(-1, null) therefore runs after this sweep has finished and
                            // released the lock, rather than inside it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(-1, null);
                                }
                            }, 0);
                        }
                    }
                }
            } else if (tag != null) {
                // Loops over a clone because removePending deletes from pendingTags while the loop
                // runs.
                HashMap<Integer, String> copy = (HashMap<Integer, String>) pendingTags.clone();
                for (Map.Entry<Integer, String> e : copy.entrySet()) {
                    Integer num = e.getKey();
                    if (tag.equals(copy.get(num))) {
                        removePending(num);
                    }
                }
            } else if (sequence != null) {
                ResultCallback cb = pendingCallbacks.remove(sequence);
                pendingTimeouts.remove(sequence);
                pendingTags.remove(sequence);
                return cb;
            }
            // The sweep and tag modes always return null; only the single-sequence mode returns a
            // callback.
            return null;
        }
    }

    /**
     * Creates the timer once and reuses it across start and cancel. With a length of
     * Long.MAX_VALUE and a 1000 ms interval, it keeps ticking until cancelled, and each tick runs
     * the timeout sweep. onFinish starts it again only while the socket is still connected.
     */
    protected CountDownTimer getHeartbeatTimer() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new CountDownTimer(Long.MAX_VALUE,
                    1 * 1000) {
                @Override
                public void onTick(long arg0) {
                    expirePending((Integer) null, (String) null);
                }

                @Override
                public void onFinish() {
                    if (socketClient != null && socketClient.isConnected()) {
                        start();
                    }
                }
            };
        }
        return heartbeatTimer;
    }

    /**
     * Parses the header and uses the presence of a pending callback for its sequence to choose a
     * path. No callback means a server push, routed by user command and, for received messages, by
     * IMMsgData.msgtype. A callback means a reply: its body is parsed according to the command and
     * passed to onResult, with the header's extra field as the error code. A header that parses to
     * null is ignored.
     */
    private void handleResponse(byte[] bytes) {
        // Holds the parsed body for the paths that set it; the kick handler tests it to tell a
        // parsed body from a parse failure.
        GeneratedMessageLite msg = null;

        ExtHeader head = ExtHeader.parse(bytes);
        if (head != null) {
            Integer sequence = head.getSequence();
            // The callback is only looked up here; it is removed after the reply switch has run.
            ResultCallback callback = pendingCallbacks.get(sequence);
            LogUtil.logDefault("head.getCommand() = " + head.getType());
            if (callback == null) {
                //当callback == null 时代表是 服务器主动推送给客户端的消息，需要解析 UserCmd/SysCmd 去获取指令
                ImBase.SystemCommandID systemID;
                ImBase.UserCommandID usrCommandID;
                // The same header type number is checked against both command enums. Generated
                // protobuf valueOf(int) returns null for an unknown number, so a type that is not
                // a user command skips the dispatch below; a heartbeat reply is only logged.
                systemID = ImBase.SystemCommandID.valueOf(head.getType());
                if (systemID != null && systemID == ImBase.SystemCommandID.CID_SYS_HEARTBEAT_RSP) {
                    LogUtil.logInfo("IMSocketHelper", "心跳包返回");
                }
                usrCommandID = ImBase.UserCommandID.valueOf(head.getType());
                if (usrCommandID != null) {
                    LogUtil.logDebug("IMSocketHelper", "IMSocketHelper,usrCommandID = " + usrCommandID);
                    switch (usrCommandID) {
                        case CID_MSG_USER_RECV_REQ:
                            IMMsgData imMsgData = null;
                            try {
                                imMsgData = IMMsgData.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            if (imMsgData != null) {
                                LogUtil.logDefault("LogUtil.fastLog CID_MSG_USER_RECV_REQ imMsgData.getMsgtype() = " + ImBase.MsgType.valueOf(imMsgData.getMsgtype()));
                                // The numeric message types are routed as written. 0 and 128–132
                                // are saved and sent to realtime listeners; 256 and 257 parse
                                // invite bodies; 258–260, 263 and 264 parse meeting bodies; 768
                                // and 769 pass raw data; 1280 is text; 5 and 1024–1030 carry
                                // Meeting2Info. Any other value is dropped.
                                switch (imMsgData.getMsgtype()) {
                                    case 0:
                                    case 128:
                                    case 129:
                                    case 130:
                                    case 131:
                                    case 132:
                                        // Realtime listeners run only after save() returns, and
                                        // only when a delegate is set.
                                        if (persistenceDelegate != null) {
                                            persistenceDelegate.save(imMsgData);
                                            for (RealtimeListener listener : (ArrayList<RealtimeListener>) realtimeListeners.clone()) {
                                                listener.onRealtime(imMsgData);
                                            }
                                        } else {
                                            // Throwing and catching at once only prints a stack
                                            // trace carrying this message; the incoming message
                                            // itself is dropped.
                                            try {
                                                throw new Exception("收到了服务器的即时消息，但是没有app没有实现DataErsistenceDelegate接口，无法完成数据持久化");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    // 256 is the msgtype that sendMeetingInviteMsg writes. The
                                    // content is parsed as MeetingInviteReq and handed first to
                                    // every ImListener, then to every MeetingListener. If parsing
                                    // fails, neither list is told.
                                    case 256:
                                        try {
                                            MeetingInviteReq req = MeetingInviteReq.parseFrom(imMsgData.getContent());
                                            for (ImListener listener : (ArrayList<ImListener>) imListeners.clone()) {
                                                listener.onMeetingInvite(imMsgData, req);
                                            }
                                            if (listenerHub != null && listenerHub.meetingListeners != null) {
                                                for (MeetingListener listener : (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone()) {
                                                    listener.onMeetingInvite(imMsgData, req);
                                                }
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // 257 is the msgtype that sendMeetingInviteRsp writes.
                                    // ImListeners are called only when the message has content,
                                    // while MeetingListeners are called either way. Parsing empty
                                    // content yields a default MeetingInviteRsp rather than an
                                    // error.
                                    case 257:
                                        try {
                                            MeetingInviteRsp rsp = MeetingInviteRsp.parseFrom(imMsgData.getContent());
                                            for (ImListener listener : (ArrayList<ImListener>) imListeners.clone()) {
                                                if (imMsgData.hasContent()) {
                                                    listener.onMeetingInviteRsp(imMsgData, rsp);
                                                }
                                            }
                                            if (listenerHub != null && listenerHub.meetingListeners != null) {
                                                for (MeetingListener listener : (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone()) {
                                                    listener.onMeetingInviteRsp(imMsgData, rsp);
                                                }
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // For 258, 259 and 260, a parse failure leaves req null, but
                                    // MeetingListeners are still called. Their implementations
                                    // must therefore accept a null body.
                                    case 258: {
                                        MeetingCreateReq req = null;
                                        try {
                                            req = MeetingCreateReq.parseFrom(imMsgData.getContent());
                                            msg = req;
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        if (listenerHub != null && listenerHub.meetingListeners != null) {
                                            for (MeetingListener listener : (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone()) {
                                                listener.onMeetingCreate(imMsgData, req);
                                            }
                                        }
                                        break;
                                    }
                                    case 259: {
                                        MeetingDeleteReq req = null;
                                        try {
                                            req = MeetingDeleteReq.parseFrom(imMsgData.getContent());
                                            msg = req;
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        if (listenerHub != null && listenerHub.meetingListeners != null) {
                                            for (MeetingListener listener : (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone()) {
                                                listener.onMeetingDelete(imMsgData, req);
                                            }
                                        }
                                        break;
                                    }
                                    case 260: {
                                        MeetingModUserReq req = null;
                                        try {
                                            req = MeetingModUserReq.parseFrom(imMsgData.getContent());
                                            msg = req;
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        if (listenerHub != null && listenerHub.meetingListeners != null) {
                                            for (MeetingListener listener : (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone()) {
                                                listener.onMeetingModUser(imMsgData, req);
                                            }
                                        }
                                        break;
                                    }
                                    // 263 and 264 share one MeetingInfo parse. 264 goes to
                                    // onMeetingInfoUpdate and 263 to onMeetingInfo.
                                    // sendMeetingInfoMsg puts its meetingInfoStyle argument in
                                    // msgtype, so passing 263 or 264 there produces messages this
                                    // branch reads.
                                    case 263:
                                    case 264: {
                                        MeetingInfo req = null;
                                        try {
                                            req = MeetingInfo.parseFrom(imMsgData.getContent());
                                            msg = req;
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        if (listenerHub != null && listenerHub.meetingListeners != null) {
                                            ArrayList<MeetingListener> copy = (ArrayList<MeetingListener>) listenerHub.meetingListeners.clone();
                                            if (imMsgData.getMsgtype() == 264) {
                                                for (MeetingListener listener : copy) {
                                                    listener.onMeetingInfoUpdate(imMsgData, req);
                                                }
                                            } else if (imMsgData.getMsgtype() == 263) {
                                                for (MeetingListener listener : copy) {
                                                    listener.onMeetingInfo(imMsgData, req);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // The whole IMMsgData goes to each DataListener without
                                    // parsing its content. getListenerHub() creates the hub here
                                    // if no listener has been added yet.
                                    case 768: {
                                        ListenerHub hub = getListenerHub();
                                        if (hub != null && hub.meetingListeners != null) {
                                            for (DataListener pushListener : (ArrayList<DataListener>) hub.pushListeners.clone()) {
                                                pushListener.onDataReceived(imMsgData);
                                            }
                                        }
                                        break;
                                    }
                                    case 769: {
                                        ListenerHub hub = getListenerHub();
                                        if (hub != null && hub.meetingListeners != null) {
                                            for (DataListener pushListener : (ArrayList<DataListener>) hub.pushListeners.clone()) {
                                                pushListener.onDataUpdated(imMsgData);
                                            }
                                        }
                                        break;
                                    }
                                    // The content bytes are decoded as UTF-8 text, matching how
                                    // sendText encodes its text, and passed to each TextListener.
                                    case 1280:
                                        if (imMsgData != null) {
                                            String value = imMsgData.getContent().toStringUtf8();
                                            if (listenerHub != null && listenerHub.textListeners != null) {
                                                for (TextListener listener : (ArrayList<TextListener>) listenerHub.textListeners.clone()) {
                                                    listener.onText(imMsgData, value);
                                                }
                                            }
                                        }
                                        break;
                                    // 5 is the msgtype that sendMeeting2Info writes. With a
                                    // delegate, the message is saved and sent to realtime
                                    // listeners, then falls through to the Meeting2Info branch
                                    // below. Without a delegate, it breaks after the trace, so
                                    // Meeting2Listeners are not told.
                                    case 5:
                                        if (persistenceDelegate != null) {
                                            persistenceDelegate.save(imMsgData);
                                            for (RealtimeListener listener : (ArrayList<RealtimeListener>) realtimeListeners.clone()) {
                                                listener.onRealtime(imMsgData);
                                            }
                                        } else {
                                            try {
                                                throw new Exception("收到了服务器的即时消息，但是没有app没有实现DataErsistenceDelegate接口，无法完成数据持久化");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        }
                                        // 持久化之后继续按 Meeting2Info 分发
                                    case 1024:
                                    case 1025:
                                    case 1026:
                                    case 1027:
                                    case 1028:
                                    // For all of these types, a Meeting2Info parse failure still
                                    // calls each Meeting2Listener, with a null info.
                                    case 1030: {
                                        Meeting2Info req = null;
                                        try {
                                            req = Meeting2Info.parseFrom(imMsgData.getContent());
                                            msg = req;
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        if (listenerHub != null && listenerHub.meeting2Listeners != null) {
                                            for (Meeting2Listener listener : (ArrayList<Meeting2Listener>) listenerHub.meeting2Listeners.clone()) {
                                                listener.onMeeting2(imMsgData, req);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        // msg is assigned only after a successful parse. On success each
                        // ImListener gets the kick code and device type; on failure it gets (-1,
                        // 0).
                        case CID_USER_KICK_REQ:
                            UserKickReq req = null;
                            try {
                                req = UserKickReq.parseFrom(ExtPacketCodec.stripHeader(bytes));
                                msg = req;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            for (ImListener listener : (ArrayList<ImListener>) imListeners.clone()) {
                                if (msg != null) {
                                    listener.onKicked(req.getCode(), req.getDevicetype());
                                } else {
                                    listener.onKicked(-1, 0);
                                }
                            }
                            break;
                        // Server-sent login and logout requests are accepted and ignored.
                        case CID_USER_LOGIN_REQ:
                            break;

                        case CID_USER_LOGOUT_REQ:
                            break;

                        // A parse failure breaks out before any listener is called, so
                        // onUserStateSync always receives a parsed object.
                        case CID_USER_SYNC_STATE_REQ:
                            final UserStateInfos infos;
                            try {
                                infos = UserStateInfos.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                                break;
                            }
                            for (ImListener listener : (ArrayList<ImListener>) imListeners.clone()) {
                                if (infos != null) {
                                    listener.onUserStateSync(infos);
                                }
                            }
                            break;

                        default:
                            LogUtil.logError("IMSocketHelper", "收到服务器消息, 但是无法从包头得知是什么指令... usrCommandID  ");
                            break;
                    }
                }
            } else {
                // Reply path. The header's extra field, a short, becomes the int error passed to
                // onResult. Only a type that is a user command is dispatched and then cleared from
                // the pending maps. A system-command packet that happens to match a pending
                // sequence leaves the entry in place for the timeout sweep.
                ImBase.UserCommandID cmd = ImBase.UserCommandID.valueOf(head.getType());
                short error = head.getExtra();
                if (cmd != null) {
                    //回应
                    switch (cmd) {
                        case CID_USER_LOGIN_RSP:
                            // A failed login clears userId, so isLoggedIn() turns false. The reply
                            // body is still parsed and handed to the callback with the error.
                            if (error != 0) {
                                userId = 0;
                            }
                            try {
                                msg = UserLoginRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        // The logout reply is only logged and its callback is never invoked. The
                        // entry is still removed below, so that caller hears nothing, not even a
                        // timeout.
                        case CID_USER_LOGOUT_RSP:
                            LogUtil.logError("IMSocketHelper", "CID_USER_LOGOUT_RSP");
                            break;

                        case CID_USER_QUERY_ID_RSP:
                            try {
                                msg = UserQueryIdRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_USER_GET_INFO_RSP:
                            try {
                                msg = UserGetInfoRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        // Commands answered this way carry no body to parse; the callback's result
                        // object is ExtPacketCodec.isOk(error).
                        case CID_USER_MOD_INFO_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_USER_CANCEL_PUSH_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_USER_SET_PUSH_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_FRIEND_IMPORT_RSP:
                            try {
                                msg = FriendImportRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_FRIEND_GET_RELATION_RSP:
                            try {
                                msg = FriendGetRelationRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_FRIEND_MOD_RELATION_RSP:
                            try {
                                msg = FriendModRelationRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_FRIEND_GET_INFO_RSP:
                            try {
                                msg = FriendGetInfoRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_FRIEND_MOD_INFO_RSP:
                            try {
                                msg = FriendModInfoRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_FRIEND_GET_LIST_RSP:
                            try {
                                msg = FriendGetListRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_GROUP_CREATE_RSP:
                            try {
                                msg = GroupCreateRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_GROUP_MOD_USER_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_GROUP_DELETE_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_GROUP_MOD_INFO_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_GROUP_GET_INFO_RSP:
                            try {
                                msg = GroupGetInfoRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_GROUP_GET_MEMBER_RSP:
                            try {
                                msg = GroupGetMemberRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_GROUP_GET_LIST_RSP:
                            try {
                                msg = GroupGetListRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        // Unlike the other replies, the callback here runs only if the body
                        // parses. On a parse failure the entry is still removed, and the caller
                        // gets neither a result nor a timeout.
                        case CID_MSG_USER_SEND_RSP:
                            try {
                                IMMsgData msgData = IMMsgData.parseFrom(ExtPacketCodec.stripHeader(bytes));
                                LogUtil.logDefault("CID_MSG_USER_SEND_RSP msgData.getMsgtype() = " + ImBase.MsgType.valueOf(msgData.getMsgtype()));
                                callback.onResult(error, msgData);
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;

                        case CID_MSG_GET_UNREAD_RSP:
                            try {
                                msg = MsgGetUnreadRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_MSG_SET_UNREAD_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_MSG_GET_MSG_RSP:
                            try {
                                msg = IMMsgDataList.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_RECENT_GET_CONTACT_RSP:
                            try {
                                msg = RecentGetContactRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_MSG_GET_NOTIFY_RSP:
                            try {
                                msg = MsgGetNotifyRsp.parseFrom(ExtPacketCodec.stripHeader(bytes));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(error, msg);
                            break;

                        case CID_MEETING_DELETE_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_MEETING_CREATE_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_MEETING_MOD_USER_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_MSG_DEL_NOTIFY_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_USER_REG_PUSH_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        case CID_USER_SET_STATE_RSP:
                            callback.onResult(error, ExtPacketCodec.isOk(error));
                            break;

                        // An unrecognised user-command reply is logged without a callback, but it
                        // is still cleared from the pending maps.
                        default:
                            LogUtil.logError("IMSocketHelper", "收到服务器消息, 但是无法从包头得知是什么指令...");
                            break;
                    }

                    // Clearing the entry after dispatch stops the sweep from later failing a
                    // request that has already had its reply.
                    removePending(sequence);

                } else {
                    // System commands arriving on the reply path are only logged.
                    ImBase.SystemCommandID sysCmd = ImBase.SystemCommandID.valueOf(head.getType());
                    if (sysCmd != null) {
                        switch (sysCmd) {
                            case CID_SYS_CONN_REQ:
                                LogUtil.logError("IMSocketHelper", "收到服务器sys信息 ： CID_SYS_CONN_REQ");
                                break;
                            case CID_SYS_CONN_RSP:
                                LogUtil.logError("IMSocketHelper", "收到服务器sys信息 ： CID_SYS_CONN_RSP");
                                break;
                            case CID_SYS_HEARTBEAT_REQ:
                                LogUtil.logError("IMSocketHelper", "收到服务器sys信息 ： CID_SYS_HEARTBEAT_REQ");
                                break;
                            case CID_SYS_HEARTBEAT_RSP:
                                LogUtil.logError("IMSocketHelper", "收到服务器sys信息 ： CID_SYS_HEARTBEAT_RSP");
                                break;
                            default:
                                LogUtil.logError("IMSocketHelper", "收到服务器消息, 但是无法从包头得知是什么指令... systemCommandID  ");
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 登录到IM服务器
     */
    public void login(final String tag, long userId, String siteId, boolean autoLogin, String password, final ResultCallback<UserLoginRsp> callback) {
        // Unlike most requests, login does not require a positive userId. When the socket is not
        // connected, the callback fails at once with -1 and userId is left unchanged.
        if (isConnected()) {
            // 组装登录请求包
            UserLoginReq.Builder req = UserLoginReq
                    .newBuilder();
            req.setSiteId(siteId);
            req.setClienttype(1);
            req.setAutoLogin(autoLogin);
            req.setPassword(password);

            // Stored before encoding so that the login header, and every later request, carries
            // this id. A failed login reply resets it to 0.
            this.userId = userId;

            // 取得要发送的二进制数据
            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_LOGIN_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence,
                    this.userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 查询用户ID
     */
    public void queryUserIds(final String tag, String[] userIds, final ResultCallback<UserQueryIdRsp> callback) {

        // The connection check comes first. A disconnected call fails with -1 whatever the array
        // holds; a connected call with a null or empty array also fails with -1, without sending
        // anything.
        if (isConnected()) {
            if (userIds == null || userIds.length <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            UserQueryIdReq.Builder req = UserQueryIdReq.newBuilder();
            for (String userId : userIds) {
                req.addUserId(userId);
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_QUERY_ID_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 获取用户资料
     */
    public void getUserInfo(final String tag, final ResultCallback<UserGetInfoRsp> callback) {
        // Sends a header with no body, and does not check that a user has logged in.
        if (isConnected()) {

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_GET_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(null, cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 批量导入好友
     */
    public void importFriendsArrays(final String tag, String[] emails, String[] names, boolean relationship, int timeout, final ResultCallback<FriendImportRsp> callback) {
        // emails and names must have the same length, or the callback fails with -1. Entries whose
        // email is empty are skipped silently: emails {"a", "", ""} send only one info. The
        // caller's timeout is used instead of the default.
        if (isConnected()) {
            if (emails == null || emails.length <= 0 || emails.length != names.length) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            FriendImportReq.Builder req = FriendImportReq.newBuilder();
            req.setRelationship(relationship);
            for (int i = 0; i < emails.length; i++) {
                FriendImportReqInfo.Builder info = FriendImportReqInfo.newBuilder();
                if (!TextUtils.isEmpty(emails[i])) {
                    info.setEmail(emails[i]);
                    info.setName(names[i]);
                    req.addInfo(info.build());
                }
            }
            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_IMPORT_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeout);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 导入通讯录
     */
    public void importContacts(final String tag, List<Contacts> moreContacts, boolean isAdd
            , int timeout, final ResultCallback<FriendImportRsp> callback) {
        // Each null contact field is sent as "", because protobuf builder setters do not accept
        // null.
        if (isConnected()) {
            if (moreContacts == null || moreContacts.size() == 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            ImUser.FriendImportReq.Builder req = ImUser.FriendImportReq.newBuilder();
            req.setRelationship(isAdd);
            for (Contacts bean : moreContacts) {
                ImUser.FriendImportReqInfo.Builder info = ImUser.FriendImportReqInfo.newBuilder();

                info.setEmail(bean.getEmail() == null ? "" : bean.getEmail());
                info.setName(bean.getAlias() == null ? "" : bean.getAlias());
                info.setExtraField1(bean.getExtraField1() == null ? "" : bean.getExtraField1());
                info.setExtraField2(bean.getExtraField2() == null ? "" : bean.getExtraField2());
                info.setExtraField3(bean.getExtraField3() == null ? "" : bean.getExtraField3());
                info.setExtraField4(bean.getExtraField4() == null ? "" : bean.getExtraField4());
                info.setExtraField5(bean.getExtraField5() == null ? "" : bean.getExtraField5());
                info.setExtraField6(bean.getExtraField6() == null ? "" : bean.getExtraField6());
                info.setExtraField7(bean.getExtraField7() == null ? "" : bean.getExtraField7());
                req.addInfo(info.build());
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_IMPORT_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeout);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 修改好友关系
     */
    public void modFriendRelation(final String tag, long[] userIds, int relationshipType, final ResultCallback<FriendModRelationRsp> callback) {
        // Sends even with an empty id array, and does not check that a user has logged in.
        if (isConnected()) {
            FriendModRelationReq.Builder req = FriendModRelationReq.newBuilder();
            for (int i = 0; i < userIds.length; i++) {
                req.addUserId(userIds[i]);
            }
            req.setRelationType(relationshipType);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_MOD_RELATION_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }


    /**
     * 获取好友资料
     */
    public void getFriendInfo(final String tag, long[] userIds, final ResultCallback<FriendGetInfoRsp> callback) {
        if (isConnected()) {
            FriendGetInfoReq.Builder req = FriendGetInfoReq.newBuilder();
            for (int i = 0; i < userIds.length; i++) {
                req.addUserId(userIds[i]);
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_GET_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 获取好友资料
     */
    public void getFriendInfoByIds(final String tag, Iterable<Long> userIds, final ResultCallback<FriendGetInfoRsp> callback) {
        // Same request as getFriendInfo, but it takes an Iterable of boxed Longs instead of a
        // primitive array.
        if (isConnected()) {
            FriendGetInfoReq.Builder req = FriendGetInfoReq.newBuilder();
            for (Long userId : userIds) {
                req.addUserId(userId);
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_GET_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 设置备注
     */
    public void modFriendInfo(final String tag, long userId, String alias, final ResultCallback<FriendModInfoRsp> callback) {
        // The userId parameter shadows the field. The friend's id goes into the header's last
        // encode argument rather than the body, which carries only the alias, while this.userId is
        // the sender.
        if (isConnected()) {
            FriendModInfoReq.Builder req = FriendModInfoReq.newBuilder();
            req.setAlias(alias);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_MOD_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, this.userId, userId);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 获取通信录信息
     */
    public void getFriendList(final String tag, long sinceTime, int pageIndex, int pageSize, int timeout, final ResultCallback<FriendGetListRsp> callback) {
        if (isConnected()) {
            FriendGetListReq.Builder req = FriendGetListReq.newBuilder();
            req.setSinceTime(sinceTime);
            req.setPageIndex(pageIndex);
            req.setPageSize(pageSize);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_GET_LIST_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, this.userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeout);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 获取通信录信息 默认方法
     */
    public void getFriendListDefault(final String tag, long sinceTime, final ResultCallback<FriendGetListRsp> callback) {
        // Fixes page 0, page size 50 and list type 3, and waits 30000 ms instead of the default.
        if (isConnected()) {
            FriendGetListReq.Builder req = FriendGetListReq.newBuilder();
            req.setSinceTime(sinceTime);
            req.setPageIndex(0);
            req.setPageSize(50);
            req.setListType(3);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_FRIEND_GET_LIST_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, 30 * 1000);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * 发送消息
     */
    public void sendMessageToUser(String tag, long toId, String subject, String description, MRMeeting meeting, long msgid, final ResultCallback<IMMsgData> callback) {
        // Chat type 0 with the target in toId. The group and meeting variants below use 1 with
        // groupId, and 2 with an id list carried inside the invite body.
        sendMeetingInviteMsg(tag, 0, toId, 0, null, subject, description, meeting, msgid, callback);
    }

    /**
     * 发送消息
     */
    public void sendMessageToGroup(final String tag, long groupId, String subject, String description, MRMeeting meeting, long msgid, final ResultCallback<IMMsgData> callback) {
        sendMeetingInviteMsg(tag, 1, 0, groupId, null, subject, description, meeting, msgid, callback);
    }

    /**
     * 发送消息
     */
    public void sendMessageToMeeting(final String tag, Iterable<? extends Long> toIdList, String subject, String description, MRMeeting meeting, long msgid, final ResultCallback<IMMsgData> callback) {
        sendMeetingInviteMsg(tag, 2, 0, 0, toIdList, subject, description, meeting, msgid, callback);
    }

    /**
     * msgid becomes MeetingInfo.meetingId, while IMMsgData.meetingid takes
     * meeting.getRoomNumber(). A toId or groupId of 0 leaves that field unset. The 90 set in the
     * body is part of the invite and is unrelated to the pending timeout. meeting must not be
     * null.
     */
    public void sendMeetingInviteMsg(String tag, int chatType, long toId, long groupId, Iterable<? extends Long> toIdList, String subject, String description, MRMeeting meeting, long msgid, final ResultCallback<IMMsgData> callback) {
        if (isConnected()) {
            MeetingInfo.Builder info = MeetingInfo.newBuilder();
            info.setMeetingId(msgid);
            info.setEndTime(meeting.getRealEndTime());
            info.setStartTime(meeting.getRealStartTime());
            info.setRoomName(meeting.getRoomName());

            MeetingInviteReq.Builder req = MeetingInviteReq.newBuilder();
            req.setDescription(description);
            req.setSubject(subject);
            req.setRoomName(meeting.getRoomName());
            req.setTimeout(90);
            req.setMeetingInfo(info);
            if (toIdList != null) {
                req.addAllToIds(toIdList);
            }


            IMMsgData.Builder msg = IMMsgData.newBuilder();
            msg.setMsgtype(256);
            msg.setFromid(userId);
            if (groupId != 0) {
                msg.setGroupid(groupId);
            }
            if (toId != 0) {
                msg.setToid(toId);
            }

            msg.setMeetingid(meeting.getRoomNumber());
            msg.setClienttype(1);
            msg.setChattype(chatType);
            msg.setContent(req.build().toByteString());


            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_USER_SEND_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(msg.build().toByteArray(), cmd, sequence, userId, toId);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Unlike the invite, toid and groupid are always set, even when 0. The id argument fills
     * MeetingInfo.meetingId and msgid fills IMMsgData.meetingid, the reverse of how
     * sendMeetingInviteMsg uses msgid.
     */
    public void sendMeetingInviteRsp(final String tag, int chatType, long toId, long groupId, int code, long msgid, int devicetype, MRMeeting meeting, long id, final ResultCallback<IMMsgData> callback) {
        if (isConnected()) {
            MeetingInfo.Builder info = MeetingInfo.newBuilder();
            info.setMeetingId(id);
            info.setEndTime(meeting.getRealEndTime());
            info.setStartTime(meeting.getRealStartTime());
            info.setRoomName(meeting.getRoomName());

            MeetingInviteRsp.Builder req = MeetingInviteRsp.newBuilder();
            req.setCode(code);
            req.setDevicetype(devicetype);
            req.setMeetingInfo(info);

            IMMsgData.Builder msg = IMMsgData.newBuilder();
            msg.setMsgtype(257);
            msg.setFromid(userId);
            msg.setToid(toId);
            msg.setGroupid(groupId);
            msg.setMeetingid(msgid);

            msg.setClienttype(1);
            msg.setChattype(chatType);
            msg.setContent(req.build().toByteString());

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_USER_SEND_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(msg.build().toByteArray(), cmd, sequence, userId, toId);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);

        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Needs a positive userId; otherwise the callback fails with -1 before anything is encoded.
     */
    public void setUserState(String tag, int state, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            UserSetStateReq.Builder req = UserSetStateReq.newBuilder();
            req.setState(state);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_SET_STATE_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * A real time of 0 falls back to the hoped time: a real end of 0 with a hoped end of 1700
     * sends 1700. The message type comes from the caller, chat type is fixed at 2, and no target
     * id is put in the header.
     */
    public void sendMeetingInfoMsg(final String tag, MRMeeting meeting, long meetingid, int meetingInfoStyle, final ResultCallback<IMMsgData> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            MeetingInfo.Builder info = MeetingInfo.newBuilder();
            info.setMeetingId(meetingid);
            info.setEndTime(meeting.getRealEndTime() == 0 ? meeting.getHopeEndTime() : meeting.getRealEndTime());
            info.setStartTime(meeting.getRealStartTime() == 0 ? meeting.getHopeStartTime() : meeting.getRealStartTime());
            info.setRoomName(meeting.getRoomName());

            IMMsgData.Builder msg = IMMsgData.newBuilder();
            msg.setMsgtype(meetingInfoStyle);
            msg.setFromid(userId);
            msg.setMeetingid(meeting.getRoomNumber());
            msg.setClienttype(1);
            msg.setChattype(2);
            msg.setContent(info.build().toByteString());


            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_USER_SEND_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(msg.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * The member ids come from the Iterable named type. Unlike the message senders, the
     * MeetingModUserReq body is sent directly under its own command rather than wrapped in
     * IMMsgData.
     */
    public void modMeetingUsers(final String tag, long sendId, int modMeetingUserType, Iterable<? extends Long> type, MRMeeting meeting, long msgid, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            } else {
                MeetingInfo.Builder info = MeetingInfo.newBuilder();
                info.setMeetingId(msgid);
                info.setEndTime(meeting.getRealEndTime() == 0 ? meeting.getHopeEndTime() : meeting.getRealEndTime());
                info.setStartTime(meeting.getRealStartTime() == 0 ? meeting.getHopeStartTime() : meeting.getRealStartTime());
                info.setRoomName(meeting.getRoomName());

                MeetingModUserReq.Builder req = MeetingModUserReq.newBuilder();
                req.setSenderId(sendId);
                req.setModType(modMeetingUserType);
                req.addAllUserIds(type);
                req.setMeetingInfo(info);

                ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MEETING_MOD_USER_REQ;
                Integer sequence = nextSequence();
                byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

                // 发出后台处理
                putPending(sequence, callback, tag, timeoutMillis);
                socketClient.sendData(bytes);
            }
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * The request body carries only the meeting id and requires a logged-in user.
     */
    public void deleteMeeting(final String tag, long meetingid, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            MeetingDeleteReq.Builder req = MeetingDeleteReq.newBuilder();
            req.setMeetingId(meetingid);


            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MEETING_DELETE_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Waits six times the default timeout, 90000 ms, and does not check that a user has logged in.
     */
    public void regPush(final String tag, String deviceToken, int osType, boolean isRegister, int pushType, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            UserRegPushReq.Builder req = UserRegPushReq.newBuilder();
            req.setClienttype(1);
            req.setDeviceToken(deviceToken);
            req.setRegister(isRegister);
            req.setOsType(osType);
            req.setPushType(pushType);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_REG_PUSH_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis * 6);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Shares CID_USER_SET_PUSH_REQ with setPushSwitch. This variant fills only pushState; the
     * other fills pushSwitch and pushType. Both wait 45000 ms.
     */
    public void setPushState(String tag, int mState, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            UserSetPushReq.Builder req = UserSetPushReq.newBuilder();
            req.setPushState(mState);
            req.setClienttype(1);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_SET_PUSH_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis * 3);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    public void setPushSwitch(String tag, boolean pushSwitch, int pushType, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            UserSetPushReq.Builder req = UserSetPushReq.newBuilder();
            req.setPushSwitch(pushSwitch);
            req.setPushType(pushType);
            req.setClienttype(1);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_SET_PUSH_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis * 3);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Waits three times the default timeout, 45000 ms, and sends only the client type.
     */
    public void cancelPush(String tag, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            UserCancelPushReq.Builder req = UserCancelPushReq.newBuilder();
            req.setClienttype(1);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_USER_CANCEL_PUSH_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis * 3);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }


    /**
     * Paging is driven by offset and pageSize; the reply is an IMMsgDataList delivered through the
     * CID_MSG_GET_MSG_RSP branch.
     */
    public void getMessages(final String tag, int chatType, long id, long offset, int pageSize, final ResultCallback<IMMsgDataList> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            MsgGetMsgReq.Builder req = MsgGetMsgReq.newBuilder();
            req.setChattype(chatType);
            req.setId(id);
            req.setPageSize(pageSize);
            req.setOffset(offset);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_GET_MSG_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * The category value is sent as given; a missing login fails with -1 before encoding.
     */
    public void getNotifies(String tag, int chatType, final long offset, int pageSize, int ntfCategoryValue, final ResultCallback<MsgGetNotifyRsp> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }
            MsgGetNotifyReq.Builder req = MsgGetNotifyReq.newBuilder();
            req.setChattype(chatType);
            req.setOffset(offset);
            req.setPageSize(pageSize);
            req.setNtfCategory(ntfCategoryValue);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_GET_NOTIFY_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Maps each Notice field onto deleteNoticeRecord, with the notice's source passed as
     * actionType. notice must not be null.
     */
    public void deleteNotice(String tag, Notice notice, final ResultCallback<Boolean> callback) {
        deleteNoticeRecord(tag, notice.getSource(), notice.getFromId(), notice.getToId(), notice.getMeetingId(), notice.getGroupId(), notice.getMessageId(), notice.getMsgType(), notice.getTime(), callback);
    }

    /**
     * The header's sender is fromUserId rather than this.userId. Failures report false instead of
     * null as the result, though the error is still -1. Every call prints all fields to standard
     * output first.
     */
    public void deleteNoticeRecord(String tag, int actionType, final long fromUserId, long toUserId, long meetingId, long groupId, long messageId, int msgType, long mTime, final ResultCallback<Boolean> callback) {
        System.out.println("IMSocketHelper:  toDeleteNotice: " + "source = " + actionType + ", fromid = " + fromUserId
                + ", toid = " + toUserId + ", meetingid = " + meetingId + ", groupid = " + groupId
                + ", msgid = " + messageId + ", msgtype = " + msgType + ", time = " + mTime);
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, false);
                }
                return;
            }

            MsgDelNotifyReq.Builder req = MsgDelNotifyReq.newBuilder();
            req.setSource(actionType);
            req.setFromid(fromUserId);
            req.setMsgid(messageId);
            req.setMsgtype(msgType);
            req.setTime(mTime);
            req.setToid(toUserId);
            req.setMeetingid(meetingId);
            req.setGroupid(groupId);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_DEL_NOTIFY_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, fromUserId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, false);
            }
        }
    }


    /**
     * The header id is the id argument rather than userId, even though the method first requires a
     * logged-in user.
     */
    public void setUnread(String tag, int chatType, long id, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            MsgSetUnreadReq.Builder req = MsgSetUnreadReq.newBuilder();
            req.setChattype(chatType);

            req.setId(id);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_SET_UNREAD_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, id, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Sends a header with no body and does not check that a user has logged in.
     */
    public void getUnread(String tag, final ResultCallback<MsgGetUnreadRsp> callback) {
        if (isConnected()) {

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_GET_UNREAD_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(null, cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 发送文本消息
     */
    public void sendTextToGroup(final String tag, long groupId, String text, final ResultCallback<IMMsgData> callback) {
        // Chat type 1 with the group id; sendTextToUser uses chat type 0 with the user id.
        sendText(tag, text, 0, groupId, 1, callback);
    }

    /**
     * 发送文本消息
     */
    public void sendTextToUser(final String tag, long toId, String text, final ResultCallback<IMMsgData> callback) {
        sendText(tag, text, toId, 0, 0, callback);
    }

    /**
     * 发送文本消息
     */
    public void sendText(final String tag, final String text, final long toid, final long groupId, int chatType, final ResultCallback<IMMsgData> callback) {
        // The text is sent as UTF-8 content with msgtype 0, the same type that the receive path
        // saves and passes to realtime listeners. toid and groupid are both set, with 0 for the
        // one not used, and the header's target is toid.
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            // 创建发送的消息数据
            IMMsgData.Builder imMsg = IMMsgData.newBuilder();
            imMsg.setFromid(userId);
            imMsg.setClienttype(1);
            imMsg.setContent(ByteString.copyFromUtf8(text));//消息内容
            imMsg.setMsgtype(0);
            imMsg.setToid(toid);//发送给谁,
            imMsg.setGroupid(groupId);//发送给哪个群
            imMsg.setChattype(chatType);

            // 取得要发送的二进制数据
            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_USER_SEND_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(imMsg.build().toByteArray(), cmd, sequence,
                    userId, toid);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }

    }

    /**
     * 获取群列表
     */
    public void getGroupList(final String tag, long lastTime, final ResultCallback<GroupGetListRsp> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupGetListReq.Builder req = GroupGetListReq.newBuilder();
            req.setLastTime(lastTime);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_GET_LIST_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 获取群成员
     */
    public void getGroupMembers(final String tag, final long groupId, final long lastActionId, final ResultCallback<GroupGetMemberRsp> callback) {
        // lastActionId is passed through unchanged so the server can return only members changed
        // since that action.
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupGetMemberReq.Builder req = GroupGetMemberReq.newBuilder();
            req.setGroupid(groupId);
            req.setLastActionId(lastActionId);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_GET_MEMBER_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 获取群资料
     */
    public void getGroupInfo(final String tag, long groupId, final ResultCallback<GroupGetInfoRsp> callback) {
        // The body carries only the group id; the reply is parsed as GroupGetInfoRsp.
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupGetInfoReq.Builder req = GroupGetInfoReq.newBuilder();
            req.setGroupid(groupId);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_GET_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 编辑群资料 名称
     */
    public void modGroupInfo(final String tag, long groupId, String name, final ResultCallback<Boolean> callback) {
        // Only the group name is changed; the reply carries no body, so the callback receives
        // isOk(error).
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupModInfoReq.Builder req = GroupModInfoReq.newBuilder();
            req.setName(name);
            req.setGroupid(groupId);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_MOD_INFO_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 编辑群成员
     */
    public void modGroupUsers(final String tag, long groupId, int groupAddMemberType, long[] users, final ResultCallback<Boolean> callback) {
        // Every id in users is added to the request, and groupAddMemberType is sent as the mod
        // type without checks.
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupModUserReq.Builder req = GroupModUserReq.newBuilder();
            req.setGroupid(groupId);
            req.setModType(groupAddMemberType);
            for (long user : users) {
                req.addUserId(user);
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_MOD_USER_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 创建群
     */
    public void createGroup(final String tag, final String name, long[] users, final ResultCallback<GroupCreateRsp> callback) {
        // The group type is always sent as 0, and every id in users is added as an initial member.
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupCreateReq.Builder req = GroupCreateReq.newBuilder();
            req.setName(name);
            req.setGroupType(0);
            for (long user : users) {
                req.addUserId(user);
            }

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_CREATE_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 删除群
     */
    public void deleteGroup(final String tag, long id, final ResultCallback<Boolean> callback) {
        // The body carries only the group id; the reply carries no body, so the callback receives
        // isOk(error).
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            }

            GroupDeleteReq.Builder req = GroupDeleteReq.newBuilder();
            req.setGroupid(id);

            ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_GROUP_DELETE_REQ;
            Integer sequence = nextSequence();
            byte[] bytes = ExtPacketCodec.encode(req.build().toByteArray(), cmd, sequence, userId, 0);

            // 发出后台处理
            putPending(sequence, callback, tag, timeoutMillis);
            socketClient.sendData(bytes);
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * matched picks chat type 1, otherwise 0. msgtype 5 means the receiving side saves the message
     * and then dispatches it as Meeting2Info. target goes into toid, but the header's target
     * argument is 0.
     */
    public void sendMeeting2Info(final String tag, boolean matched, final long target, long groupId, long meetingId, long hostId
            , String ownerId, long needPwd, String pwd, long startTime, long endTime, String username, final ResultCallback<IMMsgData> callback) {
        if (isConnected()) {
            if (userId <= 0) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                return;
            } else {
                Meeting2Info.Builder info = Meeting2Info.newBuilder();
                info.setOwnerId(ownerId);
                info.setNeedPwd(needPwd);
                info.setPwd(pwd);
                info.setHostId(hostId);
                info.setStartTime(startTime);
                info.setEndTime(endTime);
                info.setUsername(username);
                info.setMeetingId(meetingId);

                IMMsgData.Builder msgData = IMMsgData.newBuilder();
                msgData.setContent(info.build().toByteString());

                msgData.setFromid(userId);
                msgData.setToid(target);
                msgData.setGroupid(groupId);
                msgData.setMeetingid(meetingId);
                msgData.setClienttype(1);
                msgData.setMsgtype(5);
                msgData.setChattype(matched ? 1 : 0);

                // 取得要发送的二进制数据
                ImBase.UserCommandID cmd = ImBase.UserCommandID.CID_MSG_USER_SEND_REQ;
                Integer sequence = nextSequence();
                byte[] bytes = ExtPacketCodec.encode(msgData.build().toByteArray(), cmd, sequence, this.userId, 0);

                // 发出后台处理
                putPending(sequence, callback, tag, timeoutMillis);
                socketClient.sendData(bytes);

            }
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * Pre-increments under the lock, so concurrent callers never get the same value. Past
     * Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, as Java int addition does.
     */
    private int nextSequence() {
        synchronized (this) {
            return ++sequenceNumber;
        }
    }

    /**
     * Renders each byte as two lowercase hex digits after a length prefix. The bytes {0x0a, 0xff}
     * give the prefix followed by " 0a ff".
     */
    private static String hexDump(byte[] data) {
        String s = "长度=" + data.length + "字节 ";
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xff);
            // Integer.toHexString drops leading zeros, so 0x0a would print as "a"; this pads it to
            // "0a".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            // Puts " ; " before the byte at index 32, marking where the 33rd byte starts in the
            // dump.
            if (i == 0x20) {
                s += " ; " + hex;
            } else {
                s += " " + hex;
            }
        }
        return s;
    }

    /**
     * onDisconnected fires only after the five-attempt reconnect budget is used up, not on every
     * socket drop.
     */
    public interface ConnectionListener {
        public void onConnecting(IMSocketHelper helper);

        public void onConnected(IMSocketHelper helper);

        public void onDisconnected(IMSocketHelper helper);
    }

    /**
     * Called from handleResponse for message types 0, 128–132 and 5, before any realtime listener
     * sees the message.
     */
    public interface PersistenceDelegate {
        void save(IMMsgData imMsgData);
    }

    /**
     * error is -1 for every local failure: not connected, not logged in, bad input or timeout.
     * Otherwise it is the header's extra value from the server reply.
     */
    public interface ResultCallback<K> {
        public void onResult(int error, K object);
    }


    /**
     * onMeetingInviteRsp is called only for invite replies that carry content, while
     * MeetingListener gets them either way.
     */
    public interface ImListener {
        public void onUserStateSync(UserStateInfos info);

        public void onKicked(int code, int devicetype);

        public void onMeetingInvite(IMMsgData msgData, MeetingInviteReq join);

        public void onMeetingInviteRsp(IMMsgData msgData, MeetingInviteRsp info);
    }

    public interface RealtimeListener {
        void onRealtime(IMMsgData data);
    }

    /**
     * The create, delete, mod-user and info callbacks may receive a null body when parsing fails.
     */
    public interface MeetingListener {
        void onMeetingInvite(IMMsgData msgData, MeetingInviteReq req);

        void onMeetingInviteRsp(IMMsgData msgData, MeetingInviteRsp rsp);

        void onMeetingCreate(IMMsgData data, MeetingCreateReq req);

        void onMeetingDelete(IMMsgData data, MeetingDeleteReq req);

        void onMeetingModUser(IMMsgData data, MeetingModUserReq req);

        void onMeetingInfo(IMMsgData data, MeetingInfo info);

        void onMeetingInfoUpdate(IMMsgData data, MeetingInfo info);
    }

    public interface DataListener {
        void onDataReceived(IMMsgData data);

        void onDataUpdated(IMMsgData data);
    }

    public interface Meeting2Listener {
        void onMeeting2(IMMsgData imMsgData, Meeting2Info info2);
    }

    public interface TextListener {
        void onText(IMMsgData imMsgData, String val);
    }

    /**
     * startTime is wall-clock milliseconds, compared against System.currentTimeMillis() in the
     * sweep.
     */
    private class PendingTimeout {
        public int timeoutMillis;
        public long startTime;

        public PendingTimeout(int timeoutMillis, long startTime) {
            this.timeoutMillis = timeoutMillis;
            this.startTime = startTime;
        }
    }

    //region listeners
    public void addMeetingListener(MeetingListener listener) {
        // Creates the hub on first use; duplicates are ignored, judged by equals.
        ListenerHub hub = getListenerHub();
        if (!hub.meetingListeners.contains(listener)) {
            hub.meetingListeners.add(listener);
        }
    }

    public void removeMeetingListener(MeetingListener listener) {
        getListenerHub().meetingListeners.remove(listener);
    }

    /**
     * Same duplicate rule as addMeetingListener; no removal method exists for this list.
     */
    public void addMeeting2Listener(Meeting2Listener listener) {
        ListenerHub hub = getListenerHub();
        if (!hub.meeting2Listeners.contains(listener)) {
            hub.meeting2Listeners.add(listener);
        }
    }

    public void addTextListener(TextListener listener) {
        ListenerHub hub = getListenerHub();
        if (!hub.textListeners.contains(listener)) {
            hub.textListeners.add(listener);
        }
    }

    public void addPushListener(DataListener listener) {
        ListenerHub hub = getListenerHub();
        if (!hub.pushListeners.contains(listener)) {
            hub.pushListeners.add(listener);
        }
    }

    public void removePushListener(DataListener listener) {
        getListenerHub().pushListeners.remove(listener);
    }
//endregion

    ListenerHub listenerHub;
    /**
     * Lazily creates the hub. The dispatch code reads the listenerHub field directly and skips it
     * while it is null, so meeting, Meeting2 and text pushes are dropped until some listener has
     * been added.
     */
    ListenerHub getListenerHub() {
        if (listenerHub != null) {
            return listenerHub;
        }
        listenerHub = new ListenerHub();
        return listenerHub;
    }

    /**
     * Groups the four listener lists that are created only when first needed; each list starts
     * empty and holds one entry per distinct listener.
     */
    static class ListenerHub {
        ArrayList<MeetingListener> meetingListeners = new ArrayList<>();
        ArrayList<Meeting2Listener> meeting2Listeners = new ArrayList<>();
        ArrayList<TextListener> textListeners = new ArrayList<>();
        ArrayList<DataListener> pushListeners = new ArrayList<>();

        public ListenerHub() {
        }
    }
}
