/*
 * Stand-in for Status of Google Play services (play-services-base). Only the members the code
 * calls: a status code, where 0 means success.
 */
package com.google.android.gms.common.api;

/**
 * Unlike the real Status, not a Result.
 */
public class Status {

	public static final int SUCCESS = 0;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
