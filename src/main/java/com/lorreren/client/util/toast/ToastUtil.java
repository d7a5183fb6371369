/*
 * Shows short or long toasts from any thread using one stored application context. Until init has
 * run, every message is dropped silently, and calls made off the main thread are posted to it.
 */
package com.lorreren.client.util.toast;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.lorreren.client.util.multithread.ThreadUtils;

/**
 * 提示工具，使用应用的Context（由BaseActivity在onCreate时设置）
 */
public class ToastUtil {

	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void showShortMsg(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showShortMsg(int resId) {
		if (sContext != null) {
			show(sContext.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	public static void showLongMsg(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 不在主线程时转到主线程显示；未设置Context时不显示
	 */
	private static void show(final String msg, final int duration) {
		// Copied to a local so that the posted Runnable uses the context checked here, even if
		// init runs again.
		final Context context = sContext;
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			ThreadUtils.getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
