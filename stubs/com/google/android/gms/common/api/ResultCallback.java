/*
 * Stand-in for ResultCallback of Google Play services (play-services-base). Only the member the
 * code calls.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
