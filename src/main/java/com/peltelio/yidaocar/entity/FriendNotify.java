/*
 * Carries one friend notification; its Indexable key is the uid as text and its time is always 0.
 */
package com.peltelio.yidaocar.entity;

public class FriendNotify implements Indexable {
	public long uid = -1;
	public int type = -1;
	public int status = -1;
	public String content;
	public PersonalInfo personObj;
	public String sysName;

	/**
	 * Without personObj, the name is the uid digits, e.g. -1 when unset.
	 */
	public String getDisplayName(){
		return personObj != null ? personObj.getName() : String.valueOf(uid);
	}

	public long getTime() {
		return 0;
	}

	public String getKey() {
		return String.valueOf(uid);
	}
}
