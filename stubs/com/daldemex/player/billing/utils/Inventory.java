/*
 * Stand-in for Inventory of the Google Play in-app billing helper (the IabHelper sample classes
 * that billing/SyncGooglePlay uses; no registry serves them): what the user owns.
 */
package com.daldemex.player.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * Null when the sku is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
