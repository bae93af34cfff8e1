/*
 * Stand-in for PurchasingManager of Amazon's in-app purchasing library v1
 * (com.amazon.inapp.purchasing), which no registry serves. A billing stand-in: it answers that
 * nothing was bought. A purchase request answers purchased = false, unless a test's own call to
 * setTestPurchase(sku) has said that the user bought that sku. The answer goes at once, on the
 * calling thread, to the observer registered last. Only the members the code calls.
 */
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {

	private static final Set<String> testPurchases = new HashSet<String>();
	private static BasePurchasingObserver observer;

	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	/**
	 * For tests only: the user has bought this sku. Nothing else sets a purchase.
	 */
	public static synchronized void setTestPurchase(String sku) {
		testPurchases.add(sku);
	}

	/**
	 * For tests only: forgets the purchases set by setTestPurchase.
	 */
	public static synchronized void clearTestPurchases() {
		testPurchases.clear();
	}

	/**
	 * The code reads no user id, so nothing is answered.
	 */
	public static void initiateGetUserIdRequest() {
	}

	/**
	 * Returns no request id, unlike the library, which returns one for each request.
	 */
	public static synchronized void initiatePurchaseRequest(String sku) {
		if (observer != null) {
			observer.onPurchaseResponse(sku, testPurchases.contains(sku));
		}
	}
}
