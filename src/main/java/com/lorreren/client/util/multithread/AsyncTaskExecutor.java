/*
 * Starts an AsyncTask on the shared THREAD_POOL_EXECUTOR so that tasks run in parallel instead of
 * one after another, and returns the same task.
 */
package com.lorreren.client.util.multithread;

import android.os.AsyncTask;

/**
 * 让AsyncTask并行执行（默认的execute在3.0以后是串行的）
 */
public class AsyncTaskExecutor {

	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
