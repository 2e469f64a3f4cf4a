/*
 * Builds image messages in two directions: an outgoing one from a local image path, whose mime,
 * name and size are derived through StringUtils, and an incoming one from remote fields. Both
 * return null on missing input, take the current account uid from preferences as owner, and stamp
 * createTime in milliseconds and msgTime in seconds.
 */
package com.peltelio.yidaocar.entity;

import android.text.TextUtils;

import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.StringUtils;

/**
 * 图片消息
 **/
public class TalkMsgOfImage extends BaseTalkMsg {

	/**
	 * 构造本地待发送图片消息
	 * @param talkId    会话ID
	 * @param localImgPath  本地图片路径
	 */
	public static TalkMsgOfImage buildSendImageMsg(String talkId, String localImgPath) {
		if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(localImgPath)) {
			return null;
		}

		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfImage sendImgMsg = new TalkMsgOfImage();
		sendImgMsg.talkId = talkId;
		// A fresh serial number is generated from the sender's own uid; incoming images reuse the
		// remote contentId instead.
		sendImgMsg.msgSerialNum = StringUtils.generateSerialNum(uid);
		sendImgMsg.regUid = uid;
		sendImgMsg.senderUid = uid;
		// The mime is derived from the path, unlike the file builder, which always uses the
		// octet-stream constant.
		sendImgMsg.mime = StringUtils.getMimeType(localImgPath, 1);
		sendImgMsg.type = TalkConstants.MMS_TYPE_SEND_IMAGE;
		sendImgMsg.direction = TalkConstants.MMS_DIRECTION_SEND;
		sendImgMsg.status = TalkConstants.MMS_STATUS_SEND_SENDING;
		sendImgMsg.fileName = StringUtils.getFileName(localImgPath);
		sendImgMsg.filePath = localImgPath;
		sendImgMsg.fileSize = StringUtils.getFileSize(localImgPath);
		sendImgMsg.createTime = System.currentTimeMillis();
		// Seconds, e.g. createTime 5,000,123 ms gives msgTime 5,000.
		sendImgMsg.msgTime = sendImgMsg.createTime / 1000;

		return sendImgMsg;
	}


	/**
	 * 构造接收远程图片消息
	 * @param talkId      会话ID
	 * @param contentId   消息ID
	 * @param senderUid   发送方UID
	 * @param mime        消息类型
	 * @param fileName    内容文件名称
	 * @param fileSize    文件大小
	 * @param msgTime     消息发送时间
	 */
	public static TalkMsgOfImage buildReceiveImageMsg(String talkId, String contentId, long senderUid, String mime, String fileName, long fileSize, long msgTime) {
		// Unlike the file builder, fileName is not among the required values; contentId, a
		// positive senderUid, mime and a positive fileSize are.
		if (TextUtils.isEmpty(talkId) || TextUtils.isEmpty(contentId) || senderUid <= 0 || TextUtils.isEmpty(mime) || fileSize <= 0) {
			return null;
		}

		long uid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfImage receiveImgMsg = new TalkMsgOfImage();
		receiveImgMsg.talkId = talkId;
		// The remote contentId becomes the serial number that identifies this message.
		receiveImgMsg.msgSerialNum = contentId;
		receiveImgMsg.regUid = uid;
		receiveImgMsg.senderUid = senderUid;
		receiveImgMsg.mime = mime;
		receiveImgMsg.type = TalkConstants.MMS_TYPE_RECEIVE_IMAGE;
		receiveImgMsg.direction = TalkConstants.MMS_DIRECTION_RECEIVE;
		receiveImgMsg.status = TalkConstants.MMS_STATUS_RECEIVE_RECEIVED;
		receiveImgMsg.fileName = fileName;
		receiveImgMsg.fileSize = fileSize;
		receiveImgMsg.createTime = System.currentTimeMillis();
		// A msgTime of 0 or less falls back to the receipt time in seconds.
		receiveImgMsg.msgTime = msgTime > 0 ? msgTime : receiveImgMsg.createTime / 1000;

		return receiveImgMsg;
	}
}
