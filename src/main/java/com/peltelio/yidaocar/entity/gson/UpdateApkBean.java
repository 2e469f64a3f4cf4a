package com.peltelio.yidaocar.entity.gson;

/**
 * size is a long, so values past Integer.MAX_VALUE still fit.
 */
public class UpdateApkBean {

	public  String uid;

	//创建时间
	public  String ctime;

	public  String id;

	//版本号
	public  String version;

	//文件大小
	public  long size;

	//下载地址
	public  String url;

	//版本说明
	public  String description;

	//文件名
	public  String file_name;

	//最低版本号
	public  String minimal_version;

	//上传日期
	public  String upload_date;

	public  String name;

	//应用类型
	public  String apptype;
}
