/*
 * Stand-in for ConnectionResult of Google Play services (play-services-base), which no registry
 * serves in the GoogleApiClient generation this code uses. Only the members the code calls.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting a GoogleApiClient. The stand-in's clients always connect, so the
 * code 0 (success) is the one that occurs.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}
}
