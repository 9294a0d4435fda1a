/*
 * Holds the signed-in doctor's profile and a few shared resources for the whole process. onCreate
 * restores the profile from private preferences, where it is stored as JSON, and sets up the image
 * loader, the ApiStoreSDK and a one-stream SoundPool with one preloaded clip. The static getters
 * then read that state from any screen. setUserInfo keeps the in-memory profile and the stored
 * JSON in step, and getDir builds media folders under the app's storage. Every static method that
 * touches instance needs onCreate to have run first.
 */
package com.renralin.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.UserInfoBean;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

	private static final String PREFS = "user";
	private static final String KEY_USER = "userInfo";
	private static final String API_STORE_KEY = "apistore_key";

	/**
	 * Set in onCreate. Static helpers that use it dereference it without a null check.
	 */
	private static MyApplication instance;
	/**
	 * Null means no doctor is signed in. It is read by the getters below and replaced only through
	 * onCreate and setUserInfo.
	 */
	private static UserInfoBean userInfo;

	public static int screenWidth;
	public static int screenHeight;
	public static boolean needUmeng;
	public static ArrayList<DiseaseCategoryBean> diseaseCategoryBeans;
	public static SoundPool soundPool;
	public static int soundId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String json = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
		// A missing key gives null without calling Gson, so a first launch starts signed out.
		userInfo = json == null ? null : new Gson().fromJson(json, UserInfoBean.class);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ApiStoreSDK.init(this, API_STORE_KEY);
		// With maxStreams set to 1, at most one clip plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.sound, 1);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static UserInfoBean getUserInfo() {
		return userInfo;
	}

	/**
	 * Kept in the preferences so the doctor stays signed in after a restart; null signs out.
	 */
	public static void setUserInfo(UserInfoBean bean) {
		userInfo = bean;
		SharedPreferences.Editor editor = instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (bean == null) {
			editor.remove(KEY_USER);
		} else {
			editor.putString(KEY_USER, new Gson().toJson(bean));
		}
		// commit writes synchronously, so the stored profile matches userInfo when this returns.
		editor.commit();
	}

	/**
	 * Prefers id and falls back to userId. It returns "" rather than null, so callers can format
	 * it straight into text. Example: id "" and userId "42" gives "42"; signed out gives "".
	 */
	public static String getCurrentUserId() {
		if (userInfo == null) {
			return "";
		}
		if (!TextUtils.isEmpty(userInfo.id)) {
			return userInfo.id;
		}
		return userInfo.userId == null ? "" : userInfo.userId;
	}

	public static String getAvatar() {
		return userInfo == null ? null : userInfo.avatar;
	}

	public static String getSoundSourcePath() {
		return getDir("sound");
	}

	public static String getIconSourcePath() {
		return getDir("icon");
	}

	private static String getDir(String name) {
		// getExternalFilesDir can return null when external storage is unavailable, so internal
		// storage is used instead.
		File root = instance.getExternalFilesDir(null);
		if (root == null) {
			root = instance.getFilesDir();
		}
		File dir = new File(root, name);
		// mkdirs does nothing when the folder already exists, so repeated calls are harmless.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Measures the given activity's display on every call. It does not read the cached screenWidth
	 * field.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
