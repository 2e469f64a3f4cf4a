/*
 * Builds attachment messages in two directions: an outgoing one from a local file path, whose name
 * and size are read through StringUtils, and an incoming one from fields the remote side supplies.
 * Both return null on missing input, take the current account uid from preferences as the owning
 * uid, and stamp createTime in milliseconds and msgTime in seconds.
 */
package com.peltelio.yidaocar.entity;

import android.text.TextUtils;

import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.StringUtils;

/**
 * 附件消息
 **/
public class TalkMsgOfFile extends BaseTalkMsg {

	/**
	 * 构造本地待发送文件消息
	 */
	public static TalkMsgOfFile buildSendFileMsg(String talkId, String localFilePath) {
		if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(localFilePath)) {
			return null;
		}

		// The account uid is stored as a string under "key.account.uid"; if the key is absent, the
		// "0" default gives uid 0.
		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfFile sendFileMsg = new TalkMsgOfFile();
		sendFileMsg.talkId = talkId;
		// Outgoing messages get a fresh serial number from the sender's own uid; the receive
		// builder reuses the remote msgId instead.
		sendFileMsg.msgSerialNum = StringUtils.generateSerialNum(uid);
		sendFileMsg.regUid = uid;
		sendFileMsg.senderUid = uid;
		sendFileMsg.mime = TalkConstants.MMS_MIME_ATTACHMENT;
		sendFileMsg.type = TalkConstants.MMS_TYPE_SEND_ATTACHMENT;
		sendFileMsg.direction = TalkConstants.MMS_DIRECTION_SEND;
		// Starts at MMS_STATUS_SEND_SENDING, the first of the send statuses.
		sendFileMsg.status = TalkConstants.MMS_STATUS_SEND_SENDING;
		sendFileMsg.fileName = StringUtils.getFileName(localFilePath);
		sendFileMsg.filePath = localFilePath;
		sendFileMsg.fileSize = StringUtils.getFileSize(localFilePath);
		sendFileMsg.createTime = System.currentTimeMillis();
		// Seconds from the same clock reading, e.g. createTime 5,000,123 ms gives msgTime 5,000.
		sendFileMsg.msgTime = sendFileMsg.createTime / 1000;

		return sendFileMsg;
	}


	/**
	 * 构造接收远程文件消息
	 * @param talkId      会话ID
	 * @param msgId	      消息ID
	 * @param senderUid   发送方UID
	 * @param mime        消息类型
	 * @param contentId   文件名称
	 * @param fileSize    文件大小
	 * @param msgTime     消息发送时间
	 */
	public static TalkMsgOfFile buildReceiveFileMsg(String talkId, String msgId, long senderUid, String mime, String contentId, long fileSize, long msgTime) {
		// Every argument except msgTime is required; a fileSize of 0 or less counts as missing.
		if (TextUtils.isEmpty(talkId)
				|| TextUtils.isEmpty(msgId)
				|| senderUid <= 0
				|| TextUtils.isEmpty(mime)
				|| TextUtils.isEmpty(contentId)
				|| fileSize <= 0) {
			return null;
		}

		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfFile receiveFileMsg = new TalkMsgOfFile();
		receiveFileMsg.talkId = talkId;
		receiveFileMsg.msgSerialNum = msgId;
		receiveFileMsg.regUid = uid;
		receiveFileMsg.senderUid = senderUid;
		receiveFileMsg.mime = mime;
		receiveFileMsg.type = TalkConstants.MMS_TYPE_RECEIVE_ATTACHMENT;
		receiveFileMsg.direction = TalkConstants.MMS_DIRECTION_RECEIVE;
		receiveFileMsg.status = TalkConstants.MMS_STATUS_RECEIVE_RECEIVED;
		// contentId is kept as the file name; no filePath is assigned here.
		receiveFileMsg.fileName = contentId;
		receiveFileMsg.fileSize = fileSize;
		receiveFileMsg.createTime = System.currentTimeMillis();
		// A msgTime of 0 or less falls back to the receipt time in seconds.
		receiveFileMsg.msgTime = msgTime > 0 ? msgTime : receiveFileMsg.createTime / 1000;

		return receiveFileMsg;
	}
}
