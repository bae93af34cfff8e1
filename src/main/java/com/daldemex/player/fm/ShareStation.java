/*
 * Handles a shared station link. It counts the share and, unless a schedule is running, stops FM
 * playback through the stored timestamp. It then looks up the station whose id is the URI fragment
 * and queues it alone as the current radio playlist. In every completed run it opens HomeActivity
 * and finishes itself, adding the "recommend" extra only when a station was queued. The options
 * menu sets a styled title and a home action that returns to HomeActivity.
 */
package com.daldemex.player.fm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

import java.util.ArrayList;

public class ShareStation extends ActionBarActivity {
	
	private ObvizoPreferences pref;
	private EditText editFeedback;
	private Texte t;
	
	String feedbackText;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		MenuItem item;
		getMenuInflater().inflate(R.menu.textonly, menu);
		
		setTheme(R.style.Theme_AppCompat);
		
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
		// The title is wrapped in a SpannableString so the medium typeface can span its full
		// length, including the leading space.
		SpannableString s = new SpannableString (" "+pref.getText(T.CORRUPT_TITLE));
		s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, s.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
		
		item=menu.findItem(R.id.menu_home);
		// The home item is forced into the action bar, not the overflow menu.
		MenuItemCompat.setShowAsAction(item,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item does anything, but every selection returns true and so counts as
		// handled.
		if (item.getItemId()== R.id.menu_home) {
			Intent i=new Intent(this,HomeActivity.class);
			startActivity(i);
		}
		return true;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so that it applies to the window being created.
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		pref= ObvizoPreferences.getInstance(this);
		setContentView(R.layout.fm_corrupt);
		
		// The activity must be started with a data URI, because the following calls dereference
		// it.
		Uri data = getIntent().getData();
		Helper.incrStatistik(this, SimpleRadioStatistik.SHARE);
		data.getLastPathSegment();
		
		TimestampDbAdapter db = TimestampDbAdapter.getInstance(this);
		Timestamp timestamp = db.getTimestamp();
		Intent i=new Intent(this,HomeActivity.class);
		// While a schedule runs nothing is queued, and HomeActivity opens without the "recommend"
		// extra.
		if (!timestamp.isScheduleRunning()) {
			// The two stop flags are persisted only when FM is running, which signals the running
			// playback to stop.
			if (timestamp.isFmrunning()) {
				timestamp.setFmstop(true);
				timestamp.setMediastop(true);
				db.persistTimestamp(timestamp);
			}
			FmDbAdapter fmDb = new FmDbAdapter();
			fmDb.open(this);
			// The fragment is parsed as the station id. A URI ending in "#42" loads station 42,
			// and a missing or non-numeric fragment throws NumberFormatException.
			FMStation station = fmDb.getFMStation(Integer.valueOf(data.getFragment()));
			fmDb.close();
			
			ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
			entries.add(new PlaylistEntry(station));
			PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
			playlistAdapter.open(this);
			playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries,0);
			playlistAdapter.close();
			i.putExtra("recommend", true);
		}
		startActivity(i);
		// Finishing keeps this activity off the back stack once HomeActivity is shown.
		finish();
	}
}
