/*
 * Keeps app settings in a lazily created singleton. Its fields are loaded from and saved to the
 * "imanager" private SharedPreferences by reflection. Each field's name is its key, and only
 * String, int, float, long and boolean fields are copied.
 */
package com.lorreren.client.ibossfree.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * 程序配置单例
 * 
 */
public class BS {

	public static final class Constant {
		/** SharedPreferences名称 */
		public final static String COMMON_PREFS_NAME = "imanager";
	}

	private static BS instance = null;
	//存储一些通用属性
	public String workNumber; //工号
	public String CAddress; //地址
	public String BeepOn;
	public String VibratorOn;//震动开 

	/**
	 * The first call's context loads the preferences. Later calls return that same instance,
	 * ignore their context and do not read the preferences again.
	 */
	public static final BS getInstance(Context c) {
		if (instance == null) {
			instance = new BS(c);
		}
		return instance;
	}

	public BS(Context c) {
		readLocalProperties(c);
	}

	// 本地配置保存
	public void saveInstance(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constant.COMMON_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The static instance field is also returned here, but its type is BS, so no branch
		// matches it and it is skipped.
		Field[] fileds = BS.class.getDeclaredFields();
		try {
			for (Field filed : fileds) {
				if (filed.getType() == String.class) {
					// String.valueOf saves a null field as the text "null", so it is not left
					// empty.
					editor.putString(filed.getName(), String.valueOf(filed.get(this)));
				} else if (filed.getType() == int.class) {
					// Each primitive goes to text and is parsed back. An exception ends the loop,
					// but the entries already put are still committed below.
					editor.putInt(filed.getName(),
							Integer.valueOf(filed.get(this).toString()));
				} else if (filed.getType() == float.class) {
					editor.putFloat(filed.getName(),
							Float.valueOf(filed.get(this).toString()));
				} else if (filed.getType() == long.class) {
					editor.putLong(filed.getName(),
							Long.valueOf(filed.get(this).toString()));
				} else if (filed.getType() == boolean.class) {
					editor.putBoolean(filed.getName(),
							Boolean.valueOf(filed.get(this).toString()));
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}



	// 加载配置
	public void readLocalProperties(Context c) {
		// With a null context nothing is loaded, and the fields keep their Java defaults.
		if (c != null) {
			SharedPreferences sp = c.getSharedPreferences(
					Constant.COMMON_PREFS_NAME, Context.MODE_PRIVATE);
			Field[] fileds = BS.class.getDeclaredFields();
			try {
				for (Field filed : fileds) {
					if (filed.getType() == String.class) {
						// Missing keys give "" for strings, -1, -1f or -1L for numbers, and false
						// for booleans. So a fresh install starts with empty strings.
						filed.set(this, sp.getString(filed.getName(), ""));
					} else if (filed.getType() == int.class) {
						filed.set(this, sp.getInt(filed.getName(), -1));
					} else if (filed.getType() == float.class) {
						filed.set(this, sp.getFloat(filed.getName(), -1f));
					} else if (filed.getType() == long.class) {
						filed.set(this, sp.getLong(filed.getName(), -1L));
					} else if (filed.getType() == boolean.class) {
						filed.set(this, sp.getBoolean(filed.getName(), false));
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
