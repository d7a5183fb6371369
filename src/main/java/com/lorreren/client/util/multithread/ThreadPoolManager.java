/*
 * Single shared pool of five threads for background Runnables. Tasks beyond five wait in an
 * unbounded queue in arrival order, and the threads, core ones included, may end after 60 seconds
 * idle.
 */
package com.lorreren.client.util.multithread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务线程池单例
 */
public class ThreadPoolManager {

	private static final int POOL_SIZE = 5;
	private static ThreadPoolManager instance = null;
	private ThreadPoolExecutor executor;

	private ThreadPoolManager() {
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// 空闲的线程超时后退出
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Synchronized so that concurrent first calls build only one pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 在线程池中执行任务
	 */
	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
