/*
 * Stand-in for PurchaseVo of the Samsung in-app purchase library (com.sec.android.iap.lib), which
 * no registry serves: a completed payment.
 */
package com.sec.android.iap.lib.vo;

/**
 * Carries no fields.
 */
public class PurchaseVo {
}
