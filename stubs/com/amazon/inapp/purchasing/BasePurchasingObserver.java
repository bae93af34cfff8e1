/*
 * Stand-in for BasePurchasingObserver of Amazon's in-app purchasing library v1
 * (com.amazon.inapp.purchasing), which no registry serves: a PurchasingObserver that ignores every
 * answer; a subclass overrides those it needs.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver implements PurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	@Override
	public void onGetUserIdResponse(String requestId, String userId) {
	}

	@Override
	public void onPurchaseResponse(String requestId, String sku, boolean purchased) {
	}
}
