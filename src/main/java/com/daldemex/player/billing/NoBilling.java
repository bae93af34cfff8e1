/*
 * Shows the localized no-billing text as HTML with tappable links, and an OK button that only
 * finishes the activity; nothing beyond the texts is read or stored.
 */
package com.daldemex.player.billing;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Billing screen for markets without an in-app purchase: it only says that no full version is
 * offered there.
 */
public class NoBilling extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		// AppCompat activities need an AppCompat theme, and it has to be set before super.onCreate
		// so the views use it.
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(icicle);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.text_1button);

		TextView textBody = (TextView) findViewById(R.id.text_body);
		// The link mask has to be set before setText, because links are detected when the text is
		// assigned.
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
		textBody.setText(Html.fromHtml(pref.getText(T.TEXT_NO_BILLING)));

		// The single button of the layout serves as OK.
		Button buttonOK = (Button) findViewById(R.id.button1);
		buttonOK.setText(pref.getText(T.OK));
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
