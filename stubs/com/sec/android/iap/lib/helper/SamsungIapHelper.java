/*
 * Stand-in for SamsungIapHelper of the Samsung in-app purchase library (com.sec.android.iap.lib),
 * which no registry serves. A billing stand-in: it answers that nothing was bought. The inbox is
 * empty and a payment does not complete, unless a test's own call to setTestPurchase(itemId) has
 * said that the user bought that item. Answers come at once, on the calling thread. Only the
 * members the code calls.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SamsungIapHelper {

	public static final int ERROR_NONE = 0;
	public static final int ERROR_PAYMENT_NOT_COMPLETED = 1;

	private static final Set<String> testPurchases = new LinkedHashSet<String>();

	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	/**
	 * For tests only: the user has bought this item. Nothing else sets a purchase.
	 */
	public static synchronized void setTestPurchase(String itemId) {
		testPurchases.add(itemId);
	}

	/**
	 * For tests only: forgets the purchases set by setTestPurchase.
	 */
	public static synchronized void clearTestPurchases() {
		testPurchases.clear();
	}

	public boolean isInstalledIapPackage(Context context) {
		// Always true; the real check reports whether the purchase package is installed.
		return true;
	}

	public void getItemInboxList(String itemGroupId, int startNum, int endNum, String startDate, String endDate, OnGetInboxListener listener) {
		ArrayList<InboxVo> inbox = new ArrayList<InboxVo>();
		synchronized (SamsungIapHelper.class) {
			for (String itemId : testPurchases) {
				// One blank entry per test purchase; the group, range and dates, which the real
				// list filters by, are ignored.
				inbox.add(new InboxVo());
			}
		}
		listener.onGetItemInbox(new ErrorVo(ERROR_NONE), inbox);
	}

	public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
		boolean bought;
		synchronized (SamsungIapHelper.class) {
			bought = testPurchases.contains(itemId);
		}
		if (bought) {
			listener.onPayment(new ErrorVo(ERROR_NONE), new PurchaseVo());
		} else {
			listener.onPayment(new ErrorVo(ERROR_PAYMENT_NOT_COMPLETED), null);
		}
	}
}
