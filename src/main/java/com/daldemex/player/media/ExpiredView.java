/*
 * Displays the localized expiry notice in the expired layout and offers no other interaction. Only
 * onCreate is overridden: it inflates the layout, loads the texts from ObvizoPreferences and fills
 * the single TextView.
 */
package com.daldemex.player.media;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

public class ExpiredView extends Activity  {

	private static final int ACTIVITY_START = 1;
	private Folder folder;
	private FolderDbAdapter dbAdapter;
	private EditText titleEdit;
	private Texte t;
	private TextView directory;
	private ObvizoPreferences pref;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// Get the XML layout and inflate it
		this.setContentView(  R.layout.expired );
		
		this.getWindowManager().getDefaultDisplay().getOrientation();
		this.pref = ObvizoPreferences.getInstance(this);
		this.t = pref.getTexte();
		
		TextView textHeader = (TextView)findViewById(R.id.text_expired);
		// The message is looked up by the TEXT_EXPIRED_VIEW key in the preference-held Texte.
		textHeader.setText(t.get(T.TEXT_EXPIRED_VIEW));
		
		
	}
	
	
	
}
