/*
 * Single process-wide instance that holds the logged-in merchant's fields, loaded from the bsuser
 * preferences when it is first created. Saving and loading both walk every String field by
 * reflection and use the field name as the key. Adding a String field therefore persists it with
 * no other change, and renaming one loses its saved value.
 */
package com.lorreren.client.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * 登录商户信息单例，保存在SharedPreferences中
 */
public class BSUser {

	public static final class Constant {
		/** SharedPreferences名称 */
		public final static String USER_PREFS_NAME = "bsuser";
	}

	private static BSUser instance = null;
	// 登录商户的信息，未保存时为空串
	public String MerchantId; //商户号
	public String storeId; //门店号
	public String organizeName; //商户名称
	public String adminName; //管理员
	public String auditStatus; //审核状态，"4"为审核通过
	public String phone; //登录手机号
	public String scanGear; //扫码设备："urovo"为扫码枪，其他为摄像头

	/**
	 * The first Context passed creates the instance. Later calls ignore their argument and return
	 * that same instance.
	 */
	public static final synchronized BSUser getInstance(Context c) {
		if (instance == null) {
			instance = new BSUser(c);
		}
		return instance;
	}

	private BSUser(Context c) {
		readLocalProperties(c);
	}

	// 本地保存：所有String字段按字段名保存，null字段删除其键
	public void saveInstance(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constant.USER_PREFS_NAME, Context.MODE_PRIVATE).edit();
		try {
			for (Field field : BSUser.class.getDeclaredFields()) {
				if (field.getType() == String.class) {
					String value = (String) field.get(this);
					if (value == null) {
						editor.remove(field.getName());
					} else {
						editor.putString(field.getName(), value);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Runs even if reflection failed part way, so commit writes whatever was already put,
		// synchronously.
		editor.commit();
	}

	// 加载配置：没有保存的字段读为空串
	public void readLocalProperties(Context c) {
		if (c != null) {
			SharedPreferences sp = c.getSharedPreferences(
					Constant.USER_PREFS_NAME, Context.MODE_PRIVATE);
			try {
				for (Field field : BSUser.class.getDeclaredFields()) {
					if (field.getType() == String.class) {
						field.set(this, sp.getString(field.getName(), ""));
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
