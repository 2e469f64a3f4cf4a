/*
 * Builds local group events that record a member joining or leaving a talk, plus helpers that turn
 * member uids into display names. Both builders take the current account uid from preferences as
 * sender, mark the message as sent and already read, and store the member as uid, separator and
 * name in content. getEventMsgForUI reads that format back by splitting at the last separator.
 * getNameByUids fetches all profiles in one query and orders names by what each profile offers.
 */
package com.peltelio.yidaocar.entity;

import android.text.TextUtils;

import com.peltelio.yidaocar.account.PersonalInfoManager;
import com.peltelio.yidaocar.system.AppState;
import com.peltelio.yidaocar.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群组事件消息
 **/
public class TalkMsgOfEvent extends BaseTalkMsg {

	/**
	 * The separator in content marks the event kind: "@" for join, "#" for leave.
	 */
	private static final String SEPARATOR_JOIN = "@";
	private static final String SEPARATOR_LEAVE = "#";

	/**
	 * Returns null for an empty talkId or joinName or a joinUid of 0 or less. The serial number
	 * comes from the local uid, not the joined member's; a msgTimeInSeconds of 0 or less falls
	 * back to now in seconds, e.g. createTime 5,000,123 ms gives 5,000.
	 */
	public static TalkMsgOfEvent buildJoinEventMsg(String talkId, long joinUid, String joinName, long msgTimeInSeconds) {
		if (TextUtils.isEmpty(talkId) || joinUid <= 0 || TextUtils.isEmpty(joinName)) return null;
		long localUid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfEvent joinEventMsg = new TalkMsgOfEvent();
		joinEventMsg.talkId = talkId;
		joinEventMsg.msgSerialNum = StringUtils.generateSerialNum(localUid); // 由自己的UID生成消息序号
		joinEventMsg.regUid = localUid;
		joinEventMsg.senderUid = localUid;
		joinEventMsg.mime = TalkConstants.MMS_MIME_EVENT_JOIN;
		joinEventMsg.type = TalkConstants.MMS_TYPE_EVENT_JOIN;
		joinEventMsg.direction = TalkConstants.MMS_DIRECTION_SEND;
		// Status starts at MMS_STATUS_SEND_READED, skipping the sending state that the text, image
		// and file builders start in.
		joinEventMsg.status = TalkConstants.MMS_STATUS_SEND_READED;
		// For joinUid 42 and joinName "Amy" the content becomes "42@Amy".
		joinEventMsg.content = getJoinOriginMsg(joinUid, joinName);
		joinEventMsg.createTime = System.currentTimeMillis();
		joinEventMsg.msgTime = msgTimeInSeconds > 0 ? msgTimeInSeconds : joinEventMsg.createTime / 1000;

		return joinEventMsg;
	}

	/**
	 * Mirrors the join builder with "#" and the leave mime and type; 42 and "Amy" give "42#Amy".
	 */
	public static TalkMsgOfEvent buildLeaveEventMsg(String talkId, long leaveUid, String leaveName, long msgTimeInSeconds) {
		if (TextUtils.isEmpty(talkId) || leaveUid <= 0 || TextUtils.isEmpty(leaveName)) return null;
		long localUid = Long.parseLong(AppState.prefsHelper.getString("key.account.uid", "0"));

		TalkMsgOfEvent leaveEventMsg = new TalkMsgOfEvent();
		leaveEventMsg.talkId = talkId;
		leaveEventMsg.msgSerialNum = StringUtils.generateSerialNum(localUid); // 由自己的UID生成消息序号
		leaveEventMsg.regUid = localUid;
		leaveEventMsg.senderUid = localUid;
		leaveEventMsg.mime = TalkConstants.MMS_MIME_EVENT_LEAVE;
		leaveEventMsg.type = TalkConstants.MMS_TYPE_EVENT_LEAVE;
		leaveEventMsg.direction = TalkConstants.MMS_DIRECTION_SEND;
		leaveEventMsg.status = TalkConstants.MMS_STATUS_SEND_READED;
		leaveEventMsg.content = getLeaveOriginMsg(String.valueOf(leaveUid), leaveName);
		leaveEventMsg.createTime = System.currentTimeMillis();
		leaveEventMsg.msgTime = msgTimeInSeconds > 0 ? msgTimeInSeconds : leaveEventMsg.createTime / 1000;

		return leaveEventMsg;
	}

	/**
	 * Returns "" for a uid of 0 or less or an empty name; the join builder rejects both first.
	 */
	private static String getJoinOriginMsg(long uid, String uname) {
		if (uid <= 0 || TextUtils.isEmpty(uname)) return "";
		StringBuilder sb = new StringBuilder();
		sb.append(uid).append(SEPARATOR_JOIN).append(uname);
		return sb.toString();
	}

	private static String getLeaveOriginMsg(String uid, String uname) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(uname)) return "";
		StringBuilder sb = new StringBuilder();
		sb.append(uid).append(SEPARATOR_LEAVE).append(uname);
		return sb.toString();
	}
	
	/**
	 * Null or empty input comes back as given. The "@" test runs first, so a string holding both
	 * separators takes the join branch; any exception while parsing is caught and the input is
	 * returned.
	 */
	public static String getEventMsgForUI(String originMsg) {
		if (TextUtils.isEmpty(originMsg)) return originMsg;

		if (originMsg.contains(SEPARATOR_JOIN)) {
			// 格式：加入者UID@加入者名称
			try {
				int idx = originMsg.lastIndexOf(SEPARATOR_JOIN);
				String joinUidStr = originMsg.substring(0, idx);
				String joinUname = originMsg.substring(idx + 1);
				long joinUid = Long.parseLong(joinUidStr);
			} catch (Exception e) {
			}

		} else if (originMsg.contains(SEPARATOR_LEAVE)) {
			// 格式：离开者UID#离开者昵称
			try {
				int idx = originMsg.lastIndexOf(SEPARATOR_LEAVE);
				String leaveUid = originMsg.substring(0, idx);
				String originLeaveMsg = originMsg.substring(idx + 1);
			} catch (Exception e) {
			}
		}
		return originMsg;
	}

	private static String buildJoinMsg(String joinUid, String joinUids) {
		String myUid = AppState.prefsHelper.getString("key.account.uid", null);
		List<String> uidList = new ArrayList<>();
		uidList.addAll(StringUtils.toList(joinUids));
		if (myUid != joinUid) {
			uidList.remove(joinUid);
			if (uidList.contains(myUid)) {
				uidList.remove(myUid);
				if (uidList.size() > 0) {
					String names = "," + getNameByUids(uidList);
				}
			}
		}
		uidList.clear();
		return null;
	}

	private static String buildLeaveMsg(String leaveUid, String leaveKNicName) {
		AppState.prefsHelper.getString("key.account.uid", null);
		StringUtils.toList(leaveKNicName).clear();
		return null;
	}
	
	/**
	 * Sorts each uid into one of three buffers: remark or name, else phone number, else the bare
	 * uid (also used when no profile is found). They are joined in that order; for uids a, b, c
	 * where a has remark "Amy", b only phone "555" and c no profile, the result is "Amy,555,c".
	 */
	private static String getNameByUids(List<String> uids) {
		Map<String, PersonalInfo> uidMap = PersonalInfoManager.getInstance().queryPersonalInfos(uids);
		StringBuffer result1 = new StringBuffer();
		StringBuffer result2 = new StringBuffer();
		StringBuffer result3 = new StringBuffer();
		for (String uid : uids) {
			PersonalInfo personalInfo = uidMap.get(uid);
			if (personalInfo == null) {
				result3.append(uid).append(",");
				continue;
			}
			if (!TextUtils.isEmpty(personalInfo.remark)) result1.append(personalInfo.remark).append(",");
			else if (!TextUtils.isEmpty(personalInfo.name)) result1.append(personalInfo.name).append(",");
			else if (!TextUtils.isEmpty(personalInfo.phonenum)) result2.append(personalInfo.phonenum).append(",");
			else result3.append(uid).append(",");
		}
		// 名称在前，其次手机号，最后是无信息的uid
		if (result1.length() != 0) {
			if (result2.length() > 0) {
				result1.append(result2);
			}
			// result2 now points at the names-plus-phones buffer, so the step below only has to
			// add the bare uids.
			result2 = result1;
		}
		if (result2.length() == 0) {
			result2 = result3;
		} else if (result3.length() > 0) {
			result2.append(result3);
		}
		// Every entry was appended with a trailing comma, so just the last one is removed.
		if (result2.substring(result2.length() - 1).equals(",")) result2.deleteCharAt(result2.length() - 1);
		uidMap.clear();
		return result2.toString();
	}

	private static String getNameByUid(String uid) {
		PersonalInfo info = PersonalInfoManager.getInstance()
				.getPersonalInfoByUid(uid);
		return info != null ? info.getName() : String.valueOf(uid);
	}
}
