/*
 * Shows a full-screen page built from the HTML string under T.TEXT_NOTENOUGH_SPACE, with web, mail
 * and phone references made tappable. The action bar has one item that is always shown, and it
 * leads back to HomeActivity. onCreate loads the preferences and layout and fills in the text.
 * onCreateOptionsMenu styles the action bar once the menu has been inflated.
 */
package com.daldemex.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.Helper.TypeSize;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

public class NotEnoughSpace extends ActionBarActivity{
    private Texte t;

	private ObvizoPreferences pref;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.textonly, menu);
		this.setTheme(R.style.Theme_AppCompat);
		
		ObvizoPreferences.getInstance(this); 
		// The title is a SpannableString so that the typeface span from Helper can cover its whole
		// length, from 0 to s.length().
		SpannableString s = new SpannableString("Help");
		s.setSpan(Helper.getTypeFace(getApplicationContext(), TypeSize.MEDIUM), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(
	            getResources().getDrawable(R.drawable.transparent_background));
		
		
		int show = MenuItemCompat.SHOW_AS_ACTION_ALWAYS;
		
	    // SHOW_AS_ACTION_ALWAYS keeps the home item in the bar instead of the overflow menu.
	    // R.menu.textonly must contain menu_home, or findItem returns null.
	    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), show);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
			// Only menu_home has an action. Every other item falls through, yet true is still
			// returned, so any selection counts as handled.
			switch (item.getItemId()) {
			case R.id.menu_home:
				Intent i = new Intent(this, HomeActivity.class);
	  	        startActivity(i); 
	  	        break;
			}

		
	    return true;
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		// The theme is applied before super.onCreate so that it is in place when the window and
		// content views are created.
		this.setTheme(R.style.Theme_AppCompat);
		
		super.onCreate(icicle);
		pref  = ObvizoPreferences.getInstance(this);
		
		setContentView(R.layout.text_1button);
		
		t = pref.getTexte();
		
		TextView textBody = (TextView) findViewById(R.id.text_body);
        
        Spanned text = Html.fromHtml(t.get(T.TEXT_NOTENOUGH_SPACE));
        
        View footer  = findViewById(R.id.layout_footer);
        // The footer of the text_1button layout is hidden, which leaves only the text body on
        // screen.
        footer.setVisibility(View.GONE);
         
        
        // The auto-link mask is set before setText because TextView applies the mask while the
        // text is being set.
        textBody.setAutoLinkMask(Linkify.ALL);
        textBody.setLinksClickable(true);
        
       textBody.setText(text);
		
		
	}
}
