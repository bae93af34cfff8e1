/*
 * Upgrade screen that shows the light version's restrictions as bullet rows and runs the Google
 * Play purchase through IabHelper. onCreate starts the helper's setup, and its callback sets
 * isSetup; until then the button does nothing. A click launches the purchase flow, and Play
 * answers through onActivityResult. The helper takes that result and calls
 * mPurchaseFinishedListener, which stores the full version flag and closes the screen. onDestroy
 * disposes the helper and clears mHelper.
 */
package com.daldemex.player.billing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.billing.utils.IabHelper;
import com.daldemex.player.billing.utils.IabResult;
import com.daldemex.player.billing.utils.Purchase;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.Helper.TypeSize;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

/**
 * Google Play purchase screen of the full version: the restrictions of the light version and an
 * upgrade button that starts the in-app purchase. A finished purchase sets the full version flag
 * of the sync preference, as SyncGooglePlay does for an owned purchase.
 */
public class PlayerBilling extends ActionBarActivity implements OnClickListener {

	/**
	 * Product id handed to the purchase flow; it must match the product set up in the store.
	 */
	private static final String PREMIUM_SKU = "full_radio_001";
	/**
	 * Request code of the purchase flow; it comes back in onActivityResult, where the helper uses
	 * it to recognize its own result.
	 */
	private static final int RC_REQUEST = 10001;

	private ObvizoPreferences pref;
	private IabHelper mHelper;
	/**
	 * Becomes true only when setup succeeds; onClick checks it because the purchase flow needs a
	 * finished setup.
	 */
	private boolean isSetup = false;

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failed or cancelled purchase stores nothing and leaves the screen open.
			if (result.isFailure() || purchase == null) {
				Log.d("info", "Purchase not finished: " + result);
				return;
			}
			try {
				// The whole preference object is read, changed and written back, so its other
				// fields are kept.
				SyncPreference sp = pref.getSyncPreference();
				sp.setFv(true);
				pref.setSyncPreference(sp);
			} catch (Exception e) {
				Helper.sendException(PlayerBilling.this, e);
			}
			// Runs after a successful purchase even when saving failed, since the catch only
			// reports the error.
			finish();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.textonly, menu);

		SpannableString title = new SpannableString(" " + pref.getText(T.UPGRADE_FULLVERSION));
		// The span gives the whole title, from 0 to its length, the app's medium typeface.
		title.setSpan(Helper.getTypeFace(getApplicationContext(), TypeSize.MEDIUM), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item does something, and HomeActivity is started without finishing this
		// screen; returning true for every item marks all items as handled.
		if (item.getItemId() == R.id.menu_home) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.text_1button);

		Typeface tf = Helper.getTypeFace(PlayerBilling.this, TypeSize.MEDIUM);
		TextView textBody = (TextView) findViewById(R.id.text_body);
		Spanned text = Html.fromHtml(pref.getText(T.TEXT_UPGRADE_FULL_VERSION1));
		textBody.setText(text);
		textBody.setTypeface(tf);

		// Each call fills and shows one bullet row; rows not named here keep the visibility the
		// layout gives them.
		setBullet(R.id.layout_bullet1, T.TEXT_UPGRADE_FULL_VERSION2_RADIO, tf);
		setBullet(R.id.layout_bullet2, T.TEXT_UPGRADE_FULL_VERSION3_RADIO, tf);
		setBullet(R.id.layout_bullet3, T.TEXT_UPGRADE_FULL_VERSION4_RADIO, tf);
		setBullet(R.id.layout_bullet4, T.TEXT_UPGRADE_FULL_VERSION5_RADIO, tf);
		setBullet(R.id.layout_bullet5, T.TEXT_UPGRADE_FULL_VERSION6_RADIO, tf);
		setBullet(R.id.layout_bullet7, T.TEXT_UPGRADE_FULL_VERSION8_RADIO, tf);
		setBullet(R.id.layout_bullet8, T.TEXT_UPGRADE_FULL_VERSION9_RADIO, tf);

		TextView textEntry = (TextView) findViewById(R.id.text2);
		textEntry.setVisibility(View.VISIBLE);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION10_RADIO));
		textEntry.setTypeface(tf);

		Button mBuyButton = (Button) findViewById(R.id.button1);
		mBuyButton.setText("upgrade");
		mBuyButton.setOnClickListener(this);

		// base 64 encoded public key, as in SyncGooglePlay
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		try {
			// Setup reports through the listener. On failure, or when startSetup throws, isSetup
			// stays false and the button stays without effect.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isFailure()) {
						Log.d("info", "Problem setting up In-app Billing: " + result);
						return;
					}
					isSetup = true;
				}
			});
		} catch (Exception e) {
			Helper.sendException(this, e);
		}
	}

	private void setBullet(int layoutId, T key, Typeface tf) {
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		layout.setVisibility(View.VISIBLE);
		// Each bullet row has its own text_bullit view, so the lookup is made inside that row, not
		// on the whole screen.
		TextView textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(key));
		textEntry.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		if (!isSetup) {
			return;
		}
		try {
			// Opens Play's purchase dialog; the outcome arrives later through onActivityResult,
			// not as a return value.
			mHelper.launchPurchaseFlow(this, PREMIUM_SKU, RC_REQUEST, mPurchaseFinishedListener);
		} catch (Exception e) {
			Helper.sendException(this, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase result comes back here and goes to the helper, which calls the listener.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Reached when mHelper is null after onDestroy, or when the helper does not claim the
			// result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				// Errors while disposing are dropped; mHelper is cleared either way, so
				// onActivityResult then skips the helper.
				mHelper.dispose();
			} catch (Exception e) {
			}
			mHelper = null;
		}
	}
}
