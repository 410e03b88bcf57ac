/*
 * Holds one chat message in memory and moves it to and from the Message2 storage record. The
 * sending constructors stamp the local clock, mark the message as in flight, and put the peer id
 * in either toId or groupId depending on the group flag. The Message2 constructor and toRecord
 * copy the fields across and convert time between the record's seconds and this class's
 * milliseconds. showTime and sendResult are not written by toRecord. sendResult is rebuilt on load
 * from the sign of the message id.
 */
package com.galratra.android.bean;

import com.galratra.android.database.bean.Message2;
import com.galratra.android.socketclient.protocolbuffers.ImBase;

/**
 * A chat message, in memory or converted to and from a Message2.
 */
public class IMChatMessage {

    /**
     * 发送时间
     */
    private long messageArriveTime;
    /**
     * 聊天的文本内容
     */
    private String textContent;
    /**
     * 发送方ID
     */
    private long fromId;
    /**
     * 接收方ID
     */
    private long toId;
    /**
     * 群聊的组ID
     */
    private long groupId;
    /**
     * 消息Id
     */
    private long messageId;

    /**
     * 是否是组聊
     */
    private boolean groupMessage;
    /**
     * 显示时间(true:显示时间，false：不显示时间)
     */
    private boolean showTime;
    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * 消息类型
     */
    private int messageType;
    /**
     * 发送结果( 0.服务器收到消息，1.服务器没有收到消息，2.消息发送中)
     */
    private int sendResult;

    public IMChatMessage(long fromId, String textContent, boolean isGrouped,
            long friendGroupId) {
        // Text-only form; everything else is done by the five-argument constructor.
        this(fromId, textContent, isGrouped, friendGroupId, ImBase.MsgType.MT_TEXT);
    }

    /**
     * 创建消息的构造器
     * 
     * @param fromId
     *            发送方ID
     * @param textContent
     *            文本内容
     * @param isGrouped
     *            是否为群聊
     * @param friendGroupId
     *            接收方Id或群组Id（根据isGrouped决定）
     */
    public IMChatMessage(long fromId, String textContent, boolean isGrouped,
            long friendGroupId, ImBase.MsgType msgType) {
        // 默认无消息ID
        setMessageId(-1);
        // 设置是否是组聊属性
        setGroupMessage(isGrouped);

        setFromId(fromId);
        setTextContent(textContent);
        // The arrive time is the local clock in milliseconds; after a store and reload only whole
        // seconds remain.
        setMessageArriveTime(System.currentTimeMillis());
        // 默认为发送中(有可能最后是发送失败)
        setSendResult(2);
        // Keeps the protobuf enum's number rather than the enum, so toRecord can copy it as a
        // plain int.
        setMessageType(msgType.getNumber());
        // Exactly one of toId and groupId carries the peer. For a group message with friendGroupId
        // 42, toId is 0 and groupId is 42; a direct message is the reverse.
        if (isGrouped) {
            setToId(0);
            setGroupId(friendGroupId);
        } else {
            setToId(friendGroupId);
            setGroupId(0);
        }
    }

    /**
     * Rebuilds a message from storage; showTime keeps its default of false.
     */
    public IMChatMessage(Message2 record) {
        setMessageId(record.getMessageid());
        setGroupId(record.getGroupid());
        setFromId(record.getFromid());
        setToId(record.getToid());
        setTextContent(record.getContent());
        setMessageType(record.getMsgtype());
        // The record holds seconds, so a stored 12 becomes 12000 ms here.
        setMessageArriveTime(record.getTime() * 1000);
        setDeviceType(record.getDevicetype());
        setGroupMessage(record.isGroup());
        // A negative id, such as the -1 the sending constructor sets, makes the message failed
        // (1). A new message stored and reloaded before its id changes therefore comes back as 1,
        // not 2.
        if (record.getMessageid() < 0) {
            setSendResult(1);
        } else {
            setSendResult(0);
        }
    }

    /**
     * Builds a new record for saving. Integer division drops milliseconds, so 12345 ms is stored
     * as 12 and reads back as 12000.
     */
    public static Message2 toRecord(IMChatMessage message) {
        Message2 record = new Message2();
        record.setId(null);
        record.setMessageid(message.getMessageId());
        record.setGroupid(message.getGroupId());
        record.setFromid(message.getFromId());
        record.setToid(message.getToId());
        record.setContent(message.getTextContent());
        record.setMsgtype(message.getMessageType());
        record.setTime(message.getMessageArriveTime() / 1000);
        record.setDevicetype(message.getDeviceType());
        record.setGroup(message.isGroupMessage());
        return record;
    }

    public boolean isGroupMessage() {
        return groupMessage;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getFromId() {
        return this.fromId;
    }

    /**
     * Only kept in memory: no constructor sets it and toRecord does not copy it.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public long getToId() {
        return this.toId;
    }

    /**
     * The sending constructors set 2. Loading from a record sets 0 or 1 from the id sign; only the
     * setter can give any other value.
     */
    public void setSendResult(int sendResult) {
        this.sendResult = sendResult;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setMessageArriveTime(long messageArriveTime) {
        this.messageArriveTime = messageArriveTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public String getTextContent() {
        return this.textContent;
    }

    public long getMessageArriveTime() {
        return this.messageArriveTime;
    }

    public boolean isShowTime() {
        return this.showTime;
    }

    /**
     * 获取聊天消息发送结果(0:发送成功，1：发送失败，2:正在发送)
     */
    public int getSendResult() {
        return this.sendResult;
    }

    /**
     * 获取消息Id
     */
    public long getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IMChatMessage{");
        sb.append("sendResult=").append(sendResult);
        sb.append(", messageId=").append(messageId);
        sb.append(", isGroupMessage=").append(groupMessage);
        sb.append(", fromId=").append(fromId);
        sb.append(", toId=").append(toId);
        sb.append(", groupId=").append(groupId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", messageType=").append(messageType);
        sb.append(", textContent='").append(textContent).append('\'');
        sb.append(", messageArriveTime=").append(messageArriveTime);
        sb.append(", showTime=").append(showTime);
        sb.append('}');
        return sb.toString();
    }
}
