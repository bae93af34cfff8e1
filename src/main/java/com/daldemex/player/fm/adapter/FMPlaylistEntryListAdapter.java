/*
 * Renders playlist entries as rows showing the entry name and, when a Handler is supplied, a
 * delete icon. Tapping a row resolves the FMStation from the entry and stops running ffmpeg
 * playback through a STOP_RADIO message. It then goes one of three ways: home when a schedule
 * runs, the billing screen for a TV station when sync is not allowed, or queuing the station and
 * posting a delayed PLAY_RADIO. The delete icon confirms in a dialog, removes the entry from the
 * B_RECENT playlist and asks the handler to reload the list. The shared Timestamp from
 * TimestampDbAdapter coordinates which of these paths runs.
 */
package com.daldemex.player.fm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StreamFormat;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class FMPlaylistEntryListAdapter extends BaseAdapter {
	private FMPlaylistEntry entry;
	private List<FMPlaylistEntry> entryList;
	private Context mContext;
	private Handler handler;

	public FMPlaylistEntryListAdapter(Context mContext, List<FMPlaylistEntry> list,Handler handler) {
		this.mContext=mContext;
		this.handler=handler;
		this.entryList=list;
	}

	@Override
	public int getCount() {
		return entryList.size();
	}

	@Override
	public Object getItem(int position) {
		entry = entryList.get(position);	
		return entry.getId();
	}

	@Override
	public long getItemId(int position) {
		entry = entryList.get(position);	
		return entry.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position,convertView,parent);
	}
	
	@Override
	public View getDropDownView(int position,View convertView,ViewGroup parent) {
		return createViewFromResource(position,convertView,parent);
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row.
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entry = entryList.get(position);
		
		RelativeLayout layout=(RelativeLayout) mInflater.inflate(R.layout.row_1line_overflow,parent,false);
		ImageView imageDelete=(ImageView)layout.findViewById(R.id.imageRight);
		// The padding values are in pixels and leave space on the right for the delete icon.
		layout.findViewById(R.id.layout_main).setPadding(0, 0, 40, 4);
		TextView text1 = (TextView) layout.findViewById(R.id.text1);
		text1.setText(entry.getName());
		text1.setTypeface(Helper.getTypeFace(mContext,Helper.TypeSize.MEDIUM));
		((ImageView)layout.findViewById(R.id.image)).setVisibility(View.GONE);
		((ImageView)layout.findViewById(R.id.imageRight)).setVisibility(handler != null ? View.VISIBLE : View.GONE);
		((ImageView)layout.findViewById(R.id.imageRight2)).setVisibility(View.GONE);
		
		// The entry goes into the tag because the adapter's entry field is overwritten on each
		// getView, so the listener must read the clicked row's entry from the view.
		layout.setTag(entry);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FMPlaylistEntry playlistEntry = (FMPlaylistEntry)v.getTag();
				FmDbAdapter fmDb = new FmDbAdapter();
				fmDb.open(mContext);
				// The station is looked up by the entry's getDecrUrl value and may be null, which
				// the later branches check.
				FMStation station = fmDb.getFMStation(playlistEntry.getDecrUrl());
				fmDb.close();
		
				//Ein wenig warten
				TimestampDbAdapter db = TimestampDbAdapter.getInstance(mContext);
				Timestamp timestamp = db.getTimestamp();
				
				// The play delay is 1 ms by default. It becomes HomeActivity.RADIO_DELAY when
				// ffmpeg runs without a schedule, or 3000 ms once a connected Chromecast is
				// stopped.
				long delay=1;
				if (timestamp.isFfmpegRunning() && !timestamp.isScheduleRunning()) {				
					Message msg;		
					
					//Pause neu
					delay=HomeActivity.RADIO_DELAY;
					
					//Chromecast Stop
					try {
						// The cast throws when the context is not a HomeActivity. The exception is
						// caught and logged, so the click still continues.
						HomeActivity activity=(HomeActivity)mContext;
						if (activity.isChromecastConnected()) {
							activity.stopChromecastPlayer();
							delay=3000;
						}
					} catch (Exception e) {
						Log.e("error","Fehler",e);
					}
					
					//Stop
					msg = new Message();
					Bundle data=new Bundle();
					msg.setData(data);	
					msg.what=RadioMessage.STOP_RADIO.ordinal();
					handler.sendMessage(msg);
				}
				
				// While a schedule runs, playback is left alone and only the home screen is
				// requested.
				if (timestamp.isScheduleRunning()) {
					handler.sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
				} else if ((station!=null) && (station.getFormat()==StreamFormat.TV) && (!ObvizoPreferences.getInstance(mContext).getSyncPreference().isAllowed(mContext))) {
					//Mache ein update
					Intent i = new Intent(mContext, Helper.getBillingClass(mContext));
					mContext.startActivity(i);
				} else if (station!=null && station.getId() > 0) {					
					if (timestamp.isFmrunning()) {
						//Chromecast Stop
						try {
							HomeActivity activity=(HomeActivity)mContext;
							if (activity.isChromecastConnected()) {
								activity.stopChromecastPlayer();
								delay=3000;
							}
						} catch (Exception e) {
							Log.e("error","Fehler",e);
						}
					
						// Persisting both stop flags signals the running FM playback to stop
						// before the new station starts.
						timestamp.setMediastop(true);
						timestamp.setFmstop(true);
						db.persistTimestamp(timestamp);	
					}
								
					ArrayList<PlaylistEntry> entrieList = new ArrayList<PlaylistEntry>();
					Helper.trace(mContext, "original url"+playlistEntry.getUrl());
					entrieList.add(new PlaylistEntry(station));
					Helper.trace(mContext, "original decrurl"+playlistEntry.getDecrUrl());
					
					PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
					playlistAdapter.open(mContext);
					// The single station is stored as the current radio playlist, starting at
					// index 0.
					playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entrieList,0);
					playlistAdapter.close();
					
					Helper.showNotification(mContext);
					Helper.incrStatistik(mContext,SimpleRadioStatistik.PLAYLIST);
					
				
					Bundle data=new Bundle();
					// These flags are passed to the PLAY_RADIO receiver through the message
					// bundle.
					data.putBoolean("newstart", true);
					data.putBoolean("fullplayer", true);
					Message msg = new Message();
					msg.setData(data);	
					msg.what=RadioMessage.PLAY_RADIO.ordinal();
					handler.sendMessageDelayed(msg, delay);
				}
			}
		});
		
		imageDelete.setTag(entry);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is final so the dialog's button listener can use it after this method
				// returns.
				final FMPlaylistEntry playlistEntry = (FMPlaylistEntry)v.getTag();
				
				final ObvizoPreferences pref= ObvizoPreferences.getInstance(mContext); 
				// The dialog theme is applied only while the dialog is built, and it is reset
				// right after show.
				Helper.setDialogTheme(mContext);
				new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
				.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
						FmPlaylistDbAdapter db = new FmPlaylistDbAdapter();
					    db.open(mContext);
					    // The entry is deleted from the B_RECENT playlist by both its id and its
					    // URL.
					    db.deletePlaylistEntry(Playlist.Type.B_RECENT, playlistEntry.getId(),playlistEntry.getUrl());
					    db.close();
					    Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
					    // The adapter does not change entryList itself, so the handler must reload
					    // the list.
					    handler.sendEmptyMessage(RadioMessage.SHOW_RADIOLIST.ordinal());
				    }
				}).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				
				    }
				}).show();
				pref.resetTheme();
			}
		});
		
		return layout;
	}
	

}
