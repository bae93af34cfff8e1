/*
 * Checks Google Play billing for the full_radio_001 purchase and, if it is found, sets the
 * full-version flag in the stored SyncPreference. sync() proceeds only when the stored market is
 * GOOGLE and the flag is still false. It starts IabHelper setup, and when setup finishes it
 * queries inventory asynchronously, handing the result to mGotInventoryListener. The listener only
 * ever sets the flag to true, never back to false.
 */
package com.daldemex.player.billing;

import android.content.Context;
import android.util.Log;

import com.daldemex.player.billing.utils.IabHelper;
import com.daldemex.player.billing.utils.IabResult;
import com.daldemex.player.billing.utils.Inventory;
import com.daldemex.player.billing.utils.Purchase;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.entities.SyncPreference.Market;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

public class SyncGooglePlay {

	private final String PREMIUM_SKU = "full_radio_001";
	private Context context;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	public SyncGooglePlay(Context context) {
		// The listener reads context when the callback fires, so assigning context after building
		// it works: the constructor sets both before sync can be called.
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					// handle error
					Log.d("info", "Problem setting up In-app Billing: " + result);
				} else {
					Purchase premiumPurchase = inventory.getPurchase(PREMIUM_SKU);
					// With no purchase for the SKU nothing is written, and the flag keeps its
					// stored value.
					if (premiumPurchase != null) {
						try {
							ObvizoPreferences pref = ObvizoPreferences.getInstance(SyncGooglePlay.this.context);
							SyncPreference sp = pref.getSyncPreference();
							sp.setFv(true);
							pref.setSyncPreference(sp);
						} catch (Exception e) {
							Helper.sendException(SyncGooglePlay.this.context, e);
							Log.e("error", "Fehler", e);
						}
					}
				}
			}
		};
		this.context = context;
	}

	public void sync() {
		boolean fv = false;
		Market store = SyncPreference.Market.GOOGLE;
		try {
			ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
			SyncPreference sp = pref.getSyncPreference();
			store = sp.getMarket();
			fv = sp.isFv();
		} catch (Exception e) {
			Helper.sendException(context, e);
			// If preferences can't be read, the fallback values GOOGLE and false still let the
			// inventory check run.
			store = SyncPreference.Market.GOOGLE;
			fv = false;
		}

		if (store == Market.GOOGLE && !fv) {

			// base 64 encoded public key
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

			final IabHelper mHelper = new IabHelper(context, base64EncodedPublicKey);
			try {
				// Setup and the query both complete through callbacks, so sync returns before the
				// flag is updated.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Exception e) {
							Helper.sendException(context, e);
							Log.e("error", "Fehler", e);
						}
					}
				});
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.e("error", "Fehler", e);
			}
		}
	}
}
