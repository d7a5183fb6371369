// Stand-in for the xUtils 2 library: LogUtils, logging through android.util.Log with the caller's class as tag (written from this app's callers)
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String msg) {
		Log.d(tag(), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag(), String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(tag(), String.valueOf(msg), tr);
	}

	private static String tag() {
		// [0] is tag(), [1] the LogUtils method, [2] its caller.
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
