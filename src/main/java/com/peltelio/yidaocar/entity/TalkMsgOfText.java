/*
 * Builds text messages: an outgoing one from typed content and an incoming one from a remote id,
 * sender and content. Both reject an empty talkId or content, fix the mime to text/plain and use
 * the account uid from preferences as owner; only the outgoing one generates its own serial
 * number.
 */
package com.peltelio.yidaocar.entity;

import android.text.TextUtils;

import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.StringUtils;

/**
 * 文本消息
 **/
public class TalkMsgOfText extends BaseTalkMsg {

	/**
	 * 构造文本消息
	 * @param talkId    会话ID
	 * @param content   文本内容
	 */
	public static TalkMsgOfText buildSendTextMsg(String talkId, String content) {
		if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(content)) {
			return null;
		}

		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfText sendTextMsg = new TalkMsgOfText();
		sendTextMsg.talkId = talkId;
		// The serial number is generated from the sender's own uid, e.g. the uid parsed from
		// "key.account.uid" or 0 when that key is absent.
		sendTextMsg.msgSerialNum = StringUtils.generateSerialNum(uid);
		sendTextMsg.regUid = uid;
		sendTextMsg.senderUid = uid;
		sendTextMsg.mime = TalkConstants.MMS_MIME_TEXT;
		sendTextMsg.type = TalkConstants.MMS_TYPE_SEND_TEXT;
		sendTextMsg.direction = TalkConstants.MMS_DIRECTION_SEND;
		// Starts at MMS_STATUS_SEND_SENDING, the first of the send statuses.
		sendTextMsg.status = TalkConstants.MMS_STATUS_SEND_SENDING;
		sendTextMsg.content = content;
		sendTextMsg.createTime = System.currentTimeMillis();
		// Seconds, e.g. createTime 5,000,123 ms gives msgTime 5,000.
		sendTextMsg.msgTime = sendTextMsg.createTime / 1000;

		return sendTextMsg;
	}


	/**
	 * 构造普通文本消息
	 * @param talkId      会话ID
	 * @param msgId	      消息ID
	 * @param senderUid   发送方UID
	 * @param content     文本内容
	 * @param msgTime     消息发送时间
	 */
	public static TalkMsgOfText buildReceiveTextMsg(String talkId, String msgId, long senderUid, String content, long msgTime) {

		// msgTime is the only optional argument; senderUid must be positive.
		if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(msgId) || senderUid <= 0 || TextUtils.isEmpty(content)) {
			return null;
		}

		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfText receiveTextMsg = new TalkMsgOfText();
		receiveTextMsg.msgSerialNum = msgId;
		receiveTextMsg.talkId = talkId;
		receiveTextMsg.regUid = uid;
		receiveTextMsg.senderUid = senderUid;
		// The mime is fixed to text/plain because no mime is passed in.
		receiveTextMsg.mime = TalkConstants.MMS_MIME_TEXT;
		receiveTextMsg.type = TalkConstants.MMS_TYPE_RECEIVE_TEXT;
		receiveTextMsg.direction = TalkConstants.MMS_DIRECTION_RECEIVE;
		receiveTextMsg.status = TalkConstants.MMS_STATUS_RECEIVE_RECEIVED;
		receiveTextMsg.content = content;
		receiveTextMsg.createTime = System.currentTimeMillis();
		// A msgTime of 0 or less falls back to now, e.g. 5,000,123 ms gives 5,000.
		receiveTextMsg.msgTime = msgTime > 0 ? msgTime : receiveTextMsg.createTime / 1000;

		return receiveTextMsg;
	}
}
