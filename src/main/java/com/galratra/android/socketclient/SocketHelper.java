/*
 * Keeps one connection to the A2 server for the whole process and converts protobuf requests to
 * framed packets and back. Callers first call connect, which builds the SocketClient and its
 * heartbeat settings. They then call openConnection, which opens the socket and starts a
 * one-second timer that fails callbacks still waiting after 35 s, and then log in. Each outgoing
 * request takes a sequence number from nextPacketId and stores its Callback2 under that number.
 * Incoming bytes collect in a ring buffer, PacketCodec splits them into packets, and
 * dispatchPacket routes each packet to the waiting callback or, when none waits, to RequestHandler
 * and the listeners, often sending a reply.
 */
package com.galratra.android.socketclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;

import com.galratra.android.socketclient.buffer.RingBuffer;
import com.galratra.android.socketclient.protocolbuffers.A2Base.A2AudioType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.A2MediaType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.A2StateType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.DeviceType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.LayoutType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.NetType;
import com.galratra.android.socketclient.protocolbuffers.A2Base.SystemCommandID;
import com.galratra.android.socketclient.protocolbuffers.A2Base.UserCommandID;
import com.galratra.android.socketclient.protocolbuffers.A2Base.WindowType;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.A2User.A2DeviceInfoList;
import com.galratra.android.socketclient.protocolbuffers.A2User.ControlA2SoundVideo;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2ControlReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2ControlRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2InfoRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2NameRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.GetA2StateRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.InviteA2ControlReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.JoinMeetingReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.LeaveMeetingReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2DeviceReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2NameReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2ResolutionReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2ResolutionRsp;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2TimezoneIdReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2TimezoneReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2VideoInfoReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetA2ZoomCameraReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetLayoutReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SetVolumeReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SwitchWindowReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SyncA2StateReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SyncChatMessageReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SyncChatWindowReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.SyncWhiteBoardWindowReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.TestA2DeviceReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.ToA2TipsReq;
import com.galratra.android.socketclient.protocolbuffers.A2User.UserLoginReq;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vilyever.socketclient.SocketClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocketHelper {


    private static SocketHelper instance;
    /**
     * Built lazily by getQueryTimer and started by openConnection. Its ticks drive the expiry of
     * pending callbacks, so callbacks registered before openConnection has run are never timed
     * out.
     */
    private CountDownTimer queryTimer;

    /**
     * Replaced by every connect call and null before the first one. While it is null, sendBytes
     * sends nothing, isConnected is false and isDisconnected is true.
     */
    public SocketClient client;

    private Context context;
    private ArrayList<ConnectionListener> connectionListeners;


    /**
     * Device id written into the header of most outgoing packets and into the heartbeat bytes
     * built in connect. Only loginWithDetails and requestControlDetailed change it, and only when
     * they receive a positive id; passing 0 or a negative id leaves the current value.
     */
    public long a2Id;
    /**
     * Age at which a pending callback is failed: 35 * 1000 = 35,000 ms, measured from putCallback
     * to a timer tick.
     */
    private long timeoutMillis = 35 * 1000;

    private volatile boolean autoReconnect;

    /**
     * Receives notices that need no callback: control responses nobody waits for, A2 notify, state
     * and device-list syncs, and control invitations. addNotifyListener refuses a listener that is
     * already present.
     */
    private ArrayList<NotifyListener> notifyListeners = new ArrayList<>();
    /**
     * True only after a login reply whose flags are exactly 0. Any other login result clears it,
     * and so does a disconnect.
     */
    private boolean loggedIn;
    /**
     * Shared counter for request sequence numbers. nextPacketId increments it before returning, so
     * the first request carries 1. setHeartBeatInterval reads and advances it as well.
     */
    private int packetCounter = 0;

    private int noStatus = -20;


    /**
     * Filled from the session and server fields of the last control request that a RequestHandler
     * answered. Stay 0 until then.
     */
    public int session = 0;
    public int server = 0;

    /**
     * The serverId and sessionId that were current before the latest login reply. The login case
     * in dispatchPacket moves the old values here before reading new ones, and the getters below
     * expose them.
     */
    private int previousSessionId = 0;
    private int previousServerId = 0;

    /**
     * Taken from the header of the latest login reply: sessionId from getClientId and serverId
     * from getReserved.
     */
    private int sessionId = 0;
    private int serverId = 0;

    /**
     * Reset to 0 by openConnection and after each successful connection. Only the disconnect log
     * reads it.
     */
    private volatile int reconnectionTimes = 0;

    /**
     * Pending replies keyed by request sequence number, with callbackTimes holding each entry's
     * registration time under the same key. putCallback writes both maps and popCallbackOrExpire
     * removes from both, so the two maps always hold the same keys.
     */
    private HashMap<Integer, Callback2<?>> callbacks = new HashMap<>();
    private HashMap<Integer, Long> callbackTimes = new HashMap<>();

    /**
     * Answers requests that the server starts. When it is null, the requests that depend on it are
     * only logged or forwarded to listeners, and most of them get no reply.
     */
    private RequestHandler requestHandler;

    /**
     * Holds raw bytes from onResponse until PacketCodec.decode takes complete packets out. The
     * onResponse path is the only writer.
     */
    private RingBuffer receiveBuffer = null;

    /**
     * Headers of the latest join-meeting and leave-meeting requests passed to the handler. Neither
     * request is answered inside dispatchPacket, and the stored header keeps that request's
     * sequence and command.
     */
    private volatile Header pendingJoinHead;
    private volatile Header pendingLeaveHead;


    /**
     * Creates the instance on the first call and returns the same object afterwards. Every caller
     * therefore shares the client, the callbacks and the listeners below.
     */
    public static SocketHelper getInstance() {
        if (instance == null) {
            instance = new SocketHelper();
        }
        return instance;
    }

    private SocketHelper() {
    }

    private RingBuffer getReceiveBuffer() {
        if (receiveBuffer == null) {
            // The buffer holds 3 * 1024 * 1024 = 3,145,728 bytes. It is created on first use and
            // dropped whenever a connection is made, so each connection starts with no old bytes.
            receiveBuffer = new RingBuffer(1024 * 1024 * 3);
        }
        return receiveBuffer;
    }

    /**
     * Filled by addDeviceListListener. Because it is a HashSet, each listener is held at most once
     * and the order of notification is not defined.
     */
    private Set<DeviceListListener> deviceListListeners = new HashSet<>();

    public static interface DeviceListListener {
        void onDeviceList(A2DeviceInfoList deviceList);
    }

    public void addDeviceListListener(DeviceListListener listener) {
        deviceListListeners.add(listener);
    }

    /**
     * Called from the reply branch for CID_SET_A2_DEVICE_RSP and CID_GET_A2_DEVICE_LIST_RSP,
     * before the waiting callback. infoList is null when the reply body failed to parse; null
     * listeners are skipped.
     */
    private void notifyDeviceList(A2DeviceInfoList infoList) {
        for (DeviceListListener listener : deviceListListeners) {
            if (listener != null) {
                listener.onDeviceList(infoList);
            }
        }
    }

    private Set<StateListener> stateListeners = new HashSet<>();

    public static interface StateListener {

    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * onSocketReady fires when the client starts connecting, onConnected once the socket is up,
     * and onDisconnected after it drops. Each method receives this singleton.
     */
    public interface ConnectionListener {

        void onSocketReady(SocketHelper helper);

        void onDisconnected(SocketHelper helper);

        void onConnected(SocketHelper helper);

    }

    /**
     * Adds a listener once; a listener already present by equals is ignored. Every notification
     * iterates over a copy of the list, so adding or removing a listener inside a callback only
     * affects later events.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (!getConnectionListeners().contains(listener)) {
            getConnectionListeners().add(listener);
        }
    }
    public void removeConnectionListener(ConnectionListener listener) {
        getConnectionListeners().remove(listener);
    }

    /**
     * Creates the list on first use, so add and remove work before connect has been called.
     */
    protected ArrayList<ConnectionListener> getConnectionListeners() {
        if (connectionListeners == null) {
            connectionListeners = new ArrayList<>();
        }
        return connectionListeners;
    }

    /**
     * code is -1 with null data when the request could not be sent because the socket was not
     * connected, or when no reply came within 35 s. Otherwise code is the reply header's flags and
     * data is either PacketCodec.isOk(flags) or the parsed reply body, depending on the command.
     */
    public interface Callback2<K> {
        void onResult(int code, K data);
    }

    public void removeNotifyListener(NotifyListener listener) {
        this.notifyListeners.remove(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        if (!this.notifyListeners.contains(listener)) {
            this.notifyListeners.add(listener);
        }
    }

    /**
     * Stores the callback and the current time under the sequence. A second put with the same
     * sequence replaces both entries.
     */
    private void putCallback(Integer sequence, Callback2<?> callback) {
        callbacks.put(sequence, callback);
        callbackTimes.put(sequence, System.currentTimeMillis());
    }

    /**
     * Removes and returns the callback for one sequence, or returns null if nothing waits under
     * it.
     */
    private Callback2<?> takeCallback(Integer sequence) {
        return popCallbackOrExpire(sequence);
    }

    /**
     * Given a sequence, removes that entry from both maps and returns its callback. Given null,
     * scans for entries at least timeoutMillis old, removes each one, posts onResult(-1, null) for
     * it and returns null. Locking on this serialises calls to this method. The nested
     * takeCallback re-enters the same lock, which Java monitors allow.
     */
    private Callback2<?> popCallbackOrExpire(Integer sequence) {
        synchronized (this) {
            Callback2<?> callback = null;
            if (sequence == null) {

                final long now = System.currentTimeMillis();
                // The scan walks a copy because takeCallback removes keys from callbackTimes, and
                // removing keys from the map being iterated would throw
                // ConcurrentModificationException.
                HashMap<Integer, Long> callbackTimesClone = (HashMap<Integer, Long>) callbackTimes.clone();
                Set<Map.Entry<Integer, Long>> entryCloneSet = callbackTimesClone.entrySet();

                for (Map.Entry<Integer, Long> entry : entryCloneSet) {
                    long time = entry.getValue();
                    // Example: a callback stored at 10,000 ms is expired by the first tick at or
                    // after 45,000 ms, because 45,000 - 10,000 = 35,000 reaches timeoutMillis. A
                    // tick at 44,999 ms leaves it waiting.
                    if (now - time >= timeoutMillis) {

                        LogUtil.logDebug("SocketHelper" ,"checkCallbackTimeoutOnTimeTick QUERY_TIME_OUT");
                        final Callback2<?> expired = takeCallback(entry.getKey());

                        if (expired != null) {
                            // The failure is posted with zero delay to the current thread's looper
                            // rather than called directly. It therefore runs after this scan has
                            // returned and the lock has been released.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //流水时间超时,返回错误信息
                                    expired.onResult(-1, null);
                                }
                            }, 0);
                        }
                    }
                }
            } else {

                callback = callbacks.remove(sequence);
                callbackTimes.remove(sequence);
            }
            return callback;
        }
    }

    protected CountDownTimer getQueryTimer() {
        if (queryTimer == null) {
            // The duration is Long.MAX_VALUE and the interval 1,000 ms, so in practice only onTick
            // fires, once a second, to expire stale callbacks. The timer is created once and
            // reused; onFinish restarts it only while the client is connected.
            queryTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    popCallbackOrExpire(null);
                }

                @Override
                public void onFinish() {
                    if (client != null && client.isConnected()) {
                        start();
                    }
                }
            };
        }
        return queryTimer;
    }

    /**
     * Handles one complete packet. The header's sequence chooses the branch: if a callback waits
     * under it, the packet is the reply to a request of ours; otherwise it is a request or notice
     * from the server. Many server requests are answered from here with the same sequence, so the
     * peer can match the answer to its request.
     */
    private void dispatchPacket(final byte[] packet) {
        GetA2ControlRsp controlResponse = null;
        TestA2DeviceReq testDeviceReq = null;
        SetA2ZoomCameraReq setZoomCameraReq = null;
        Callback2 callback;
        JoinMeetingReq joinMeetingReq = null;
        LeaveMeetingReq leaveMeetingReq = null;
        SetA2DeviceReq setA2DeviceReq = null;
        SetA2TimezoneReq setA2TimezoneReq = null;
        SetVolumeReq setVolumeReq = null;
        SetLayoutReq setLayoutReq = null;
        SwitchWindowReq switchWindowReq = null;
        SyncChatWindowReq syncChatWindowReq = null;
        SyncWhiteBoardWindowReq syncWhiteBoardWindowReq = null;
        GeneratedMessageLite message = null;
        SyncA2StateReq syncA2StateReq = null;
        ToA2TipsReq toA2TipsReq = null;
        ControlA2SoundVideo controlA2SoundVideoReq = null;
        SetA2NameReq setA2NameReq = null;
        SetA2ResolutionReq setA2ResolutionReq = null;
        InviteA2ControlReq a2InviteReq = null;
        GetA2NameRsp a2NameRsp = null;
        A2DeviceInfoList a2DeviceInfoList = null;
        LogUtil.logInfo("SocketHelper","<<<<  ver\t command   packetid\t\t length\t\t\ta2id\t\t\t\t\tsessionid\t  serverid\t   status");
        // Logs at most the first 60 bytes (15 * 4). formatHeaderHex splits them into the columns
        // named in the title line above.
        LogUtil.logWarn("SocketHelper","<<<< " + formatHeaderHex(PacketCodec.subArray(packet, 0, packet.length > 15 * 4 ? 15 * 4 : packet.length)));
        // Bytes 2 and 3 hold the command as a little-endian short; for example, bytes 0x05 and
        // 0x01 give 0x0105 = 261. The value is used here only for logging, and any lookup
        // exception is caught so logging cannot stop the dispatch.
        if (packet.length >= 4) {

            ByteBuffer bb = ByteBuffer.allocate(2);

            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(packet[2]);
            bb.put(packet[3]);
            short shortVal = bb.getShort(0);
            UserCommandID userCommandID;
            try {
                userCommandID = UserCommandID.valueOf(shortVal);
                if (userCommandID != null) {
                    LogUtil.logError("SocketHelper", "<<<< receive : " + userCommandID.toString());
                }
            } catch (Exception e) {
                LogUtil.logError("SocketHelper", e.toString());
                e.printStackTrace();
            }
        }

        Header head = Header.parse(packet);
        // When Header.parse returns null, nothing further is done with the packet: there is no
        // reply and no callback.
        if (head != null) {

            Integer sequence = head.getSequence();
            // Routing depends only on the sequence number. A packet whose sequence equals a
            // pending request's sequence goes to the reply branch, whatever its command.
            callback = callbacks.get(sequence);

            LogUtil.logWarn("SocketHelper", "head.getCommand() = " + head.getCommand());

            if (callback == null) {

                SystemCommandID sysComandID = SystemCommandID.valueOf(head.getCommand());

                // A heartbeat reply with no waiting callback is only logged here; the user-command
                // lookup below still runs for it.
                if (sysComandID != null && sysComandID == SystemCommandID.CID_SYS_HEARTBEAT_RSP) {

                    LogUtil.logInfo("SocketHelper","心跳包返回");
                }

                UserCommandID usrCommandID = UserCommandID.valueOf(head.getCommand());
                if (usrCommandID != null) {
                    switch (usrCommandID) {
                        case CID_USER_LOGIN_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_USER_LOGIN_REQ");
                            break;
                        case CID_USER_LOGOUT_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_USER_LOGOUT_REQ");
                            break;
                        case CID_GET_A2_CONTROL_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_GET_A2_CONTROL_REQ");
                            if (requestHandler != null) {
                                // The answer carries the state returned by onGetControl and this
                                // helper's a2Id, is encoded as CID_GET_A2_CONTROL_RSP with the
                                // request's sequence, and is sent before the request's session and
                                // server are copied into the public fields.
                                GetA2ControlReq request = null;
                                try {
                                    request = GetA2ControlReq.parseFrom(PacketCodec.stripHeader(packet));
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }
                                GetA2ControlRsp.GetA2ControlRspBuilder builder = GetA2ControlRsp.newBuilder();
                                A2StateType a2StateType = requestHandler.onGetControl(request);
                                builder.setA2Id(a2Id);
                                builder.setState(a2StateType);

                                byte[] a2ControlRsp = builder.buildChecked().toByteArray();
                                UserCommandID command = UserCommandID.CID_GET_A2_CONTROL_RSP;
                                byte[] bytes = PacketCodec.encode(a2ControlRsp, command, sequence.intValue(), a2Id);
                                sendBytes(bytes);
                                this.session = request.getSession();
                                this.server = request.getServer();
                            }
                            break;
                        case CID_GET_A2_CONTROL_RSP:
                            try {
                                GetA2ControlRsp getA2ControlRsp = GetA2ControlRsp.parseFrom(PacketCodec.stripHeader(packet));
                                message = getA2ControlRsp;
                                controlResponse = getA2ControlRsp;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            // A control reply that no callback waits for goes to every notify
                            // listener instead. The loop iterates over a copy of the list so
                            // listeners can change it while being notified.
                            if (message != null) {
                                ArrayList<NotifyListener> copyNotifyList = (ArrayList<NotifyListener>) notifyListeners.clone();
                                for (NotifyListener listener : copyNotifyList) {
                                    listener.onControlResponse(controlResponse);
                                }
                            }
                            break;
                        case CID_GET_A2_NOTIFY_REQ:
                            // This notice has no parsed body; listeners receive only the header
                            // timestamp.
                            ArrayList<NotifyListener> copyNotifyList = (ArrayList<NotifyListener>) notifyListeners.clone();
                            for (NotifyListener listener : copyNotifyList) {
                                listener.onA2Notify(head.getTimestamp());
                            }
                            break;
                        case CID_DROP_A2_CONTROL_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： 放弃A2控制权 ... CID_DROP_A2_CONTROL_REQ");
                            if (requestHandler != null) {
                                // The handler's boolean becomes the reply's return code through
                                // PacketCodec.toReturnCode.
                                boolean result = requestHandler.onReset();
                                int code = PacketCodec.toReturnCode(result);
                                head.setFlags((short) code);
                                head.setBodyLength(0);
                                // Every header-only reply reuses the request header. The flags
                                // carry the return code, the body length is zeroed, and the
                                // command becomes the request command plus one. The reply keeps
                                // the request's sequence number, so the peer can match it.
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] bytes = head.toBytes();
                                sendBytes(bytes);
                            }
                            break;
                        case CID_GET_A2_DEVICE_LIST_REQ:
                            //获得A2支持的音频等设备列表
                            if (requestHandler != null) {
                                // This reply carries a body: the handler's device list, encoded as
                                // CID_GET_A2_DEVICE_LIST_RSP with the request's sequence. The
                                // handler must return a non-null list, because toByteArray is
                                // called on it directly.
                                A2DeviceInfoList response = requestHandler.onGetDeviceList();
                                byte[] bytes = PacketCodec.encode(response.toByteArray(), UserCommandID.CID_GET_A2_DEVICE_LIST_RSP, head.getSequence(), a2Id);
                                sendBytes(bytes);
                            }

                            break;

                        case CID_TEST_A2_DEVICE_REQ:
                            try {
                                testDeviceReq = TestA2DeviceReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = testDeviceReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // Unlike most cases, this request is answered even when there is no
                            // handler or the body fails to parse; the result then stays false and
                            // the reply carries that code. A stop field other than 0 reaches the
                            // handler as isStop = true.
                            boolean result = false;

                            if (message != null && requestHandler != null) {
                                result = requestHandler.onTestDevice(A2MediaType.valueOf(testDeviceReq.getDevice()), testDeviceReq.getStop() != 0);
                            }

                            int code = PacketCodec.toReturnCode(result);
                            head.setFlags((short) code);
                            head.setBodyLength(0);
                            head.setCommand((short) (head.getCommand() + 1));
                            byte[] bytes1 = head.toBytes();
                            sendBytes(bytes1);

                            break;
                        case CID_SET_A2_ZOOM_CAMERA_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： 设置摄像头Zoom CID_SET_A2_ZOOM_CAMERA_REQ");
                            try {
                                setZoomCameraReq = SetA2ZoomCameraReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = setZoomCameraReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            // The zoom request is also answered in every case. The handler
                            // additionally receives the request's sequence number.
                            boolean zoomResult = false;
                            if (message != null && requestHandler != null) {
                                zoomResult = requestHandler.onSetZoomCamera(setZoomCameraReq, head.getSequence());
                            }
                            int sequenceNo = PacketCodec.toReturnCode(zoomResult);
                            head.setFlags((short) sequenceNo);
                            head.setBodyLength(0);
                            head.setCommand((short) (head.getCommand() + 1));
                            byte[] sequenceNoBytes = head.toBytes();
                            sendBytes(sequenceNoBytes);

                            break;
                        case CID_JOIN_MEETING_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_JOIN_MEETING_REQ");
                            try {
                                joinMeetingReq = JoinMeetingReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = joinMeetingReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            if (requestHandler != null && message != null) {
                                // Join is not answered here. The request header is kept in
                                // pendingJoinHead, and the handler receives the meeting id and the
                                // user id.
                                pendingJoinHead = head;
                                requestHandler.onJoinMeeting(joinMeetingReq.getMeetingid(), joinMeetingReq.getUserid());
                            }
                            break;
                        case CID_LEAVE_MEETING_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_LEAVE_MEETING_REQ 退出会议室 = " + "data.length = "+packet.length);
                            // The whole packet is dumped in hex only when it is shorter than 200
                            // bytes, which keeps large packets out of the log.
                            if (packet.length < 200){
                                LogUtil.logError("SocketHelper", "data = " + formatHex(packet));
                            }
                            try {
                                leaveMeetingReq = LeaveMeetingReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = leaveMeetingReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            if (requestHandler != null && message != null) {
                                // As with join, leave gets no reply from this branch. Its header
                                // is kept in pendingLeaveHead and the handler receives only the
                                // meeting id.
                                pendingLeaveHead = head;
                                LogUtil.logError("SocketHelper", "meetingid = " + leaveMeetingReq.getMeetingid());
                                requestHandler.onLeaveMeeting(leaveMeetingReq.getMeetingid());
                            }
                            break;
                        case CID_RESET_SYSTEM_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_RESET_SYSTEM_REQ");
                            if (requestHandler != null) {
                                // The handler's result becomes the return code of a reply that has
                                // only a header, built as in the control-drop case.
                                boolean success = requestHandler.onResetSystem();
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SET_A2_DEVICE_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SET_A2_DEVICE_REQ");

                            // With a handler, this request always gets a CID_SET_A2_DEVICE_RSP
                            // reply carrying the request's sequence. The body is the handler's
                            // device list, or an empty body when the handler returns null or the
                            // request failed to parse. Without a handler, no reply is sent.
                            if (requestHandler != null) {
                                try {
                                    setA2DeviceReq = SetA2DeviceReq.parseFrom(PacketCodec.stripHeader(packet));
                                    message = setA2DeviceReq;
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }

                                if (message != null) {
                                    LogUtil.logError("SocketHelper","setA2DeviceReq.getAudioinput() = " + setA2DeviceReq.getAudioinput() + ", setA2DeviceReq.getAudiooutput() = " + setA2DeviceReq.getAudiooutput());
                                    // The two integer fields are mapped back to A2AudioType with
                                    // valueOf before they reach the handler.
                                    A2DeviceInfoList response = requestHandler.onSetDevice(A2AudioType.valueOf(setA2DeviceReq.getAudioinput()), A2AudioType.valueOf(setA2DeviceReq.getAudiooutput()));
                                    byte[] bytes3 = PacketCodec.encode(response != null ? response.toByteArray() : new byte[]{}, UserCommandID.CID_SET_A2_DEVICE_RSP, head.getSequence(), a2Id);
                                    sendBytes(bytes3);
                                }else {
                                    byte[] bytes3 = PacketCodec.encode(new byte[]{}, UserCommandID.CID_SET_A2_DEVICE_RSP, head.getSequence(), a2Id);
                                    sendBytes(bytes3);
                                }

                            }

                            break;
                        case CID_SET_A2_TIMEZONE_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_RESET_SYSTEM_REQ");

                            if (requestHandler != null) {
                                try {
                                    setA2TimezoneReq = SetA2TimezoneReq.parseFrom(PacketCodec.stripHeader(packet));
                                    message = setA2TimezoneReq;
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }

                                // The handler receives the timezone field, and its boolean becomes
                                // the return code of a reply with only a header.
                                boolean success = requestHandler.onSetTimezoneId(setA2TimezoneReq.getTimezone());
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SET_VOLUME_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SET_VOLUME_REQ");
                            try {
                                setVolumeReq = SetVolumeReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = setVolumeReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                // The volume value is passed through unchanged; the reply again
                                // reuses the request header with only a return code.
                                int volume = setVolumeReq.getVolume();
                                boolean success = requestHandler.onSetVolume(volume);
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SET_LAYOUT_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SET_LAYOUT_REQ");
                            try {
                                setLayoutReq = SetLayoutReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = setLayoutReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                // The layout type and, in the next case, the window type go to the
                                // handler as parsed, and each reply reuses the request header.
                                boolean success = requestHandler.onSetLayout(setLayoutReq.getLayouttype());
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SWITCH_WINDOW_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SWITCH_WINDOW_REQ");
                            try {
                                switchWindowReq = SwitchWindowReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = switchWindowReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                boolean success = requestHandler.onSwitchWindow(switchWindowReq.getWindowtype());
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SYNC_CHAT_MESSAGE_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SYNC_CHAT_MESSAGE_REQ");
                            SyncChatMessageReq syncChatMessageReq = null;
                            try {
                                syncChatMessageReq = SyncChatMessageReq.parseFrom(PacketCodec.stripHeader(packet));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            // Chat messages, chat-window syncs and whiteboard syncs go only to the
                            // handler; no reply is sent for any of them.
                            if (requestHandler != null && syncChatMessageReq != null) {
                                requestHandler.onSyncChatMessage(syncChatMessageReq.getTime(), syncChatMessageReq.getContent(), syncChatMessageReq.getFromuser(), syncChatMessageReq.getTouser());
                            }
                            break;
                        case CID_SYNC_CHAT_WINDOW_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SYNC_CHAT_WINDOW_REQ");
                            try {
                                syncChatWindowReq = SyncChatWindowReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = syncChatWindowReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                // The handler receives the header's sequence, widened to long,
                                // together with the time from the body.
                                requestHandler.onSyncChatWindow(head.getSequence(), syncChatWindowReq.getTime());
                            }
                            break;
                        case CID_SYNC_WHITE_BOARD_DISPLAY_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SYNC_WHITE_BOARD_DISPLAY_REQ");
                            try {
                                syncWhiteBoardWindowReq = SyncWhiteBoardWindowReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = syncWhiteBoardWindowReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                requestHandler.onSyncWhiteBoard(syncWhiteBoardWindowReq.getZoom(), syncWhiteBoardWindowReq.getX(), syncWhiteBoardWindowReq.getY());
                            }
                            break;
                        case CID_GET_A2_INFO_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_GET_A2_INFO_REQ");
                            break;
                        case CID_SYNC_A2_DEVICE_LIST_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SYNC_A2_DEVICE_LIST_REQ" + "  A2同步音频设备列表到控制端");
                            LogUtil.logWarn("000000000000"," data.len = "+packet.length+" >> " + formatHex(packet));
                            try {
                                a2DeviceInfoList = A2DeviceInfoList.parseFrom(PacketCodec.stripHeader(packet));
                                message = a2DeviceInfoList;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // A pushed device list goes to the notify listeners, not to the
                            // device-list listeners, and no reply is sent.
                            if (message != null) {
                                ArrayList<NotifyListener> notifyList = (ArrayList<NotifyListener>) notifyListeners.clone();
                                for (NotifyListener listener : notifyList) {
                                    listener.onDeviceListSync(a2DeviceInfoList);
                                }
                            }
                            break;
                        case CID_SYNC_A2_STATE_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SYNC_A2_STATE_REQ " + head.getTimestamp());
                            try {
                                syncA2StateReq = SyncA2StateReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = syncA2StateReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // Listeners receive the state from the body together with the header
                            // timestamp; no reply is sent.
                            if (message != null) {
                                ArrayList<NotifyListener> notifyList = (ArrayList<NotifyListener>) notifyListeners.clone();
                                for (NotifyListener listener : notifyList) {
                                    listener.onSyncA2State(syncA2StateReq.getState(), head.getTimestamp());
                                }
                            }
                            break;
                        case CID_TO_A2_TIPS_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_TO_A2_TIPS_REQ");
                            try {
                                toA2TipsReq = ToA2TipsReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = toA2TipsReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                // The tip's type, status and content go to the handler, and its
                                // result is sent back in a reply with only a header.
                                boolean success = requestHandler.onToA2Tips(toA2TipsReq.getType(), toA2TipsReq.getStatus(), toA2TipsReq.getContent());
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }

                            break;
                        case CID_CONTROL_A2_SOUND_VIDEO_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： 打开关闭摄像头&音频 data.length = "+packet.length);
                            // The packet is dumped in hex only when it is shorter than 500 bytes.
                            if (packet.length < 500){
                                LogUtil.logError("SocketHelper", "data = " + formatHex(packet));
                            }

                            try {
                                controlA2SoundVideoReq = ControlA2SoundVideo.parseFrom(PacketCodec.stripHeader(packet));
                                message = controlA2SoundVideoReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                A2MediaType mediaType = controlA2SoundVideoReq.getType();
                                boolean on = controlA2SoundVideoReq.getOn();
                                // The on flag and the media type go to the handler, and the reply
                                // carries only the return code in a header with body length 0.
                                boolean success = requestHandler.onControlSoundVideo(on, mediaType);
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                LogUtil.logError("SocketHelper","开关媒体返回 head.toBytes.length = "+head.toBytes().length+", head.getLength() = "+head.getBodyLength());
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SET_A2_NAME_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SET_A2_NAME_REQ");
                            try {
                                setA2NameReq = SetA2NameReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = setA2NameReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                // This local a2Id hides the field: the handler receives the id
                                // from the request, and the field keeps its own value.
                                long a2Id = setA2NameReq.getA2Id();
                                String name = setA2NameReq.getName();

                                boolean success = requestHandler.onSetA2Name(a2Id, name);
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }
                            break;
                        case CID_SET_A2_RESOLUTION_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_SET_A2_NAME_REQ");
                            try {
                                setA2ResolutionReq = SetA2ResolutionReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = setA2ResolutionReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            if (requestHandler != null && message != null) {
                                String resolution = setA2ResolutionReq.getResolution();

                                SetA2ResolutionRsp.SetA2ResolutionRspBuilder resolutionRspider = SetA2ResolutionRsp.newBuilder();

                                // The handler's return value for the requested resolution is sent
                                // back as the resolution of CID_SET_A2_RESOLUTION_RSP, with the
                                // request's sequence and this helper's a2Id.
                                resolutionRspider.setResolution(requestHandler.onGetA2Name(resolution));

                                UserCommandID command = UserCommandID.CID_SET_A2_RESOLUTION_RSP;
                                byte[] resName = PacketCodec.encode(resolutionRspider.buildChecked().toByteArray(), command, head.getSequence(), a2Id);
                                sendBytes(resName);
                            }

                            break;

                        case CID_INVITE_A2_CONTROL_REQ:
                            LogUtil.logError("SocketHelper", "收到服务器请求 ： CID_INVITE_A2_CONTROL_REQ");
                            try {
                                a2InviteReq = InviteA2ControlReq.parseFrom(PacketCodec.stripHeader(packet));
                                message = a2InviteReq;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // Every notify listener hears of the invitation before the reply is
                            // sent; if the body failed to parse, they receive null. The reply
                            // always carries a success code and is sent only when a handler is
                            // set, although no handler method is called.
                            ArrayList<NotifyListener> notifyList = (ArrayList<NotifyListener>) notifyListeners.clone();
                            for (NotifyListener listener : notifyList) {
                                listener.onInviteControl(a2InviteReq);
                            }
                            if (requestHandler != null) {
                                boolean success = true;
                                int rst = PacketCodec.toReturnCode(success);
                                head.setFlags((short) rst);
                                head.setBodyLength(0);
                                head.setCommand((short) (head.getCommand() + 1));
                                byte[] systemRstBytes = head.toBytes();
                                sendBytes(systemRstBytes);
                            }

                            break;
                        default:
                            LogUtil.logError("SocketHelper", "收到服务器消息, 但是无法从包头得知是什么指令... usrCommandID  ");
                            break;
                    }
                }
            } else {
                UserCommandID userCommandID = UserCommandID.valueOf(head.getCommand());
                // In the reply branch, the flags hold the peer's return code. Most cases pass them
                // to the waiting callback.
                short flags = head.getFlags();
                // A system command that matched a waiting sequence is only logged and its callback
                // is not called. The entry is removed only in the user-command branch, so it stays
                // until the timer expires it.
                if (userCommandID==null){
                    SystemCommandID systemCommandID = SystemCommandID.valueOf(head.getCommand());
                    if (systemCommandID != null) {
                        switch (systemCommandID) {
                            case CID_SYS_CONN_REQ:
                                LogUtil.logError("SocketHelper","收到服务器sys信息 ： CID_SYS_CONN_REQ");
                                break;
                            case CID_SYS_CONN_RSP:
                                LogUtil.logError("SocketHelper","收到服务器sys信息 ： CID_SYS_CONN_RSP");

                                break;
                            case CID_SYS_HEARTBEAT_REQ:
                                LogUtil.logError("SocketHelper","收到服务器sys信息 ： CID_SYS_HEARTBEAT_REQ");
                                break;
                            case CID_SYS_HEARTBEAT_RSP:
                                LogUtil.logError("SocketHelper","收到服务器sys信息 ： CID_SYS_HEARTBEAT_RSP");
                                break;
                            default:
                                LogUtil.logError("SocketHelper","收到服务器消息, 但是无法从包头得知是什么指令... systemCommandID  ");
                                break;
                        }
                    }
                }else {
                    switch (userCommandID) {
                        case CID_USER_LOGIN_RSP:
                            LogUtil.logError("SocketHelper","CID_USER_LOGIN_RSP ...");
                            // loggedIn follows the flags: 0 sets it and any other value clears it.
                            // The current ids move to the previous fields before the new ones are
                            // read, so after two logins the previous fields hold the first login's
                            // ids.
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            if (flags == 0) {
                                loggedIn = true;
                            } else {
                                loggedIn = false;
                            }
                            previousServerId = serverId;
                            previousSessionId = sessionId;
                            serverId = head.getReserved();
                            sessionId = head.getClientId();
                            break;
                        case CID_USER_LOGOUT_RSP:
                            LogUtil.logError("SocketHelper","CID_USER_LOGOUT_RSP");
                            break;
                        case CID_GET_A2_CONTROL_RSP:
                            LogUtil.logError("SocketHelper", "CID_GET_A2_CONTROL_RSP");
                            try {
                                LogUtil.logError("SocketHelper", "收到 服务器控制指令回复 ： " + formatHex(packet));
                                controlResponse = GetA2ControlRsp.parseFrom(PacketCodec.stripHeader(packet));
                                message = controlResponse;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            // The code passed on is reduced to 0 when the flags are 0 and to 1
                            // otherwise; for example, flags 3 give 1. data is the parsed control
                            // reply, or null if the body did not parse.
                            callback.onResult(flags != 0 ? 1 : 0, message);
                            break;
                        case CID_TEST_A2_DEVICE_REQ:
                            LogUtil.logError("SocketHelper", "CID_TEST_A2_DEVICE_REQ");
                            // Replies that carry only a status, here and in the similar cases
                            // below, give the callback the raw flags and PacketCodec.isOk(flags).
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;

                        case CID_SET_A2_ZOOM_CAMERA_REQ:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_ZOOM_CAMERA_REQ");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;

                        case CID_SET_A2_ZOOM_CAMERA_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_ZOOM_CAMERA_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;

                        case CID_DROP_A2_CONTROL_RSP:
                            LogUtil.logError("SocketHelper", "CID_DROP_A2_CONTROL_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_JOIN_MEETING_RSP:
                            LogUtil.logError("SocketHelper", "CID_JOIN_MEETING_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_LEAVE_MEETING_RSP:
                            LogUtil.logError("SocketHelper", "CID_LEAVE_MEETING_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_VOLUME_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_VOLUME_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_LAYOUT_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_LAYOUT_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_RESET_SYSTEM_RSP:
                            LogUtil.logError("SocketHelper", "CID_RESET_SYSTEM_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SYNC_CHAT_MESSAGE_RSP:
                            LogUtil.logError("SocketHelper", "CID_SYNC_CHAT_MESSAGE_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SWITCH_WINDOW_RSP:
                            LogUtil.logError("SocketHelper", "CID_SWITCH_WINDOW_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SYNC_CHAT_WINDOW_RSP:
                            LogUtil.logError("SocketHelper", "CID_SYNC_CHAT_WINDOW_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_NOTIFY_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_NOTIFY_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;

                        case CID_SET_A2_DEVICE_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_DEVICE_RSP");
                            try {
                                a2DeviceInfoList = A2DeviceInfoList.parseFrom(PacketCodec.stripHeader(packet));
                                message = a2DeviceInfoList;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // The parsed list reaches the device-list listeners first and the
                            // callback second; if parsing failed, both receive null.
                            notifyDeviceList(a2DeviceInfoList);

                            callback.onResult(flags, message);
                            break;
                        case CID_SYNC_WHITE_BOARD_DISPLAY_RSP:
                            LogUtil.logError("SocketHelper", "CID_SYNC_WHITE_BOARD_DISPLAY_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SEND_A2_SOUND_DIGITAL_RSP:
                            LogUtil.logError("SocketHelper", "CID_SEND_A2_SOUND_DIGITAL_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SYNC_A2_DEVICE_LIST_RSP:
                            LogUtil.logError("SocketHelper", "CID_SYNC_A2_DEVICE_LIST_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_TIMEZONE_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_TIMEZONE_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_RESOLUTION_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_RESOLUTION_RSP");
                            try {
                                message = SetA2ResolutionRsp.parseFrom(PacketCodec.stripHeader(packet));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(flags, message);
                            break;
                        case CID_GET_A2_STATE_RSP:
                            LogUtil.logError("SocketHelper", "CID_GET_A2_STATE_RSP");
                            // The timestamp is read but not used; the callback receives the parsed
                            // state reply, or null.
                            head.getTimestamp();

                            try {
                                message = GetA2StateRsp.parseFrom(PacketCodec.stripHeader(packet));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            callback.onResult(flags, message);
                            break;
                        case CID_GET_A2_NAME_RSP:
                            try {
                                a2NameRsp = GetA2NameRsp.parseFrom(PacketCodec.stripHeader(packet));
                                message = a2NameRsp;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            // The callback receives the name string, not the message, and an empty
                            // string when the body did not parse.
                            callback.onResult(flags, message == null?"":a2NameRsp.getName());

                            break;

                        case CID_SYNC_A2_STATE_RSP:
                            LogUtil.logError("SocketHelper", "CID_SYNC_A2_STATE_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_TO_A2_TIPS_RSP:
                            LogUtil.logError("SocketHelper", "CID_TO_A2_TIPS_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_GET_A2_DEVICE_LIST_RSP:
                            LogUtil.logError("SocketHelper", "CID_GET_A2_DEVICE_LIST_RSP");
                            try {
                                a2DeviceInfoList = A2DeviceInfoList.parseFrom(PacketCodec.stripHeader(packet));
                                message = a2DeviceInfoList;
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            notifyDeviceList(a2DeviceInfoList);

                            callback.onResult(flags, message);
                            break;
                        case CID_CONTROL_A2_SOUND_VIDEO_RSP:
                            LogUtil.logError("SocketHelper", "CID_CONTROL_A2_SOUND_VIDEO_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;

                        case CID_SET_A2_NAME_RSP:
                            LogUtil.logError("SocketHelper", "CID_SET_A2_NAME_RSP");
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_GET_A2_INFO_RSP:
                            LogUtil.logError("SocketHelper", "CID_GET_A2_INFO_RSP");
                            try {
                                byte[] strippedPacket = PacketCodec.stripHeader(packet);
                                if (strippedPacket != null) {
                                    LogUtil.logError("SocketHelper", "infoData.length = " + strippedPacket.length);
                                }
                                // The body after the header is parsed as GetA2InfoRsp; a parse
                                // failure leaves message null, and the callback still runs.
                                message = GetA2InfoRsp.parseFrom(strippedPacket);
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            callback.onResult(flags, message);
                            break;
                        case CID_INVITE_A2_CONTROL_RSP:
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_VIDEOINFO_RSP:
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_AUDIOEXCIATION_RSP:
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        case CID_SET_A2_TIMEZONEID_RSP:
                            callback.onResult(flags, PacketCodec.isOk(flags));
                            break;
                        default:
                            LogUtil.logError("SocketHelper", "收到服务器消息, 但是无法从包头得知是什么指令...");
                            break;
                    }
                    // The entry is removed only after the callback has run, and it is also removed
                    // for user commands that fell through to the default case.
                    takeCallback(sequence);
                }

            }
        }
    }

    /**
     * Prepares a new client for the server list without opening it; openConnection does that. A
     * previous client that is connected or connecting is disconnected first, and its delegate is
     * not moved to the new client. The context is kept for loginWithDetails.
     */
    public void connect(Context context, List<String> serverList) {
        this.context = context;
        if (client != null && (client.getState() == SocketClient.State.Connected ||
                client.getState() == SocketClient.State.Connecting)) {
            client.disconnect();
        }

        client = new SocketClient(serverList);

        client.registerSocketClientDelegate(new SocketClient.SocketClientDelegate() {

            @Override
            public void onConnected(SocketClient client) {

                receiveBuffer = null;

                // Listeners are notified through a copy of the list, so they can remove themselves
                // inside the callback. reconnectionTimes is reset only after they have all run.
                ArrayList<ConnectionListener> clone = (ArrayList<ConnectionListener>) getConnectionListeners().clone();
                for (ConnectionListener listener : clone) {
                    listener.onConnected(SocketHelper.this);
                }

                reconnectionTimes = 0;
            }

            @Override
            public void onDisconnected(SocketClient client) {
                // A disconnect clears loggedIn but leaves pending callbacks registered; the timer
                // fails them with -1 once they reach 35 s.
                loggedIn = false;
                LogUtil.logError("SocketHelper", "晕菜喽，Socket断开连接，reconnectionTimes = " + reconnectionTimes);

                ArrayList<ConnectionListener> clone = (ArrayList<ConnectionListener>) getConnectionListeners().clone();
                for (ConnectionListener listener : clone) {
                    listener.onDisconnected(SocketHelper.this);
                }
            }

            @Override
            public void onResponse(final SocketClient client, com.vilyever.socketclient.helper.SocketResponsePacket packet) {
                // One network chunk may hold part of a packet or several packets. The bytes are
                // therefore appended to the ring buffer, and decode is called until it returns
                // null. A decode exception also ends the loop for this chunk.
                byte[] data = packet.getData();
                //收到数据包

                getReceiveBuffer().write(data);

                while (true) {
                    byte[] bytes;
                    try {
                        bytes = PacketCodec.decode(getReceiveBuffer(), a2Id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bytes = null;
                    }
                    if (bytes == null) {
                        break;
                    }
                    dispatchPacket(bytes);
                }
            }

            @Override
            public void onConnecting(SocketClient client) {

                // onSocketReady is reported when the client starts connecting, before the socket
                // is up.
                ArrayList<ConnectionListener> clone = (ArrayList<ConnectionListener>) getConnectionListeners().clone();
                for (ConnectionListener listener : clone) {
                    listener.onSocketReady(SocketHelper.this);
                }
            }
        });
        // Connection attempts give up after 15,000 ms.
        client.setConnectionTimeout(15000);
        client.setCharsetName("UTF-8");
        //设置心跳包
        byte[] heartBeatReqData = PacketCodec.encode(null, SystemCommandID.CID_SYS_HEARTBEAT_REQ, 0, a2Id);
        byte[] heartBeatRspData = PacketCodec.encode(null, SystemCommandID.CID_SYS_HEARTBEAT_RSP, 0, a2Id);
        client.getHeartBeatHelper().setDefaultSendData(heartBeatReqData);
        client.getHeartBeatHelper().setDefaultReceiveData(heartBeatRspData);
        // A heartbeat follows 5 * 60 * 1000 = 300,000 ms of idle time, and the remote side counts
        // as gone after 310,000 ms without a reply, 10,000 ms longer than one interval.
        client.getHeartBeatHelper().setHeartBeatInterval(1000L * 60 * 5);//5分钟的空闲时间
        client.getHeartBeatHelper().setRemoteNoReplyAliveTimeout(1000L * 60 * 5 + 10 * 1000);//10s 超时
        // No trailer string is appended to sent data or expected in received data; PacketCodec
        // alone separates the packets.
        client.getSocketPacketHelper().setSendTrailerString((String) null);
        client.getSocketPacketHelper().setReceiveTrailerString((String) null);
        client.getState();
    }

    /**
     * Changes the idle interval on the current client and keeps the no-reply timeout 10,000 ms
     * above it; for example, 60,000 ms gives a timeout of 70,000 ms. While connected, it also
     * sends one heartbeat at once, numbered from packetCounter. Without a client it only logs.
     */
    public void setHeartBeatInterval(long heatBeatInterval) {
        LogUtil.logWarn("SocketHelper","修改心跳包间隔 heartBeatInterval = " + heatBeatInterval);
        if (client != null) {
            client.getHeartBeatHelper().setHeartBeatInterval(heatBeatInterval);
            client.getHeartBeatHelper().setRemoteNoReplyAliveTimeout(heatBeatInterval + 10 * 1000);//10s 超时
            if (client.isConnected()) {
                byte[] heartBeatReqData = PacketCodec.encode(null, SystemCommandID.CID_SYS_HEARTBEAT_REQ, packetCounter++, a2Id);
                client.sendData(heartBeatReqData);
            }
        }
    }

    /**
     * Opens the prepared client only when it is fully disconnected; a client that is connecting or
     * connected, or a null client, is left alone. The expiry timer starts together with the
     * connection.
     */
    public void openConnection() {
        this.autoReconnect = true;
        reconnectionTimes = 0;
        if (client != null && client.getState() == SocketClient.State.Disconnected) {
            client.connect();
            getQueryTimer().start();
        }
    }

    /**
     * While the client is connecting, this method and isDisconnected both return false.
     */
    public boolean isConnected() {
        return client != null && client.getState() == SocketClient.State.Connected;
    }

    public boolean isDisconnected() {
        return client == null || client.getState() == SocketClient.State.Disconnected;
    }

    /**
     * Logs the header, then hands the bytes to the client unchanged. Returns the library's packet,
     * or null when there is no client yet. datas must not be null, because its length is read
     * first.
     */
    public com.vilyever.socketclient.helper.SocketPacket sendBytes(byte[] datas) {
        LogUtil.logInfo("SocketHelper",">>>>  ver\t command   packetid\t\t length\t\t\ta2id\t\t\t\t\tsessionid\t  serverid\t   status");
        LogUtil.logWarn("SocketHelper",">>>> " + formatHeaderHex(PacketCodec.subArray(datas, 0, datas.length > 15 * 4 ? 15 * 4 : datas.length)));
        if (datas.length >= 4) {

            ByteBuffer bb = ByteBuffer.allocate(2);

            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(datas[2]);
            bb.put(datas[3]);
            short shortVal = bb.getShort(0);
            UserCommandID userCommandID;
            try {
                userCommandID = UserCommandID.valueOf(shortVal);
                if (userCommandID != null) {
                    LogUtil.logError("SocketHelper", ">>>> send : " + userCommandID.toString());
                }
            } catch (Exception e) {
                LogUtil.logError("SocketHelper", e.toString());
                e.printStackTrace();
            }
        }
        //发送数据包
        return client != null ?
                client.sendData(datas) : null;
    }

    /**
     * Logs in with id 0 in the header and empty text fields. It passes session -1, so the session
     * is left out, and sends no audio devices, so the a2Id field stays unchanged.
     */
    public void login(DeviceType deviceType, Callback2<Boolean> callback) {
        loginWithDetails(deviceType, 0, "", "", "", "", "", "", "", "", -1, null, null, callback);
    }

    /**
     * Only works while connected; otherwise the callback gets -1 at once. A positive newA2Id
     * replaces the a2Id field, but the header is always encoded with newA2Id as passed. The
     * callback later receives the login flags and isOk of them, and the reply updates loggedIn and
     * the session and server ids.
     */
    public void loginWithDetails(DeviceType deviceType, long newA2Id, String username, String password, String resolution,
                                 String deviceId, String deviceBrand, String deviceProduct, String deviceSerial,
                                 String deviceModel, int session, A2AudioType audioInputType, A2AudioType audioOutputType,
                                 Callback2<Boolean> callback) {
        if (isConnected()) {
            if (newA2Id > 0) {
                a2Id = newA2Id;
            }
            UserLoginReq.Builder builder = UserLoginReq.newBuilder();
            String appVersionName = "";
            String packageName = null;
            try {
                // The app version name comes from the package manager, and any failure leaves it
                // empty. If even the package name cannot be read, the username is sent as an empty
                // string.
                packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                appVersionName = packageInfo.versionName;
                LogUtil.logInfo("SocketHelper",packageName + "   " + appVersionName + "  " + context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
            } catch (Exception e) {
            }

            builder.setDeviceType(deviceType);
            if (packageName == null) {
                builder.setUsername("");
            } else {
                builder.setUsername(username);
            }

            builder.setDeviceId(deviceId);
            // A null resolution is sent as "1280,720". A negative session and null audio types are
            // left out of the request; otherwise the audio types send their enum numbers.
            builder.setResolution((resolution == null ? "1280,720" : resolution));
            builder.setPassword(password);
            builder.setOsVersion(Build.VERSION.RELEASE);
            builder.setAppVersion(appVersionName);
            builder.setDeviceModel(deviceModel);
            builder.setDeviceBrand(deviceBrand);
            builder.setDeviceProduct(deviceProduct);
            builder.setDeviceSerial(deviceSerial);
            if(session >= 0) {
                builder.setSession(session);
            }

            if (audioInputType != null) {
                builder.setInputDevice(audioInputType.getNumber());
            }

            if (audioOutputType != null) {
                builder.setOutputDevice(audioOutputType.getNumber());
            }

            // The network type is NT_WIRED when NetworkUtils reports a wired link and NT_WIRELESS
            // in every other case.
            if (NetworkUtils.isWired(context)) {
                builder.setNetType(NetType.NT_WIRED);
            } else {
                builder.setNetType(NetType.NT_WIRELESS);
            }
            builder.buildChecked();
            builder.buildChecked().toByteArray();
            UserCommandID command = UserCommandID.CID_USER_LOGIN_REQ;
            int sequence = nextPacketId();
            byte[] loginData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, newA2Id);
            // The callback is stored before the bytes are sent, so a fast reply cannot arrive
            // before the callback is registered. Every request method below keeps this order.
            putCallback(sequence, callback);
            sendBytes( loginData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public int getPreviousSessionId() {
        return previousSessionId;
    }

    public int getPreviousServerId() {
        return previousServerId;
    }

    /**
     * Asks for control of a2ID with preSession and preServer set to -1 and an empty identifier and
     * verification code. The body names a2ID, but the header carries the a2Id field, which this
     * method leaves unchanged.
     */
    public void requestControl(long a2ID, Callback2<GetA2ControlRsp> callback) {
        if (isConnected()) {
            GetA2ControlReq.GetA2ControlReqBuilder builder = GetA2ControlReq.newBuilder();
            builder.setA2Id(a2ID);
            builder.setPreSession(-1);
            builder.setPreServer(-1);
            builder.setIdentifier("");
            builder.setVerifiyCode("");
            UserCommandID command = UserCommandID.CID_GET_A2_CONTROL_REQ;
            int sequence = nextPacketId();
            byte[] user2ControlData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(user2ControlData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * A positive a2ID also becomes the a2Id field, and the header carries a2ID as passed. The
     * previous session and server values go into the request unchanged.
     */
    public void requestControlDetailed(long a2ID, int preSession, int preServer, String identifier, String verifyCode, Callback2<GetA2ControlRsp> callback) {
        if (isConnected()) {
            if (a2ID>0){
                a2Id = a2ID;
            }
            GetA2ControlReq.GetA2ControlReqBuilder builder = GetA2ControlReq.newBuilder();
            builder.setA2Id(a2ID);
            builder.setPreSession(preSession);
            builder.setPreServer(preServer);
            builder.setIdentifier(identifier);
            builder.setVerifiyCode(verifyCode);
            UserCommandID command = UserCommandID.CID_GET_A2_CONTROL_REQ;
            int sequence = nextPacketId();
            byte[] user2ControlData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2ID);
            putCallback(sequence, callback);
            sendBytes(user2ControlData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Same as requestControlDetailed with preSession and preServer set to -1.
     */
    public void requestControlSimple(long a2Id, String identifier, String verifyCode, Callback2<GetA2ControlRsp> callback) {
        requestControlDetailed(a2Id, -1, -1, identifier, verifyCode, callback);
    }

    /**
     * The profileImgURL argument is written to the request's name field, and the header carries
     * the a2ID argument instead of the field.
     */
    public void joinMeeting(long a2ID, int meetingID, long userID, String profileImgURL, Callback2<Boolean> callback) {
        if (isConnected()) {
            JoinMeetingReq.JoinMeetingReqBuilder builder = JoinMeetingReq.newBuilder();
            builder.setMeetingid(meetingID);
            builder.setUserid(userID);
            builder.setName(profileImgURL);
            UserCommandID command = UserCommandID.CID_JOIN_MEETING_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2ID);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Sends no name field, and the header carries the a2Id field.
     */
    public void joinMeetingById(int meetingID, long userID, Callback2<Boolean> callback) {
        if (isConnected()) {
            JoinMeetingReq.JoinMeetingReqBuilder builder = JoinMeetingReq.newBuilder();
            builder.setMeetingid(meetingID);
            builder.setUserid(userID);
            UserCommandID command = UserCommandID.CID_JOIN_MEETING_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * The flag is sent as the integer 1 or 0; the reply arrives as CID_SET_A2_VIDEOINFO_RSP with
     * isOk of its flags.
     */
    public void setVideoInfo(boolean hasVideo, Callback2<Boolean> callback) {
        if (isConnected()) {
            SetA2VideoInfoReq.SetA2VideoInfoReqBuilder builder = SetA2VideoInfoReq.newBuilder();
            builder.setOn(hasVideo ? 1 : 0);
            UserCommandID command = UserCommandID.CID_SET_A2_VIDEOINFO_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * The flag is sent as 1 or 0, and the reply is matched in the CID_SET_A2_AUDIOEXCIATION_RSP
     * case.
     */
    public void setAudioExcitation(boolean isExcitation, Callback2<Boolean> callback) {
        if (isConnected()) {
            A2User.SetA2AudioExciatiionReq.SetA2AudioExciatiionReqBuilder builder = A2User.SetA2AudioExciatiionReq.newBuilder();
            builder.setOn(isExcitation ? 1 : 0);
            UserCommandID command = UserCommandID.CID_SET_A2_AUDIOEXCIATION_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public void leaveMeeting(int meetingId, Callback2<Boolean> callback) {
        if (isConnected()) {
            LeaveMeetingReq.LeaveMeetingReqBuilder builder = LeaveMeetingReq.newBuilder();
            builder.setMeetingid(meetingId);
            UserCommandID command = UserCommandID.CID_LEAVE_MEETING_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Same as leaveMeeting, except that the header carries the a2ID argument instead of the a2Id
     * field.
     */
    public void leaveMeetingOf(int meetingId, long a2ID, Callback2<Boolean> callback) {
        if (isConnected()) {
            LeaveMeetingReq.LeaveMeetingReqBuilder builder = LeaveMeetingReq.newBuilder();
            builder.setMeetingid(meetingId);
            UserCommandID command = UserCommandID.CID_LEAVE_MEETING_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2ID);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Sends a header with no body, because the encoder receives null. The reply's flags reach the
     * callback together with isOk of them.
     */
    public void resetSystem(Callback2<Boolean> callback) {
        if (isConnected()) {
            UserCommandID command = UserCommandID.CID_RESET_SYSTEM_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(null, command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public void setVolume(int volume, Callback2<Boolean> callback) {
        if (isConnected()) {
            SetVolumeReq.SetVolumeReqBuilder builder = SetVolumeReq.newBuilder();
            builder.setVolume(volume);
            UserCommandID command = UserCommandID.CID_SET_VOLUME_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * The callback receives the reply's flags and PacketCodec.isOk of them from the
     * CID_SET_LAYOUT_RSP case.
     */
    public void setLayout(LayoutType layout, Callback2<Boolean> callback) {
        if (isConnected()) {
            SetLayoutReq.SetLayoutReqBuilder builder = SetLayoutReq.newBuilder();
            builder.setLayouttype(layout);
            UserCommandID command = UserCommandID.CID_SET_LAYOUT_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public void switchWindow(WindowType windowType, Callback2<Boolean> callback) {
        if (isConnected()) {
            SwitchWindowReq.SwitchWindowReqBuilder builder = SwitchWindowReq.newBuilder();
            builder.setWindowtype(windowType);
            UserCommandID command = UserCommandID.CID_SWITCH_WINDOW_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * All four values go into the body unchanged, and the reply is matched by sequence in the
     * CID_SYNC_CHAT_MESSAGE_RSP case.
     */
    public void syncChatMessage(long time, String content, String fromuser, String touser, Callback2<Boolean> callback) {
        if (isConnected()) {
            SyncChatMessageReq.Builder builder = SyncChatMessageReq.newBuilder();
            builder.setContent(content);
            builder.setTime(time);

            builder.setFromuser(fromuser);
            builder.setTouser(touser);

            UserCommandID command = UserCommandID.CID_SYNC_CHAT_MESSAGE_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public void syncChatWindow(long timestamp, Callback2<Boolean> callback) {
        if (isConnected()) {
            SyncChatWindowReq.Builder builder = SyncChatWindowReq.newBuilder();
            builder.setTime(timestamp);
            UserCommandID command = UserCommandID.CID_SYNC_CHAT_WINDOW_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * A non-positive a2ID falls back to the field; for example, getA2Info(0, cb) with a2Id 42
     * sends 42 in the header. The body is empty, and the callback receives the parsed GetA2InfoRsp
     * or null.
     */
    public void getA2Info(long a2ID, Callback2<GetA2InfoRsp> callback) {
        if (isConnected()) {
            if (a2ID <= 0) {
                a2ID = a2Id;
            }
            UserCommandID command = UserCommandID.CID_GET_A2_INFO_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(null, command, sequence, a2ID);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Sent as CID_SET_A2_TIMEZONEID_REQ, which differs from the timezone request that
     * dispatchPacket answers; the reply is matched in the CID_SET_A2_TIMEZONEID_RSP case.
     */
    public void setTimezoneId(String timeZoneID, Callback2<Boolean> callback) {
        if (isConnected()) {
            SetA2TimezoneIdReq.SetA2TimezoneIdReqBuilder builder = SetA2TimezoneIdReq.newBuilder();
            builder.setTimezoneid(timeZoneID);
            UserCommandID command = UserCommandID.CID_SET_A2_TIMEZONEID_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    public void syncA2State(A2StateType state, Callback2<Boolean> callback) {
        if (isConnected()) {
            SyncA2StateReq.SyncA2StateReqBuilder builder = SyncA2StateReq.newBuilder();
            builder.setState(state);
            UserCommandID command = UserCommandID.CID_SYNC_A2_STATE_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * The callback receives the flags and isOk of them from the CID_CONTROL_A2_SOUND_VIDEO_RSP
     * case.
     */
    public void controlSoundVideo(boolean on, A2MediaType mediaType, Callback2<Boolean> callback) {
        if (isConnected()) {
            ControlA2SoundVideo.ControlA2SoundVideoBuilder builder = ControlA2SoundVideo.newBuilder();
            builder.setType(mediaType);
            builder.setOn(on);
            UserCommandID command = UserCommandID.CID_CONTROL_A2_SOUND_VIDEO_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * This method has no connection check: the callback is registered and the send is attempted in
     * any case. If no reply comes, only the expiry timer completes the callback, with -1.
     */
    public void setZoomCamera(int scaling, int x, int y, int width, int height, Callback2<Boolean> callback) {
        SetA2ZoomCameraReq.SetA2ZoomCameraReqBuilder builder = SetA2ZoomCameraReq.newBuilder();
        builder.setX(x);
        builder.setY(y);
        builder.setWidth(width);
        builder.setHeight(height);
        builder.setScaling(scaling);
        UserCommandID command = UserCommandID.CID_SET_A2_ZOOM_CAMERA_REQ;
        int sequence = nextPacketId();
        byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
        putCallback(sequence, callback);
        sendBytes(jsonData);
    }

    /**
     * Null input or output types are left out of the request. The reply's device list reaches the
     * device-list listeners and then this callback. There is no connection check, as in
     * setZoomCamera.
     */
    public void setAudioDevices(A2AudioType input, A2AudioType output, Callback2<A2DeviceInfoList> callback) {
        SetA2DeviceReq.SetA2DeviceReqBuilder builder = SetA2DeviceReq.newBuilder();

        if (input!=null) {
            builder.setAudioinput(input.getNumber());
        }

        if (output!=null) {
            builder.setAudiooutput(output.getNumber());
        }
        UserCommandID command = UserCommandID.CID_SET_A2_DEVICE_REQ;
        int sequence = nextPacketId();
        byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
        putCallback(sequence, callback);
        sendBytes(jsonData);
    }

    /**
     * The input value is written to the request's videoinput field. The reply arrives as
     * CID_SET_A2_DEVICE_RSP and is handled like setAudioDevices' reply.
     */
    public void setAudioDeviceInput(int input, Callback2<A2DeviceInfoList> callback) {
        SetA2DeviceReq.SetA2DeviceReqBuilder builder = SetA2DeviceReq.newBuilder();

        builder.setVideoinput(input);

        UserCommandID command = UserCommandID.CID_SET_A2_DEVICE_REQ;
        int sequence = nextPacketId();
        byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
        putCallback(sequence, callback);
        sendBytes(jsonData);
    }


    /**
     * types must hold at least one element, because its first element also sets layouttype; an
     * empty list throws IndexOutOfBoundsException before anything is sent.
     */
    public void setLayoutByIds(List<Integer> ids, List<Integer> types, Callback2<Boolean> callback) {
        if (isConnected()) {
            SetLayoutReq.SetLayoutReqBuilder builder = SetLayoutReq.newBuilder();
            builder.setIds(ids);
            builder.setTypes(types);

            builder.setLayouttype(LayoutType.valueOf(types.get(0)));
            UserCommandID command = UserCommandID.CID_SET_LAYOUT_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * device must not be null, and no stop flag is set. There is no connection check.
     */
    public void testDevice(A2MediaType device, Callback2<Boolean> callback) {
        TestA2DeviceReq.Builder builder = TestA2DeviceReq.newBuilder();

        builder.setDevice(device.getNumber());

        UserCommandID command = UserCommandID.CID_TEST_A2_DEVICE_REQ;
        int sequence = nextPacketId();
        byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
        putCallback(sequence, callback);
        sendBytes(jsonData);
    }

    /**
     * Sends an empty body with no connection check. The reply's list reaches the device-list
     * listeners and then the callback.
     */
    public void getDeviceList(Callback2<A2DeviceInfoList> callback) {
        UserCommandID command = UserCommandID.CID_GET_A2_DEVICE_LIST_REQ;
        int sequence = nextPacketId();
        byte[] jsonData = PacketCodec.encode(null, command, sequence, a2Id);
        putCallback(sequence, callback);
        sendBytes(jsonData);

    }

    /**
     * The callback receives the parsed SetA2ResolutionRsp, or null when its body did not parse.
     */
    public void setResolution(String resolution, Callback2<SetA2ResolutionRsp> callback){
        if (isConnected()) {
            SetA2ResolutionReq.SetA2ResolutionReqBuilder builder = SetA2ResolutionReq.newBuilder();
            builder.setResolution(resolution);
            UserCommandID command = UserCommandID.CID_SET_A2_RESOLUTION_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(builder.buildChecked().toByteArray(), command, sequence, a2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }

    }

    /**
     * The header carries commonA2Id instead of the a2Id field, and the body is empty.
     */
    public void setNotify(long commonA2Id, Callback2<Boolean> callback) {
        if (isConnected()) {

            UserCommandID command = UserCommandID.CID_SET_A2_NOTIFY_REQ;
            int sequence = nextPacketId();
            byte[] jsonData = PacketCodec.encode(null, command, sequence, commonA2Id);
            putCallback(sequence, callback);
            sendBytes(jsonData);
        } else if (callback != null) {
            callback.onResult(-1, null);
        }
    }

    /**
     * Under the lock, sequences start at 1 and grow by one per request. After Integer.MAX_VALUE
     * the int wraps to negative values.
     */
    private int nextPacketId() {
        synchronized (this) {
            packetCounter++;
            return packetCounter;
        }
    }

    /**
     * Writes two hex digits per byte, each preceded by a space, with " |" before bytes 2, 4, 8,
     * 12, 20, 24, 28 and 30 to split the columns named in the log title. Byte 30 also gets " ; ".
     * For example, bytes 01 00 05 give " 01 00 | 05".
     */
    private static String formatHeaderHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            // separators between the header fields
            if (i == 2 || i == 4 || i == 8 || i == 12 || i == 20 || i == 24 || i == 28 || i == 30) {
                result = result + " |";
            }
            if (i == 30) {
                result = result + " ; " + hex;
            } else {
                result = result + " " + hex;
            }
        }
        return result;
    }

    /**
     * Uses the same two-digit form without column bars, and " ; " marks byte 32. For example,
     * {0x0a, 0xff} gives " 0a ff".
     */
    private static String formatHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            if (i == 32) {
                result = result + " ; " + hex;
            } else {
                result = result + " " + hex;
            }
        }
        return result;
    }

    /**
     * Called on the thread that delivered the packet, with no reply expected from the listener.
     */
    public static interface NotifyListener {

        /**
         * Receives the header timestamp of a CID_GET_A2_NOTIFY_REQ notice.
         */
        void onA2Notify(long timestamp);

        /**
         * Receives the state from a CID_SYNC_A2_STATE_REQ body and the header timestamp.
         */
        void onSyncA2State(com.galratra.android.socketclient.protocolbuffers.A2Base.A2StateType a2StateType, long timestamp);

        /**
         * Receives the device list pushed by CID_SYNC_A2_DEVICE_LIST_REQ.
         */
        void onDeviceListSync(com.galratra.android.socketclient.protocolbuffers.A2User.A2DeviceInfoList deviceList);

        /**
         * Receives control replies that no pending callback claimed.
         */
        void onControlResponse(com.galratra.android.socketclient.protocolbuffers.A2User.GetA2ControlRsp response);

        /**
         * Receives the parsed invitation, or null when its body did not parse.
         */
        void onInviteControl(com.galratra.android.socketclient.protocolbuffers.A2User.InviteA2ControlReq request);

    }

    /**
     * Answers requests that the server starts. For the methods that return boolean, dispatchPacket
     * turns the result into the flags of a header-only reply through PacketCodec.toReturnCode.
     */
    public static interface RequestHandler {

        /**
         * The returned state is sent back in GetA2ControlRsp together with this helper's a2Id.
         */
        A2StateType onGetControl(GetA2ControlReq request);

        /**
         * Answers CID_DROP_A2_CONTROL_REQ.
         */
        boolean onReset();

        /**
         * No reply is sent for join or leave from dispatchPacket.
         */
        void onJoinMeeting(int meetingId, long userId);

        void onLeaveMeeting(int meetingId);

        boolean onResetSystem();

        boolean onSetVolume(int volume);

        boolean onToA2Tips(int type, int status, String content);

        boolean onSetLayout(LayoutType layoutType);

        boolean onSwitchWindow(WindowType windowType);

        void onSyncChatMessage(long timestamp, String message, String sender, String receiver);

        /**
         * sequence is the request header's sequence number.
         */
        void onSyncChatWindow(long sequence, long time);

        void onSyncWhiteBoard(int zoom, int x, int y);

        /**
         * Also receives the request's sequence number. The reply is sent even when this method is
         * not called.
         */
        boolean onSetZoomCamera(SetA2ZoomCameraReq setZoomCameraReq, int sequence);

        /**
         * 更改时间区域ID.
         *
         * @param timezoneid 新时区ID
         * @return 操作结果
         */
        boolean onSetTimezoneId(String timezoneid);

        /**
         * Must return a non-null list, which becomes the body of CID_GET_A2_DEVICE_LIST_RSP.
         */
        A2DeviceInfoList onGetDeviceList();

        /**
         * 选择A2的音频输入和输出设备
         */
        A2DeviceInfoList onSetDevice(A2AudioType audioDeviceInput, A2AudioType audioOutput);

        /**
         * isStop is true when the request's stop field is not 0.
         */
        boolean onTestDevice(A2MediaType device, boolean isStop);

        /**
         * 开启或关闭摄像头&音频
         */
        boolean onControlSoundVideo(boolean isOn, A2MediaType mediaType);

        /**
         * 设置A2名称
         */
        boolean onSetA2Name(long a2Id, String a2Name);

        /**
         * Receives the requested resolution, and its return value is sent back as the resolution
         * of CID_SET_A2_RESOLUTION_RSP.
         */
        String onGetA2Name(String resolution);
    }
}
