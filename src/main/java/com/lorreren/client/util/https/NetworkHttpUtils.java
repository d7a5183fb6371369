/*
 * Checks connectivity and prompts the user when there is none. isNetworkAvailable reports whether
 * an active network is connected, and showNetworkDialog offers a shortcut to the wireless
 * settings.
 */
package com.lorreren.client.util.https;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态工具
 */
public class NetworkHttpUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, so the check returns false instead of throwing.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，可进入系统网络设置
	 */
	public static void showNetworkDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络提示")
				.setMessage("网络连接不可用，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The context must be an Activity: the dialog needs one to show, and the
						// settings screen is started from it.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
