/*
 * Shared constants: the APK download folder and file, message type codes, a multipart boundary,
 * request codes, paging size, an image base URL, duration labels and appointment status codes.
 */
package com.renralin.android.app.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

	/**
	 * Built once at class load from the external storage root, ending in a separator so file names
	 * can be appended.
	 */
	public static final String SAVED_APK_DIR_PATH = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + "com.pdf" + File.separator + "download" + File.separator;
	public static final String DOWNLOAD_APK = SAVED_APK_DIR_PATH + "pdf_doc.apk";

	public class MessageType {// 消息类型
		public static final int TEXT = 1;// 文本
		public static final int IMAGE = 2;// 图片
		public static final int SOUND = 3;// 语音
		public static final int SYSTEM = 99;// 系统消息
	}

	public static final String BOUNDARY = "--293iosfksdfkiowjksdf31jsiuwq003s02dsaffafass3q2";

	public static final int SELECT_TAGS = 4000;

	/**
	 * Kept as a String so it can go straight into request parameters.
	 */
	public static final String PAGE_SIZE = "20";

	public static final String DRUGURL = "http://tnfs.tngou.net/image";

	/**
	 * Duration labels ordered from shortest to longest.
	 */
	public static final String[] processArray = { "两三天", "一个星期", "半个月", "一个月", "几个月", "半年", "一年", "多年" };
	//预约信息
	public static final int APPOINTMENT_STATUS_NEEDPAY = 0;
	public static final int APPOINTMENT_STATUS_NEEDCONFIRM = 1;
	public static final int APPOINTMENT_STATUS_READY = 2;
	public static final int APPOINTMENT_STATUS_FINISHED = 3;
	public static final int APPOINTMENT_STATUS_REJECTED = 4;
	public static final int APPOINTMENT_STATUS_DELETED = 9;
	//相机，相册
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_CROP_DATA = 3022;
	public final static int CAMERA_WITH_DATA = 3023;
}
