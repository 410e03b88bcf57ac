// Stand-in (test scope) for the A2 control server on 127.0.0.1:18081, the channel of the app's SocketHelper:
// logs in phones (controllers) and boxes, answers the heart-beat, grants control of a box (refused when the
// verification code sent is not the one the box shows), carries out the
// control requests on the box records of the shared Store (the same boxes the hardware/rooms web services
// list) and pushes what a phone listens for: control lost (273), box state (320), device lists (344), box
// online (262) and control invitations (276). Boxes that are not connected are served from their record.
package com.galratra.standin.server;

import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class A2StandIn extends FrameServer {

    /** The server id a login answers with (header field "reserved"). */
    static final int SERVER_ID = 1;

    private int nextSession = 1;

    A2StandIn(Store store) {
        super(store, StandInServers.A2_PORT, 30);
    }

    void reset() {
        dropAll();
    }

    @Override
    void onFrame(Conn c, ByteBuffer h, byte[] body) {
        int cmd = h.getShort(2) & 0xffff;
        int seq = h.getInt(4);
        long a2Id = h.getLong(12);
        if (cmd == A2Base.SystemCommandID.CID_SYS_HEARTBEAT_REQ_VALUE) {
            // the bytes the client's heart-beat helper expects: header-only 3, sequence 0, its a2Id
            c.send(a2Frame(A2Base.SystemCommandID.CID_SYS_HEARTBEAT_RSP_VALUE, 0, a2Id, 0, 0, 0, null));
            return;
        }
        int rsp = cmd == 338 ? 338 : cmd + 1;
        int flags = 0;
        byte[] out = null;
        try {
            if (cmd == 256) {
                login(c, A2User.UserLoginReq.parseFrom(body), a2Id);
            } else if (cmd == 258) {
                c.session = 0;
            } else if (cmd == 272) {
                A2User.GetA2ControlReq q = A2User.GetA2ControlReq.parseFrom(body);
                Store.Device d = store.device(q.getA2Id());
                // a code sent must be the one the box shows; a request without one is not checked
                boolean wrongCode = d != null && !q.getVerifiyCode().isEmpty() && !q.getVerifiyCode().equals(d.shownCode);
                if (d == null || d.state == 0 || wrongCode) {
                    flags = 1;
                } else {
                    takeControl(c, d);
                }
                out = A2User.GetA2ControlRsp.newBuilder().setA2Id(q.getA2Id())
                        .setState(A2Base.A2StateType.valueOf(d == null ? 0 : d.state)).buildChecked().toByteArray();
            } else {
                Store.Device d = store.device(a2Id > 0 ? a2Id : c.controlled);
                if (d == null) {
                    flags = 1;
                } else {
                    out = control(c, cmd, d, body);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            flags = 1;
        }
        c.send(a2Frame(rsp, seq, a2Id, c.session, SERVER_ID, flags, out));
    }

    private void login(Conn c, A2User.UserLoginReq q, long a2Id) {
        c.session = nextSession++;
        if (q.getDeviceType() != A2Base.DeviceType.DT_ANDROID && q.getDeviceType() != A2Base.DeviceType.DT_IOS && a2Id > 0) {
            Store.Device d = store.device(a2Id);
            if (d == null) {
                d = store.addDevice((int) a2Id, q.getUsername().isEmpty() ? "Meeting Mini" : q.getUsername(), 5);
            }
            c.device = true;
            c.id = a2Id;
            d.state = A2Base.A2StateType.A2ST_FREE_VALUE;
            d.netType = q.getNetType() == null ? 0 : q.getNetType().getNumber();
            for (Conn o : conns()) {
                if (o.watched.contains(a2Id)) {
                    o.send(a2Frame(262, 0, a2Id, o.session, SERVER_ID, 0, null));
                }
            }
            pushState(d.systemId);
        }
    }

    private void takeControl(Conn c, Store.Device d) {
        for (Conn o : conns()) {
            if (o != c && o.controlled == d.systemId) {
                o.controlled = 0;
                o.send(a2Frame(273, 0, d.systemId, o.session, SERVER_ID, 0, A2User.GetA2ControlRsp.newBuilder()
                        .setA2Id(d.systemId).setState(A2Base.A2StateType.A2ST_OFFLINE).buildChecked().toByteArray()));
            }
        }
        c.controlled = d.systemId;
        if (d.state != A2Base.A2StateType.A2ST_IN_MEETING_VALUE) {
            d.state = A2Base.A2StateType.A2ST_USED_VALUE;
        }
    }

    /** Carries out one control request on the box; returns the reply body (null = header only). */
    private byte[] control(Conn c, int cmd, Store.Device d, byte[] body) throws InvalidProtocolBufferException {
        switch (cmd) {
            case 260:
                c.watched.add((long) d.systemId);
                return null;
            case 274:
                if (c.controlled == d.systemId) {
                    c.controlled = 0;
                    d.state = d.state == A2Base.A2StateType.A2ST_USED_VALUE ? A2Base.A2StateType.A2ST_FREE_VALUE : d.state;
                    pushState(d.systemId);
                }
                return null;
            case 288:
                d.meetingId = A2User.JoinMeetingReq.parseFrom(body).getMeetingid();
                d.state = A2Base.A2StateType.A2ST_IN_MEETING_VALUE;
                pushState(d.systemId);
                return null;
            case 290:
            case 304:
                if (cmd == 304) {
                    d.volume = 50;
                    d.layout = 0;
                    d.window = 0;
                    d.chat.clear();
                }
                d.meetingId = 0;
                d.state = controlled(d) ? A2Base.A2StateType.A2ST_USED_VALUE : A2Base.A2StateType.A2ST_FREE_VALUE;
                pushState(d.systemId);
                return null;
            case 306:
                d.volume = A2User.SetVolumeReq.parseFrom(body).getVolume();
                return null;
            case 308:
                d.layout = A2User.SetLayoutReq.parseFrom(body).getLayouttype().getNumber();
                return null;
            case 310:
                d.window = A2User.SwitchWindowReq.parseFrom(body).getWindowtype().getNumber();
                return null;
            case 312:
                A2User.SyncChatMessageReq chat = A2User.SyncChatMessageReq.parseFrom(body);
                d.chat.add(chat.getFromuser() + ": " + chat.getContent());
                return null;
            case 318:
                return A2User.GetA2InfoRsp.newBuilder().setA2Id(d.systemId).setName(d.name).setIp(d.ip).setMask(d.mask)
                        .setGateway(d.gateway).setDns(d.dns).setResolution(d.resolution).setResolutions(d.resolutions)
                        .setVolume(d.volume).setNettype(A2Base.NetType.valueOf(d.netType))
                        .setState(A2Base.A2StateType.valueOf(d.state)).buildChecked().toByteArray();
            case 320:
                d.state = A2User.SyncA2StateReq.parseFrom(body).getState().getNumber();
                pushState(d.systemId);
                return null;
            case 324:
                A2User.ControlA2SoundVideo av = A2User.ControlA2SoundVideo.parseFrom(body);
                d.media.put(av.getType().getNumber(), av.getOn());
                return null;
            case 328:
                d.name = A2User.SetA2NameReq.parseFrom(body).getName();
                return null;
            case 330:
                return A2User.GetA2NameRsp.newBuilder().setName(d.name).buildChecked().toByteArray();
            case 332:
                d.resolution = A2User.SetA2ResolutionReq.parseFrom(body).getResolution();
                return A2User.SetA2ResolutionRsp.newBuilder().setResolution(d.resolution).buildChecked().toByteArray();
            case 334:
                d.timezone = A2User.SetA2TimezoneReq.parseFrom(body).getTimezone();
                return null;
            case 340:
                // only the fields the phone set change (audio input 1, audio output 2, video input 3)
                try {
                    CodedInputStream in = CodedInputStream.newInstance(body);
                    for (int tag; (tag = in.readTag()) != 0; ) {
                        int v = in.readInt32();
                        if (tag >>> 3 == 1) {
                            d.audioInput = v;
                        } else if (tag >>> 3 == 2) {
                            d.audioOutput = v;
                        } else {
                            d.videoInput = v;
                        }
                    }
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage());
                }
                byte[] list = deviceList(d);
                for (Conn o : conns()) {
                    if (o != c && (o.watched.contains((long) d.systemId) || o.controlled == d.systemId)) {
                        o.send(a2Frame(344, 0, d.systemId, o.session, SERVER_ID, 0, list));
                    }
                }
                return list;
            case 342:
                return deviceList(d);
            case 348:
                d.media.put(10, A2User.SetA2VideoInfoReq.parseFrom(body).getOn() != 0);
                return null;
            case 350:
                d.media.put(11, A2User.SetA2AudioExciatiionReq.parseFrom(body).getOn() != 0);
                return null;
            case 352:
                d.timezone = A2User.SetA2TimezoneIdReq.parseFrom(body).getTimezoneid();
                return null;
            default:
                return null;
        }
    }

    private boolean controlled(Store.Device d) {
        for (Conn o : conns()) {
            if (o.controlled == d.systemId) {
                return true;
            }
        }
        return false;
    }

    private static byte[] deviceList(Store.Device d) {
        A2User.A2DeviceInfoList.A2DeviceInfoListBuilder b = A2User.A2DeviceInfoList.newBuilder()
                .setAudioinput(d.audioInput).setAudiooutput(d.audioOutput).setVideoinput(d.videoInput);
        for (A2Base.A2AudioType t : A2Base.A2AudioType.values()) {
            b.addMicrophone(t.getNumber()).addMicroname(t.name()).addSound(t.getNumber()).addSoudname(t.name());
        }
        return b.addCamera(0).addCameraname("Camera").addScreenindex(0).addScreenlayout(d.layout).buildChecked().toByteArray();
    }

    /** Pushes the box's state (320) to the phones that watch or control it. */
    public void pushState(int systemId) {
        synchronized (store) {
            Store.Device d = store.device(systemId);
            byte[] state = A2User.SyncA2StateReq.newBuilder().setState(A2Base.A2StateType.valueOf(d.state)).buildChecked().toByteArray();
            for (Conn o : conns()) {
                if (!o.device && (o.watched.contains((long) systemId) || o.controlled == systemId)) {
                    o.send(a2Frame(320, 0, systemId, o.session, SERVER_ID, 0, state));
                }
            }
        }
    }

    /** The box invites the phones that watch it to take control (276). */
    public void inviteControl(int systemId) {
        synchronized (store) {
            for (Conn o : conns()) {
                if (o.watched.contains((long) systemId)) {
                    o.send(a2Frame(276, 0, systemId, o.session, SERVER_ID, 0, A2User.InviteA2ControlReq.newBuilder()
                            .setA2Id(systemId).setSession(o.session).setServer(SERVER_ID).buildChecked().toByteArray()));
                }
            }
        }
    }

    @Override
    void onClose(Conn c) {
        Store.Device d = store.device(c.device ? c.id : c.controlled);
        if (d == null) {
            return;
        }
        if (c.device) {
            d.state = A2Base.A2StateType.A2ST_OFFLINE_VALUE;
        } else if (d.state == A2Base.A2StateType.A2ST_USED_VALUE && !controlled(d)) {
            d.state = A2Base.A2StateType.A2ST_FREE_VALUE;
        }
        pushState(d.systemId);
    }
}
