package com.lorreren.client.util.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ActivityUtil {

	/**
	 * True when a package of this name is installed on the device.
	 */
	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			// GET_ACTIVITIES only makes the lookup return more data. The answer comes from whether
			// the lookup throws.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The intent that opens the package's launcher activity; when the package is not installed,
	 * an intent that shows the package in the app market instead, so it is never null.
	 */
	public static Intent getLaunchIntentForPackage(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		// NEW_TASK lets a non-Activity context, such as the application, start the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
