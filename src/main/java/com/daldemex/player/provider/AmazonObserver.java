/*
 * Records a confirmed full-version purchase from the store callback in private shared preferences
 * and answers isFullVersion from there, so the answer outlives the observer and the process.
 */
package com.daldemex.player.provider;

import android.app.Activity;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.daldemex.player.helper.Helper;

/**
 * Observer of the Amazon in-app purchases. A purchase answer of the store for the full version
 * is kept in the shared preferences, since a new observer is made for every check.
 */
public class AmazonObserver extends BasePurchasingObserver {
	private static final String FULL_VERSION_SKU = "full_radio_001";

	private final Activity baseActivity;

	public AmazonObserver(Activity baseActivity) {
		super(baseActivity);
		this.baseActivity=baseActivity;
	}

	private SharedPreferences getSharedPreference(){
		// Mode 0 is MODE_PRIVATE: only this app can read the file.
		SharedPreferences settings = baseActivity.getSharedPreferences("amazonpref", 0);
		return settings;
	}

	private void setPurchase(boolean isPurchase){
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putBoolean("purchase", isPurchase);
		// commit writes synchronously, so a following isFullVersion already sees the value.
		editor.commit();
	}

	public boolean isFullVersion(){
		SharedPreferences pref = getSharedPreference();
		Helper.log("isFullVersion "+pref.getBoolean("purchase", false));
		return pref.getBoolean("purchase", false);
	}

	@Override
	public void onPurchaseResponse(String sku, boolean purchased) {
		try{
			// Only a successful answer for FULL_VERSION_SKU is stored; other SKUs and failed
			// purchases leave an earlier true in place.
			if (purchased && FULL_VERSION_SKU.equals(sku)){
				setPurchase(true);
			}
		}catch(Exception e){
			Helper.sendException(baseActivity, e);
		}
	}
}
