/*
 * Defines the IM channel's message types as thin typed views over a shared lite-message base. Each
 * nested class pairs a descriptor string, one character per field in declaration order, with
 * getters and a Builder whose setters name each field by its position in that string. Reading goes
 * parseFrom(byte[] or ByteString), then the type's static T, then an instance made through the
 * private Object[] constructor. Writing goes newBuilder(), chained set or add calls by position,
 * then build(). Container types hand a nested type's T to their own T, so that nested class is
 * initialised first; several builders give one position two setter names.
 */
package com.galratra.android.socketclient.protocolbuffers;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Messages of the IM channel (IMSocketHelper), protobuf 2.x lite on LiteMessage: field numbers
 * follow the order of the fields below. Where IMSocketHelper writes a field under one name and the
 * rest of the app reads it under another, both names reach the same field.
 */
public final class ImUser {

    /**
     * ImUser only groups the nested message classes, so the private constructor keeps the outer
     * class from being created at all; every useful entry point is a static method of one of the
     * nested types.
     */
    private ImUser() {
    }

    /** A chat message, notice or meeting event; content is UTF-8 text or an encoded message chosen by msgtype. */
    public static final class IMMsgData extends LiteMessage<IMMsgData, IMMsgData.Builder> {
        static final Type<IMMsgData, Builder> T = new Type<>("lilllliiylii", IMMsgData::new, Builder::new);
        /**
         * Private and handed to T as IMMsgData::new, so no code outside ImUser can call it
         * directly; the same pattern repeats in every type below.
         */
        private IMMsgData(Object[] v) { super(T, v); }
        /**
         * Every call returns a new Builder, so builders are never shared between messages built at
         * different times.
         */
        public static Builder newBuilder() { return new Builder(); }
        /**
         * Both parseFrom overloads delegate to the same T, so byte[] and ByteString input go
         * through one descriptor; InvalidProtocolBufferException is the declared failure, and
         * callers must catch or pass it on.
         */
        public static IMMsgData parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static IMMsgData parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * msgid is position 0 here but position 2 in MsgDelNotifyReq, so copying values between
         * the two types has to go by getter name, never by position.
         */
        public long getMsgid() { return g(0); }
        public int getMsgtype() { return g(1); }
        public long getFromid() { return g(2); }
        public long getToid() { return g(3); }
        public long getGroupid() { return g(4); }
        public long getMeetingid() { return g(5); }
        /**
         * clienttype at 6 and devicetype at 11 are both ints, so swapping their positions would
         * still compile; only the position keeps the two values apart.
         */
        public int getClienttype() { return g(6); }
        public int getChattype() { return g(7); }
        /**
         * Position 8 holds the only 'y' character in this file, so content is the one raw-bytes
         * field; a reader has to branch on getMsgtype() before decoding it.
         */
        public ByteString getContent() { return g(8); }
        /**
         * The only presence check IMMsgData offers: every other position has just a getter, so
         * through this class a caller cannot tell an unset number from one sent with a value.
         */
        public boolean hasContent() { return has(8); }
        /**
         * time is a long at position 9; its unit is not fixed anywhere in this class, so callers
         * must agree on it with the peer.
         */
        public long getTime() { return g(9); }
        public int getSource() { return g(10); }
        public int getDevicetype() { return g(11); }
        /**
         * Each setter uses the same position as the getter of the same name, and returns the
         * Builder, so calls chain, for example newBuilder().setMsgid(1).setContent(bytes).build().
         */
        public static final class Builder extends LiteBuilder<IMMsgData, Builder> {
            /**
             * Private, so newBuilder() is the only way outside ImUser to get one; super(T) passes
             * IMMsgData's descriptor to the base builder.
             */
            private Builder() { super(T); }
            public Builder setMsgid(long x) { return set(0, x); }
            public Builder setMsgtype(int x) { return set(1, x); }
            public Builder setFromid(long x) { return set(2, x); }
            public Builder setToid(long x) { return set(3, x); }
            public Builder setGroupid(long x) { return set(4, x); }
            public Builder setMeetingid(long x) { return set(5, x); }
            public Builder setClienttype(int x) { return set(6, x); }
            public Builder setChattype(int x) { return set(7, x); }
            /**
             * The bytes go in as given and no conversion happens here, so the encoding has to be
             * settled before this call.
             */
            public Builder setContent(ByteString x) { return set(8, x); }
            public Builder setTime(long x) { return set(9, x); }
            public Builder setSource(int x) { return set(10, x); }
            public Builder setDevicetype(int x) { return set(11, x); }
        }
    }

    /**
     * One repeated-message position, descriptor "M", with IMMsgData.T passed as the element type;
     * MsgGetNotifyRsp nests this list one level deeper.
     */
    public static final class IMMsgDataList extends LiteMessage<IMMsgDataList, IMMsgDataList.Builder> {
        /**
         * Reading IMMsgData.T in this initializer makes the JVM initialise IMMsgData first, so the
         * element descriptor is set by the time this field is assigned. If IMMsgData ever referred
         * back to IMMsgDataList during its own initialisation, that cycle would expose an
         * unassigned field.
         */
        static final Type<IMMsgDataList, Builder> T = new Type<>("M", IMMsgDataList::new, Builder::new, IMMsgData.T);
        private IMMsgDataList(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static IMMsgDataList parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static IMMsgDataList parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * The whole list lives at position 0; the count and element getters below pass the same
         * position.
         */
        public List<IMMsgData> getMsgdataList() { return g(0); }
        /**
         * Together with getMsgdata(i), this lets a caller index the list directly: i runs from 0
         * to getMsgdataCount() minus 1, so with three messages the valid indices are 0, 1 and 2.
         */
        public int getMsgdataCount() { return count(0); }
        public IMMsgData getMsgdata(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<IMMsgDataList, Builder> {
            private Builder() { super(T); }
            /**
             * addMsgdata and addAllMsgdata both target position 0, so calling one after the other
             * adds to a single list, not two.
             */
            public Builder addMsgdata(IMMsgData x) { return add(0, x); }
            public Builder addAllMsgdata(Iterable<? extends IMMsgData> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Descriptor "sibs": siteId is a String at 0, clienttype an int at 1, autoLogin a boolean at 2
     * and password a String at 3, in the same order as the getters and setters.
     */
    public static final class UserLoginReq extends LiteMessage<UserLoginReq, UserLoginReq.Builder> {
        static final Type<UserLoginReq, Builder> T = new Type<>("sibs", UserLoginReq::new, Builder::new);
        private UserLoginReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        /**
         * Parses with UserLoginReq's own four-field descriptor; bytes written for another type are
         * not checked against this one beyond what T does.
         */
        public static UserLoginReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserLoginReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getSiteId() { return g(0); }
        public int getClienttype() { return g(1); }
        public boolean getAutoLogin() { return g(2); }
        public String getPassword() { return g(3); }
        public static final class Builder extends LiteBuilder<UserLoginReq, Builder> {
            private Builder() { super(T); }
            /**
             * The setter positions 0 to 3 mirror the getters above, so adding a field means
             * appending a character and a position 4, never inserting in the middle.
             */
            public Builder setSiteId(String x) { return set(0, x); }
            public Builder setClienttype(int x) { return set(1, x); }
            public Builder setAutoLogin(boolean x) { return set(2, x); }
            public Builder setPassword(String x) { return set(3, x); }
        }
    }

    /**
     * A single int code at position 0. Nothing in this class maps code values to outcomes, so
     * their meaning rests with the code that reads them.
     */
    public static final class UserLoginRsp extends LiteMessage<UserLoginRsp, UserLoginRsp.Builder> {
        static final Type<UserLoginRsp, Builder> T = new Type<>("i", UserLoginRsp::new, Builder::new);
        private UserLoginRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserLoginRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserLoginRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getCode() { return g(0); }
        public static final class Builder extends LiteBuilder<UserLoginRsp, Builder> {
            private Builder() { super(T); }
            public Builder setCode(int x) { return set(0, x); }
        }
    }

    /**
     * Descriptor "sss": firstname at 0, lastname at 1, timezone at 2, all Strings. The timezone
     * travels as text and is not checked or parsed here, so a reader must handle any string the
     * peer sends.
     */
    public static final class UserGetInfoRsp extends LiteMessage<UserGetInfoRsp, UserGetInfoRsp.Builder> {
        static final Type<UserGetInfoRsp, Builder> T = new Type<>("sss", UserGetInfoRsp::new, Builder::new);
        private UserGetInfoRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserGetInfoRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserGetInfoRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getFirstname() { return g(0); }
        public String getLastname() { return g(1); }
        public String getTimezone() { return g(2); }
        public static final class Builder extends LiteBuilder<UserGetInfoRsp, Builder> {
            private Builder() { super(T); }
            public Builder setFirstname(String x) { return set(0, x); }
            public Builder setLastname(String x) { return set(1, x); }
            public Builder setTimezone(String x) { return set(2, x); }
        }
    }

    /**
     * Descriptor "S", one list of Strings, so the ids sent here are text; FriendGetInfoReq and
     * FriendModRelationReq send their ids as longs.
     */
    public static final class UserQueryIdReq extends LiteMessage<UserQueryIdReq, UserQueryIdReq.Builder> {
        static final Type<UserQueryIdReq, Builder> T = new Type<>("S", UserQueryIdReq::new, Builder::new);
        private UserQueryIdReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserQueryIdReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserQueryIdReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * Returns the list at position 0; getUserIdCount() and getUserId(i) pass the same
         * position, with i from 0 to the count minus 1.
         */
        public List<String> getUserIdList() { return g(0); }
        public int getUserIdCount() { return count(0); }
        public String getUserId(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<UserQueryIdReq, Builder> {
            private Builder() { super(T); }
            public Builder addUserId(String x) { return add(0, x); }
            /**
             * Takes any Iterable of Strings, so a List or Set of ids can be added in one call.
             */
            public Builder addAllUserId(Iterable<? extends String> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Descriptor "lsbb": a long userid at 0, a String email at 1, and two booleans, valid at 2 and
     * actived at 3. Because the two flags share a type, only their positions keep them apart.
     */
    public static final class UserQueryIdRspInfo extends LiteMessage<UserQueryIdRspInfo, UserQueryIdRspInfo.Builder> {
        static final Type<UserQueryIdRspInfo, Builder> T = new Type<>("lsbb", UserQueryIdRspInfo::new, Builder::new);
        private UserQueryIdRspInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserQueryIdRspInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserQueryIdRspInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getUserid() { return g(0); }
        public String getEmail() { return g(1); }
        public boolean getValid() { return g(2); }
        public boolean getActived() { return g(3); }
        public static final class Builder extends LiteBuilder<UserQueryIdRspInfo, Builder> {
            private Builder() { super(T); }
            public Builder setUserid(long x) { return set(0, x); }
            public Builder setEmail(String x) { return set(1, x); }
            public Builder setValid(boolean x) { return set(2, x); }
            public Builder setActived(boolean x) { return set(3, x); }
        }
    }

    /**
     * One "M" position with UserQueryIdRspInfo.T as the element type. UserQueryIdReq sends
     * Strings, while each element here pairs a long userid with an email String, so a caller
     * matches results by email, not by list order.
     */
    public static final class UserQueryIdRsp extends LiteMessage<UserQueryIdRsp, UserQueryIdRsp.Builder> {
        /**
         * Reading UserQueryIdRspInfo.T here makes that class initialise first; the element
         * descriptor is set before this one is built.
         */
        static final Type<UserQueryIdRsp, Builder> T = new Type<>("M", UserQueryIdRsp::new, Builder::new, UserQueryIdRspInfo.T);
        private UserQueryIdRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserQueryIdRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserQueryIdRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<UserQueryIdRspInfo> getInfoList() { return g(0); }
        public int getInfoCount() { return count(0); }
        /**
         * i must lie between 0 and getInfoCount() minus 1; the list, count and element getters all
         * pass position 0.
         */
        public UserQueryIdRspInfo getInfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<UserQueryIdRsp, Builder> {
            private Builder() { super(T); }
            public Builder addInfo(UserQueryIdRspInfo x) { return add(0, x); }
            public Builder addAllInfo(Iterable<? extends UserQueryIdRspInfo> xs) { return addAll(0, xs); }
        }
    }

    /**
     * One int state at position 0; no range is enforced here, so any int the caller sets is sent.
     */
    public static final class UserSetStateReq extends LiteMessage<UserSetStateReq, UserSetStateReq.Builder> {
        static final Type<UserSetStateReq, Builder> T = new Type<>("i", UserSetStateReq::new, Builder::new);
        private UserSetStateReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserSetStateReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserSetStateReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getState() { return g(0); }
        public static final class Builder extends LiteBuilder<UserSetStateReq, Builder> {
            private Builder() { super(T); }
            public Builder setState(int x) { return set(0, x); }
        }
    }

    /**
     * Descriptor "isbii": clienttype int at 0, deviceToken String at 1, register boolean at 2,
     * osType and pushType ints at 3 and 4. The flag at 2 is the only boolean, so one message type
     * serves both of its values.
     */
    public static final class UserRegPushReq extends LiteMessage<UserRegPushReq, UserRegPushReq.Builder> {
        static final Type<UserRegPushReq, Builder> T = new Type<>("isbii", UserRegPushReq::new, Builder::new);
        private UserRegPushReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserRegPushReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserRegPushReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getClienttype() { return g(0); }
        public String getDeviceToken() { return g(1); }
        public boolean getRegister() { return g(2); }
        public int getOsType() { return g(3); }
        public int getPushType() { return g(4); }
        public static final class Builder extends LiteBuilder<UserRegPushReq, Builder> {
            private Builder() { super(T); }
            public Builder setClienttype(int x) { return set(0, x); }
            /**
             * deviceToken is a String at position 1; this class does not check it for empty text.
             */
            public Builder setDeviceToken(String x) { return set(1, x); }
            public Builder setRegister(boolean x) { return set(2, x); }
            public Builder setOsType(int x) { return set(3, x); }
            public Builder setPushType(int x) { return set(4, x); }
        }
    }

    /**
     * Descriptor "ibii": pushState int at 0, pushSwitch boolean at 1, pushType int at 2 and
     * clienttype int at 3. clienttype is last here but first in UserRegPushReq and
     * UserCancelPushReq, so the same name sits at different positions across these three types.
     */
    public static final class UserSetPushReq extends LiteMessage<UserSetPushReq, UserSetPushReq.Builder> {
        static final Type<UserSetPushReq, Builder> T = new Type<>("ibii", UserSetPushReq::new, Builder::new);
        private UserSetPushReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserSetPushReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserSetPushReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getPushState() { return g(0); }
        /**
         * pushSwitch is a boolean while pushState at 0 is an int, so the two carry different kinds
         * of value even though their names are close.
         */
        public boolean getPushSwitch() { return g(1); }
        public int getPushType() { return g(2); }
        public int getClienttype() { return g(3); }
        public static final class Builder extends LiteBuilder<UserSetPushReq, Builder> {
            private Builder() { super(T); }
            public Builder setPushState(int x) { return set(0, x); }
            public Builder setPushSwitch(boolean x) { return set(1, x); }
            public Builder setPushType(int x) { return set(2, x); }
            public Builder setClienttype(int x) { return set(3, x); }
        }
    }

    /**
     * Only clienttype, at position 0; the smallest of the push messages.
     */
    public static final class UserCancelPushReq extends LiteMessage<UserCancelPushReq, UserCancelPushReq.Builder> {
        static final Type<UserCancelPushReq, Builder> T = new Type<>("i", UserCancelPushReq::new, Builder::new);
        private UserCancelPushReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserCancelPushReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserCancelPushReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getClienttype() { return g(0); }
        public static final class Builder extends LiteBuilder<UserCancelPushReq, Builder> {
            private Builder() { super(T); }
            public Builder setClienttype(int x) { return set(0, x); }
        }
    }

    /**
     * Descriptor "ii": code at 0 and devicetype at 1, both ints, so a caller must keep the two
     * setters in the right order of meaning.
     */
    public static final class UserKickReq extends LiteMessage<UserKickReq, UserKickReq.Builder> {
        static final Type<UserKickReq, Builder> T = new Type<>("ii", UserKickReq::new, Builder::new);
        private UserKickReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserKickReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserKickReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getCode() { return g(0); }
        public int getDevicetype() { return g(1); }
        public static final class Builder extends LiteBuilder<UserKickReq, Builder> {
            private Builder() { super(T); }
            public Builder setCode(int x) { return set(0, x); }
            public Builder setDevicetype(int x) { return set(1, x); }
        }
    }

    /**
     * Descriptor "li": a long userid at 0 and an int ustate at 1. GroupMemberInfo uses the same
     * layout under other names.
     */
    public static final class UserStateInfo extends LiteMessage<UserStateInfo, UserStateInfo.Builder> {
        static final Type<UserStateInfo, Builder> T = new Type<>("li", UserStateInfo::new, Builder::new);
        private UserStateInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserStateInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserStateInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getUserid() { return g(0); }
        public int getUstate() { return g(1); }
        public static final class Builder extends LiteBuilder<UserStateInfo, Builder> {
            private Builder() { super(T); }
            public Builder setUserid(long x) { return set(0, x); }
            public Builder setUstate(int x) { return set(1, x); }
        }
    }

    /**
     * A list of UserStateInfo in one "M" position, with UserStateInfo.T as the element type; each
     * element pairs one userid with its ustate.
     */
    public static final class UserStateInfos extends LiteMessage<UserStateInfos, UserStateInfos.Builder> {
        static final Type<UserStateInfos, Builder> T = new Type<>("M", UserStateInfos::new, Builder::new, UserStateInfo.T);
        private UserStateInfos(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserStateInfos parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static UserStateInfos parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        /**
         * The list, count and element getters all pass position 0, so getInfo(i) and
         * getInfoList().get(i) refer to the same element.
         */
        public List<UserStateInfo> getInfoList() { return g(0); }
        public int getInfoCount() { return count(0); }
        public UserStateInfo getInfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<UserStateInfos, Builder> {
            private Builder() { super(T); }
            public Builder addInfo(UserStateInfo x) { return add(0, x); }
            public Builder addAllInfo(Iterable<? extends UserStateInfo> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Nine positions, "lssssiill": userid long at 0; email, firstname, lastname and remarkname
     * Strings at 1 to 4; fstate and ustate ints at 5 and 6; timestamp and createtime longs at 7
     * and 8. FriendGetInfoRsp and FriendGetListRsp both use this as their element type.
     */
    public static final class FriendInfo extends LiteMessage<FriendInfo, FriendInfo.Builder> {
        static final Type<FriendInfo, Builder> T = new Type<>("lssssiill", FriendInfo::new, Builder::new);
        private FriendInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getUserid() { return g(0); }
        public String getEmail() { return g(1); }
        public String getFirstname() { return g(2); }
        public String getLastname() { return g(3); }
        /**
         * remarkname at 4 is separate from firstname and lastname at 2 and 3, so a display name
         * has to be chosen among the three by the reader.
         */
        public String getRemarkname() { return g(4); }
        public int getFstate() { return g(5); }
        /**
         * fstate at 5 and ustate at 6 are both ints; ustate shares its name with UserStateInfo's
         * field, which sits at position 1 there.
         */
        public int getUstate() { return g(6); }
        /**
         * timestamp at 7 and createtime at 8 are both longs, so swapping their setters would still
         * compile; only the positions keep them apart.
         */
        public long getTimestamp() { return g(7); }
        public long getCreatetime() { return g(8); }
        public static final class Builder extends LiteBuilder<FriendInfo, Builder> {
            private Builder() { super(T); }
            public Builder setUserid(long x) { return set(0, x); }
            public Builder setEmail(String x) { return set(1, x); }
            public Builder setFirstname(String x) { return set(2, x); }
            public Builder setLastname(String x) { return set(3, x); }
            public Builder setRemarkname(String x) { return set(4, x); }
            public Builder setFstate(int x) { return set(5, x); }
            public Builder setUstate(int x) { return set(6, x); }
            public Builder setTimestamp(long x) { return set(7, x); }
            public Builder setCreatetime(long x) { return set(8, x); }
        }
    }

    /**
     * Descriptor "L": one list of long ids at position 0.
     */
    public static final class FriendGetInfoReq extends LiteMessage<FriendGetInfoReq, FriendGetInfoReq.Builder> {
        static final Type<FriendGetInfoReq, Builder> T = new Type<>("L", FriendGetInfoReq::new, Builder::new);
        private FriendGetInfoReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendGetInfoReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendGetInfoReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<Long> getUserIdList() { return g(0); }
        public int getUserIdCount() { return count(0); }
        /**
         * Returns a primitive long from the list at position i; i must lie between 0 and
         * getUserIdCount() minus 1.
         */
        public long getUserId(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<FriendGetInfoReq, Builder> {
            private Builder() { super(T); }
            public Builder addUserId(long x) { return add(0, x); }
            /**
             * Accepts any Iterable of Long, so a whole collection of ids can be sent at once
             * instead of one addUserId call per id.
             */
            public Builder addAllUserId(Iterable<? extends Long> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Same shape as FriendGetListRsp: one "M" position of FriendInfo, with FriendInfo.T as the
     * element type.
     */
    public static final class FriendGetInfoRsp extends LiteMessage<FriendGetInfoRsp, FriendGetInfoRsp.Builder> {
        static final Type<FriendGetInfoRsp, Builder> T = new Type<>("M", FriendGetInfoRsp::new, Builder::new, FriendInfo.T);
        private FriendGetInfoRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendGetInfoRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendGetInfoRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<FriendInfo> getInfoList() { return g(0); }
        public int getInfoCount() { return count(0); }
        /**
         * i must lie between 0 and getInfoCount() minus 1; the three list accessors all pass
         * position 0.
         */
        public FriendInfo getInfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<FriendGetInfoRsp, Builder> {
            private Builder() { super(T); }
            public Builder addInfo(FriendInfo x) { return add(0, x); }
            public Builder addAllInfo(Iterable<? extends FriendInfo> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Descriptor "liii": sinceTime long at 0, then pageIndex, pageSize and listType ints at 1 to
     * 3. sinceTime is the only long, so it is the one field that can hold a value past the int
     * range.
     */
    public static final class FriendGetListReq extends LiteMessage<FriendGetListReq, FriendGetListReq.Builder> {
        static final Type<FriendGetListReq, Builder> T = new Type<>("liii", FriendGetListReq::new, Builder::new);
        private FriendGetListReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendGetListReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendGetListReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getSinceTime() { return g(0); }
        /**
         * pageIndex and pageSize are plain ints, and no bound is checked here; a zero or negative
         * page size is sent as given.
         */
        public int getPageIndex() { return g(1); }
        public int getPageSize() { return g(2); }
        public int getListType() { return g(3); }
        public static final class Builder extends LiteBuilder<FriendGetListReq, Builder> {
            private Builder() { super(T); }
            public Builder setSinceTime(long x) { return set(0, x); }
            public Builder setPageIndex(int x) { return set(1, x); }
            public Builder setPageSize(int x) { return set(2, x); }
            public Builder setListType(int x) { return set(3, x); }
        }
    }

    /**
     * One "M" position of FriendInfo, the same element type as FriendGetInfoRsp, so code that
     * reads one reply can read the other.
     */
    public static final class FriendGetListRsp extends LiteMessage<FriendGetListRsp, FriendGetListRsp.Builder> {
        static final Type<FriendGetListRsp, Builder> T = new Type<>("M", FriendGetListRsp::new, Builder::new, FriendInfo.T);
        private FriendGetListRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendGetListRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendGetListRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<FriendInfo> getInfoList() { return g(0); }
        public int getInfoCount() { return count(0); }
        public FriendInfo getInfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<FriendGetListRsp, Builder> {
            private Builder() { super(T); }
            public Builder addInfo(FriendInfo x) { return add(0, x); }
            public Builder addAllInfo(Iterable<? extends FriendInfo> xs) { return addAll(0, xs); }
        }
    }

    /**
     * Nine String positions: email at 0, name at 1, then ExtraField1 to ExtraField7 at positions 2
     * to 8. Extra field n always sits at position n plus 1, so ExtraField3 is position 4 and
     * ExtraField7 is position 8.
     */
    public static final class FriendImportReqInfo extends LiteMessage<FriendImportReqInfo, FriendImportReqInfo.Builder> {
        static final Type<FriendImportReqInfo, Builder> T = new Type<>("sssssssss", FriendImportReqInfo::new, Builder::new);
        private FriendImportReqInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendImportReqInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendImportReqInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getEmail() { return g(0); }
        public String getName() { return g(1); }
        public String getExtraField1() { return g(2); }
        public String getExtraField2() { return g(3); }
        public String getExtraField3() { return g(4); }
        public String getExtraField4() { return g(5); }
        public String getExtraField5() { return g(6); }
        public String getExtraField6() { return g(7); }
        public String getExtraField7() { return g(8); }
        public static final class Builder extends LiteBuilder<FriendImportReqInfo, Builder> {
            private Builder() { super(T); }
            public Builder setEmail(String x) { return set(0, x); }
            public Builder setName(String x) { return set(1, x); }
            public Builder setExtraField1(String x) { return set(2, x); }
            public Builder setExtraField2(String x) { return set(3, x); }
            public Builder setExtraField3(String x) { return set(4, x); }
            public Builder setExtraField4(String x) { return set(5, x); }
            public Builder setExtraField5(String x) { return set(6, x); }
            public Builder setExtraField6(String x) { return set(7, x); }
            /**
             * Every position is a String, so the position in each setter is the only thing
             * separating these fields; a wrong one would compile and silently swap values.
             */
            public Builder setExtraField7(String x) { return set(8, x); }
        }
    }

    /**
     * Descriptor "bM": relationship boolean at 0 and a list of FriendImportReqInfo at 1, with
     * FriendImportReqInfo.T as the element type.
     */
    public static final class FriendImportReq extends LiteMessage<FriendImportReq, FriendImportReq.Builder> {
        static final Type<FriendImportReq, Builder> T = new Type<>("bM", FriendImportReq::new, Builder::new, FriendImportReqInfo.T);
        private FriendImportReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendImportReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendImportReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public boolean getRelationship() { return g(0); }
        public List<FriendImportReqInfo> getInfoList() { return g(1); }
        /**
         * The list sits at position 1, so its count and element getters pass 1, not the 0 used by
         * the single-list types.
         */
        public int getInfoCount() { return count(1); }
        public FriendImportReqInfo getInfo(int i) { return at(1, i); }
        public static final class Builder extends LiteBuilder<FriendImportReq, Builder> {
            private Builder() { super(T); }
            /**
             * setRelationship writes the single boolean at 0 and the add methods write position 1,
             * so the order of these calls on the Builder does not matter.
             */
            public Builder setRelationship(boolean x) { return set(0, x); }
            public Builder addInfo(FriendImportReqInfo x) { return add(1, x); }
            public Builder addAllInfo(Iterable<? extends FriendImportReqInfo> xs) { return addAll(1, xs); }
        }
    }

    /**
     * Descriptor "ii": two int counters, successed at 0 and failed at 1.
     */
    public static final class FriendImportRsp extends LiteMessage<FriendImportRsp, FriendImportRsp.Builder> {
        static final Type<FriendImportRsp, Builder> T = new Type<>("ii", FriendImportRsp::new, Builder::new);
        private FriendImportRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendImportRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendImportRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getSuccessed() { return g(0); }
        public int getFailed() { return g(1); }
        public static final class Builder extends LiteBuilder<FriendImportRsp, Builder> {
            private Builder() { super(T); }
            public Builder setSuccessed(int x) { return set(0, x); }
            public Builder setFailed(int x) { return set(1, x); }
        }
    }

    /**
     * Descriptor "Li": a list of long ids at 0 and a single relationType int at 1. One relation
     * type sits beside the whole list, so every id in one message shares it.
     */
    public static final class FriendModRelationReq extends LiteMessage<FriendModRelationReq, FriendModRelationReq.Builder> {
        static final Type<FriendModRelationReq, Builder> T = new Type<>("Li", FriendModRelationReq::new, Builder::new);
        private FriendModRelationReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendModRelationReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendModRelationReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<Long> getUserIdList() { return g(0); }
        public int getUserIdCount() { return count(0); }
        /**
         * i must lie between 0 and getUserIdCount() minus 1; the long comes out as a primitive.
         */
        public long getUserId(int i) { return at(0, i); }
        public int getRelationType() { return g(1); }
        public static final class Builder extends LiteBuilder<FriendModRelationReq, Builder> {
            private Builder() { super(T); }
            public Builder addUserId(long x) { return add(0, x); }
            public Builder addAllUserId(Iterable<? extends Long> xs) { return addAll(0, xs); }
            public Builder setRelationType(int x) { return set(1, x); }
        }
    }

    /** One entry per user: result (0 ok), userid and timestamp at the same index. */
    public static final class FriendModRelationRsp extends LiteMessage<FriendModRelationRsp, FriendModRelationRsp.Builder> {
        /**
         * Descriptor "ILL": results are a list of Integers at 0, user ids and timestamps lists of
         * Longs at 1 and 2. Nothing in this class checks that the three counts agree, so code
         * reading all three with one i should bound i by the smallest count.
         */
        static final Type<FriendModRelationRsp, Builder> T = new Type<>("ILL", FriendModRelationRsp::new, Builder::new);
        private FriendModRelationRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendModRelationRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendModRelationRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<Integer> getResultList() { return g(0); }
        public int getResultCount() { return count(0); }
        /**
         * Returns a primitive int from the results list at position i, which must be below
         * getResultCount().
         */
        public int getResult(int i) { return at(0, i); }
        public List<Long> getUseridList() { return g(1); }
        public int getUseridCount() { return count(1); }
        public long getUserid(int i) { return at(1, i); }
        public List<Long> getTimestampList() { return g(2); }
        public int getTimestampCount() { return count(2); }
        public long getTimestamp(int i) { return at(2, i); }
        public static final class Builder extends LiteBuilder<FriendModRelationRsp, Builder> {
            private Builder() { super(T); }
            /**
             * Each add method targets its own list; to keep the lists aligned, a writer adds one
             * result, one userid and one timestamp per user, in the same order.
             */
            public Builder addResult(int x) { return add(0, x); }
            public Builder addAllResult(Iterable<? extends Integer> xs) { return addAll(0, xs); }
            public Builder addUserid(long x) { return add(1, x); }
            public Builder addAllUserid(Iterable<? extends Long> xs) { return addAll(1, xs); }
            public Builder addTimestamp(long x) { return add(2, x); }
            public Builder addAllTimestamp(Iterable<? extends Long> xs) { return addAll(2, xs); }
        }
    }

    /** The friend's id travels in the header. */
    public static final class FriendModInfoReq extends LiteMessage<FriendModInfoReq, FriendModInfoReq.Builder> {
        /**
         * One String alias at position 0; the message carries nothing else.
         */
        static final Type<FriendModInfoReq, Builder> T = new Type<>("s", FriendModInfoReq::new, Builder::new);
        private FriendModInfoReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendModInfoReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendModInfoReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getAlias() { return g(0); }
        public static final class Builder extends LiteBuilder<FriendModInfoReq, Builder> {
            private Builder() { super(T); }
            public Builder setAlias(String x) { return set(0, x); }
        }
    }

    /**
     * One long timestamp at position 0.
     */
    public static final class FriendModInfoRsp extends LiteMessage<FriendModInfoRsp, FriendModInfoRsp.Builder> {
        static final Type<FriendModInfoRsp, Builder> T = new Type<>("l", FriendModInfoRsp::new, Builder::new);
        private FriendModInfoRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendModInfoRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendModInfoRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getTimestamp() { return g(0); }
        public static final class Builder extends LiteBuilder<FriendModInfoRsp, Builder> {
            private Builder() { super(T); }
            public Builder setTimestamp(long x) { return set(0, x); }
        }
    }

    /** Parsed and passed on; no field is read. */
    public static final class FriendGetRelationRsp extends LiteMessage<FriendGetRelationRsp, FriendGetRelationRsp.Builder> {
        /**
         * The empty descriptor gives this type no positions, so it has no getters and its Builder
         * no setters; parseFrom is its only use.
         */
        static final Type<FriendGetRelationRsp, Builder> T = new Type<>("", FriendGetRelationRsp::new, Builder::new);
        private FriendGetRelationRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static FriendGetRelationRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static FriendGetRelationRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static final class Builder extends LiteBuilder<FriendGetRelationRsp, Builder> {
            private Builder() { super(T); }
        }
    }

    /**
     * Nine positions, "lsiliilli": groupid long at 0, groupname String at 1, grouptype int at 2,
     * creatorid long at 3, state and members ints at 4 and 5, createtime and timestamp longs at 6
     * and 7, gstate int at 8.
     */
    public static final class GroupInfo extends LiteMessage<GroupInfo, GroupInfo.Builder> {
        static final Type<GroupInfo, Builder> T = new Type<>("lsiliilli", GroupInfo::new, Builder::new);
        private GroupInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public String getGroupname() { return g(1); }
        public int getGrouptype() { return g(2); }
        public long getCreatorid() { return g(3); }
        /**
         * state at 4 and gstate at 8 are separate ints; reading one for the other would compile,
         * so the getter name has to be chosen with care.
         */
        public int getState() { return g(4); }
        /**
         * members is an int count at position 5; the member ids themselves come from
         * GroupGetMemberRsp, not from this message.
         */
        public int getMembers() { return g(5); }
        public long getCreatetime() { return g(6); }
        public long getTimestamp() { return g(7); }
        public int getGstate() { return g(8); }
        public static final class Builder extends LiteBuilder<GroupInfo, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
            public Builder setGroupname(String x) { return set(1, x); }
            public Builder setGrouptype(int x) { return set(2, x); }
            public Builder setCreatorid(long x) { return set(3, x); }
            public Builder setState(int x) { return set(4, x); }
            public Builder setMembers(int x) { return set(5, x); }
            public Builder setCreatetime(long x) { return set(6, x); }
            public Builder setTimestamp(long x) { return set(7, x); }
            public Builder setGstate(int x) { return set(8, x); }
        }
    }

    /**
     * Descriptor "li": memberid long at 0 and gstate int at 1, the same layout as UserStateInfo
     * under different names.
     */
    public static final class GroupMemberInfo extends LiteMessage<GroupMemberInfo, GroupMemberInfo.Builder> {
        static final Type<GroupMemberInfo, Builder> T = new Type<>("li", GroupMemberInfo::new, Builder::new);
        private GroupMemberInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupMemberInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupMemberInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getMemberid() { return g(0); }
        public int getGstate() { return g(1); }
        public static final class Builder extends LiteBuilder<GroupMemberInfo, Builder> {
            private Builder() { super(T); }
            public Builder setMemberid(long x) { return set(0, x); }
            public Builder setGstate(int x) { return set(1, x); }
        }
    }

    /**
     * Descriptor "siL": name String at 0, groupType int at 1, and the long user id list at 2, so
     * its count and element getters pass position 2.
     */
    public static final class GroupCreateReq extends LiteMessage<GroupCreateReq, GroupCreateReq.Builder> {
        static final Type<GroupCreateReq, Builder> T = new Type<>("siL", GroupCreateReq::new, Builder::new);
        private GroupCreateReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupCreateReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupCreateReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getName() { return g(0); }
        public int getGroupType() { return g(1); }
        public List<Long> getUserIdList() { return g(2); }
        public int getUserIdCount() { return count(2); }
        public long getUserId(int i) { return at(2, i); }
        public static final class Builder extends LiteBuilder<GroupCreateReq, Builder> {
            private Builder() { super(T); }
            public Builder setName(String x) { return set(0, x); }
            public Builder setGroupType(int x) { return set(1, x); }
            public Builder addUserId(long x) { return add(2, x); }
            /**
             * Appends the whole Iterable to position 2; calling addUserId as well adds to the same
             * list.
             */
            public Builder addAllUserId(Iterable<? extends Long> xs) { return addAll(2, xs); }
        }
    }

    /**
     * Descriptor "ls": groupid long at 0 and groupname String at 1, the same first two positions
     * and types as GroupInfo.
     */
    public static final class GroupCreateRsp extends LiteMessage<GroupCreateRsp, GroupCreateRsp.Builder> {
        static final Type<GroupCreateRsp, Builder> T = new Type<>("ls", GroupCreateRsp::new, Builder::new);
        private GroupCreateRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupCreateRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupCreateRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public String getGroupname() { return g(1); }
        public static final class Builder extends LiteBuilder<GroupCreateRsp, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
            public Builder setGroupname(String x) { return set(1, x); }
        }
    }

    /**
     * Only groupid, a long at position 0; GroupGetInfoReq has the identical layout.
     */
    public static final class GroupDeleteReq extends LiteMessage<GroupDeleteReq, GroupDeleteReq.Builder> {
        static final Type<GroupDeleteReq, Builder> T = new Type<>("l", GroupDeleteReq::new, Builder::new);
        private GroupDeleteReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupDeleteReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupDeleteReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public static final class Builder extends LiteBuilder<GroupDeleteReq, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
        }
    }

    /**
     * Same one-long layout as GroupDeleteReq; the two types differ only in name.
     */
    public static final class GroupGetInfoReq extends LiteMessage<GroupGetInfoReq, GroupGetInfoReq.Builder> {
        static final Type<GroupGetInfoReq, Builder> T = new Type<>("l", GroupGetInfoReq::new, Builder::new);
        private GroupGetInfoReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetInfoReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetInfoReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public static final class Builder extends LiteBuilder<GroupGetInfoReq, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
        }
    }

    /**
     * Descriptor "m": one nested GroupInfo, not a list, with GroupInfo.T as its type.
     */
    public static final class GroupGetInfoRsp extends LiteMessage<GroupGetInfoRsp, GroupGetInfoRsp.Builder> {
        static final Type<GroupGetInfoRsp, Builder> T = new Type<>("m", GroupGetInfoRsp::new, Builder::new, GroupInfo.T);
        private GroupGetInfoRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetInfoRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetInfoRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public GroupInfo getGroupinfo() { return g(0); }
        /**
         * The presence check for the nested message at 0; reading it before getGroupinfo lets a
         * caller handle a reply without group info.
         */
        public boolean hasGroupinfo() { return has(0); }
        public static final class Builder extends LiteBuilder<GroupGetInfoRsp, Builder> {
            private Builder() { super(T); }
            public Builder setGroupinfo(GroupInfo x) { return set(0, x); }
            /**
             * Calls build() on the given builder at the time of this call and passes the result to
             * the same position 0 as the other overload, so the nested builder should be complete
             * before it is handed over.
             */
            public Builder setGroupinfo(GroupInfo.Builder x) { return set(0, x.build()); }
        }
    }

    /**
     * Descriptor "ll": groupid at 0 and lastActionId at 1, both longs, so only the setter names
     * keep the two ids apart.
     */
    public static final class GroupGetMemberReq extends LiteMessage<GroupGetMemberReq, GroupGetMemberReq.Builder> {
        static final Type<GroupGetMemberReq, Builder> T = new Type<>("ll", GroupGetMemberReq::new, Builder::new);
        private GroupGetMemberReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetMemberReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetMemberReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public long getLastActionId() { return g(1); }
        public static final class Builder extends LiteBuilder<GroupGetMemberReq, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
            public Builder setLastActionId(long x) { return set(1, x); }
        }
    }

    /**
     * A list of GroupMemberInfo at position 0, with GroupMemberInfo.T as the element type.
     */
    public static final class GroupGetMemberRsp extends LiteMessage<GroupGetMemberRsp, GroupGetMemberRsp.Builder> {
        static final Type<GroupGetMemberRsp, Builder> T = new Type<>("M", GroupGetMemberRsp::new, Builder::new, GroupMemberInfo.T);
        private GroupGetMemberRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetMemberRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetMemberRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<GroupMemberInfo> getInfoList() { return g(0); }
        public int getInfoCount() { return count(0); }
        public GroupMemberInfo getInfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<GroupGetMemberRsp, Builder> {
            private Builder() { super(T); }
            public Builder addInfo(GroupMemberInfo x) { return add(0, x); }
            public Builder addAllInfo(Iterable<? extends GroupMemberInfo> xs) { return addAll(0, xs); }
        }
    }

    /**
     * One long lastTime at position 0.
     */
    public static final class GroupGetListReq extends LiteMessage<GroupGetListReq, GroupGetListReq.Builder> {
        static final Type<GroupGetListReq, Builder> T = new Type<>("l", GroupGetListReq::new, Builder::new);
        private GroupGetListReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetListReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetListReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getLastTime() { return g(0); }
        public static final class Builder extends LiteBuilder<GroupGetListReq, Builder> {
            private Builder() { super(T); }
            public Builder setLastTime(long x) { return set(0, x); }
        }
    }

    /**
     * A list of GroupInfo at position 0. Its accessors use Groupinfo in their names where the
     * other list replies use Info, so getGroupinfoList() here plays the part getInfoList() plays
     * there.
     */
    public static final class GroupGetListRsp extends LiteMessage<GroupGetListRsp, GroupGetListRsp.Builder> {
        static final Type<GroupGetListRsp, Builder> T = new Type<>("M", GroupGetListRsp::new, Builder::new, GroupInfo.T);
        private GroupGetListRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupGetListRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupGetListRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public List<GroupInfo> getGroupinfoList() { return g(0); }
        public int getGroupinfoCount() { return count(0); }
        public GroupInfo getGroupinfo(int i) { return at(0, i); }
        public static final class Builder extends LiteBuilder<GroupGetListRsp, Builder> {
            private Builder() { super(T); }
            public Builder addGroupinfo(GroupInfo x) { return add(0, x); }
            public Builder addAllGroupinfo(Iterable<? extends GroupInfo> xs) { return addAll(0, xs); }
        }
    }

    /** Sent with name, read back as groupname. */
    public static final class GroupModInfoReq extends LiteMessage<GroupModInfoReq, GroupModInfoReq.Builder> {
        /**
         * Descriptor "ls": groupid long at 0, then one String at 1.
         */
        static final Type<GroupModInfoReq, Builder> T = new Type<>("ls", GroupModInfoReq::new, Builder::new);
        private GroupModInfoReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupModInfoReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupModInfoReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public String getGroupname() { return g(1); }
        public static final class Builder extends LiteBuilder<GroupModInfoReq, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
            public Builder setGroupname(String x) { return set(1, x); }
            /**
             * setName and setGroupname both pass position 1, so they write one field, not two.
             */
            public Builder setName(String x) { return set(1, x); }
        }
    }

    /** Sent as mod type and user ids, read back as gstate and member ids. */
    public static final class GroupModUserReq extends LiteMessage<GroupModUserReq, GroupModUserReq.Builder> {
        /**
         * Descriptor "liL": groupid long at 0, one int at 1, and a long list at 2.
         */
        static final Type<GroupModUserReq, Builder> T = new Type<>("liL", GroupModUserReq::new, Builder::new);
        private GroupModUserReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static GroupModUserReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static GroupModUserReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getGroupid() { return g(0); }
        public int getGstate() { return g(1); }
        public List<Long> getMemberidsList() { return g(2); }
        public int getMemberidsCount() { return count(2); }
        public long getMemberids(int i) { return at(2, i); }
        public static final class Builder extends LiteBuilder<GroupModUserReq, Builder> {
            private Builder() { super(T); }
            public Builder setGroupid(long x) { return set(0, x); }
            public Builder setGstate(int x) { return set(1, x); }
            /**
             * setModType and setGstate both pass position 1, a single int, so calling both still
             * leaves one field, not two.
             */
            public Builder setModType(int x) { return set(1, x); }
            public Builder addMemberids(long x) { return add(2, x); }
            /**
             * addUserId and addMemberids both pass position 2, so ids added under either name land
             * in one list.
             */
            public Builder addUserId(long x) { return add(2, x); }
            /**
             * The only bulk form for position 2; a caller holding a collection of user ids uses
             * this method as well.
             */
            public Builder addAllMemberids(Iterable<? extends Long> xs) { return addAll(2, xs); }
        }
    }

    /** Written as meeting id, start/end time and room name; read as hostid, starttime/endtime and subject. */
    public static final class MeetingInfo extends LiteMessage<MeetingInfo, MeetingInfo.Builder> {
        /**
         * Descriptor "llls": three longs at 0 to 2, then a String at 3. Only position 2 has a
         * presence check, so a reader can tell an absent end time from a zero, while the other
         * positions offer getters alone.
         */
        static final Type<MeetingInfo, Builder> T = new Type<>("llls", MeetingInfo::new, Builder::new);
        private MeetingInfo(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingInfo parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingInfo parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getHostid() { return g(0); }
        public long getStarttime() { return g(1); }
        public long getEndtime() { return g(2); }
        /**
         * The only has-method on MeetingInfo, at position 2; start time and host id come back from
         * their getters without a presence test.
         */
        public boolean hasEndtime() { return has(2); }
        public String getSubject() { return g(3); }
        public static final class Builder extends LiteBuilder<MeetingInfo, Builder> {
            private Builder() { super(T); }
            public Builder setHostid(long x) { return set(0, x); }
            /**
             * setMeetingId passes position 0, the position getHostid reads; for example,
             * setMeetingId(42) followed by build() gives a message whose getHostid() returns 42.
             */
            public Builder setMeetingId(long x) { return set(0, x); }
            public Builder setStarttime(long x) { return set(1, x); }
            /**
             * setStartTime and setStarttime differ only in letter case and both pass position 1;
             * setEndTime and setEndtime likewise share position 2.
             */
            public Builder setStartTime(long x) { return set(1, x); }
            public Builder setEndtime(long x) { return set(2, x); }
            public Builder setEndTime(long x) { return set(2, x); }
            public Builder setSubject(String x) { return set(3, x); }
            /**
             * setRoomName and setSubject both pass position 3, so a room name set here is what
             * getSubject returns.
             */
            public Builder setRoomName(String x) { return set(3, x); }
        }
    }

    /** An invitation; name is read as the meeting subject, the invitees are sent as toIds. */
    public static final class MeetingInviteReq extends LiteMessage<MeetingInviteReq, MeetingInviteReq.Builder> {
        /**
         * Descriptor "sssimL": description, subject and roomName Strings at 0 to 2, timeout int at
         * 3, one nested MeetingInfo at 4 (typed by MeetingInfo.T), and a long list at 5.
         */
        static final Type<MeetingInviteReq, Builder> T = new Type<>("sssimL", MeetingInviteReq::new, Builder::new, MeetingInfo.T);
        private MeetingInviteReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingInviteReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingInviteReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public String getDescription() { return g(0); }
        public String getSubject() { return g(1); }
        /**
         * getName passes the same position 1 as getSubject, so the two always return the same
         * String.
         */
        public String getName() { return g(1); }
        public String getRoomName() { return g(2); }
        /**
         * timeout is an int at position 3; its unit is not defined in this class.
         */
        public int getTimeout() { return g(3); }
        public MeetingInfo getMinfo() { return g(4); }
        /**
         * Presence check for the nested MeetingInfo at 4; getMinfo is best read after it.
         */
        public boolean hasMinfo() { return has(4); }
        public List<Long> getUseridsList() { return g(5); }
        public int getUseridsCount() { return count(5); }
        public long getUserids(int i) { return at(5, i); }
        public static final class Builder extends LiteBuilder<MeetingInviteReq, Builder> {
            private Builder() { super(T); }
            public Builder setDescription(String x) { return set(0, x); }
            public Builder setSubject(String x) { return set(1, x); }
            public Builder setRoomName(String x) { return set(2, x); }
            public Builder setTimeout(int x) { return set(3, x); }
            public Builder setMinfo(MeetingInfo x) { return set(4, x); }
            public Builder setMinfo(MeetingInfo.Builder x) { return set(4, x.build()); }
            /**
             * setMeetingInfo is a second name for setMinfo: both pairs pass position 4, and the
             * Builder forms call build() before passing the result on.
             */
            public Builder setMeetingInfo(MeetingInfo x) { return set(4, x); }
            public Builder setMeetingInfo(MeetingInfo.Builder x) { return set(4, x.build()); }
            public Builder addUserids(long x) { return add(5, x); }
            public Builder addAllUserids(Iterable<? extends Long> xs) { return addAll(5, xs); }
            /**
             * addAllToIds and addAllUserids both pass position 5; only addUserids exists for
             * adding one id at a time.
             */
            public Builder addAllToIds(Iterable<? extends Long> xs) { return addAll(5, xs); }
        }
    }

    /** The answer to an invitation: code is read as accept (1 = accepted). */
    public static final class MeetingInviteRsp extends LiteMessage<MeetingInviteRsp, MeetingInviteRsp.Builder> {
        /**
         * Descriptor "iim": accept int at 0, devicetype int at 1, and a nested MeetingInfo at 2
         * typed by MeetingInfo.T.
         */
        static final Type<MeetingInviteRsp, Builder> T = new Type<>("iim", MeetingInviteRsp::new, Builder::new, MeetingInfo.T);
        private MeetingInviteRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingInviteRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingInviteRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getAccept() { return g(0); }
        public int getDevicetype() { return g(1); }
        public MeetingInfo getMinfo() { return g(2); }
        public boolean hasMinfo() { return has(2); }
        public static final class Builder extends LiteBuilder<MeetingInviteRsp, Builder> {
            private Builder() { super(T); }
            public Builder setAccept(int x) { return set(0, x); }
            /**
             * setCode is another name for setAccept at position 0; there is no getCode, so readers
             * call getAccept.
             */
            public Builder setCode(int x) { return set(0, x); }
            public Builder setDevicetype(int x) { return set(1, x); }
            public Builder setMinfo(MeetingInfo x) { return set(2, x); }
            public Builder setMinfo(MeetingInfo.Builder x) { return set(2, x.build()); }
            public Builder setMeetingInfo(MeetingInfo x) { return set(2, x); }
            /**
             * Like the other Builder overloads, this one calls build() on the given builder before
             * passing the message to position 2.
             */
            public Builder setMeetingInfo(MeetingInfo.Builder x) { return set(2, x.build()); }
        }
    }

    /**
     * Descriptor "mL": a nested MeetingInfo at 0 and a long member id list at 1. It is the one
     * meeting type that puts the nested message first, so its presence check passes 0.
     */
    public static final class MeetingCreateReq extends LiteMessage<MeetingCreateReq, MeetingCreateReq.Builder> {
        static final Type<MeetingCreateReq, Builder> T = new Type<>("mL", MeetingCreateReq::new, Builder::new, MeetingInfo.T);
        private MeetingCreateReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingCreateReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingCreateReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public MeetingInfo getMinfo() { return g(0); }
        public boolean hasMinfo() { return has(0); }
        public List<Long> getMemberidsList() { return g(1); }
        public int getMemberidsCount() { return count(1); }
        public long getMemberids(int i) { return at(1, i); }
        public static final class Builder extends LiteBuilder<MeetingCreateReq, Builder> {
            private Builder() { super(T); }
            public Builder setMinfo(MeetingInfo x) { return set(0, x); }
            public Builder setMinfo(MeetingInfo.Builder x) { return set(0, x.build()); }
            public Builder addMemberids(long x) { return add(1, x); }
            /**
             * Appends the Iterable to position 1; addMemberids adds one id to the same list.
             */
            public Builder addAllMemberids(Iterable<? extends Long> xs) { return addAll(1, xs); }
        }
    }

    /**
     * One long meetingId at position 0.
     */
    public static final class MeetingDeleteReq extends LiteMessage<MeetingDeleteReq, MeetingDeleteReq.Builder> {
        static final Type<MeetingDeleteReq, Builder> T = new Type<>("l", MeetingDeleteReq::new, Builder::new);
        private MeetingDeleteReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingDeleteReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingDeleteReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getMeetingId() { return g(0); }
        public static final class Builder extends LiteBuilder<MeetingDeleteReq, Builder> {
            private Builder() { super(T); }
            public Builder setMeetingId(long x) { return set(0, x); }
        }
    }

    /** Sent with user ids, read back as member ids. */
    public static final class MeetingModUserReq extends LiteMessage<MeetingModUserReq, MeetingModUserReq.Builder> {
        /**
         * Descriptor "liLm": senderId long at 0, modType int at 1, the long id list at 2, and a
         * nested MeetingInfo at 3 typed by MeetingInfo.T, placed after the list.
         */
        static final Type<MeetingModUserReq, Builder> T = new Type<>("liLm", MeetingModUserReq::new, Builder::new, MeetingInfo.T);
        private MeetingModUserReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MeetingModUserReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MeetingModUserReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getSenderId() { return g(0); }
        public int getModType() { return g(1); }
        public List<Long> getMemberidsList() { return g(2); }
        public int getMemberidsCount() { return count(2); }
        public long getMemberids(int i) { return at(2, i); }
        public MeetingInfo getMinfo() { return g(3); }
        /**
         * Presence check for the nested MeetingInfo at position 3.
         */
        public boolean hasMinfo() { return has(3); }
        public static final class Builder extends LiteBuilder<MeetingModUserReq, Builder> {
            private Builder() { super(T); }
            public Builder setSenderId(long x) { return set(0, x); }
            public Builder setModType(int x) { return set(1, x); }
            public Builder addMemberids(long x) { return add(2, x); }
            public Builder addAllMemberids(Iterable<? extends Long> xs) { return addAll(2, xs); }
            /**
             * addAllUserIds and addAllMemberids both pass position 2, so ids added through either
             * join one list.
             */
            public Builder addAllUserIds(Iterable<? extends Long> xs) { return addAll(2, xs); }
            public Builder setMinfo(MeetingInfo x) { return set(3, x); }
            public Builder setMinfo(MeetingInfo.Builder x) { return set(3, x.build()); }
            public Builder setMeetingInfo(MeetingInfo x) { return set(3, x); }
            /**
             * setMeetingInfo and setMinfo both pass position 3; the Builder overload builds the
             * nested message first.
             */
            public Builder setMeetingInfo(MeetingInfo.Builder x) { return set(3, x.build()); }
        }
    }

    /** A shared meeting: IMSocketHelper writes the camel-case names, MRMeeting and EntityTools the lower-case ones. */
    public static final class Meeting2Info extends LiteMessage<Meeting2Info, Meeting2Info.Builder> {
        /**
         * Eleven positions, "llllslsssls": meetingid, hostid, starttime and endtime longs at 0 to
         * 3, displayname String at 4, roomid long at 5, subject, content and ownerId Strings at 6
         * to 8, needPwd long at 9, pwd String at 10. ownerId is a String while hostid is a long,
         * so the two ids cannot be compared without converting one.
         */
        static final Type<Meeting2Info, Builder> T = new Type<>("llllslsssls", Meeting2Info::new, Builder::new);
        private Meeting2Info(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static Meeting2Info parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static Meeting2Info parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public long getMeetingid() { return g(0); }
        public long getHostid() { return g(1); }
        public long getStarttime() { return g(2); }
        public long getEndtime() { return g(3); }
        public String getDisplayname() { return g(4); }
        public long getRoomid() { return g(5); }
        public String getSubject() { return g(6); }
        public String getContent() { return g(7); }
        public String getOwnerId() { return g(8); }
        /**
         * needPwd is a long at position 9, not a boolean; the values it takes are not defined in
         * this class.
         */
        public long getNeedPwd() { return g(9); }
        public String getPwd() { return g(10); }
        public static final class Builder extends LiteBuilder<Meeting2Info, Builder> {
            private Builder() { super(T); }
            public Builder setMeetingid(long x) { return set(0, x); }
            /**
             * Each camel-case setter and its lower-case twin pass the same position: setMeetingId
             * and setMeetingid 0, setHostId and setHostid 1, setStartTime and setStarttime 2,
             * setEndTime and setEndtime 3.
             */
            public Builder setMeetingId(long x) { return set(0, x); }
            public Builder setHostid(long x) { return set(1, x); }
            public Builder setHostId(long x) { return set(1, x); }
            public Builder setStarttime(long x) { return set(2, x); }
            public Builder setStartTime(long x) { return set(2, x); }
            public Builder setEndtime(long x) { return set(3, x); }
            public Builder setEndTime(long x) { return set(3, x); }
            public Builder setDisplayname(String x) { return set(4, x); }
            /**
             * setUsername also passes position 4, the one getDisplayname reads; for example,
             * setUsername("abc") then build() gives getDisplayname() equal to "abc".
             */
            public Builder setUsername(String x) { return set(4, x); }
            public Builder setRoomid(long x) { return set(5, x); }
            public Builder setSubject(String x) { return set(6, x); }
            /**
             * content here is a String at position 7, unlike IMMsgData, where content is raw
             * bytes.
             */
            public Builder setContent(String x) { return set(7, x); }
            public Builder setOwnerId(String x) { return set(8, x); }
            public Builder setNeedPwd(long x) { return set(9, x); }
            public Builder setPwd(String x) { return set(10, x); }
        }
    }

    /**
     * Descriptor "ilil": chattype int at 0, id long at 1, pageSize int at 2, offset long at 3.
     */
    public static final class MsgGetMsgReq extends LiteMessage<MsgGetMsgReq, MsgGetMsgReq.Builder> {
        static final Type<MsgGetMsgReq, Builder> T = new Type<>("ilil", MsgGetMsgReq::new, Builder::new);
        private MsgGetMsgReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgGetMsgReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgGetMsgReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getChattype() { return g(0); }
        public long getId() { return g(1); }
        public int getPageSize() { return g(2); }
        public long getOffset() { return g(3); }
        public static final class Builder extends LiteBuilder<MsgGetMsgReq, Builder> {
            private Builder() { super(T); }
            public Builder setChattype(int x) { return set(0, x); }
            public Builder setId(long x) { return set(1, x); }
            public Builder setPageSize(int x) { return set(2, x); }
            public Builder setOffset(long x) { return set(3, x); }
        }
    }

    /**
     * Descriptor "ilii": chattype int at 0, offset long at 1, pageSize int at 2, ntfCategory int
     * at 3. offset comes before pageSize here but last in MsgGetMsgReq, so the two requests cannot
     * share position-based code.
     */
    public static final class MsgGetNotifyReq extends LiteMessage<MsgGetNotifyReq, MsgGetNotifyReq.Builder> {
        static final Type<MsgGetNotifyReq, Builder> T = new Type<>("ilii", MsgGetNotifyReq::new, Builder::new);
        private MsgGetNotifyReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgGetNotifyReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgGetNotifyReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getChattype() { return g(0); }
        public long getOffset() { return g(1); }
        public int getPageSize() { return g(2); }
        public int getNtfCategory() { return g(3); }
        public static final class Builder extends LiteBuilder<MsgGetNotifyReq, Builder> {
            private Builder() { super(T); }
            public Builder setChattype(int x) { return set(0, x); }
            public Builder setOffset(long x) { return set(1, x); }
            public Builder setPageSize(int x) { return set(2, x); }
            public Builder setNtfCategory(int x) { return set(3, x); }
        }
    }

    /**
     * Descriptor "m": one nested IMMsgDataList, which itself holds the list, so reading messages
     * takes getMsgdatas().getMsgdataList(). The chain IMMsgData.T, then IMMsgDataList.T, then this
     * T fixes the order in which the three classes initialise.
     */
    public static final class MsgGetNotifyRsp extends LiteMessage<MsgGetNotifyRsp, MsgGetNotifyRsp.Builder> {
        static final Type<MsgGetNotifyRsp, Builder> T = new Type<>("m", MsgGetNotifyRsp::new, Builder::new, IMMsgDataList.T);
        private MsgGetNotifyRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgGetNotifyRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgGetNotifyRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public IMMsgDataList getMsgdatas() { return g(0); }
        /**
         * Presence check for the nested list at 0; a reply without it has no messages to read.
         */
        public boolean hasMsgdatas() { return has(0); }
        public static final class Builder extends LiteBuilder<MsgGetNotifyRsp, Builder> {
            private Builder() { super(T); }
            public Builder setMsgdatas(IMMsgDataList x) { return set(0, x); }
            /**
             * Builds the given IMMsgDataList builder at once and passes the result to position 0,
             * so all messages must be added to that builder before this call.
             */
            public Builder setMsgdatas(IMMsgDataList.Builder x) { return set(0, x.build()); }
        }
    }

    /**
     * Descriptor "illillll": source int at 0, fromid and msgid longs at 1 and 2, msgtype int at 3,
     * then time, toid, meetingid and groupid longs at 4 to 7. These are IMMsgData's names at other
     * positions; msgid, for example, is 2 here and 0 there, so values cannot be copied across by
     * position.
     */
    public static final class MsgDelNotifyReq extends LiteMessage<MsgDelNotifyReq, MsgDelNotifyReq.Builder> {
        static final Type<MsgDelNotifyReq, Builder> T = new Type<>("illillll", MsgDelNotifyReq::new, Builder::new);
        private MsgDelNotifyReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgDelNotifyReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgDelNotifyReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getSource() { return g(0); }
        public long getFromid() { return g(1); }
        public long getMsgid() { return g(2); }
        public int getMsgtype() { return g(3); }
        public long getTime() { return g(4); }
        public long getToid() { return g(5); }
        public long getMeetingid() { return g(6); }
        public long getGroupid() { return g(7); }
        public static final class Builder extends LiteBuilder<MsgDelNotifyReq, Builder> {
            private Builder() { super(T); }
            public Builder setSource(int x) { return set(0, x); }
            public Builder setFromid(long x) { return set(1, x); }
            public Builder setMsgid(long x) { return set(2, x); }
            public Builder setMsgtype(int x) { return set(3, x); }
            public Builder setTime(long x) { return set(4, x); }
            public Builder setToid(long x) { return set(5, x); }
            public Builder setMeetingid(long x) { return set(6, x); }
            public Builder setGroupid(long x) { return set(7, x); }
        }
    }

    /** The chat id also travels in the header. */
    public static final class MsgSetUnreadReq extends LiteMessage<MsgSetUnreadReq, MsgSetUnreadReq.Builder> {
        /**
         * Descriptor "il": chattype int at 0 and id long at 1, the same first two positions and
         * types as MsgGetMsgReq.
         */
        static final Type<MsgSetUnreadReq, Builder> T = new Type<>("il", MsgSetUnreadReq::new, Builder::new);
        private MsgSetUnreadReq(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgSetUnreadReq parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgSetUnreadReq parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public int getChattype() { return g(0); }
        public long getId() { return g(1); }
        public static final class Builder extends LiteBuilder<MsgSetUnreadReq, Builder> {
            private Builder() { super(T); }
            public Builder setChattype(int x) { return set(0, x); }
            public Builder setId(long x) { return set(1, x); }
        }
    }

    /** Parsed and passed on; no field is read. */
    public static final class MsgGetUnreadRsp extends LiteMessage<MsgGetUnreadRsp, MsgGetUnreadRsp.Builder> {
        /**
         * The empty descriptor gives this type no positions, so it exposes only parseFrom and a
         * Builder with nothing to set.
         */
        static final Type<MsgGetUnreadRsp, Builder> T = new Type<>("", MsgGetUnreadRsp::new, Builder::new);
        private MsgGetUnreadRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static MsgGetUnreadRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static MsgGetUnreadRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static final class Builder extends LiteBuilder<MsgGetUnreadRsp, Builder> {
            private Builder() { super(T); }
        }
    }

    /** Parsed and passed on; no field is read. */
    public static final class RecentGetContactRsp extends LiteMessage<RecentGetContactRsp, RecentGetContactRsp.Builder> {
        /**
         * Same empty descriptor as MsgGetUnreadRsp: no getters or setters, only parsing and an
         * empty Builder.
         */
        static final Type<RecentGetContactRsp, Builder> T = new Type<>("", RecentGetContactRsp::new, Builder::new);
        private RecentGetContactRsp(Object[] v) { super(T, v); }
        public static Builder newBuilder() { return new Builder(); }
        public static RecentGetContactRsp parseFrom(byte[] b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static RecentGetContactRsp parseFrom(ByteString b) throws InvalidProtocolBufferException { return T.parseFrom(b); }
        public static final class Builder extends LiteBuilder<RecentGetContactRsp, Builder> {
            private Builder() { super(T); }
        }
    }
}
