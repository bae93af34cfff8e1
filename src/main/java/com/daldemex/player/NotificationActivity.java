/*
 * Handles notification and wearable actions without showing a real screen. It shows a wait text,
 * reads the "action" extra as an Action and forwards a Message to the handler of the running
 * HomeActivity. Stop actions first persist stop flags through TimestampHelper. Spoken replies can
 * stop playback, change the music volume, or find a file and load its whole folder as the current
 * media playlist. Every path ends in finish().
 */
package com.daldemex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter.SearchType;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter.CurrentPlaylistType;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry.EntryTyp;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.wear.Action;
import com.daldemex.player.wear.WearHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle icicle) {
		
		
		super.onCreate(icicle);
		
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
				
		setContentView(R.layout.closeapp);
		
		TextView text1 = (TextView) findViewById(R.id.text1);
		// This text is visible only briefly, because the activity finishes at the end of onCreate.
		text1.setText(pref.getText(T.MESSAGE_PLEASE_WAIT));
		
		DaldeMexApplication app  = (DaldeMexApplication) getApplication();
		
		WearHelper wearHelper = new WearHelper();
		
		Message msg = new Message();
		
		HomeActivity homeActivity = app.getHomeActivity();
		
		// If the application holds no HomeActivity, nothing is forwarded and the activity just
		// finishes.
		if (homeActivity != null ){			
			
			Action action = null;
			
			try {
				// A missing "action" extra makes valueOf throw NullPointerException, and an
				// unknown name makes it throw IllegalArgumentException. Both are reported through
				// Helper.sendException and leave action null, so no message is sent.
				action = Action.valueOf(getIntent().getStringExtra("action"));
				Bundle data = new Bundle();
				data.putSerializable("wearableaction", action);
				data.putBoolean("fullplayer", true);
				
				// This bundle goes with every msg sent below, so the handler receives the Action
				// itself under "wearableaction" together with fullplayer set to true.
				msg.setData(data);
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
			}
			
			if (action != null){
			
				Handler activityHandler = homeActivity.getHandler();
			
				switch (action){
				
				case STOP_RADIO:
					wearHelper.clearNotifications(this);
					// The stop flag is persisted before the message is posted, so the stored
					// timestamp already shows the radio as stopped when the handler runs.
					Timestamp timestamp = TimestampHelper.getTimestamp(this);
					timestamp.setFmstop(true);				
					TimestampHelper.persistTimestamp(this, timestamp);
					
					msg.what = RadioMessage.STOP_RADIO.ordinal();
					
					activityHandler.sendMessage(msg);
					break;
				case STOP_MEDIA:
					wearHelper.clearNotifications(this);
					Timestamp timestamp2 = TimestampHelper.getTimestamp(this);
					timestamp2.setMediastop(true);				
					TimestampHelper.persistTimestamp(this, timestamp2);
					
					// This branch also posts PLAY_MEDIA. It differs from NEXT and PREV only by the
					// persisted mediastop flag and the STOP_MEDIA value in the bundle.
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
					
					activityHandler.sendMessage(msg);
					break;
				case NEXT:
				// NEXT and PREV send the same message code; only the wearableaction value in the
				// bundle tells them apart.
				case PREV:
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
					activityHandler.sendMessage(msg);
					break;
				case VOICE:
					
					CharSequence voiceMessage = getMessageText(getIntent());
					
					if (voiceMessage != null){
						Timestamp timestamp3 = TimestampHelper.getTimestamp(this);
						
						boolean isRunning = timestamp3.isFmrunning() ||  
							 timestamp3.isMediarunning();
						
						// Commands are matched on the lowercased spoken text, and only while FM or
						// media playback is flagged as running. When nothing is running, even
						// "stop" drops through to the search branch below. "stop" and "halt" only
						// persist both stop flags and post no message.
						if (isRunning  &&("stop".equals(voiceMessage.toString().toLowerCase())  
								||"halt".equals(voiceMessage.toString().toLowerCase()))) {

							timestamp3.setFmstop(true);
							timestamp3.setMediastop(true);		
							TimestampHelper.persistTimestamp(this, timestamp3);
							
						}
						else if (isRunning && "lauter".equals(voiceMessage.toString().toLowerCase())){
							// "lauter" raises the music stream by one step and "leiser" lowers it,
							// with the system volume UI shown each time.
							this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
							AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
							audio.adjustStreamVolume(AudioManager.STREAM_MUSIC ,
									AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

						}
						else if (isRunning && "leiser".equals(voiceMessage.toString().toLowerCase())){
							this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
							
							AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							audio.adjustStreamVolume(AudioManager.STREAM_MUSIC ,
									AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						}
						else{
							
							MediaDbAdapter dbAdapter = new MediaDbAdapter();
							dbAdapter.open(this);
							
							// Any other phrase is looked up by name. Only the first hit is used,
							// and only when it is a file entry.
							List<MediaEntry> mediaLst = dbAdapter.getNameStation(voiceMessage.toString(), pref.getTexte(),30);
							
							if (!mediaLst.isEmpty()) {
								
								if (mediaLst.get(0).getEntryTyp() == EntryTyp.FILE) {
	
									MediaEntry mediaentry = mediaLst.get(0);
									ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
	
									Media firstmedia = dbAdapter.getMedia(mediaentry.getId());
	
									dbAdapter.getLocalFolder(firstmedia.getFolderid());
									
									FolderDbAdapter dbFolder = new FolderDbAdapter();
									dbFolder.open(this);
	
									Folder folder = dbFolder.getLocalFolder(firstmedia.getFolderid());
									dbFolder.close();
									// Every media item in the hit's folder goes into the new
									// playlist, in the order getNameList returns them.
									List<Media> mediaLst2 = dbAdapter.getNameList(folder,SearchType.STARTSWITH, "<Home>");
	
									int i = 0;
									int j = 0;
	
									for (Media media : mediaLst2) {
	
										i++;
										// j records the 1-based position of the spoken hit in that
										// list, for example 3 when it is the third entry. j stays
										// 0 if the hit is not in the list.
										if (firstmedia.getId() == media.getId()) {
											j = i;

										}
	
										PlaylistEntry playlistEntry = new PlaylistEntry();
										playlistEntry.setEntryType(PlaylistEntry.EntryType.FILE);
										playlistEntry.setFileMedia(media);
										entries.add(playlistEntry);
									}
	
									PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
	
									dbPlaylistAdapter.open(this);
	
									dbPlaylistAdapter.insertCurrentPlaylist(
											CurrentPlaylistType.MEDIA, entries, j);
	
									dbPlaylistAdapter.close();
	
									// Unlike the other messages sent from this method, this one
									// carries no bundle.
									activityHandler.sendEmptyMessage(RadioMessage.PLAY_MEDIA
											.ordinal());
									
									
								}
							}
							
							
						}
					}
					break;	
					
				}
			}
		}
		
		// This runs on every path, so the activity never stays on screen.
		finish();
	}
	
	
	/**
	 * Get the message text from the intent.
	 */
	private CharSequence getMessageText(Intent intent) {
		// getResultsFromIntent returns null when the intent carries no remote-input results, so a
		// plain intent yields null and the VOICE branch does nothing.
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null) {
			return remoteInput.getCharSequence("extra_voice_reply");
		}
		return null;
	}
}
