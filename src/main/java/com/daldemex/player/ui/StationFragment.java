/*
 * Shows six station buttons and plays the station stored in the pressed button's slot.
 * onCreateView inflates the layout, sets the hosting HomeActivity in the activity field, and tags
 * each button with its number so onClick can find the slot. onClick either returns home, opens the
 * billing screen, opens Help, or replaces the current radio playlist with that station. In that
 * last case it posts a delayed PLAY_RADIO message to the activity's handler. Swipes on the layout
 * save the chosen view in the sync preference and post SHOW_HOME.
 */
package com.daldemex.player.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StationTaste;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.Help;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreateView and used by every handler here for its Handler and Chromecast calls, so
	 * the fragment must be hosted by a HomeActivity or the cast there throws.
	 */
	private HomeActivity activity;

	/**
	 * The tag is the 1-based button number set in onCreateView, so it is also the slot number
	 * looked up below.
	 */
	public void onClick(View v) {
		// get button number from tag
		int stationTastenid = (Integer)v.getTag();

		// The press is counted before any branch, so presses that end in Help or billing are
		// counted too.
		Helper.incrStatistik(activity, SimpleRadioStatistik.TASTE);
		
		StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
		dbAdapter.open(getActivity());
		StationTaste stationTaste = dbAdapter.getStationTasteByTaste(stationTastenid);
		dbAdapter.close();
		
		// A station id of zero or less marks an empty slot, which leads to the Help screen instead
		// of playback.
		if (stationTaste.getStationid() > 0) {
			// fetch timestamp from db
			// check if a schedule is running
			// if so go back home
			Timestamp timestamp = TimestampHelper.getTimestamp(activity);
			// A running schedule takes precedence over everything else; the press only returns to
			// the home screen.
			if (timestamp.isScheduleRunning()) {
				activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
			} else if (stationTaste.getStationTasteid() > 4
						&& !ObvizoPreferences.getInstance(activity).getSyncPreference().isAllowed(activity)) {
				// Reached only for slots whose id is above 4 while the sync preference's isAllowed
				// check fails.
				Intent i = new Intent(activity, Helper.getBillingClass(activity));
				startActivity(i);
			} else {
				FmDbAdapter dbFmAdapter = new FmDbAdapter();
				dbFmAdapter.open(activity);
				FMStation station = dbFmAdapter.getFMStation(stationTaste.getStationid());
				dbFmAdapter.close();
				// stop ffmpeg if running
				long delay = 1;
				TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
				// The delay decides when PLAY_RADIO fires: 1 ms by default,
				// HomeActivity.RADIO_DELAY if ffmpeg is running, and 3000 ms once a Chromecast
				// player had to be stopped.
				if (timestamp.isFfmpegRunning()) {
					delay = HomeActivity.RADIO_DELAY;
					if (activity.isChromecastConnected()) {
						activity.stopChromecastPlayer();
						delay = 3000;
					}
					// STOP_RADIO is sent at once with an empty bundle, while PLAY_RADIO below is
					// delayed, so the stop message is queued first.
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.setData(data);
					msg.what = RadioMessage.STOP_RADIO.ordinal();
					activity.getHandler().sendMessage(msg);

				}
				// put the station into the current playlist and start playback
				ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
				// If FM is running, the Chromecast is stopped as well and both stop flags are set
				// and persisted before the new playlist is written.
				if (timestamp.isFmrunning()) {
					if (activity.isChromecastConnected()) {
						activity.stopChromecastPlayer();
						delay = 3000;
					}
					// switch off all
					timestamp.setMediastop(true);
					timestamp.setFmstop(true);
					db.persistTimestamp(timestamp);
				}
				
				entries.add(new PlaylistEntry(station));
				
				PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
				playlistAdapter.open(activity);
				// The current RADIO playlist is written with this single station entry before the
				// play message is queued.
				playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
				playlistAdapter.close();
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("newstart", true);
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				// The notification is shown before PLAY_RADIO is posted.
				Helper.showNotification(activity);
				
				msg.what = RadioMessage.PLAY_RADIO.ordinal();
				// Example: ffmpeg running with a Chromecast connected gives delay 3000, so
				// playback is requested three seconds after the stop.
				activity.getHandler().sendMessageDelayed(msg, delay);
			}
			
		} else {
			// An empty slot opens the Help screen.
			Intent i = new Intent(activity, Help.class);
			startActivity(i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity field must be set here, before any click or swipe can reach the handlers
		// that use it.
		activity = (HomeActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_stations, container, false);
		// swipe detection on layout
		v.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.RADIO);
				pref.setSyncPreference(syncPref);
				activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
			}

			@Override
			public void onSwipeLeft() {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.PLAYL);
				pref.setSyncPreference(syncPref);
				activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
			}
		});
		
		// general onclick handling for the menu buttons
		// create a list of the buttonids / use the
		// onClick method, the button number is
		// set in the Tag field
		List<Integer> resourceList = new ArrayList<Integer>();
		resourceList.add(Integer.valueOf(R.id.buttonEins));
		resourceList.add(Integer.valueOf(R.id.buttonZwei));
		resourceList.add(Integer.valueOf(R.id.buttonDrei));
		resourceList.add(Integer.valueOf(R.id.buttonVier));
		resourceList.add(Integer.valueOf(R.id.buttonFuenf));
		resourceList.add(Integer.valueOf(R.id.buttonSechs));
		// The layout must contain all six ids, because each findViewById result is used without a
		// null check.
		ImageButton[] buttonList = new ImageButton[resourceList.size()];
		int counter = 0;
		for (Integer integer : resourceList) {
			buttonList[counter] = (ImageButton) v.findViewById(integer.intValue());
			buttonList[counter].setOnClickListener(this);
			// set tag for onclick
			buttonList[counter].setTag(Integer.valueOf(counter+1));
			counter ++;
		}		
		
		return v;
	}

	/**
	 * A gesture listener that saves PLAYL on swipeRight and RADIO on swipeLeft, then returns home
	 * in the same way as the touch listener above.
	 */
	private class SwipeListener extends SwipeGestureListener {
		public SwipeListener(Context context, View view) {
			super(context, view);
		}

		@Override
		protected void swipeRight() {
			ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
			SyncPreference syncPref = pref.getSyncPreference();
			syncPref.setView(SyncPreference.View.PLAYL);
			pref.setSyncPreference(syncPref);
			activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
		}

		@Override
		protected void swipeLeft() {
			ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
			SyncPreference syncPref = pref.getSyncPreference();
			syncPref.setView(SyncPreference.View.RADIO);
			pref.setSyncPreference(syncPref);
			activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
		}
	}
}
