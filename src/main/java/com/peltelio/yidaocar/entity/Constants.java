/*
 * Collects app-wide constants: file-system locations built under one external-storage root, text
 * markers, key names, and time and size values. Every path is formed once, when the interface is
 * initialized, so all of them reflect the storage path StorageUtils returned at that moment.
 */
package com.peltelio.yidaocar.entity;

import com.peltelio.yidaocar.utility.StorageUtils;

public interface Constants {
	/**
	 * Every path below appends to ROOT_PATH with no separator, relying on its trailing slash; e.g.
	 * LOG_PATH becomes the root plus log/.
	 */
	public static final String ROOT_PATH = String.format("%s%s", StorageUtils.getExternalStoragePath(),
														 "/PelteLioUser/");

	public static final String LOG_PATH = String.format("%slog/", ROOT_PATH);
	public static final String CRASH_PATH = String.format("%scrash/", ROOT_PATH);

	public static final String DOWNLOAD_PATH = String.format("%sdownload/", ROOT_PATH);
	public static final String CACHE_PATH = String.format("%scache/", ROOT_PATH);
	public static final String AUDIO_PATH = String.format("%smms/audio/", ROOT_PATH);
	public static final String IMAGE_PATH = String.format("%smms/image/", ROOT_PATH);
	public static final String TEMP_FILE_PATH = String.format("%stemp/", ROOT_PATH);

	/**
	 * Unlike the directory paths, which all end in a slash, this names a single file directly
	 * under the root.
	 */
	public static final String UPGRADE_APK_PATH = String.format("%s%s", ROOT_PATH, "一道约车.apk");
	public static final String SAVE_PICTURE_PATH = String.format("%spicture/", ROOT_PATH);

	public static final String TEMP_FACE_CARD_PATH = String.format("%stemp/facecard/", ROOT_PATH);
	public static final String TEMP_BACK_CARD_PATH = String.format("%stemp/backcard/", ROOT_PATH);
	public static final String TEMP_JIAZHAO_FACE_PATH = String.format("%stemp/jiazhaoface/", ROOT_PATH);
	public static final String TEMP_JIAZHAO_BACK_PATH = String.format("%stemp/jiazhaoback/", ROOT_PATH);

	public static final String TEMP_DRIVE_CARD_FACE_PATH = String.format("%stemp/driveface/", ROOT_PATH);
	public static final String TEMP_DRIVE_CARD_BACK_PATH = String.format("%stemp/driveback/", ROOT_PATH);


	/**
	 * This is Android's standard action for an incoming SMS broadcast.
	 */
	public static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_CONTENT_MARKING = "一道约车";


	public static final String SERVICE_INFO = "service@vendor.example";

	public static final String BACK_CLINIC_ID = "back_clinic_id";
	public static final String BACK_CLINIC_NAME = "back_clinic_name";
	public static final String BACK_TIME = "back_time";
	public static final String YUYUE_DATE = "yuyue_date";
	public static final String OLD_DATE = "old_date";
	public static final String AGE = "age";

	public static final String DOCTOR_UID = "doctorUid";
	public static final String CHECK_PERSON = "check_person";

	public static final String SLYSH_NAME_SPACE = "http://www.vendor.example";

	public static final int LOG_EXPIRED_TIME = 10;

	public static final int SMS_RECV_TIMEOUT = 30;
	/**
	 * 1000 * 60 * 5 = 300000, five minutes when read as milliseconds; the next interval uses the
	 * same value.
	 */
	public static final int CHECK_K_SERVICE_INFO_INTERVAL = 1000 * 60 * 5;

	public static final int  GET_PERSONAL_INFO_INTERVAL = 1000*60*5;

	/**
	 * 1000 * 60 * 60 * 24 = 86400000 is computed in int arithmetic, which still fits, then widened
	 * to long; that is one day in milliseconds.
	 */
	public static final long CHECK_TIME_INTERVAL = 1000 * 60 * 60 * 24;

	/**
	 * 1000 * 60 * 15 = 900000, fifteen minutes in milliseconds.
	 */
	public static final int ORDER_LOCKING_TIMES = 1000*60*15;

	public static final int TIME_RESULT_CODE=100;

	public static final int CIRCLE_DEFAULT_WIDTH = 200;
	public static final int CIRCLE_DEFAULT_IMG_WIDTH = 800;
	public static final int CIRCLE_DEFAULT_HEIGHT = 200;
	public static final int CIRCLE_DEFAULT_IMG_HEIGHT = 800;
}
