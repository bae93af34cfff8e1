/*
 * Stand-in for PurchasingObserver of Amazon's in-app purchasing library v1
 * (com.amazon.inapp.purchasing), which no registry serves: receives the answers to the requests
 * made through PurchasingManager.
 */
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {

	void onGetUserIdResponse(String requestId, String userId);

	/**
	 * purchased is true only when the sku is bought.
	 */
	void onPurchaseResponse(String requestId, String sku, boolean purchased);
}
