/*
 * Hand-written protobuf lite message classes for the A2 channel, each a LiteMessage with a static
 * Type T. T is built from a descriptor with one letter per slot, a constructor reference, a
 * builder reference, and the enum classes its e slots use, in order. Getters read slots by
 * zero-based index through g, count and at, and builders write them through set, add, addAll and
 * setAll, so a getter, its setter and its descriptor letter must agree on the index. Messages go
 * out through newBuilder, setters and buildChecked, and come back through parseFrom.
 */
package com.galratra.android.socketclient.protocolbuffers;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Messages of the A2 device-control channel (SocketHelper), protobuf 2.x lite on LiteMessage: field
 * numbers follow the order of the fields below, enums are A2Base's. Builders finish with
 * buildChecked(), which is build().
 */
public final class A2User {

    /**
     * A namespace for the nested messages only; the private constructor stops it from being
     * instantiated.
     */
    private A2User() {
    }

    /**
     * The self-referencing B bound makes every inherited set or add helper return the concrete
     * builder, so chained calls need no casts. The package-private constructor limits subclasses
     * to this package.
     */
    public abstract static class A2Builder<M extends LiteMessage<M, B>, B extends A2Builder<M, B>> extends LiteMessage.LiteBuilder<M, B> {
        /**
         * Receives the same T as the message and its parseFrom, so the builder and the parser
         * share one descriptor.
         */
        A2Builder(LiteMessage.Type<M, B> t) { super(t); }
        public M buildChecked() { return build(); }
    }

    /** Device lists of an A2 box: ids with their display names, screens. */
    public static final class A2DeviceInfoList extends LiteMessage<A2DeviceInfoList, A2DeviceInfoList.A2DeviceInfoListBuilder> {
        static final Type<A2DeviceInfoList, A2DeviceInfoListBuilder> T = new Type<>("iiiISISISII", A2DeviceInfoList::new, A2DeviceInfoListBuilder::new);
        /**
         * Private, so instances come only from T, through build or parseFrom; v carries the slot
         * values in descriptor order.
         */
        private A2DeviceInfoList(Object[] v) { super(T, v); }
        /**
         * Every call returns a new builder, so nothing set on one builder leaks into another.
         */
        public static A2DeviceInfoListBuilder newBuilder() { return new A2DeviceInfoListBuilder(); }
        /**
         * Both parseFrom overloads hand the bytes to T and declare InvalidProtocolBufferException
         * for input that does not decode.
         */
        public static A2DeviceInfoList parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static A2DeviceInfoList parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getAudioinput() { return g(0); }
        public int getAudiooutput() { return g(1); }
        public int getVideoinput() { return g(2); }
        /**
         * Returns the whole repeated slot 3; getMicrophoneCount and getMicrophone(i) read the same
         * slot by size and by index.
         */
        public List<Integer> getMicrophoneList() { return g(3); }
        public int getMicrophoneCount() { return count(3); }
        /**
         * i is zero-based, so valid values run from 0 to getMicrophoneCount() - 1.
         */
        public int getMicrophone(int i) { return at(3, i); }
        public List<String> getMicronameList() { return g(4); }
        public int getMicronameCount() { return count(4); }
        public String getMicroname(int i) { return at(4, i); }
        public List<Integer> getSoundList() { return g(5); }
        public int getSoundCount() { return count(5); }
        public int getSound(int i) { return at(5, i); }
        /**
         * Slot 6, the S letter between the sound ids at slot 5 and the camera ids at slot 7.
         */
        public List<String> getSoudnameList() { return g(6); }
        public int getSoudnameCount() { return count(6); }
        public String getSoudname(int i) { return at(6, i); }
        public List<Integer> getCameraList() { return g(7); }
        public int getCameraCount() { return count(7); }
        public int getCamera(int i) { return at(7, i); }
        public List<String> getCameranameList() { return g(8); }
        public int getCameranameCount() { return count(8); }
        public String getCameraname(int i) { return at(8, i); }
        public List<Integer> getScreenindexList() { return g(9); }
        public int getScreenindexCount() { return count(9); }
        public int getScreenindex(int i) { return at(9, i); }
        public List<Integer> getScreenlayoutList() { return g(10); }
        public int getScreenlayoutCount() { return count(10); }
        public int getScreenlayout(int i) { return at(10, i); }
        /**
         * Only add and addAll forms are declared for the list slots here, with no setAll form like
         * SetLayoutReqBuilder has, so each call grows a list.
         */
        public static final class A2DeviceInfoListBuilder extends A2Builder<A2DeviceInfoList, A2DeviceInfoListBuilder> {
            /**
             * Private, so newBuilder() is the only way to get one.
             */
            private A2DeviceInfoListBuilder() { super(T); }
            /**
             * The scalar setters write slots 0 to 2, in the same order SetA2DeviceReqBuilder uses.
             */
            public A2DeviceInfoListBuilder setAudioinput(int x) { return set(0, x); }
            public A2DeviceInfoListBuilder setAudiooutput(int x) { return set(1, x); }
            public A2DeviceInfoListBuilder setVideoinput(int x) { return set(2, x); }
            public A2DeviceInfoListBuilder addMicrophone(int x) { return add(3, x); }
            /**
             * Adds every element of xs to slot 3, the same list that addMicrophone grows.
             */
            public A2DeviceInfoListBuilder addAllMicrophone(Iterable<? extends Integer> xs) { return addAll(3, xs); }
            public A2DeviceInfoListBuilder addMicroname(String x) { return add(4, x); }
            public A2DeviceInfoListBuilder addAllMicroname(Iterable<? extends String> xs) { return addAll(4, xs); }
            public A2DeviceInfoListBuilder addSound(int x) { return add(5, x); }
            public A2DeviceInfoListBuilder addAllSound(Iterable<? extends Integer> xs) { return addAll(5, xs); }
            public A2DeviceInfoListBuilder addSoudname(String x) { return add(6, x); }
            public A2DeviceInfoListBuilder addAllSoudname(Iterable<? extends String> xs) { return addAll(6, xs); }
            public A2DeviceInfoListBuilder addCamera(int x) { return add(7, x); }
            public A2DeviceInfoListBuilder addAllCamera(Iterable<? extends Integer> xs) { return addAll(7, xs); }
            public A2DeviceInfoListBuilder addCameraname(String x) { return add(8, x); }
            public A2DeviceInfoListBuilder addAllCameraname(Iterable<? extends String> xs) { return addAll(8, xs); }
            public A2DeviceInfoListBuilder addScreenindex(int x) { return add(9, x); }
            public A2DeviceInfoListBuilder addAllScreenindex(Iterable<? extends Integer> xs) { return addAll(9, xs); }
            public A2DeviceInfoListBuilder addScreenlayout(int x) { return add(10, x); }
            public A2DeviceInfoListBuilder addAllScreenlayout(Iterable<? extends Integer> xs) { return addAll(10, xs); }
        }
    }

    public static final class ControlA2SoundVideo extends LiteMessage<ControlA2SoundVideo, ControlA2SoundVideo.ControlA2SoundVideoBuilder> {
        /**
         * The single e letter at slot 0 is bound to A2Base.A2MediaType, the only enum class given,
         * and the b at slot 1 is the boolean that getOn returns.
         */
        static final Type<ControlA2SoundVideo, ControlA2SoundVideoBuilder> T = new Type<>("eb", ControlA2SoundVideo::new, ControlA2SoundVideoBuilder::new, A2Base.A2MediaType.class);
        private ControlA2SoundVideo(Object[] v) { super(T, v); }
        public static ControlA2SoundVideoBuilder newBuilder() { return new ControlA2SoundVideoBuilder(); }
        public static ControlA2SoundVideo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static ControlA2SoundVideo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Typed as A2MediaType because that is the enum class T binds to slot 0.
         */
        public A2Base.A2MediaType getType() { return g(0); }
        public boolean getOn() { return g(1); }
        /**
         * Declares just the two scalar setters, one per slot.
         */
        public static final class ControlA2SoundVideoBuilder extends A2Builder<ControlA2SoundVideo, ControlA2SoundVideoBuilder> {
            private ControlA2SoundVideoBuilder() { super(T); }
            public ControlA2SoundVideoBuilder setType(A2Base.A2MediaType x) { return set(0, x); }
            public ControlA2SoundVideoBuilder setOn(boolean x) { return set(1, x); }
        }
    }

    /** The controller's previous session/server; session and server are the requester's, filled in by the server. */
    public static final class GetA2ControlReq extends LiteMessage<GetA2ControlReq, GetA2ControlReq.GetA2ControlReqBuilder> {
        /**
         * The letters line up with the getters: slot 0 is a long, slots 1 and 2 ints, slots 3 and
         * 4 strings, and slots 5 and 6 ints. The previous session/server pair and the current pair
         * therefore share value types.
         */
        static final Type<GetA2ControlReq, GetA2ControlReqBuilder> T = new Type<>("liissii", GetA2ControlReq::new, GetA2ControlReqBuilder::new);
        private GetA2ControlReq(Object[] v) { super(T, v); }
        public static GetA2ControlReqBuilder newBuilder() { return new GetA2ControlReqBuilder(); }
        public static GetA2ControlReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GetA2ControlReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * A2 id is a long in every message of this file that carries one.
         */
        public long getA2Id() { return g(0); }
        public int getPreSession() { return g(1); }
        public int getPreServer() { return g(2); }
        public String getIdentifier() { return g(3); }
        public String getVerifiyCode() { return g(4); }
        public int getSession() { return g(5); }
        public int getServer() { return g(6); }
        /**
         * Setter indices match the getters one to one; for example, setPreSession writes slot 1,
         * which getPreSession reads.
         */
        public static final class GetA2ControlReqBuilder extends A2Builder<GetA2ControlReq, GetA2ControlReqBuilder> {
            private GetA2ControlReqBuilder() { super(T); }
            public GetA2ControlReqBuilder setA2Id(long x) { return set(0, x); }
            public GetA2ControlReqBuilder setPreSession(int x) { return set(1, x); }
            public GetA2ControlReqBuilder setPreServer(int x) { return set(2, x); }
            public GetA2ControlReqBuilder setIdentifier(String x) { return set(3, x); }
            public GetA2ControlReqBuilder setVerifiyCode(String x) { return set(4, x); }
            public GetA2ControlReqBuilder setSession(int x) { return set(5, x); }
            public GetA2ControlReqBuilder setServer(int x) { return set(6, x); }
        }
    }

    public static final class GetA2ControlRsp extends LiteMessage<GetA2ControlRsp, GetA2ControlRsp.GetA2ControlRspBuilder> {
        /**
         * l then e: the A2 id as a long at slot 0, and the state at slot 1, decoded through
         * A2Base.A2StateType.
         */
        static final Type<GetA2ControlRsp, GetA2ControlRspBuilder> T = new Type<>("le", GetA2ControlRsp::new, GetA2ControlRspBuilder::new, A2Base.A2StateType.class);
        private GetA2ControlRsp(Object[] v) { super(T, v); }
        public static GetA2ControlRspBuilder newBuilder() { return new GetA2ControlRspBuilder(); }
        public static GetA2ControlRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GetA2ControlRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Only the A2 id and the state come back; the reply has no session or server slots.
         */
        public long getA2Id() { return g(0); }
        /**
         * The same enum as GetA2InfoRsp slot 10 and SyncA2StateReq slot 0.
         */
        public A2Base.A2StateType getState() { return g(1); }
        public static final class GetA2ControlRspBuilder extends A2Builder<GetA2ControlRsp, GetA2ControlRspBuilder> {
            private GetA2ControlRspBuilder() { super(T); }
            public GetA2ControlRspBuilder setA2Id(long x) { return set(0, x); }
            public GetA2ControlRspBuilder setState(A2Base.A2StateType x) { return set(1, x); }
        }
    }

    /** resolution is the current one, resolutions the list the box offers. */
    public static final class GetA2InfoRsp extends LiteMessage<GetA2InfoRsp, GetA2InfoRsp.GetA2InfoRspBuilder> {
        /**
         * The two enum classes follow the two trailing e letters in order, so slot 9 decodes as
         * NetType and slot 10 as A2StateType. Swapping the class arguments would bind each slot to
         * the other enum.
         */
        static final Type<GetA2InfoRsp, GetA2InfoRspBuilder> T = new Type<>("lsssssssiee", GetA2InfoRsp::new, GetA2InfoRspBuilder::new, A2Base.NetType.class, A2Base.A2StateType.class);
        private GetA2InfoRsp(Object[] v) { super(T, v); }
        public static GetA2InfoRspBuilder newBuilder() { return new GetA2InfoRspBuilder(); }
        public static GetA2InfoRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GetA2InfoRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getA2Id() { return g(0); }
        public String getName() { return g(1); }
        public String getIp() { return g(2); }
        public String getMask() { return g(3); }
        public String getGateway() { return g(4); }
        public String getDns() { return g(5); }
        /**
         * Resolution and resolutions are both single strings (s at slots 6 and 7). The offered
         * list is not a repeated field, so splitting it is up to the reader.
         */
        public String getResolution() { return g(6); }
        public String getResolutions() { return g(7); }
        /**
         * Slot 8 is the only int in the message, the same value kind that SetVolumeReq carries.
         */
        public int getVolume() { return g(8); }
        public A2Base.NetType getNettype() { return g(9); }
        public A2Base.A2StateType getState() { return g(10); }
        public static final class GetA2InfoRspBuilder extends A2Builder<GetA2InfoRsp, GetA2InfoRspBuilder> {
            private GetA2InfoRspBuilder() { super(T); }
            /**
             * Each setter writes the slot its matching getter reads, from 0 through 10.
             */
            public GetA2InfoRspBuilder setA2Id(long x) { return set(0, x); }
            public GetA2InfoRspBuilder setName(String x) { return set(1, x); }
            public GetA2InfoRspBuilder setIp(String x) { return set(2, x); }
            public GetA2InfoRspBuilder setMask(String x) { return set(3, x); }
            public GetA2InfoRspBuilder setGateway(String x) { return set(4, x); }
            public GetA2InfoRspBuilder setDns(String x) { return set(5, x); }
            public GetA2InfoRspBuilder setResolution(String x) { return set(6, x); }
            public GetA2InfoRspBuilder setResolutions(String x) { return set(7, x); }
            public GetA2InfoRspBuilder setVolume(int x) { return set(8, x); }
            public GetA2InfoRspBuilder setNettype(A2Base.NetType x) { return set(9, x); }
            public GetA2InfoRspBuilder setState(A2Base.A2StateType x) { return set(10, x); }
        }
    }

    public static final class GetA2NameRsp extends LiteMessage<GetA2NameRsp, GetA2NameRsp.GetA2NameRspBuilder> {
        /**
         * One string at slot 0; SetA2NameReq sends a name in slot 1, next to a long A2 id.
         */
        static final Type<GetA2NameRsp, GetA2NameRspBuilder> T = new Type<>("s", GetA2NameRsp::new, GetA2NameRspBuilder::new);
        private GetA2NameRsp(Object[] v) { super(T, v); }
        public static GetA2NameRspBuilder newBuilder() { return new GetA2NameRspBuilder(); }
        public static GetA2NameRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GetA2NameRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getName() { return g(0); }
        public static final class GetA2NameRspBuilder extends A2Builder<GetA2NameRsp, GetA2NameRspBuilder> {
            private GetA2NameRspBuilder() { super(T); }
            public GetA2NameRspBuilder setName(String x) { return set(0, x); }
        }
    }

    /** Passed on as received; no field is read. */
    public static final class GetA2StateRsp extends LiteMessage<GetA2StateRsp, GetA2StateRsp.GetA2StateRspBuilder> {
        /**
         * With no slots declared, the type has neither getters nor setters, and building one takes
         * no setter calls.
         */
        static final Type<GetA2StateRsp, GetA2StateRspBuilder> T = new Type<>("", GetA2StateRsp::new, GetA2StateRspBuilder::new);
        private GetA2StateRsp(Object[] v) { super(T, v); }
        public static GetA2StateRspBuilder newBuilder() { return new GetA2StateRspBuilder(); }
        public static GetA2StateRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GetA2StateRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * The builder declares nothing beyond its constructor.
         */
        public static final class GetA2StateRspBuilder extends A2Builder<GetA2StateRsp, GetA2StateRspBuilder> {
            private GetA2StateRspBuilder() { super(T); }
        }
    }

    public static final class InviteA2ControlReq extends LiteMessage<InviteA2ControlReq, InviteA2ControlReq.InviteA2ControlReqBuilder> {
        /**
         * A2 id, then session and server, with the same long, int, int kinds as slots 0, 5 and 6
         * of GetA2ControlReq.
         */
        static final Type<InviteA2ControlReq, InviteA2ControlReqBuilder> T = new Type<>("lii", InviteA2ControlReq::new, InviteA2ControlReqBuilder::new);
        private InviteA2ControlReq(Object[] v) { super(T, v); }
        public static InviteA2ControlReqBuilder newBuilder() { return new InviteA2ControlReqBuilder(); }
        public static InviteA2ControlReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static InviteA2ControlReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getA2Id() { return g(0); }
        public int getSession() { return g(1); }
        public int getServer() { return g(2); }
        public static final class InviteA2ControlReqBuilder extends A2Builder<InviteA2ControlReq, InviteA2ControlReqBuilder> {
            private InviteA2ControlReqBuilder() { super(T); }
            public InviteA2ControlReqBuilder setA2Id(long x) { return set(0, x); }
            public InviteA2ControlReqBuilder setSession(int x) { return set(1, x); }
            public InviteA2ControlReqBuilder setServer(int x) { return set(2, x); }
        }
    }

    public static final class JoinMeetingReq extends LiteMessage<JoinMeetingReq, JoinMeetingReq.JoinMeetingReqBuilder> {
        /**
         * Meeting id is an int at slot 0 and user id a long at slot 1, so the two ids are not
         * interchangeable types.
         */
        static final Type<JoinMeetingReq, JoinMeetingReqBuilder> T = new Type<>("ils", JoinMeetingReq::new, JoinMeetingReqBuilder::new);
        private JoinMeetingReq(Object[] v) { super(T, v); }
        public static JoinMeetingReqBuilder newBuilder() { return new JoinMeetingReqBuilder(); }
        public static JoinMeetingReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static JoinMeetingReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Same slot index and kind as the meeting id in LeaveMeetingReq.
         */
        public int getMeetingid() { return g(0); }
        public long getUserid() { return g(1); }
        public String getName() { return g(2); }
        public static final class JoinMeetingReqBuilder extends A2Builder<JoinMeetingReq, JoinMeetingReqBuilder> {
            private JoinMeetingReqBuilder() { super(T); }
            public JoinMeetingReqBuilder setMeetingid(int x) { return set(0, x); }
            public JoinMeetingReqBuilder setUserid(long x) { return set(1, x); }
            public JoinMeetingReqBuilder setName(String x) { return set(2, x); }
        }
    }

    public static final class LeaveMeetingReq extends LiteMessage<LeaveMeetingReq, LeaveMeetingReq.LeaveMeetingReqBuilder> {
        /**
         * Carries only the int meeting id; unlike JoinMeetingReq, it has no user id slot.
         */
        static final Type<LeaveMeetingReq, LeaveMeetingReqBuilder> T = new Type<>("i", LeaveMeetingReq::new, LeaveMeetingReqBuilder::new);
        private LeaveMeetingReq(Object[] v) { super(T, v); }
        public static LeaveMeetingReqBuilder newBuilder() { return new LeaveMeetingReqBuilder(); }
        public static LeaveMeetingReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static LeaveMeetingReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getMeetingid() { return g(0); }
        public static final class LeaveMeetingReqBuilder extends A2Builder<LeaveMeetingReq, LeaveMeetingReqBuilder> {
            private LeaveMeetingReqBuilder() { super(T); }
            public LeaveMeetingReqBuilder setMeetingid(int x) { return set(0, x); }
        }
    }

    public static final class SetA2AudioExciatiionReq extends LiteMessage<SetA2AudioExciatiionReq, SetA2AudioExciatiionReq.SetA2AudioExciatiionReqBuilder> {
        /**
         * A single int at slot 0, so getOn here is an int, not a boolean as in
         * ControlA2SoundVideo.
         */
        static final Type<SetA2AudioExciatiionReq, SetA2AudioExciatiionReqBuilder> T = new Type<>("i", SetA2AudioExciatiionReq::new, SetA2AudioExciatiionReqBuilder::new);
        private SetA2AudioExciatiionReq(Object[] v) { super(T, v); }
        public static SetA2AudioExciatiionReqBuilder newBuilder() { return new SetA2AudioExciatiionReqBuilder(); }
        public static SetA2AudioExciatiionReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2AudioExciatiionReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getOn() { return g(0); }
        public static final class SetA2AudioExciatiionReqBuilder extends A2Builder<SetA2AudioExciatiionReq, SetA2AudioExciatiionReqBuilder> {
            private SetA2AudioExciatiionReqBuilder() { super(T); }
            public SetA2AudioExciatiionReqBuilder setOn(int x) { return set(0, x); }
        }
    }

    public static final class SetA2DeviceReq extends LiteMessage<SetA2DeviceReq, SetA2DeviceReq.SetA2DeviceReqBuilder> {
        /**
         * Three ints in the same order as slots 0 to 2 of A2DeviceInfoList, so values read from
         * one fit the other's setters directly.
         */
        static final Type<SetA2DeviceReq, SetA2DeviceReqBuilder> T = new Type<>("iii", SetA2DeviceReq::new, SetA2DeviceReqBuilder::new);
        private SetA2DeviceReq(Object[] v) { super(T, v); }
        public static SetA2DeviceReqBuilder newBuilder() { return new SetA2DeviceReqBuilder(); }
        public static SetA2DeviceReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2DeviceReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getAudioinput() { return g(0); }
        public int getAudiooutput() { return g(1); }
        public int getVideoinput() { return g(2); }
        public static final class SetA2DeviceReqBuilder extends A2Builder<SetA2DeviceReq, SetA2DeviceReqBuilder> {
            private SetA2DeviceReqBuilder() { super(T); }
            public SetA2DeviceReqBuilder setAudioinput(int x) { return set(0, x); }
            public SetA2DeviceReqBuilder setAudiooutput(int x) { return set(1, x); }
            public SetA2DeviceReqBuilder setVideoinput(int x) { return set(2, x); }
        }
    }

    public static final class SetA2NameReq extends LiteMessage<SetA2NameReq, SetA2NameReq.SetA2NameReqBuilder> {
        /**
         * A long A2 id at slot 0 and the name string at slot 1.
         */
        static final Type<SetA2NameReq, SetA2NameReqBuilder> T = new Type<>("ls", SetA2NameReq::new, SetA2NameReqBuilder::new);
        private SetA2NameReq(Object[] v) { super(T, v); }
        public static SetA2NameReqBuilder newBuilder() { return new SetA2NameReqBuilder(); }
        public static SetA2NameReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2NameReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getA2Id() { return g(0); }
        public String getName() { return g(1); }
        public static final class SetA2NameReqBuilder extends A2Builder<SetA2NameReq, SetA2NameReqBuilder> {
            private SetA2NameReqBuilder() { super(T); }
            public SetA2NameReqBuilder setA2Id(long x) { return set(0, x); }
            public SetA2NameReqBuilder setName(String x) { return set(1, x); }
        }
    }

    public static final class SetA2ResolutionReq extends LiteMessage<SetA2ResolutionReq, SetA2ResolutionReq.SetA2ResolutionReqBuilder> {
        /**
         * One string at slot 0; SetA2ResolutionRsp has the identical layout.
         */
        static final Type<SetA2ResolutionReq, SetA2ResolutionReqBuilder> T = new Type<>("s", SetA2ResolutionReq::new, SetA2ResolutionReqBuilder::new);
        private SetA2ResolutionReq(Object[] v) { super(T, v); }
        public static SetA2ResolutionReqBuilder newBuilder() { return new SetA2ResolutionReqBuilder(); }
        public static SetA2ResolutionReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2ResolutionReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getResolution() { return g(0); }
        public static final class SetA2ResolutionReqBuilder extends A2Builder<SetA2ResolutionReq, SetA2ResolutionReqBuilder> {
            private SetA2ResolutionReqBuilder() { super(T); }
            public SetA2ResolutionReqBuilder setResolution(String x) { return set(0, x); }
        }
    }

    public static final class SetA2ResolutionRsp extends LiteMessage<SetA2ResolutionRsp, SetA2ResolutionRsp.SetA2ResolutionRspBuilder> {
        /**
         * Mirrors the request: a single resolution string at slot 0.
         */
        static final Type<SetA2ResolutionRsp, SetA2ResolutionRspBuilder> T = new Type<>("s", SetA2ResolutionRsp::new, SetA2ResolutionRspBuilder::new);
        private SetA2ResolutionRsp(Object[] v) { super(T, v); }
        public static SetA2ResolutionRspBuilder newBuilder() { return new SetA2ResolutionRspBuilder(); }
        public static SetA2ResolutionRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2ResolutionRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getResolution() { return g(0); }
        public static final class SetA2ResolutionRspBuilder extends A2Builder<SetA2ResolutionRsp, SetA2ResolutionRspBuilder> {
            private SetA2ResolutionRspBuilder() { super(T); }
            public SetA2ResolutionRspBuilder setResolution(String x) { return set(0, x); }
        }
    }

    public static final class SetA2TimezoneIdReq extends LiteMessage<SetA2TimezoneIdReq, SetA2TimezoneIdReq.SetA2TimezoneIdReqBuilder> {
        /**
         * Same one-string layout as SetA2TimezoneReq; only the type and accessor names set them
         * apart.
         */
        static final Type<SetA2TimezoneIdReq, SetA2TimezoneIdReqBuilder> T = new Type<>("s", SetA2TimezoneIdReq::new, SetA2TimezoneIdReqBuilder::new);
        private SetA2TimezoneIdReq(Object[] v) { super(T, v); }
        public static SetA2TimezoneIdReqBuilder newBuilder() { return new SetA2TimezoneIdReqBuilder(); }
        public static SetA2TimezoneIdReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2TimezoneIdReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getTimezoneid() { return g(0); }
        public static final class SetA2TimezoneIdReqBuilder extends A2Builder<SetA2TimezoneIdReq, SetA2TimezoneIdReqBuilder> {
            private SetA2TimezoneIdReqBuilder() { super(T); }
            public SetA2TimezoneIdReqBuilder setTimezoneid(String x) { return set(0, x); }
        }
    }

    public static final class SetA2TimezoneReq extends LiteMessage<SetA2TimezoneReq, SetA2TimezoneReq.SetA2TimezoneReqBuilder> {
        /**
         * Its single string is read by getTimezone, where SetA2TimezoneIdReq uses getTimezoneid.
         */
        static final Type<SetA2TimezoneReq, SetA2TimezoneReqBuilder> T = new Type<>("s", SetA2TimezoneReq::new, SetA2TimezoneReqBuilder::new);
        private SetA2TimezoneReq(Object[] v) { super(T, v); }
        public static SetA2TimezoneReqBuilder newBuilder() { return new SetA2TimezoneReqBuilder(); }
        public static SetA2TimezoneReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2TimezoneReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getTimezone() { return g(0); }
        public static final class SetA2TimezoneReqBuilder extends A2Builder<SetA2TimezoneReq, SetA2TimezoneReqBuilder> {
            private SetA2TimezoneReqBuilder() { super(T); }
            public SetA2TimezoneReqBuilder setTimezone(String x) { return set(0, x); }
        }
    }

    public static final class SetA2VideoInfoReq extends LiteMessage<SetA2VideoInfoReq, SetA2VideoInfoReq.SetA2VideoInfoReqBuilder> {
        /**
         * One int at slot 0, the same layout as SetA2AudioExciatiionReq.
         */
        static final Type<SetA2VideoInfoReq, SetA2VideoInfoReqBuilder> T = new Type<>("i", SetA2VideoInfoReq::new, SetA2VideoInfoReqBuilder::new);
        private SetA2VideoInfoReq(Object[] v) { super(T, v); }
        public static SetA2VideoInfoReqBuilder newBuilder() { return new SetA2VideoInfoReqBuilder(); }
        public static SetA2VideoInfoReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2VideoInfoReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getOn() { return g(0); }
        public static final class SetA2VideoInfoReqBuilder extends A2Builder<SetA2VideoInfoReq, SetA2VideoInfoReqBuilder> {
            private SetA2VideoInfoReqBuilder() { super(T); }
            public SetA2VideoInfoReqBuilder setOn(int x) { return set(0, x); }
        }
    }

    public static final class SetA2ZoomCameraReq extends LiteMessage<SetA2ZoomCameraReq, SetA2ZoomCameraReq.SetA2ZoomCameraReqBuilder> {
        /**
         * Five ints: x, y, width and height at slots 0 to 3, then scaling at slot 4.
         */
        static final Type<SetA2ZoomCameraReq, SetA2ZoomCameraReqBuilder> T = new Type<>("iiiii", SetA2ZoomCameraReq::new, SetA2ZoomCameraReqBuilder::new);
        private SetA2ZoomCameraReq(Object[] v) { super(T, v); }
        public static SetA2ZoomCameraReqBuilder newBuilder() { return new SetA2ZoomCameraReqBuilder(); }
        public static SetA2ZoomCameraReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetA2ZoomCameraReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * The getters read slots 0 to 4 in the same order the builder writes them.
         */
        public int getX() { return g(0); }
        public int getY() { return g(1); }
        public int getWidth() { return g(2); }
        public int getHeight() { return g(3); }
        public int getScaling() { return g(4); }
        public static final class SetA2ZoomCameraReqBuilder extends A2Builder<SetA2ZoomCameraReq, SetA2ZoomCameraReqBuilder> {
            private SetA2ZoomCameraReqBuilder() { super(T); }
            /**
             * Every setter's parameter is named x, so setY(x) still writes slot 1; the parameter
             * name refers to the value, not the coordinate.
             */
            public SetA2ZoomCameraReqBuilder setX(int x) { return set(0, x); }
            public SetA2ZoomCameraReqBuilder setY(int x) { return set(1, x); }
            public SetA2ZoomCameraReqBuilder setWidth(int x) { return set(2, x); }
            public SetA2ZoomCameraReqBuilder setHeight(int x) { return set(3, x); }
            public SetA2ZoomCameraReqBuilder setScaling(int x) { return set(4, x); }
        }
    }

    public static final class SetLayoutReq extends LiteMessage<SetLayoutReq, SetLayoutReq.SetLayoutReqBuilder> {
        /**
         * Slot 0 is an enum bound to A2Base.LayoutType, and slots 1 and 2 are int lists (capital
         * I).
         */
        static final Type<SetLayoutReq, SetLayoutReqBuilder> T = new Type<>("eII", SetLayoutReq::new, SetLayoutReqBuilder::new, A2Base.LayoutType.class);
        private SetLayoutReq(Object[] v) { super(T, v); }
        public static SetLayoutReqBuilder newBuilder() { return new SetLayoutReqBuilder(); }
        public static SetLayoutReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetLayoutReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public A2Base.LayoutType getLayouttype() { return g(0); }
        /**
         * Ids and types live in separate slots; nothing here checks that their counts are equal.
         */
        public List<Integer> getIdsList() { return g(1); }
        public int getIdsCount() { return count(1); }
        /**
         * Zero-based; valid i runs up to getIdsCount() - 1.
         */
        public int getIds(int i) { return at(1, i); }
        public List<Integer> getTypesList() { return g(2); }
        public int getTypesCount() { return count(2); }
        public int getTypes(int i) { return at(2, i); }
        public static final class SetLayoutReqBuilder extends A2Builder<SetLayoutReq, SetLayoutReqBuilder> {
            private SetLayoutReqBuilder() { super(T); }
            public SetLayoutReqBuilder setLayouttype(A2Base.LayoutType x) { return set(0, x); }
            public SetLayoutReqBuilder addIds(int x) { return add(1, x); }
            public SetLayoutReqBuilder addAllIds(Iterable<? extends Integer> xs) { return addAll(1, xs); }
            /**
             * The only setAll users in this file: setIds and setTypes pass a whole List to setAll.
             * They write the same slots that addIds/addAllIds and addTypes/addAllTypes grow.
             */
            public SetLayoutReqBuilder setIds(List<Integer> xs) { return setAll(1, xs); }
            public SetLayoutReqBuilder addTypes(int x) { return add(2, x); }
            public SetLayoutReqBuilder addAllTypes(Iterable<? extends Integer> xs) { return addAll(2, xs); }
            public SetLayoutReqBuilder setTypes(List<Integer> xs) { return setAll(2, xs); }
        }
    }

    public static final class SetVolumeReq extends LiteMessage<SetVolumeReq, SetVolumeReq.SetVolumeReqBuilder> {
        /**
         * One int at slot 0, the same value kind as the volume in GetA2InfoRsp slot 8.
         */
        static final Type<SetVolumeReq, SetVolumeReqBuilder> T = new Type<>("i", SetVolumeReq::new, SetVolumeReqBuilder::new);
        private SetVolumeReq(Object[] v) { super(T, v); }
        public static SetVolumeReqBuilder newBuilder() { return new SetVolumeReqBuilder(); }
        public static SetVolumeReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SetVolumeReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getVolume() { return g(0); }
        public static final class SetVolumeReqBuilder extends A2Builder<SetVolumeReq, SetVolumeReqBuilder> {
            private SetVolumeReqBuilder() { super(T); }
            public SetVolumeReqBuilder setVolume(int x) { return set(0, x); }
        }
    }

    public static final class SwitchWindowReq extends LiteMessage<SwitchWindowReq, SwitchWindowReq.SwitchWindowReqBuilder> {
        /**
         * The e letter at slot 0 is bound to A2Base.WindowType, the only enum class given.
         */
        static final Type<SwitchWindowReq, SwitchWindowReqBuilder> T = new Type<>("e", SwitchWindowReq::new, SwitchWindowReqBuilder::new, A2Base.WindowType.class);
        private SwitchWindowReq(Object[] v) { super(T, v); }
        public static SwitchWindowReqBuilder newBuilder() { return new SwitchWindowReqBuilder(); }
        public static SwitchWindowReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SwitchWindowReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public A2Base.WindowType getWindowtype() { return g(0); }
        public static final class SwitchWindowReqBuilder extends A2Builder<SwitchWindowReq, SwitchWindowReqBuilder> {
            private SwitchWindowReqBuilder() { super(T); }
            public SwitchWindowReqBuilder setWindowtype(A2Base.WindowType x) { return set(0, x); }
        }
    }

    public static final class SyncA2StateReq extends LiteMessage<SyncA2StateReq, SyncA2StateReq.SyncA2StateReqBuilder> {
        /**
         * The slot 0 enum is bound to A2Base.A2StateType, the same enum the control and info
         * responses report.
         */
        static final Type<SyncA2StateReq, SyncA2StateReqBuilder> T = new Type<>("e", SyncA2StateReq::new, SyncA2StateReqBuilder::new, A2Base.A2StateType.class);
        private SyncA2StateReq(Object[] v) { super(T, v); }
        public static SyncA2StateReqBuilder newBuilder() { return new SyncA2StateReqBuilder(); }
        public static SyncA2StateReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SyncA2StateReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public A2Base.A2StateType getState() { return g(0); }
        public static final class SyncA2StateReqBuilder extends A2Builder<SyncA2StateReq, SyncA2StateReqBuilder> {
            private SyncA2StateReqBuilder() { super(T); }
            public SyncA2StateReqBuilder setState(A2Base.A2StateType x) { return set(0, x); }
        }
    }

    public static final class SyncChatMessageReq extends LiteMessage<SyncChatMessageReq, SyncChatMessageReq.Builder> {
        /**
         * The builder is named plain Builder, so outside code writes SyncChatMessageReq.Builder.
         * Slot 0 is a long time, and slots 1 to 3 are the strings read by getContent, getFromuser
         * and getTouser.
         */
        static final Type<SyncChatMessageReq, Builder> T = new Type<>("lsss", SyncChatMessageReq::new, Builder::new);
        private SyncChatMessageReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static SyncChatMessageReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SyncChatMessageReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getTime() { return g(0); }
        public String getContent() { return g(1); }
        public String getFromuser() { return g(2); }
        public String getTouser() { return g(3); }
        public static final class Builder extends A2Builder<SyncChatMessageReq, Builder> {
            private Builder() { super(T); }
            public Builder setTime(long x) { return set(0, x); }
            public Builder setContent(String x) { return set(1, x); }
            public Builder setFromuser(String x) { return set(2, x); }
            public Builder setTouser(String x) { return set(3, x); }
        }
    }

    public static final class SyncChatWindowReq extends LiteMessage<SyncChatWindowReq, SyncChatWindowReq.Builder> {
        /**
         * A single long at slot 0, the same kind as the time in SyncChatMessageReq.
         */
        static final Type<SyncChatWindowReq, Builder> T = new Type<>("l", SyncChatWindowReq::new, Builder::new);
        private SyncChatWindowReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static SyncChatWindowReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SyncChatWindowReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getTime() { return g(0); }
        public static final class Builder extends A2Builder<SyncChatWindowReq, Builder> {
            private Builder() { super(T); }
            public Builder setTime(long x) { return set(0, x); }
        }
    }

    public static final class SyncWhiteBoardWindowReq extends LiteMessage<SyncWhiteBoardWindowReq, SyncWhiteBoardWindowReq.SyncWhiteBoardWindowReqBuilder> {
        /**
         * Zoom comes first at slot 0, then x and y; in SetA2ZoomCameraReq, x and y lead.
         */
        static final Type<SyncWhiteBoardWindowReq, SyncWhiteBoardWindowReqBuilder> T = new Type<>("iii", SyncWhiteBoardWindowReq::new, SyncWhiteBoardWindowReqBuilder::new);
        private SyncWhiteBoardWindowReq(Object[] v) { super(T, v); }
        public static SyncWhiteBoardWindowReqBuilder newBuilder() { return new SyncWhiteBoardWindowReqBuilder(); }
        public static SyncWhiteBoardWindowReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static SyncWhiteBoardWindowReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getZoom() { return g(0); }
        public int getX() { return g(1); }
        public int getY() { return g(2); }
        public static final class SyncWhiteBoardWindowReqBuilder extends A2Builder<SyncWhiteBoardWindowReq, SyncWhiteBoardWindowReqBuilder> {
            private SyncWhiteBoardWindowReqBuilder() { super(T); }
            public SyncWhiteBoardWindowReqBuilder setZoom(int x) { return set(0, x); }
            public SyncWhiteBoardWindowReqBuilder setX(int x) { return set(1, x); }
            public SyncWhiteBoardWindowReqBuilder setY(int x) { return set(2, x); }
        }
    }

    /** device is an A2MediaType number; stop is nonzero to end the test. */
    public static final class TestA2DeviceReq extends LiteMessage<TestA2DeviceReq, TestA2DeviceReq.Builder> {
        /**
         * Both slots are plain ints, so setDevice takes the media kind's number rather than an
         * A2Base.A2MediaType value, unlike ControlA2SoundVideo slot 0.
         */
        static final Type<TestA2DeviceReq, Builder> T = new Type<>("ii", TestA2DeviceReq::new, Builder::new);
        private TestA2DeviceReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static TestA2DeviceReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static TestA2DeviceReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Read back as the raw int; mapping it to A2MediaType is up to the reader.
         */
        public int getDevice() { return g(0); }
        public int getStop() { return g(1); }
        public static final class Builder extends A2Builder<TestA2DeviceReq, Builder> {
            private Builder() { super(T); }
            public Builder setDevice(int x) { return set(0, x); }
            public Builder setStop(int x) { return set(1, x); }
        }
    }

    public static final class ToA2TipsReq extends LiteMessage<ToA2TipsReq, ToA2TipsReq.ToA2TipsReqBuilder> {
        /**
         * Two ints, type and status, then the content string at slot 2; no enum class is given to
         * T.
         */
        static final Type<ToA2TipsReq, ToA2TipsReqBuilder> T = new Type<>("iis", ToA2TipsReq::new, ToA2TipsReqBuilder::new);
        private ToA2TipsReq(Object[] v) { super(T, v); }
        public static ToA2TipsReqBuilder newBuilder() { return new ToA2TipsReqBuilder(); }
        public static ToA2TipsReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static ToA2TipsReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getType() { return g(0); }
        public int getStatus() { return g(1); }
        public String getContent() { return g(2); }
        public static final class ToA2TipsReqBuilder extends A2Builder<ToA2TipsReq, ToA2TipsReqBuilder> {
            private ToA2TipsReqBuilder() { super(T); }
            public ToA2TipsReqBuilder setType(int x) { return set(0, x); }
            public ToA2TipsReqBuilder setStatus(int x) { return set(1, x); }
            public ToA2TipsReqBuilder setContent(String x) { return set(2, x); }
        }
    }

    public static final class UserLoginReq extends LiteMessage<UserLoginReq, UserLoginReq.Builder> {
        /**
         * Fifteen slots: the DeviceType enum at 0, ten strings at 1 to 10, three ints at 11 to 13,
         * and the NetType enum at 14. The two enum classes follow the two e letters in order.
         */
        static final Type<UserLoginReq, Builder> T = new Type<>("essssssssssiiie", UserLoginReq::new, Builder::new, A2Base.DeviceType.class, A2Base.NetType.class);
        private UserLoginReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserLoginReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserLoginReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Slot 0 decodes through A2Base.DeviceType, the first enum class passed to T.
         */
        public A2Base.DeviceType getDeviceType() { return g(0); }
        public String getUsername() { return g(1); }
        public String getPassword() { return g(2); }
        public String getResolution() { return g(3); }
        public String getDeviceId() { return g(4); }
        public String getDeviceBrand() { return g(5); }
        public String getDeviceProduct() { return g(6); }
        public String getDeviceSerial() { return g(7); }
        public String getDeviceModel() { return g(8); }
        public String getOsVersion() { return g(9); }
        public String getAppVersion() { return g(10); }
        /**
         * Slot 11, the first of the three int letters after the ten strings.
         */
        public int getSession() { return g(11); }
        public int getInputDevice() { return g(12); }
        public int getOutputDevice() { return g(13); }
        /**
         * Slot 14 decodes through A2Base.NetType, the second enum class, which is the same enum
         * GetA2InfoRsp slot 9 uses.
         */
        public A2Base.NetType getNetType() { return g(14); }
        /**
         * Setter indices mirror the getters exactly. A new field needs a letter appended to the
         * descriptor and the next free index, 15, in both its getter and its setter, which keeps
         * every earlier field number unchanged.
         */
        public static final class Builder extends A2Builder<UserLoginReq, Builder> {
            private Builder() { super(T); }
            public Builder setDeviceType(A2Base.DeviceType x) { return set(0, x); }
            public Builder setUsername(String x) { return set(1, x); }
            public Builder setPassword(String x) { return set(2, x); }
            public Builder setResolution(String x) { return set(3, x); }
            public Builder setDeviceId(String x) { return set(4, x); }
            public Builder setDeviceBrand(String x) { return set(5, x); }
            public Builder setDeviceProduct(String x) { return set(6, x); }
            public Builder setDeviceSerial(String x) { return set(7, x); }
            public Builder setDeviceModel(String x) { return set(8, x); }
            public Builder setOsVersion(String x) { return set(9, x); }
            public Builder setAppVersion(String x) { return set(10, x); }
            public Builder setSession(int x) { return set(11, x); }
            public Builder setInputDevice(int x) { return set(12, x); }
            public Builder setOutputDevice(int x) { return set(13, x); }
            public Builder setNetType(A2Base.NetType x) { return set(14, x); }
        }
    }
}
