/*
 * Info screen with a fixed headline, a localized HTML body whose links can be tapped, and an
 * Install button. Tapping the button gets the install intent from Helper.getCarfinderIntent,
 * starts it and finishes this activity, so going back from the started screen does not land here
 * again.
 */
package com.daldemex.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Info screen for the Carfinder app with an Install button, on the carfinder layout.
 */
public class Carfinder extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.carfinder);
		Texte t=pref.getTexte();
		((TextView)findViewById(R.id.text_headline)).setText("Carfinder");
		TextView textBody=(TextView)findViewById(R.id.text_body);
		// Html.fromHtml turns the tags of the localized text into spans; the text is looked up
		// through the Texte object held by the preferences singleton.
		Spanned text=Html.fromHtml(t.get(T.TEXT_CARFINDER));
		// The link mask is set before setText because links are detected when the text is
		// assigned.
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
		textBody.setText(text);

		Button buttonOK=(Button)findViewById(R.id.button1);
		buttonOK.setText("Install");
		buttonOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i=Helper.getCarfinderIntent(Carfinder.this);
				startActivity(i);
				finish();
			}
		});
	}
}
