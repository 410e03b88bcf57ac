/*
 * Converts ImUser protobuf messages into local beans, and converts meeting share info between
 * protobuf and JSON. Friend and group info map field by field onto Contacts and Group, both marked
 * hidden. An IMMsgData becomes either a Notice, for the message types whose content holds meeting
 * info, or a Message2, whose content string depends on the message source and type. Meeting2Info
 * is written to JSON under the names of the Meeting2InfoKey constants and read back by
 * parseMeeting2Info with those same keys. Parse failures are logged and turned into null or
 * placeholder values rather than thrown.
 */
package com.galratra.android.utils;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityTools {

	/**
	 * Copies the friend's identity, state and alias fields, then starts the contact with no unread
	 * messages, no last message and the hidden flag set.
	 */
	public static Contacts toContacts(ImUser.FriendInfo fi) {
		Contacts contacts = new Contacts();
		contacts.setId(fi.getUserid()); // set用户ID
		contacts.setEmail(fi.getEmail()); // 用户Email
		contacts.setContactTime(fi.getTimestamp()); // 联系人操作的时间戳
		contacts.setFirstName(fi.getFirstname()); // 用户的名
		contacts.setLastName(fi.getLastname()); // 用户的姓
		contacts.setFriendStatus(fi.getFstate()); // 与此好友的关系
		contacts.setUserState(fi.getUstate()); // 用户状态
		contacts.setAlias(fi.getRemarkname()); // 别名
		contacts.setNewMsgCount(0);
		contacts.setNewMsgTime(0L);
		contacts.setLastMessage(null);
		contacts.setHidden(true);
		return contacts;
	}

	/**
	 * Maps group info one to one, taking the member count from getMembers, and marks the group
	 * hidden.
	 */
	public static Group toGroupEntity(ImUser.GroupInfo gi) {
		Group group = new Group();
		group.setId(gi.getGroupid());
		group.setGroupname(gi.getGroupname());
		group.setGrouptype(gi.getGrouptype());
		group.setCreatorid(gi.getCreatorid());
		group.setState(gi.getState());
		group.setMemberCount(gi.getMembers());
		group.setCreatetime(gi.getCreatetime());
		group.setTimestamp(gi.getTimestamp());
		group.setGstate(gi.getGstate());
		group.setHide(true);
		return group;
	}

	/**
	 * Builds a meeting notice, choosing its status by message type. It returns null for any
	 * unlisted type, for a request without meeting info, or for content that fails to parse.
	 * Message metadata is copied only after a type has supplied both a status and the meeting
	 * info.
	 */
	public static Notice toNotice(ImUser.IMMsgData data){
		Notice notice = new Notice();
		ImUser.MeetingInfo info;
		try {
			switch (data.getMsgtype()){
				case 256:{
					ImUser.MeetingInviteReq item = ImUser.MeetingInviteReq.parseFrom(data.getContent());
					if (item.hasMinfo()) {
						info = item.getMinfo();
						notice.setState(Notice.MeetingStatus.PROGRESSING.getValue());
					} else {
						return null;
					}
					break;
				}
				case 257:{
					ImUser.MeetingInviteRsp item = ImUser.MeetingInviteRsp.parseFrom(data.getContent());
					if (item.hasMinfo()) {
						info = item.getMinfo();
						// With an end time of 1000 and a message time of 1200, the notice is
						// ENDED. An end time of 0, or one later than the message time, leaves it
						// PROGRESSING.
						if (info.hasEndtime() && info.getEndtime() != 0 && (info.getEndtime() <= data.getTime())) {
							notice.setState(Notice.MeetingStatus.ENDED.getValue());
						}else{
							notice.setState(Notice.MeetingStatus.PROGRESSING.getValue());
						}
					} else {
						return null;
					}
					break;
				}
				case 258:{
					ImUser.MeetingCreateReq item = ImUser.MeetingCreateReq.parseFrom(data.getContent());
					if (item.hasMinfo()) {
						info = item.getMinfo();
						notice.setState(Notice.MeetingStatus.UPCOMING.getValue());
					} else {
						return null;
					}
					break;
				}
				case 260:{
					ImUser.MeetingModUserReq item = ImUser.MeetingModUserReq.parseFrom(data.getContent());
					if (item.hasMinfo()) {
						info = item.getMinfo();
						notice.setState(Notice.MeetingStatus.UPCOMING.getValue());
					} else {
						return null;
					}
					break;
				}
				case 263: {
					// Here the content is a bare MeetingInfo rather than a request wrapping one,
					// so there is no hasMinfo check.
					info = ImUser.MeetingInfo.parseFrom(data.getContent());
					notice.setState(Notice.MeetingStatus.PROGRESSING.getValue());
					break;
				}
				case 264: {
					info = ImUser.MeetingInfo.parseFrom(data.getContent());
					notice.setState(Notice.MeetingStatus.ENDED.getValue());
					break;
				}

				default:{
					return null;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			LogUtil.logDebug("1111111111111111", "InvalidProtocolBufferException");
			return null;
		}
		if (info != null) {
			LogUtil.logDebug("EntityTools", " 会议室信息： " + meetingInfoToString(info));
				notice.setRoomName(info.getSubject());
				notice.setStartTime(info.getStarttime());
				notice.setEndTime(info.getEndtime());
				notice.setHostId(info.getHostid());

			notice.setId(null);
			// The contact is the other party: the receiver if the current account sent the
			// message, otherwise the sender.
			notice.setContactId((data.getFromid() == UserManager.native_getAccountUserId()) ? data.getToid() : data.getFromid()); // 会话ID
			notice.setDeviceType(data.getDevicetype()); // 该消息是由哪个设备(移动端，网页端)发出的
			notice.setFromId(data.getFromid()); // 发送者ID
			notice.setToId(data.getToid()); // 接收者ID
			notice.setGroupId(data.getGroupid()); // 群组ID
			notice.setRead(false); // 是否已读
			notice.setMeetingId(data.getMeetingid());
			notice.setMessageId(data.getMsgid()); // 消息ID
			notice.setMsgType(data.getMsgtype()); // 消息类型
			notice.setSource(data.getSource()); // 消息来源，0:好友、1:群组
			notice.setTime(data.getTime()); // 消息产生的时间
			// The notice carries no text, because its display data is the room name, times and
			// host set above.
			notice.setContent("");

			return notice;
		} else {
			LogUtil.logDebug("EntityTools", " 会议室信息： null ");
			return null;
		}
	}




	/**
	 * Formats subject, host, start time and end time into one line for the debug log in toNotice.
	 */
	public static String meetingInfoToString(ImUser.MeetingInfo info) {

		StringBuffer sb = new StringBuffer("MeetingInfo { ");

		sb.append("getSubject: ").append(info.getSubject()).append(", ");
		sb.append("getHostid: ").append(info.getHostid()).append(", ");
		sb.append("getStarttime: ").append(info.getStarttime()).append(", ");
		sb.append("getEndtime: ").append(info.getEndtime()).append(" } ");

		return sb.toString();

	}




    /**
     * Builds a chat message marked read and with no id yet. Source 1 is handled as a group message
     * with contact id 0, and source 0 as a one-to-one message. For any other source the content is
     * never set.
     */
    public static Message2 toMessage(ImUser.IMMsgData data){
		Message2 message = new Message2();

		message.setReaded(true); //设置消息状态为已读
		message.setId(null);
        message.setMessageid(data.getMsgid());
        message.setGroupid(data.getGroupid());
        message.setFromid(data.getFromid());
		message.setToid(data.getToid());
        if (data.getSource() == 1){
            message.setContactid(0L); // 消息来自群聊
        }else{
            message.setContactid((data.getFromid() == UserManager.native_getAccountUserId()) ? data.getToid() : data.getFromid());
        }
        message.setMsgtype(data.getMsgtype());
        message.setTime(data.getTime());
        message.setDevicetype(data.getDevicetype());
        message.setGroup((data.getSource() == 1));
        if(data.getSource() == 0){
			// For type 5 the content is the Meeting2Info as a JSON string. Any other one-to-one
			// type is taken as UTF-8 text.
			switch (data.getMsgtype()) {
				case 5:
				message.setContent(getMeetingShareContent(data));
					break;
				default:
					message.setContent(data.getContent().toStringUtf8());
					break;
			}
        }else if(data.getSource() == 1){
			switch (data.getMsgtype()) {
				case 0:{
					message.setContent(data.getContent().toStringUtf8());
					break;
				}
				case 130: {
					try {
						LogUtil.logError("toMessageFromIMMsgData", "ImBase.MsgType.MT_GROUP_USER_MOD");
						// The content becomes the gstate, then "##", then the member id list;
						// gstate 2 with members 11 and 12 gives 2##[11, 12]. A parse failure
						// leaves the content unset.
						ImUser.GroupModUserReq gmur = ImUser.GroupModUserReq.parseFrom(data.getContent().toByteArray());
						if (gmur != null) {
							message.setContent(gmur.getGstate() + "##" + Arrays.toString(gmur.getMemberidsList().toArray()));
						}
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
				break;
				case 132: {
					try {
						LogUtil.logError("toMessageFromIMMsgData", "ImBase.MsgType.MT_GROUP_INFO_MOD");
						// The content becomes just the new group name, and a parse failure leaves
						// it unset.
						ImUser.GroupModInfoReq gmir = ImUser.GroupModInfoReq.parseFrom(data.getContent().toByteArray());
						if (gmir != null) {
							message.setContent(gmir.getGroupname());
						}
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
				break;
				case 5:{
					message.setContent(getMeetingShareContent(data));
					break;
				}
				default:{
					// Any other group message type gets empty content rather than raw bytes.
					message.setContent("");
				}
			}
        }
        return message;
	}

	/**
	 * Returns the Meeting2Info as JSON, or a fixed error text when the type is not 5 or the
	 * content does not parse. Either way the message gets a non-null string.
	 */
	private static String getMeetingShareContent(ImUser.IMMsgData imMsgData) {

		String meetingShareContent = "getMeeting2ShareMessageContent error";

		if (imMsgData.getMsgtype() != 5){
			meetingShareContent = "imMsgData.getMsgtype() != MT_MEETING2_SHARE_VALUE";
			LogUtil.logError(TAG, "imMsgData.getMsgtype() != MT_MEETING2_SHARE_VALUE");
		}else {
			//拿到会议室share信息
			ImUser.Meeting2Info meetingInfo;
			try {
				meetingInfo = ImUser.Meeting2Info.parseFrom(imMsgData.getContent());
				meetingShareContent = meeting2InfoToJson(meetingInfo).toString();
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		return meetingShareContent;

	}

	/**
	 * Writes each Meeting2Info field under the name of its Meeting2InfoKey constant; for example,
	 * the host id goes under HOST_ID. A JSONException is only logged, so the object may come back
	 * with fewer keys.
	 */
	static public JSONObject meeting2InfoToJson(ImUser.Meeting2Info meetingInfo) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(Meeting2InfoKey.HOST_ID.name(), meetingInfo.getHostid());
			jsonObject.put(Meeting2InfoKey.SUBJECT.name(), meetingInfo.getSubject());
			jsonObject.put(Meeting2InfoKey.DISPLAYNAME.name(), meetingInfo.getDisplayname());
			jsonObject.put(Meeting2InfoKey.ROOM_NUMBER.name(), meetingInfo.getMeetingid());
			jsonObject.put(Meeting2InfoKey.ROOM_ID.name(), meetingInfo.getRoomid());
			jsonObject.put(Meeting2InfoKey.START_TIME.name(), meetingInfo.getStarttime());
			jsonObject.put(Meeting2InfoKey.END_TIME.name(), meetingInfo.getEndtime());
			jsonObject.put(Meeting2InfoKey.CONTENT.name(), meetingInfo.getContent());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Reverses meeting2InfoToJson. Malformed JSON, or any of the eight keys missing or holding a
	 * value of the wrong type, raises JSONException, and the method returns null.
	 */
	public static ImUser.Meeting2Info parseMeeting2Info(String jsonString) {

		ImUser.Meeting2Info.Builder builder = ImUser.Meeting2Info.newBuilder();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			builder.setHostid(jsonObj.getLong(Meeting2InfoKey.HOST_ID.name()));
			builder.setSubject(jsonObj.getString(Meeting2InfoKey.SUBJECT.name()));
			builder.setDisplayname(jsonObj.getString(Meeting2InfoKey.DISPLAYNAME.name()));
			builder.setMeetingid(jsonObj.getLong(Meeting2InfoKey.ROOM_NUMBER.name()));
			builder.setRoomid(jsonObj.getLong(Meeting2InfoKey.ROOM_ID.name()));
			builder.setStarttime(jsonObj.getLong(Meeting2InfoKey.START_TIME.name()));
			builder.setEndtime(jsonObj.getLong(Meeting2InfoKey.END_TIME.name()));
			builder.setContent(jsonObj.getString(Meeting2InfoKey.CONTENT.name()));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return builder.build();
	}

	private static final String TAG = "EntityTools";
	/**
	 * The constant names are the JSON keys, so renaming or removing one changes the JSON written
	 * and stops earlier JSON from parsing in parseMeeting2Info.
	 */
	private enum Meeting2InfoKey{
		HOST_ID, SUBJECT, DISPLAYNAME, ROOM_NUMBER, ROOM_ID, START_TIME, END_TIME, CONTENT
	}

}
