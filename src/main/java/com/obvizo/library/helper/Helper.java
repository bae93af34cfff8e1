/*
 * Starts an AsyncTask on the parallel thread pool where the API level allows it, and with plain
 * execute on older versions.
 */
package com.obvizo.library.helper;

import android.os.AsyncTask;
import android.os.Build;

public class Helper {

	/**
	 * Starts the task without parameters. From Honeycomb on, plain execute() runs tasks one after
	 * another, so the thread pool is asked for explicitly.
	 */
	@SuppressWarnings("unchecked")
	public static void executeTask(AsyncTask task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
