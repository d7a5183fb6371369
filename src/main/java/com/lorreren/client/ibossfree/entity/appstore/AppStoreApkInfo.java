package com.lorreren.client.ibossfree.entity.appstore;

/**
 * 本机已安装应用的信息，用来和应用商店列表比对
 */
public class AppStoreApkInfo {

	/* 应用名称*/
	public String appName;
	/* 包名*/
	public String packageName;
	/* 版本名*/
	public String versionName;
	/* 版本号*/
	public int versionCode;
}
