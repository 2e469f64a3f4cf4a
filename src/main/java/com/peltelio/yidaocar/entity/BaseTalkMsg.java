/*
 * Carries one chat message, text or file, with its ids, direction, status and file details, and
 * can be copied or passed through an Android Parcel. The copy constructor and the Parcel pair both
 * move fields one by one, so a new field must be added to each by hand. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order and types, or every later field is read
 * wrongly. msgSerialNum is its Indexable key.
 */
package com.peltelio.yidaocar.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseTalkMsg implements Parcelable, Indexable {
	private static final String TAG = BaseTalkMsg.class.getSimpleName();

	/**
	 * A value of -1 in the numeric fields marks a value not yet set.
	 */
	public long id = -1;
	public String msgSerialNum;
	public String talkId;
	public long regUid = -1;
	public long senderUid = -1;
	public String mime;
	public int type = -1;
	public int direction = -1;
	public int status = -1;
	public String content;
	public String fileName;
	public long fileSize = -1;
	public long duration = -1;
	public String thumbnailPath;
	public String filePath;
	public long msgTime = -1;
	public long createTime = -1;
	public int readStatus = -1;

	/**
	 * isGroup, process and isForwardMsg are not written to the Parcel, so a parcelled copy gets
	 * false, 0 and false.
	 */
	public boolean isGroup = false;

	public int process = 0;
	public boolean isForwardMsg = false;

	public BaseTalkMsg() {
	}

	/**
	 * Copies every field of msg except process, which stays 0; msg must be non-null.
	 */
	public BaseTalkMsg(BaseTalkMsg msg) {
		id = msg.id;
		msgSerialNum = msg.msgSerialNum;
		talkId = msg.talkId;
		regUid = msg.regUid;
		senderUid = msg.senderUid;
		mime = msg.mime;
		type = msg.type;
		direction = msg.direction;
		status = msg.status;
		content = msg.content;
		fileName = msg.fileName;
		fileSize = msg.fileSize;
		duration = msg.duration;
		thumbnailPath = msg.thumbnailPath;
		filePath = msg.filePath;
		msgTime = msg.msgTime;
		createTime = msg.createTime;
		readStatus = msg.readStatus;
		isGroup = msg.isGroup;
		isForwardMsg = msg.isForwardMsg;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(BaseTalkMsg.TAG).append(" [");
		sb.append("id=").append(id);
		sb.append(", msgSerialNum=").append(msgSerialNum);
		sb.append(", talkId=").append(talkId);
		sb.append(", regUid=").append(regUid);
		sb.append(", senderUid=").append(senderUid);
		sb.append(", mime=").append(mime);
		sb.append(", type=").append(type);
		sb.append(", direction=").append(direction);
		sb.append(", status=").append(status);
		sb.append(", content=").append(content);
		sb.append(", fileName=").append(fileName);
		sb.append(", fileSize=").append(fileSize);
		sb.append(", duration=").append(duration);
		sb.append(", thumbnailPath=").append(thumbnailPath);
		sb.append(", filePath=").append(filePath);
		sb.append(", msgTime=").append(msgTime);
		sb.append(", createTime=").append(createTime);
		sb.append(", readStatus=").append(readStatus);
		sb.append(", isGroup=").append(isGroup);
		sb.append(", isForwardMsg=").append(isForwardMsg);
		return sb.toString();
	}

	@Override
	public String getKey() {
		// Messages are keyed by serial number, which is null on a fresh instance.
		return msgSerialNum;
	}

	public static final Creator<BaseTalkMsg> CREATOR = new Creator<BaseTalkMsg>() {
		// Reads the 18 values in exactly the order writeToParcel wrote them.
		public BaseTalkMsg createFromParcel(Parcel in) {
			BaseTalkMsg msg = new BaseTalkMsg();
			msg.id = in.readLong();
			msg.msgSerialNum = in.readString();
			msg.talkId = in.readString();
			msg.regUid = in.readLong();
			msg.senderUid = in.readLong();
			msg.mime = in.readString();
			msg.type = in.readInt();
			msg.direction = in.readInt();
			msg.status = in.readInt();
			msg.content = in.readString();
			msg.fileName = in.readString();
			msg.fileSize = in.readLong();
			msg.duration = in.readLong();
			msg.thumbnailPath = in.readString();
			msg.filePath = in.readString();
			msg.msgTime = in.readLong();
			msg.createTime = in.readLong();
			msg.readStatus = in.readInt();
			return msg;
		}

		public BaseTalkMsg[] newArray(int size) {
			return new BaseTalkMsg[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 18 values; flags is ignored, and the order here is the contract createFromParcel
	 * depends on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(msgSerialNum);
		dest.writeString(talkId);
		dest.writeLong(regUid);
		dest.writeLong(senderUid);
		dest.writeString(mime);
		dest.writeInt(type);
		dest.writeInt(direction);
		dest.writeInt(status);
		dest.writeString(content);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		dest.writeLong(duration);
		dest.writeString(thumbnailPath);
		dest.writeString(filePath);
		dest.writeLong(msgTime);
		dest.writeLong(createTime);
		dest.writeInt(readStatus);
	}

	@Override
	public long getTime() {
		// Always 0, so sorting messages by this time leaves them all equal.
		return 0;
	}

}
