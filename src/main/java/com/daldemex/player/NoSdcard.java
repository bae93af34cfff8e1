/*
 * Shows the localized no-storage text as HTML with clickable links, plus one button. The button
 * starts DirectoryPicker for a result. The picker opens at the stored media directory and gets
 * localized header and footer texts as extras.
 */
package com.daldemex.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.preferences.DirectoryPicker;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * First run without a usable storage: tells the user that temporary space is needed and lets him
 * choose a directory with DirectoryPicker, which goes on to the home screen after saving.
 */
public class NoSdcard extends ActionBarActivity {
	/**
	 * Request code for the picker, which tells its result apart from others.
	 */
	private static final int ACTIVITY_CHOOSE = 1;

	/**
	 * t and pref are fields because the click listener reads them after onCreate has returned.
	 */
	private Texte t;

	private ObvizoPreferences pref;

	@Override
	protected void onCreate(Bundle icicle) {
		// The theme must be applied before super.onCreate and setContentView, since views pick up
		// theme attributes when they are inflated.
		this.setTheme(R.style.Theme_AppCompat);

		super.onCreate(icicle);
		pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.text_1button);

		t = pref.getTexte();

		TextView textBody = (TextView) findViewById(R.id.text_body);

		// T.TEXT_NOSDCARD_VIEW holds HTML; fromHtml turns its tags into spans before the links are
		// added.
		Spanned text = Html.fromHtml(t.get(T.TEXT_NOSDCARD_VIEW));

		// The link mask has to be set before setText, because links are detected when the text is
		// assigned.
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
		textBody.setText(text);

		Button buttonChoose = (Button) findViewById(R.id.button1);
		buttonChoose.setText(t.get(T.CHOOSE_CONFIGDIR));
		buttonChoose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NoSdcard.this, DirectoryPicker.class);
				// The picker starts browsing at the media directory kept in the preferences.
				i.putExtra("startdir", pref.getSdcardMediaDir());
				i.putExtra("headertext", t.get(T.CONFIG_DIRPICKER_HEADER));
				i.putExtra("footertext", t.get(T.CONFIG_DIRPICKER_FOOTER));
				startActivityForResult(i, ACTIVITY_CHOOSE);
			}
		});
	}
}
