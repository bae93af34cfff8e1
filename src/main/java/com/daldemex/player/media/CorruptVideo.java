/*
 * Shows the localized corrupt-video message as HTML with clickable links in a one-button text
 * layout. The button launches the main activity for a result, which this activity does not handle.
 * Both option-menu callbacks pass the work to ActionHelper and report every item as handled.
 */
package com.daldemex.player.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.main;
import com.daldemex.player.preferences.ObvizoPreferences;

public class CorruptVideo extends Activity  {

	private static final int ACTIVITY_START = 1;
	private ObvizoPreferences pref;
	private Texte t;
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		this.pref = ObvizoPreferences.getInstance(this);
		
		// Get the XML layout and inflate it
		this.setContentView(  R.layout.text_1button );
		// The header of the shared layout is hidden, leaving only the body text and the button.
		this.findViewById(R.id.layout_header).setVisibility(View.GONE);
		
		this.t = pref.getTexte();
		TextView textBody = (TextView)findViewById(R.id.text_body);
		Spanned texte = Html.fromHtml(t.get(T.TEXT_CORRUPT_VIDEO_VIEW));
		// Mask 15 combines the Linkify flags for web, email, phone and map addresses, so all four
		// kinds of text become links.
		textBody.setAutoLinkMask(15);
		textBody.setLinksClickable(true);
		textBody.setText(texte);
		
		ImageButton configButton = (ImageButton)this.findViewById(R.id.button1);
		configButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CorruptVideo.this, main.class);
				CorruptVideo.this.startActivityForResult(i, ACTIVITY_START);
			}
		});
		
	}
	
	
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
