/*
 * Holds process-wide state: the static merchant, store, admin and last-payment fields are shared
 * by every screen. onCreate records the single Application object and sets up the image loader
 * before any activity runs. Two helpers report the device serial and the installed version, and
 * each falls back to an empty string.
 */
package com.lorreren.client.ibossfree;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用全局对象：当前商户、门店和最近一次支付结果
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static String merchantId; // 商户号
	public static String storeId; // 门店号
	public static String adminName; // 管理员名称
	public static String type; // 最近支付方式：Alipay、Weixin、Xianjin、Baidu
	public static boolean ok = false; // 最近一次支付是否成功

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null only before the application has been created.
		instance = this;
		// Initialising in onCreate means ImageLoader is ready before any screen calls
		// displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 本机序列号（收银机有），取不到时为空串
	 */
	public static String getDeviceId_2() {
		String serial = Build.SERIAL;
		if (serial == null || Build.UNKNOWN.equals(serial)) {
			return "";
		}
		return serial;
	}

	/**
	 * 当前安装版本号（versionName）
	 */
	public String getAppVersion() {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
