/*
 * Stand-in for PendingResult of Google Play services (play-services-base). The stand-in services
 * answer at once, so a PendingResult already holds its result: await() returns it and
 * setResultCallback() hands it to the callback straight away, on the calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Real await refuses the main thread; this never blocks.
	 */
	public R await() {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
