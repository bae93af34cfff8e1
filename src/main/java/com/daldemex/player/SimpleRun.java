/*
 * Shows a screen with the fixed headline "Simple Run" and a localized HTML body taken from the
 * preferences' text table, reusing the carfinder layout. Its one button, labelled "Install",
 * starts the intent built by Helper.getSimplerunIntent and closes this screen.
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

public class SimpleRun extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
		setContentView(com.daldemex.player.R.layout.carfinder);
		Texte t=pref.getTexte();
		((TextView)findViewById(com.daldemex.player.R.id.text_headline)).setText("Simple Run");
		TextView textBody=(TextView)findViewById(com.daldemex.player.R.id.text_body);
		Spanned text=Html.fromHtml(t.get(T.TEXT_SIMPLE_RUN));
		// The auto-link mask is set before setText because linkification is applied when the text
		// is set.
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
		textBody.setText(text);
		
		
		Button buttonOK=(Button)findViewById(com.daldemex.player.R.id.button1);
		buttonOK.setText("Install");
		buttonOK.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i=Helper.getSimplerunIntent(SimpleRun.this);
				startActivity(i);
				// Finishing here means Back from the started activity skips this screen.
				finish();
			}
		});
		
	}
}
