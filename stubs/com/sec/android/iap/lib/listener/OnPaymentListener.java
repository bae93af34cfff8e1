/*
 * Stand-in for OnPaymentListener of the Samsung in-app purchase library
 * (com.sec.android.iap.lib), which no registry serves.
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
	void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
