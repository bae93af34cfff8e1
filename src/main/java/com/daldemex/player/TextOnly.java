/*
 * Displays a one-button text screen whose content comes from intent extras. "headline" becomes the
 * action-bar title, "body" is rendered as HTML with clickable links, and "startHome" decides
 * whether the button opens HomeActivity before closing. onCreate reads the extras into fields, and
 * onCreateOptionsMenu, which runs after it, uses them to style the action bar and show the home
 * item.
 */
package com.daldemex.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

public class TextOnly extends ActionBarActivity {
    private String headline;
    /**
     * Stays false unless the caller passes startHome=true.
     */
    private boolean startHome=false;
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.textonly, menu);
    	setTheme(R.style.Theme_AppCompat);
		ObvizoPreferences.getInstance(this);
		
		// The title gets a leading space, and the typeface span covers the whole string, space
		// included.
		SpannableString s = 
			      new SpannableString(" "+headline);
		s.setSpan(Helper.getTypeFace(getApplicationContext(),Helper.TypeSize.MEDIUM),0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	/**
	 * Only the home item starts HomeActivity, and this screen is not finished when it does. True
	 * is returned for every item, so none falls through to default handling.
	 */
	public boolean onOptionsItemSelected (MenuItem item) {
		
		if(item.getItemId()==R.id.menu_home){
			Intent i=new Intent(this, HomeActivity.class);
			startActivity(i);
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The AppCompat theme is set before super.onCreate because ActionBarActivity needs an
    	// AppCompat theme when it builds its action bar.
    	setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		ObvizoPreferences.getInstance(this);
		setContentView(com.daldemex.player.R.layout.text_1button);
		Intent i=getIntent();
		headline=i.getStringExtra("headline");
		String body=i.getStringExtra("body");
		startHome=i.getBooleanExtra("startHome", false);
		TextView textBody=(TextView)findViewById(com.daldemex.player.R.id.text_body);
		Spanned text=Html.fromHtml(body);
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
		textBody.setText(text);
		textBody.setTypeface(Helper.getTypeFace(getApplicationContext(),Helper.TypeSize.MEDIUM));
		Button buttonOK=(Button)findViewById(com.daldemex.player.R.id.button1);
		buttonOK.setText("SUCCESS");
		buttonOK.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(startHome){
					Intent i=new Intent(TextOnly.this, HomeActivity.class);
					startActivity(i);
				}
				TextOnly.this.finish();
			}
		});
		
	}
}
