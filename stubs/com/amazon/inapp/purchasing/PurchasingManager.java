/*
 * Stand-in for PurchasingManager of Amazon's in-app purchasing library v1
 * (com.amazon.inapp.purchasing), which no registry serves. A billing stand-in: it answers that
 * nothing was bought. A purchase request answers purchased = false, unless a test's own call to
 * setTestPurchase(sku) has said that the user bought that sku. Answers go at once, on the calling
 * thread, to the observer registered last. Only the members the code calls.
 */
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {

	private static final String USER_ID = "local-user";

	private static final Set<String> testPurchases = new HashSet<String>();
	private static PurchasingObserver observer;
	private static int nextRequestId = 1;

	private PurchasingManager() {
	}

	public static synchronized void registerObserver(PurchasingObserver purchasingObserver) {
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

	public static String initiateGetUserIdRequest() {
		PurchasingObserver o;
		String requestId;
		synchronized (PurchasingManager.class) {
			o = observer;
			requestId = String.valueOf(nextRequestId++);
		}
		if (o != null) {
			o.onGetUserIdResponse(requestId, USER_ID);
		}
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		PurchasingObserver o;
		String requestId;
		boolean purchased;
		synchronized (PurchasingManager.class) {
			o = observer;
			requestId = String.valueOf(nextRequestId++);
			purchased = testPurchases.contains(sku);
		}
		if (o != null) {
			o.onPurchaseResponse(requestId, sku, purchased);
		}
		return requestId;
	}
}
