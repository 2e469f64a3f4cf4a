/*
 * Serializable record pairing local and server version numbers for a user's profile text and
 * profile images, plus a last sync time; those five fields start at -1, user_id at 0, and toString
 * prints all six.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

/**
 * [说明]：服务器与本地版本 <br>
 */
public class PersonalVersion implements Serializable {
	/**
	 * A fixed value keeps earlier serialized instances readable after changes Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 2790575873233453676L;
	public long user_id; // 用户
	public int client_base_ver = -1; //本地个人文本资料版本
	public int server_base_ver = -1; //服务器个人资料文本资料版本
	public int client_image_ver = -1; //本地个人资料图片信息版本
	public int server_image_ver = -1; //服务器个人资料图片信息版本
    public long lastSycTime = -1; //最后同步时间

    @Override
    public String toString() {
        return "PersonalVersion{" +
                "user_id=" + user_id +
                ", client_base_ver=" + client_base_ver +
                ", server_base_ver=" + server_base_ver +
                ", client_image_ver=" + client_image_ver +
                ", server_image_ver=" + server_image_ver +
                ", lastSycTime=" + lastSycTime +
                '}';
    }
}
