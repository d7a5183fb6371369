/*
 * Each call builds a new Handler on the main Looper and can be made from any thread.
 */
package com.lorreren.client.util.multithread;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class ThreadUtils {

	/**
	 * 返回主线程（UI线程）的Handler
	 */
	public static Handler getMainThreadHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
