/*
 * Lists the stations stored in the station slots and lets the user play or remove one. fillList
 * loads stationList from StationTasteDbAdapter and binds it through FMBaseAdapter, passing this
 * fragment as the row click listener. A row tap maps the list position to slot position+1 and runs
 * the same schedule, billing, stop and playlist sequence as the button screen. A tap on a row's
 * own view (onClick) asks for confirmation and deletes the matching slot. stationList and pref are
 * set during onCreateView, which must run before either handler.
 */
package com.daldemex.player.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.adapter.FMBaseAdapter;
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

public class StationListFragment extends ListFragment implements View.OnClickListener {
	/**
	 * Supplies the dialog texts in onClick, so it must be set before any row view can be tapped.
	 */
	private ObvizoPreferences pref;

	private HomeActivity activity;
	/**
	 * Rows follow this order, so a row's index plus one is its slot number.
	 */
	private List<FMStation> stationList;
	private OnSwipeTouchListener swipeListener;
	private View layoutHeadline;
	private View layoutMenu;
	private boolean showHeader = true;
	
	/**
	 * Create a new instance of StationListFragment, providing "showheader" as an
	 * argument.
	 */
	public static StationListFragment newInstance(boolean showHeader) {
		StationListFragment f = new StationListFragment();
		// Supply showHeader as an argument.
		Bundle args = new Bundle();
		// The flag is stored in the fragment arguments under "showheader".
		args.putBoolean("showheader", showHeader);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (HomeActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_lastsstationlist, container, false);
		Helper.trace(getActivity(), "on create searchlistfragment");
		pref = ObvizoPreferences.getInstance(getActivity());
		activity = (HomeActivity) getActivity();
		// The list is filled synchronously while the view is created.
		fillList();
		return v;
	}

	private void fillList() {
		// Any failure while loading is reported through Helper.sendException, and the list is then
		// left without an adapter.
		try {
			pref = ObvizoPreferences.getInstance(activity);
			
			StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
			dbAdapter.open(getActivity());
			stationList = dbAdapter.getStationTastenSender();
			dbAdapter.close();
			// This fragment is passed as the click listener; onClick below expects the clicked
			// view's tag to be an FMStation.
			FMBaseAdapter listAdapter = new FMBaseAdapter(activity,
					stationList, activity.getLayoutInflater(), this);
			setListAdapter(listAdapter);
		} catch (Exception e) {
			Helper.sendException(activity, e);
		}
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes stationList directly, which relies on the adapter showing that same
		// list in the same order.
		FMStation fmStation = stationList.get(position);
		
		Helper.incrStatistik(activity, SimpleRadioStatistik.TASTE);
		
		StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
		dbAdapter.open(getActivity());
		// station buttons are numbered from 1
		StationTaste stationTaste = dbAdapter.getStationTasteByTaste(position + 1);
		dbAdapter.close();
		
		// The station's own id decides between playback and Help, while the slot looked up above
		// decides the billing check.
		if (fmStation.getId() > 0) {
			// fetch timestamp from db
			// check if a schedule is running
			// if so go back home
			
			Timestamp timestamp = TimestampHelper.getTimestamp(activity);
			
			if (timestamp.isScheduleRunning()) {
				activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
			} else if (stationTaste.getStationTasteid() > 4
					&& !ObvizoPreferences.getInstance(activity).getSyncPreference().isAllowed(activity)) {
				// Reached only for slots with an id above 4 while the sync preference's isAllowed
				// check fails.
				Intent i = new Intent(activity, Helper.getBillingClass(activity));
				startActivity(i);
			} else {
				
				long delay = 1;
				TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
				// stop the radio if running
				if (timestamp.isFmrunning()) {
					// When FM is running, the delay grows to RADIO_DELAY, or to 3000 ms if a
					// Chromecast player is stopped. Otherwise it stays at 1 ms.
					delay = HomeActivity.RADIO_DELAY;
					if (activity.isChromecastConnected()) {
						activity.stopChromecastPlayer();
						delay = 3000;
					}
					
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.setData(data);
					msg.what = RadioMessage.STOP_RADIO.ordinal();
					activity.getHandler().sendMessage(msg);
	
				}
				// put the station into the current playlist and start playback
				ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
				// The same flag is tested again. This step stops the Chromecast, then sets and
				// persists both stop flags before the playlist is replaced.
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
				
				entries.add(new PlaylistEntry(fmStation));
				
				PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
				playlistAdapter.open(activity);
				// The current RADIO playlist now holds only the tapped station.
				playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
				playlistAdapter.close();
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("newstart", true);
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				Helper.showNotification(activity);
				
				msg.what = RadioMessage.PLAY_RADIO.ordinal();
				// Example: with FM running and no Chromecast, STOP_RADIO is handled first and
				// PLAY_RADIO follows after RADIO_DELAY milliseconds.
				activity.getHandler().sendMessageDelayed(msg, delay);
			}
		} else {
			// A station without a positive id opens the Help screen.
			Intent i = new Intent(activity, Help.class);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		final FMStation tagStation = (FMStation) v.getTag();

		// Only stations with a positive id get the removal dialog; any other tag is ignored.
		if (tagStation.getId() > 0) {
			// ask before deleting the station from the list
			Helper.setDialogTheme(activity);
			new AlertDialog.Builder(activity)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(
							pref.getText(T.QUESTION_ENTRY_REMOVED))
					.setPositiveButton(pref.getText(T.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// loop list until the station matches
									// then refresh list
									int position = -1;
									int counter = 0;
									// Matching is by reference, not by equals, and the last match
									// wins. position stays -1 if the station is no longer in the
									// list.
									for (FMStation station : stationList) {
										if (tagStation == station) {
											position = counter;
										}
										counter++;
									}
									if (position > -1) {
										StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
										dbAdapter.open(getActivity());
										// Example: the third row (index 2) deletes slot 3.
										StationTaste stationTaste = dbAdapter.getStationTasteByTaste(position+1);
										dbAdapter.deleteStationTaste(stationTaste);
										dbAdapter.close();
										
										// inform
										Helper.showMessage(
												activity,
												pref.getText(T.MESSAGE_ENTRY_REMOVED));
										// After deleting, the activity is asked to repeat its
										// current message; this fragment does not refill its own
										// list here.
										activity.getHandler()
												.sendEmptyMessage(
														RadioMessage.REPEAT_CURRENT_MESSAGE
																.ordinal());
									}
								}
							})
					.setNegativeButton(pref.getText(T.CANCEL),
							new DialogInterface.OnClickListener() {
								// Cancel has no action; the dialog simply closes.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			pref.resetTheme();
		}
	}
}
