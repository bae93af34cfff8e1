/*
 * Shows a headline and a linkified HTML body from the strings under T.SHOP_NAVIGATOR and
 * T.TEXT_SHOPPING. An "Install" button starts whatever intent Helper.getShoppingIntent builds for
 * this activity.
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

public class Shopping extends Activity {
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
		
		
		setContentView(R.layout.carfinder);
		
		Texte t = pref.getTexte();
		
		TextView textHeadline = (TextView) findViewById(R.id.text_headline);
        
		textHeadline.setText(t.get(T.SHOP_NAVIGATOR));
        
		TextView textBody = (TextView) findViewById(R.id.text_body);
        
        Spanned text = Html.fromHtml(t.get(T.TEXT_SHOPPING));
        
       
		 
		// The link mask is set before setText so that it applies to the text being set.
		textBody.setAutoLinkMask(Linkify.ALL);
		textBody.setLinksClickable(true);
        
        
       textBody.setText(text);
		
        Button buttonOK;

        buttonOK = (Button) findViewById(R.id.button1);
        buttonOK.setText("Install");
        
		buttonOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				// Shopping.this is needed because a plain this here would refer to the click
				// listener.
				Intent i = Helper.getShoppingIntent(Shopping.this);
				Shopping.this.startActivity(i);
			}
		});
		
		
	}

}
