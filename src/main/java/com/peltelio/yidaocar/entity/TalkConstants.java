/*
 * Integer and string codes that the message builders in this package stamp onto each message: talk
 * and group kinds, size and count limits, MIME strings, message types, direction, read state, send
 * and receive status, and app codes. As interface fields, all are implicitly public static final
 * compile-time constants.
 */
package com.peltelio.yidaocar.entity;

/**
 * 会话及消息相关常量
 **/
public interface TalkConstants {
	int GROUP_TYPE_TALK = 1;
	int GROUP_TYPE_CIRCLE = 2;

	int TALKNAME_MAX_LENGTH = 20;
	int TALK_MAX_MEMBERS_COUNT = 100;
	/**
	 * 60 * 60 * 1000 = 3,600,000, so this interval is in milliseconds, not seconds.
	 */
	int SYNC_TALKINFO_INTERVAL_TIME = 60 * 60 * 1000;//1小时

	int IMAGE_DEFAULT_WIDTH = 800;
	int IMAGE_DEFAULT_HEIGHT = 800;
	int IMAGE_ENSURE_SEND_WIDTH = 120;
	int IMAGE_ENSURE_SEND_HEIGHT = 120;

	String MMS_MIME_TEXT = "text/plain";
	String MMS_MIME_IMAGE_JPG = "image/jpg";
	String MMS_MIME_IMAGE_JPEG = "image/jpeg";
	String MMS_MIME_IMAGE_PNG = "image/png";
	String MMS_MIME_AUDIO_MP3 = "audio/mp3";
	String MMS_MIME_AUDIO_AMR = "audio/amr";
	String MMS_MIME_ATTACHMENT = "application/octet-stream";
	String MMS_MIME_LINKTOUCH = "link/touch";
	String MMS_MIME_NEARBY_SOS = "sos/nearby";// 附近的求救信息
	String MMS_MIME_EVENT_JOIN = "event/join";
	String MMS_MIME_EVENT_LEAVE = "event/leave";

	/**
	 * Send types run 0 to 5 and receive types 8 to 12, so each send type that has a receive
	 * counterpart differs from it by 8 (text 0 and 8, image 1 and 9); events take 16 and 17.
	 */
	int MMS_TYPE_SEND_IMAGE = 1;
	int MMS_TYPE_SEND_AUDIO = 2;
	int MMS_TYPE_SEND_ATTACHMENT = 3;
	int MMS_TYPE_SEND_DOCTORADVICE = 4;
	int MMS_TYPE_SEND_LINKTOUCH = 5;
	int MMS_TYPE_SEND_TEXT = 0;

	int MMS_TYPE_RECEIVE_IMAGE = 9;
	int MMS_TYPE_RECEIVE_AUDIO = 10;
	int MMS_TYPE_RECEIVE_ATTACHMENT = 11;
	int MMS_TYPE_RECEIVE_DOCTORADVICE = 12;
	int MMS_TYPE_RECEIVE_TEXT = 8;

	int MMS_TYPE_EVENT_JOIN = 16;
	int MMS_TYPE_EVENT_LEAVE = 17;

	int MMS_TYPE_TIMETIP = 18;

	int IS_REMIND_NO = 0;
	int IS_REMIND_YES = 1;

	int MMS_DIRECTION_SEND = 1;
	int MMS_DIRECTION_RECEIVE = 2;

	int MMS_READ_STATUS_NO = 0;
	int MMS_READ_STATUS_YES = 1;

	/**
	 * Send statuses run 1 to 5 and receive statuses 8 to 15, so the two sets never overlap and a
	 * status value alone tells the direction.
	 */
	int MMS_STATUS_SEND_SENDING = 1;
	int MMS_STATUS_SEND_FAILED = 2;
	int MMS_STATUS_SEND_SENDED = 3;
	int MMS_STATUS_SEND_ARRIVED = 4;
	int MMS_STATUS_SEND_READED = 5;

	int MMS_STATUS_RECEIVE_RECEIVED = 8;
	int MMS_STATUS_RECEIVE_THUMB_DOWNING = 9;
	int MMS_STATUS_RECEIVE_THUMB_DOWNFAILED = 10;
	int MMS_STATUS_RECEIVE_THUMB_DOWNED = 11;
	int MMS_STATUS_RECEIVE_ATTACH_DOWNING = 12;
	int MMS_STATUS_RECEIVE_ATTACH_DOWNFAILED = 13;
	int MMS_STATUS_RECEIVE_ATTACH_DOWNED = 14;
	int MMS_STATUS_RECEIVE_READED = 15;

	int MMS_APP_KNIC = 1;
	int MMS_APP_MGR = 2;
	int MMS_APP_HOS = 3;
	
	int TALK_INFO_TYPE_SINGLE = 1;
	int TALK_INFO_TYPE_GROUP = 2;
	
	int MSG_CONTENT_MAX_CHAR_LENGTH = 1024;
	
	int AUDIO_MIN_SIZE = 1024;
	float AUDIO_MIN_DURATION = 0.5f;
}
