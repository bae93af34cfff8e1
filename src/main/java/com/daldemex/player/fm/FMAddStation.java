/*
 * Shows a localized help text about adding a station, with the header hidden and one OK button
 * that closes the screen. The text is HTML from the preferences' Texte, and the options menu is
 * built and handled by ActionHelper as in the other screens of this package.
 */
package com.daldemex.player.fm;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.preferences.ObvizoPreferences;

public class FMAddStation extends Activity {
	private ObvizoPreferences pref;
	private Texte t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.text_1button);

		t = pref.getTexte();
		TextView textBody = (TextView) findViewById(R.id.text_body);
		Spanned text = Html.fromHtml(t.get(T.TEXT_FM_ADDSTATION_VIEW));
		// LinkMovementMethod is what lets taps on the HTML link spans open them; without it the
		// links render but do nothing.
		textBody.setMovementMethod(LinkMovementMethod.getInstance());
		textBody.setText(text);
		textBody.setAutoLinkMask(Linkify.WEB_URLS);

		View view = findViewById(R.id.layout_header);
		// The shared text_1button layout has a header that this screen hides.
		view.setVisibility(View.GONE);

		Button buttonClose = (Button) findViewById(R.id.button1);
		buttonClose.setText(t.get(T.OK));
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionHelper.startMenuActivity(this, item.getItemId());
		return true;
	}
}
