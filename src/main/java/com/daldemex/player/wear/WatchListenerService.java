/*
 * Handles messages from a paired watch on the path "/simpleradio/Medialist" and turns each one
 * into a player action. The JSON payload is parsed into a WearMessage, and its Action decides the
 * work. Most actions update persisted Timestamp flags and the current playlist table, then post a
 * Message to the HomeActivity handler. That Message's what is a RadioMessage ordinal, and its
 * bundle carries "newstart", "fullplayer" and "wearableaction" flags. Volume actions change the
 * music stream directly through AudioManager. SAVE opens RadioFile and schedules a delayed state
 * refresh back to the watch through the service's own handler.
 */
package com.daldemex.player.wear;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.RadioFile;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.entities.Song;
import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.wear.entities.WearListEntry;
import com.daldemex.player.wear.entities.WearMessage;

import java.util.ArrayList;
import java.util.List;

public class WatchListenerService extends WearableListenerService{

	/**
	 * Runs on the thread that created the service. It is used only by SAVE, which posts the
	 * station's decrypted URL and title here so WearHelper can push the refreshed state after the
	 * delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WearHelper wearHelper = new WearHelper();
			Bundle data = msg.getData();
			wearHelper.refreshState(WatchListenerService.this, data.getString("url"), data.getString("text"));
		}
	};
	
	public WatchListenerService() {
	}
	

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Messages on any other path are ignored entirely.
		if (messageEvent.getPath().equals("/simpleradio/Medialist")) {
			DaldeMexApplication app = (DaldeMexApplication) getApplication();
			WearHelper wearHelper = new WearHelper();
			Handler activityHandler = null;
			Message msg = new Message();
			HomeActivity homeActivity = null;
			Bundle data = new Bundle();

			// Statistik
			Helper.incrStatistik(this, SimpleRadioStatistik.WEAR);

			// Every action except the volume ones and SAVE needs the activity's handler. If it
			// can't be obtained, the activity is started in a new task and given two seconds to
			// register itself before the lookup is repeated without a catch.
			try {
				homeActivity = app.getHomeActivity();
				activityHandler = homeActivity.getHandler();
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
				Intent i = new Intent(this, HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				try {
					Thread.sleep(2000);
				} catch (Exception e2) {
					Helper.sendException(getApplicationContext(), e2);
				}
				homeActivity = app.getHomeActivity();
				activityHandler = homeActivity.getHandler();
			}
			
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// The date pattern must match the one the watch uses to serialise WearMessage, or date
			// fields fail to parse.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			WearMessage wearMessage = gson.fromJson(new String(messageEvent.getData()), WearMessage.class);
			
			// The activity reads "wearableaction" to tell NEXT, PREV, START_MEDIA and STOP_MEDIA
			// apart, because all of them arrive as PLAY_MEDIA.
			data.putSerializable("wearableaction", wearMessage.getAction());
			msg.setData(data);
			
			// Each action that starts or moves media playback first marks a running FM session as
			// stopped, so radio and media never play together.
			switch (wearMessage.getAction()) {
			case START_MEDIA:
			case RESTART_MEDIA:
			case NEXT:
			case PREV:
			case VOICE:
				Timestamp timestamp = TimestampHelper.getTimestamp(this);
				if (timestamp.isFmrunning()) {
					timestamp.setFmstop(true);
					TimestampHelper.persistTimestamp(this, timestamp);
				}
				break;
			}
			
			switch (wearMessage.getAction()) {
			case START_MEDIA:
				prepareMedia(wearMessage);
				data.putBoolean("newstart", true);
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				activityHandler.sendMessage(msg);
				break;
			// If media is already running, playback resumes with newstart false. Otherwise the
			// message is relabelled START_MEDIA and the server playlist is rebuilt as for a fresh
			// start.
			case RESTART_MEDIA: 
				wearHelper.clearNotifications(this);
				if (TimestampHelper.getTimestamp(this).isMediarunning()) {
					data.putBoolean("newstart", false);
					data.putBoolean("fullplayer", true);
					msg.setData(data);
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				} else {
					data.putSerializable("wearableaction", Action.START_MEDIA);
					prepareMedia(wearMessage);
					data.putBoolean("newstart", true);
					data.putBoolean("fullplayer", true);
					msg.setData(data);
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				}
				activityHandler.sendMessage(msg);
				break;
			// NEXT and PREV only forward the action; the activity decides which track follows from
			// the stored playlist.
			case NEXT:
				Helper.log("wearmessage next");
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				activityHandler.sendMessage(msg);
				break;
			case PREV:
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				activityHandler.sendMessage(msg);
				break;
			// Looks up the spoken text among local media and plays the first FILE hit, preceded
			// and followed by the other files of its folder. If nothing matches, no message is
			// sent.
			case VOICE:
				MediaDbAdapter mediaDb = new MediaDbAdapter();
				mediaDb.open(this);
				ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
				
				// At most 20 matches are fetched, and folders or other entry types among them are
				// skipped.
				List<MediaEntryView.MediaEntry> entryList = mediaDb.getNameStation(wearMessage.getText(), pref.getTexte(), 20);
				
				MediaEntryView.MediaEntry relevantEntry = null;
				for (MediaEntryView.MediaEntry mediaEntry : entryList) {
					if (relevantEntry == null && mediaEntry.getEntryTyp() == MediaEntryView.MediaEntry.EntryTyp.FILE) {
						relevantEntry = mediaEntry;
					}
				}
				if (relevantEntry != null) {
					ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
		
					final Media media = mediaDb.getMedia(relevantEntry.getId());
					mediaDb.getLocalFolder(media.getFolderid());
					FolderDbAdapter dbFolder = new FolderDbAdapter();
					dbFolder.open(this);
					Folder folder = dbFolder.getLocalFolder(media.getFolderid());
					dbFolder.close();
					
					List<Media> nameList = mediaDb.getNameList(folder,
							MediaDbAdapter.SearchType.STARTSWITH, "<Home>");
					int fileCounter = 0;
					int position = 0;
					// The stored position is one-based: if the matched file is the third in the
					// folder list, position becomes 3. It stays 0 if the file is not in the list.
					for (Media tmpMedia : nameList) {
						fileCounter++;
						if (media.getId() == tmpMedia.getId()) {
							position = fileCounter;
						}
						PlaylistEntry entry = new PlaylistEntry();
						entry.setEntryType(PlaylistEntry.EntryType.FILE);
						entry.setFileMedia(tmpMedia);
						entries.add(entry);
					}
		
					PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
					dbPlaylistAdapter.open(this);
					dbPlaylistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA,entries,position);
					dbPlaylistAdapter.close();
		
					// A fresh bundle is used here, so this message carries no "wearableaction"
					// key.
					data = new Bundle();
					msg = new Message();
					data.putBoolean("newstart", true);
					data.putBoolean("fullplayer", true);
					msg.setData(data);
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
					activityHandler.sendMessage(msg);
				}				
				break;
			// The stop flag is persisted before the activity is told to stop, so any later read of
			// the Timestamp already sees the radio as stopped.
			case STOP_RADIO:
				wearHelper.clearNotifications(this);
				Timestamp timestamp = TimestampHelper.getTimestamp(this);
				timestamp.setFmstop(true);
				TimestampHelper.persistTimestamp(this, timestamp);
				msg.what = RadioMessage.STOP_RADIO.ordinal();
				activityHandler.sendMessage(msg);
				break;
			// Stopping media goes through PLAY_MEDIA; the persisted mediastop flag and the
			// STOP_MEDIA action in the bundle tell the activity to halt.
			case STOP_MEDIA:
				wearHelper.clearNotifications(this);
				timestamp = TimestampHelper.getTimestamp(this);
				timestamp.setMediastop(true);
				TimestampHelper.persistTimestamp(this, timestamp);
				msg.what = RadioMessage.PLAY_MEDIA.ordinal();
				activityHandler.sendMessage(msg);
				break;
			// Directs the activity's hardware volume keys to the music stream, then steps it one
			// unit with the system volume UI shown.
			case VOLUMEUP:
				homeActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case VOLUMEDOWN:
				homeActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			// A running schedule takes priority, so the request is dropped without a message.
			// Otherwise a single-entry radio playlist is stored and playback is started.
			case START_RADIO:
				FMStation station = getStation(wearMessage);
				
				if (!TimestampHelper.getTimestamp(this).isScheduleRunning()) {
					ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
					PlaylistEntry entry = new PlaylistEntry();
					entry.setEntryType(PlaylistEntry.EntryType.RADIO);
					entry.setStation(station);
					entries.add(entry);
					
					PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
					playlistAdapter.open(this);
					playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
					playlistAdapter.close();
					
					Helper.showNotification(this);
					
					msg.what = RadioMessage.PLAY_RADIO.ordinal();
					data.putBoolean("newstart", true);
					data.putBoolean("fullplayer", true);
					msg.setData(data);
					activityHandler.sendMessage(msg);
				}
				break;
			// Opens the recording screen with the station name and the current title, then
			// refreshes the watch three seconds later via the field handler.
			case SAVE:
				station = getStation(wearMessage);
				
				Intent i = new Intent(this, RadioFile.class);
				String text = wearMessage.getEntryList().get(0).getText();
				// A missing title is sent as an empty string, so the extra and the refresh text
				// are never null.
				if (text == null) text = "";
				i.putExtra("stationname", station.getName());
				i.putExtra("title", text);
				i.putExtra("wearableaction", wearMessage.getAction());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
				msg = new Message();
				data = new Bundle();
				data.putString("url", station.getDecrUrl());
				data.putString("text", text);
				msg.setData(data);
				handler.sendMessageDelayed(msg, 3000);
				
				break;
			}
		}
	}

	/**
	 * Resolves the station whose id is on the first entry of the message; the entry list must hold
	 * at least one element.
	 */
	private FMStation getStation(WearMessage wearMessage) {
		FmDbAdapter dbFmAdapter = new FmDbAdapter();
		dbFmAdapter.open(this);
		FMStation station = dbFmAdapter.getFMStation(wearMessage.getEntryList().get(0).getId());
		dbFmAdapter.close();
		return station;
	}

	/**
	 * Rebuilds the SERVER current playlist from the stored server song list, keeping its order.
	 * The start position points at the song whose id is on the message's first entry.
	 */
	private void prepareMedia(WearMessage wearMessage) {
		ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
		
		int wearSongId = wearMessage.getEntryList().get(0).getId();
		
		MediaServerDbAdapter serverDb = MediaServerDbAdapter.getInstance(getApplication());
		PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
		dbPlaylistAdapter.open(this);
		List<Song> songList = dbPlaylistAdapter.getCurrentServerSongList();
		
		int position = 0;
		int counter = 0;
		// Counter is incremented before the comparison, so the position is one-based. If the id is
		// absent, position stays 0; on a duplicate id, the last match wins.
		for (Song song : songList) {
			entries.add(new PlaylistEntry(serverDb.getMedia(song.getId())));
			counter++;
			if (song.getId() == wearSongId) {
				position = counter;
			} 
		}
		serverDb.close();
		dbPlaylistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.SERVER, entries, position);
		dbPlaylistAdapter.close();
	}
}
