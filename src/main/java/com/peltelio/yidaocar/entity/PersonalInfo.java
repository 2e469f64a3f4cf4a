/*
 * Holds one user's profile as public fields, each also reachable through a plain getter and
 * setter, and is Serializable so a whole profile can be written as one object. Numeric fields that
 * may be unknown start at -1, sex starts at 1, last_sync_time at 0 and strings at null. Without a
 * declared serialVersionUID, Java derives one from the class's members, so adding, removing or
 * retyping a field makes earlier serialized instances fail to read back.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

public class PersonalInfo implements Serializable {
	/**
	 * Starts at -1; the String uid below is separate, and setting one never changes the other.
	 */
	public long user_id = -1;

	public String uid;

	public String name; // 姓名

	public String cardid; // 身份证
	
	public String phonenum; // 手机
	
	public String email; //邮箱
	
	public String privilege_id;
	
	/**
	 * 1 matches GENDER_MAN in PersonConstants, so a new profile reads as male until set.
	 */
	public int sex = 1; // 性别

	/**
	 * Kept as a string in the noted pattern; nothing here parses or checks it.
	 */
	public String birthday; //yyyyMMdd

	/**
	 * The -1 starting values here and below fall outside the codes in use, so an unset field can
	 * be told from a real one.
	 */
	public int birth_place = -1; //出生地 (pid)

	public int live_province_id = -1;

	public String live_place; //居住地名称 

	/**
	 * -1 lies outside the BLOOD_ codes 0 to 4, so unset is distinct from BLOOD_OTHER.
	 */
	public int blood_id = -1;//血型
	
	public int lifeclock = -1;//生理时钟
	
	public int base_ver = -1; //版本号
	
	/**
	 * -1 lies outside the SUB_ROLE codes 0, 11, 12 and 13.
	 */
	public int subRole = -1; // 子类型
	
	public String remark; // 备注
	
	/**
	 * 0 until a sync time is stored.
	 */
	public long last_sync_time = 0;// 最后同步时间
    
	/**
	 * -1 lies outside the FRIEND_GROUP_TYPE codes 1 to 9.
	 */
	public int groupType = -1; //分组类型

	/**
	 * Local and server versions are held side by side; nothing in this class compares them or
	 * updates base_ver from them.
	 */
	public int client_base_ver = -1; //本地版本
	public int server_base_ver = -1; //服务器上的版本

	/**
	 * The thumbnail URL and pic are independent fields; setting one leaves the other unchanged.
	 */
	public String thumbnail_image_url; //头像缩略图url

	public String pic; //用户原图
	
	/**
	 * Four separate URL fields: a thumbnail and a source image for each of the card's front and
	 * back.
	 */
	public String thumbnail_face_card_image_url; //身份证前缩略图url
	
	public String source_face_card_image_url; //身份证前原始图url
	
	public String thumbnail_back_card_image_url; //身份证后缩略图url
	
	public String source_back_card_image_url; //身份证后原始图url
	

	/**
	 * Each accessor only reads or writes its matching public field, so using it or the field
	 * directly has the same effect.
	 */
	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPrivilege_id() {
		return privilege_id;
	}

	public void setPrivilege_id(String privilege_id) {
		this.privilege_id = privilege_id;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getBirth_place() {
		return birth_place;
	}

	public void setBirth_place(int birth_place) {
		this.birth_place = birth_place;
	}

	public int getLive_province_id() {
		return live_province_id;
	}

	public void setLive_province_id(int live_province_id) {
		this.live_province_id = live_province_id;
	}

	public String getLive_place() {
		return live_place;
	}

	public void setLive_place(String live_place) {
		this.live_place = live_place;
	}

	public int getBlood_id() {
		return blood_id;
	}

	public void setBlood_id(int blood_id) {
		this.blood_id = blood_id;
	}

	public int getLifeclock() {
		return lifeclock;
	}

	public void setLifeclock(int lifeclock) {
		this.lifeclock = lifeclock;
	}

	public int getBase_ver() {
		return base_ver;
	}

	public void setBase_ver(int base_ver) {
		this.base_ver = base_ver;
	}

	public int getSubRole() {
		return subRole;
	}

	public void setSubRole(int subRole) {
		this.subRole = subRole;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getLast_sync_time() {
		return last_sync_time;
	}

	public void setLast_sync_time(long last_sync_time) {
		this.last_sync_time = last_sync_time;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getClient_base_ver() {
		return client_base_ver;
	}

	public void setClient_base_ver(int client_base_ver) {
		this.client_base_ver = client_base_ver;
	}

	public int getServer_base_ver() {
		return server_base_ver;
	}

	public void setServer_base_ver(int server_base_ver) {
		this.server_base_ver = server_base_ver;
	}

	public String getThumbnail_image_url() {
		return thumbnail_image_url;
	}
	public void setThumbnail_image_url(String thumbnail_image_url) {
		this.thumbnail_image_url = thumbnail_image_url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getThumbnail_face_card_image_url() {
		return thumbnail_face_card_image_url;
	}

	public void setThumbnail_face_card_image_url(
			String thumbnail_face_card_image_url) {
		this.thumbnail_face_card_image_url = thumbnail_face_card_image_url;
	}

	public String getSource_face_card_image_url() {
		return source_face_card_image_url;
	}

	public void setSource_face_card_image_url(String source_face_card_image_url) {
		this.source_face_card_image_url = source_face_card_image_url;
	}

	public String getThumbnail_back_card_image_url() {
		return thumbnail_back_card_image_url;
	}

	public void setThumbnail_back_card_image_url(
			String thumbnail_back_card_image_url) {
		this.thumbnail_back_card_image_url = thumbnail_back_card_image_url;
	}

	public String getSource_back_card_image_url() {
		return source_back_card_image_url;
	}

	public void setSource_back_card_image_url(String source_back_card_image_url) {
		this.source_back_card_image_url = source_back_card_image_url;
	}

	@Override
	public String toString() {
		// Lists every field; base_ver appears under the label "piv", which matters when searching
		// logs.
		return "PersonalInfo{" +
				"user_id=" + user_id +
				",uid='" + uid + '\'' +
				", name='" + name + '\'' +
				", cardid='" + cardid + '\'' +
				", phonenum='" + phonenum + '\'' +
				", email='" + email + '\'' +
				", privilege_id='" + privilege_id + '\'' +
				", sex=" + sex +
				", birthday='" + birthday + '\'' +
				", birth_place=" + birth_place +
				", live_province_id=" + live_province_id +
				", live_place='" + live_place + '\'' +
				", blood_id=" + blood_id +
				", lifeclock=" + lifeclock +
				", piv=" + base_ver +
				", subRole=" + subRole +
				", remark='" + remark + '\'' +
				", last_sync_time=" + last_sync_time +
				", groupType=" + groupType +
				", client_base_ver=" + client_base_ver +
				", server_base_ver=" + server_base_ver +
				", thumbnail_image_url='" + thumbnail_image_url + '\'' +
				", pic='" + pic + '\'' +
				", thumbnail_face_card_image_url='" + thumbnail_face_card_image_url + '\'' +
				", source_face_card_image_url='" + source_face_card_image_url + '\'' +
				", thumbnail_back_card_image_url='" + thumbnail_back_card_image_url + '\'' +
				", source_back_card_image_url='" + source_back_card_image_url + '\'' +
				'}';
	}

}
