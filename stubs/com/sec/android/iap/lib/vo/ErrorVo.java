/*
 * Stand-in for ErrorVo of the Samsung in-app purchase library (com.sec.android.iap.lib), which no
 * registry serves: the outcome of a request, 0 for success. Only the member the code calls.
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {

	private final int errorCode;

	public ErrorVo(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
