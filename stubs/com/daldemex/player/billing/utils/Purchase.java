/*
 * Stand-in for Purchase of the Google Play in-app billing helper (the IabHelper sample classes
 * that billing/SyncGooglePlay uses; no registry serves them): a bought sku.
 */
package com.daldemex.player.billing.utils;

public class Purchase {

	private final String sku;

	/**
	 * Takes the sku itself; the sample parses purchase JSON.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
