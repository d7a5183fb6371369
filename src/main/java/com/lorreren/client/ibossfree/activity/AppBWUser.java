/*
 * Keeps one in-memory copy of the upload result, loaded from SharedPreferences on the first
 * getInstance call. Callers change data or Imgchange directly and must call saveInstance to
 * persist them.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 群发消息图片上传结果，保存在本地
 */
public class AppBWUser {
	private static final String PREFS = "AppBWUser";
	private static AppBWUser instance;

	/** 上传图片后返回的图片地址 */
	public String data = "";
	/** 是否已上传新图片 */
	public boolean Imgchange = false;

	private AppBWUser() {
	}

	public static synchronized AppBWUser getInstance(Context context) {
		// Preferences are read only on the first call; later calls return the same object, whose
		// fields may be newer than what is stored.
		if (instance == null) {
			instance = new AppBWUser();
			instance.readLocalProperties(context);
		}
		return instance;
	}

	public void readLocalProperties(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		data = sp.getString("data", "");
		Imgchange = sp.getBoolean("Imgchange", false);
	}

	/**
	 * commit writes synchronously, so the values are on disk when saveInstance returns.
	 */
	public void saveInstance(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("data", data)
				.putBoolean("Imgchange", Imgchange)
				.commit();
	}
}
