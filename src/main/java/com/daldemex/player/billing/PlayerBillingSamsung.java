/*
 * Shows the same full-version upgrade screen as the Amazon variant, but takes payment through the
 * Samsung IAP helper. onCreate first runs Samsung.checkFullVersion, then builds the screen from
 * localized strings, registers an AmazonObserver and obtains mIapHelper. onResume still sends an
 * Amazon user-id request. Pressing the button calls startPayment with this activity as listener,
 * and onPayment stores the outcome through Samsung.setPurchase.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.obvizo.library.i18n.T;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.Helper.TypeSize;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.provider.AmazonObserver;
import com.daldemex.player.provider.Samsung;
import com.daldemex.player.ui.HomeActivity;

public class PlayerBillingSamsung extends ActionBarActivity implements OnClickListener, OnPaymentListener {

	/**
	 * Null until onCreate obtains it from SamsungIapHelper.getInstance; onClick calls it without a
	 * null check.
	 */
	private SamsungIapHelper mIapHelper = null;

	/**
	 * Item and group ids passed unchanged to startPayment on every button press.
	 */
	public static final String ITEM_ID = "000001020213";
	public static final String GROUP_ID = "YOUR_ITEM_GROUP_ID";
	/**
	 * Passed as the second argument to SamsungIapHelper.getInstance.
	 */
	public static final int MODE = 0;

	private ObvizoPreferences pref;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.textonly, menu);

		setTheme(R.style.Theme_AppCompat);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

		// The span covers the whole title from 0 to its length, the added leading space included.
		SpannableString title = new SpannableString(" " + pref.getText(T.UPGRADE_FULLVERSION));
		title.setSpan(Helper.getTypeFace(getApplicationContext(), TypeSize.MEDIUM), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_home) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		// Every item is reported as handled; only menu_home has an effect, opening HomeActivity.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the AppCompat theme is in place when the
		// window and action bar are created.
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);

		Samsung s = new Samsung(this);
		// Runs before setContentView, so before any view of this screen exists; the Samsung
		// instance is not kept afterwards.
		s.checkFullVersion();

		setContentView(R.layout.text_1button);

		AmazonObserver amazonObserver = new AmazonObserver(this);
		// The Amazon observer is registered here too, so the user-id request sent from onResume
		// has a receiver.
		PurchasingManager.registerObserver(amazonObserver);

		Typeface tf = Helper.getTypeFace(PlayerBillingSamsung.this, TypeSize.MEDIUM);
		LinearLayout layout;
		TextView textEntry;
		TextView textBody = (TextView) findViewById(R.id.text_body);
		Spanned text = Html.fromHtml(pref.getText(T.TEXT_UPGRADE_FULL_VERSION1));
		textBody.setText(text);
		textBody.setTypeface(tf);

		// Each bullet row is made visible and filled through its text_bullit view; the key number
		// is one above the row number, e.g. layout_bullet4 gets TEXT_UPGRADE_FULL_VERSION5_RADIO.
		layout = (LinearLayout) findViewById(R.id.layout_bullet1);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION2_RADIO));
		textEntry.setTypeface(tf);

		layout = (LinearLayout) findViewById(R.id.layout_bullet2);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION3_RADIO));
		textEntry.setTypeface(tf);

		layout = (LinearLayout) findViewById(R.id.layout_bullet3);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION4_RADIO));
		textEntry.setTypeface(tf);

		layout = (LinearLayout) findViewById(R.id.layout_bullet4);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION5_RADIO));
		textEntry.setTypeface(tf);

		layout = (LinearLayout) findViewById(R.id.layout_bullet5);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION6_RADIO));
		textEntry.setTypeface(tf);

		// Rows jump from layout_bullet5 to layout_bullet7 and keys from 6 to 8, so layout_bullet6
		// keeps its layout state and key 7 is not shown.
		layout = (LinearLayout) findViewById(R.id.layout_bullet7);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION8_RADIO));
		textEntry.setTypeface(tf);

		layout = (LinearLayout) findViewById(R.id.layout_bullet8);
		layout.setVisibility(View.VISIBLE);
		textEntry = (TextView) layout.findViewById(R.id.text_bullit);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION9_RADIO));
		textEntry.setTypeface(tf);

		textEntry = (TextView) findViewById(R.id.text2);
		textEntry.setVisibility(View.VISIBLE);
		textEntry.setText(pref.getText(T.TEXT_UPGRADE_FULL_VERSION10_RADIO));
		textEntry.setTypeface(tf);

		// Obtained before the button gets its listener, so mIapHelper is already set by the time
		// onClick can run.
		mIapHelper = SamsungIapHelper.getInstance(this, MODE);

		Button mBuyButton = (Button) findViewById(R.id.button1);
		mBuyButton.setText("upgrade");
		mBuyButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Starts the payment with this activity as the OnPaymentListener; the activity is not
		// finished here, so it stays open while the payment runs.
		mIapHelper.startPayment(GROUP_ID, ITEM_ID, true, PlayerBillingSamsung.this);
	}

	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
		// A new Samsung object is made for each callback, with this activity as its context.
		Samsung s = new Samsung(this);
		// Error code 0 counts as success and stores true; any other code stores false.
		if (errorVo.getErrorCode() == 0) {
			Helper.log("onPayment");
			s.setPurchase(true);
		} else {
			s.setPurchase(false);
		}
	}
}
