/*
 * Stand-in for BasePurchasingObserver of Amazon's in-app purchasing library v1
 * (com.amazon.inapp.purchasing), which no registry serves: receives the answer to a purchase
 * request made through PurchasingManager. Only the member the code overrides.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	/**
	 * The context is dropped; the library's observer keeps it.
	 */
	public BasePurchasingObserver(Context context) {
	}

	/**
	 * purchased is true only when the sku is bought.
	 */
	public abstract void onPurchaseResponse(String sku, boolean purchased);
}
