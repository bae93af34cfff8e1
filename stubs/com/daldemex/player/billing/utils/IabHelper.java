/*
 * Stand-in for IabHelper, the Google Play in-app billing helper (the sample classes that
 * billing/SyncGooglePlay uses; no registry serves them, and there is no Play Store here). A billing
 * stand-in: it answers that nothing was bought. The inventory is empty and a purchase does not
 * complete, unless a test's own call to setTestPurchase(sku) has said that the user bought that
 * sku. Answers come at once, on the calling thread. The members SyncGooglePlay calls, plus the
 * purchase flow a purchase screen calls.
 */
package com.daldemex.player.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	private static final Set<String> testPurchases = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Keeps neither the context nor the key; the sample helper stores both.
	 */
	public IabHelper(Context context, String base64PublicKey) {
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

	private static synchronized boolean isBought(String sku) {
		return testPurchases.contains(sku);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Reports success without binding to the billing service, which the sample helper binds to
		// first.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : testPurchases) {
				inventory.addPurchase(new Purchase(sku));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/**
	 * Ignores the activity and request code; the sample starts the Play purchase screen with them.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (isBought(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not bought"), null);
		}
	}

	/**
	 * No purchase screen is started, so no activity result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
