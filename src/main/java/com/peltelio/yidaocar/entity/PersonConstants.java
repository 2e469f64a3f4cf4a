/*
 * Gathers integer codes for user roles, friend groups, friend notification types and statuses,
 * sub-roles, gender, blood type and auto-matching states, plus sync intervals, a verify-text limit
 * and avatar thumbnail size. Each field is declared in an interface and so is implicitly public
 * static final, including those written without final, so none can be reassigned. Implementing
 * classes can use the names unqualified.
 */
package com.peltelio.yidaocar.entity;

public interface PersonConstants {
    public static final int USER_ROLE_NORMAL = 1; // 普通用户
    public static final int USER_ROLE_DOCTOR = 2; // 达人
    public static final int USER_ROLE_PUBLIC = 3; // 公众账号
    /**
     * Negative values mark entries that are not users, kept apart from the positive roles 1 to 3.
     */
    public static final int USER_ROLE_DELETE_ICON = -2; // 删除ICON
    public static final int USER_ROLE_ADD_ICON = -3; // 添加ICON
    public static final int USER_ROLE_GROUP_TALK = -1; // 群聊次序

    public static final int FRIEND_GROUP_TYPE_DOCTOR = 2; // 达人类型
    public static final int FRIEND_GROUP_TYPE_NORMAL = 1; // 粉丝
    public static final int FRIEND_GROUP_TYPE_PUBLIC = 3; // 公众账号
    public static final int FRIEND_GROUP_TYPE_FAMILY_DOCTOR = 4; // 医生
    public static final int FRIEND_GROUP_TYPE_PATIENT = 5; // 患者
    public static final int FRIEND_GROUP_TYPE_RELATIVES = 6; // 亲戚
    public static final int FRIEND_GROUP_TYPE_FASTFRIEND = 7;
    public static final int FRIEND_GROUP_TYPE_INTEREST = 8; // 兴趣
    public static final int FRIEND_GROUP_TYPE_BELIEF = 9; // 信仰
    /**
     * 5*60*1000 evaluates to 300000, which is five minutes if read as milliseconds.
     */
    public static int SYNC_USERINFO_LEAST_TIME = 5*60*1000;
	/**
	 * Notification types reuse 1 to 3, and the statuses below reuse 1 to 6; the two sets are
	 * separate code spaces.
	 */
	public static final int FRIEND_NOTIFY_TYPE_MYDOCTOR_VERIFY = 1; // 我的私人医生的验证消息
    public static final int FRIEND_NOTIFY_TYPE_VERIFY = 2; // 验证消息类型
    public static final int FRIEND_NOTIFY_TYPE_ADD = 3; // 通知类型
	public static final int FRIEND_NOTIFY_READ_STATUS_NO = 0;  //消息未读状态
	public static final int FRIEND_NOTIFY_READ_STATUS_YES = 1; //消息已读状态


	
	
	public static final int FRIEND_NOTIFY_STATUS_MYDOCOTR_VERIFY = 1; //验证消息
    public static final int FRIEND_NOTIFY_STATUS_VERIFY = 2; //验证消息
    public static final int FRIEND_NOTIFY_STATUS_WAITVERIFY = 3; //待验证验证消息
    public static final int FRIEND_NOTIFY_STATUS_ADD = 4; //添加好友消息
	public static final int FRIEND_NOTIFY_STATUS_HAS_FRIEND = 5; //已经添加好友消息
	public static final int FRIENT_NOTIFY_STATUS_HAS_MYPATIENT = 6;

	/**
	 * Upper bound of 30 characters for verification text.
	 */
	public static final int VERIFY_CONTENT_MAX_LENGTH = 30; // 验证消息的最长字数
	
    /**
     * Thumbnail size 100 by 100.
     */
    public static int AVATAR_THUMB_WIDTH = 100;
    public static int AVATAR_THUMB_HEIGHT = 100;

    /**
     * Same 300000 value as SYNC_USERINFO_LEAST_TIME.
     */
    public static int SYNC_FANS_COUNT_LEAST_TIME = 5*60*1000;

    
    public static int DTITLE_ONE = 1;
    public static int DTITLE_TWO = 2;
    public static int DTITLE_THREE = 3;
    public static int DTITLE_FOUR = 4;
    public static int DTITLE_FIVE = 5;
    public static int DTITLE_SIX = 6;
    
    public static int  SUB_ROLE_NORMAL = 0; //普通达人
    /**
     * Sub-role codes jump from 0 to 11, 12 and 13.
     */
    public static int  SUB_ROLE_HREP  = 11; //达人代表
    public static int  SUB_ROLE_DIETICIAN  = 12; //营养达人
    public static int  SUB_ROLE_HYGIENIST  = 13; //安全达人
    
    //性别
    public static final int GENDER_NONE = 0;
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;

	public static final int ISFORBID_USER_NO = 0; //用户未禁用
	public static final int ISFORBID_USER_YES = 1; //用户禁用

	public static final int AUTO_DOCTOR_NO = 0;
    public static final int AUTO_DOCTOR_YES = 1;
    public static final int AUTO_DOCTOR_DOING = 2;// 自动对码中
    public static final int AUTO_DOCTOR_NO_PASS = 3;// 审核未通过
    /**
     * 11 stands apart from the 0 to 3 sequence above.
     */
    public static final int AUTO_DOCTOR_OK1 = 11;// 自动对码成功
    
    //血型
    public static final int BLOOD_OTHER = 0;
    public static final int BLOOD_A = 1;
    public static final int BLOOD_B = 2;
    public static final int BLOOD_AB = 3;
    public static final int BLOOD_O = 4;
}
