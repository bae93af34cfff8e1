/*
 * Stand-in for IabResult of the Google Play in-app billing helper (the IabHelper sample classes
 * that billing/SyncGooglePlay uses; no registry serves them): the outcome of a billing request,
 * response 0 for success.
 */
package com.daldemex.player.billing.utils;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// Shows the raw number, where the sample shows the response's description.
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
