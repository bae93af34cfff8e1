/*
 * Runs media playback behind a bound AIDL interface: clients hand it a list of file paths or step
 * through the stored current playlist, and it plays each file locally with a MediaPlayer or, in
 * Chromecast mode, serves it through a StreamProxy and tracks position by wall clock. Every track
 * change goes through playSong, which records history and running/stop flags in the shared
 * Timestamp store and first tears down the old player. A Handler loop checks every 3 s for a stop
 * flag or more than five minutes without playback, and every 15 s for the sleep time. A phone
 * listener pauses playback during calls and resumes it afterwards.
 */
package com.daldemex.player.media;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daldemex.player.R;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.StreamProxy;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerService extends Service {
	
	int mValue = 0;
	/**
	 * Has the same value as REPORT_MSG, so the message queued under this name in onCreate is
	 * handled by the REPORT_MSG branch and starts the 3-second loop.
	 */
	private static final int CHECK_PLAYER_STOPPED = 1;
	private static final int CHECK_SLEEPTIME = 2;
	private static final int REPORT_MSG = 1;
	private MediaPlayer mp = new MediaPlayer();
	private List<String> urls = new ArrayList<String>();
	private String currentUrl = "";
	private TelephonyManager telephonyManager;
	private PhoneListener phoneListener;
	private boolean isVideo = false;
	private int NOTIFY_ID = R.string.remote_service_started;
	/**
	 * Counts seconds without playback in 3-second steps; it is reset whenever something plays, and
	 * the player is torn down once it passes 300.
	 */
	private int STOPPED_SECONDS = 0;
	/**
	 * True after the service stopped playback on its own (stop flag, idle timeout or sleep time);
	 * cleared when a file is started or resumed.
	 */
	private boolean isStopped = false;
	/**
	 * When true, a finished track is replayed through currentSong instead of advancing.
	 */
	private boolean replay = false;
	private boolean isChromecast = false;
	/**
	 * Length in ms of the file served in Chromecast mode, read once in playSong because no local
	 * player stays alive for it.
	 */
	private int duration = 0;
	/**
	 * Wall-clock ms at which playback counts as having begun; in Chromecast mode the position is
	 * derived as now minus this.
	 */
	private long playStart = Calendar.getInstance().getTimeInMillis();
	private String coverUrl = "";

	private StreamProxy proxy;

	// IPlayerService is defined through AIDL
	private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {
		// start must be a valid index into urls, otherwise get throws before anything plays.
		public void setUrls(List<String> urls, int start) {
			PlayerService.this.urls = urls;
			PlayerService.this.playSong(urls.get(start));
		}
		public List<String> getUrls() {return PlayerService.this.urls;}
		public String getCurrentUrl() {return PlayerService.this.currentUrl;} 
		public boolean isStopped() {return PlayerService.this.isStopped;}
		// The flags are stored before replaying, so playSong already picks the Chromecast or local
		// branch from the new value.
		public void current(boolean replay, boolean isChromecast) {
			PlayerService.this.replay = replay;
			PlayerService.this.isChromecast = isChromecast;
			PlayerService.this.currentSong();
		}
		public void prev() {PlayerService.this.prevSong();}
		public void next() {PlayerService.this.nextSong();}
		public void pauseStart() {PlayerService.this.pauseStartSong();}
		public void stop() {PlayerService.this.stopSong();}
		public void stopPlayer() {PlayerService.this.stopThePlayer();}
		public void resume() {PlayerService.this.resumeSong();}
		public boolean isPlaying() {return PlayerService.this.isPlayingSong();}
		// Jumps 10 s ahead only while playing and only if more than 11 s remain; at 170000 of
		// 180000 ms nothing happens.
		public void forward() {
			if(mp != null )
				if(mp.isPlaying())
					if(mp.getDuration() - mp.getCurrentPosition() > 11000)
						mp.seekTo(mp.getCurrentPosition() + 10000);
		}
		// Jumps 10 s back only past the 11 s mark: at 12000 ms it seeks to 2000, at 9000 it stays.
		public void rewind() {
			if(mp != null)
				if(mp.isPlaying())
					if(mp.getCurrentPosition() > 11000)
						mp.seekTo(mp.getCurrentPosition() - 10000);
		}
		public int getDuration() 
		{
			if(isChromecast)
				return duration;
			else
				return mp.getDuration();
		}
		public int getCurrentPosition() 
		{
			if(isChromecast)
			{
				// Elapsed wall-clock time since playStart, which seekTo shifts backwards to stand
				// for a seek.
				return (int) (Calendar.getInstance().getTimeInMillis() - playStart);
			}
			else
				return mp.getCurrentPosition();
		}
		public int getProgress() {
			int progress = 0;
			if(proxy != null)
				progress = proxy.getProgress();
			return progress;
		}
		public void seekTo(int pos) {
			if(isChromecast)
			{
				if (proxy != null)
					proxy.stop();
				
				// pos is read as per-mille of the file: a 5,000,000-byte file at pos 250 gives
				// 1,250,000 bytes, and with a 200,000 ms duration that is 0.04 ms per byte times
				// 1,250,000, i.e. 50,000 ms, so playStart becomes now minus 50 s.
				File file = new File(currentUrl);
				long totalSize = file.length();
				long progressSize = (totalSize / 1000) * pos;
				double progressDuration = (double) duration / totalSize;
				progressDuration = progressDuration * progressSize;
				
				playStart = Calendar.getInstance().getTimeInMillis() - ((long) progressDuration);
				
				proxy = new StreamProxy(new File(currentUrl), PlayerService.this.getApplicationContext());
				proxy.init(pos);
				proxy.setToMediaProxy();
				proxy.start();

				// The restarted proxy's port replaces the previous one in the stored timestamp.
				Timestamp timestamp = TimestampHelper.getTimestamp(PlayerService.this.getApplication());
				timestamp.setProxyPort(String.valueOf(proxy.getPort()));
				TimestampHelper.persistTimestamp(PlayerService.this.getApplication(), timestamp);
			}
			else
			{
				try
				{
					mp.seekTo(pos);
				}
				catch (Exception e)
				{
					// If seeking fails, the current playlist entry is started again and the seek
					// is retried once on the fresh player.
					try
					{
						currentSong();
						mp.seekTo(pos);
					}
					catch (Exception e1)
					{
						Helper.sendException(getApplicationContext(), e1);
					}
				}
			}
		}
		public boolean isPlayerNull() {return mp == null;}
		public boolean isVideo() {return isVideo;}
		@Override
		public void setCoverUrl(String url) {coverUrl = url;}
		@Override
		public String getCoverUrl() {return coverUrl;}
		@Override
		public void setChromecast(boolean isChromecast) 
		{
			// Enabling Chromecast stops a locally playing file; disabling it stops the proxy.
			PlayerService.this.isChromecast = isChromecast;
			if(isChromecast)
				if(mp != null)
					if(mp.isPlaying())
					{
						stopThePlayer();
					}	
			if(!isChromecast)
			{
				if (proxy != null)
					proxy.stop();
			}
		}
		
	};
	
	private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
           switch (msg.what) {
           case REPORT_MSG: {
        	   // The stop flag may have been persisted, for example, by the CHECK_SLEEPTIME branch
        	   // below.
        	   if(TimestampDbAdapter.getInstance(getApplication()).getTimestamp().isMediastop())
        	   {
        		   stopThePlayer(); 
        		   isStopped = true;
        	   }
        	   try
        	   {
        		   // In Chromecast mode playback always counts as running, since no local player
        		   // is queried.
        		   if (isChromecast)
		        	   STOPPED_SECONDS = 0;
        		   else if(mp != null)
	        		   if(mp.isPlaying())
	        			   STOPPED_SECONDS = 0;
	        		   else
	        			   STOPPED_SECONDS = STOPPED_SECONDS + 3;
	        	   else
	        		   STOPPED_SECONDS = STOPPED_SECONDS + 3;
        	   }
        	   catch(Exception ex)
        	   {
        		   Helper.sendException(getApplicationContext(), ex);
        		   STOPPED_SECONDS = STOPPED_SECONDS + 3;
        	   }
        	   // Each idle tick adds 3, so the limit is first passed on the 101st idle tick (303
        	   // s).
        	   if(STOPPED_SECONDS > 300)
        	   {
        		   stopThePlayer();
        		   isStopped = true;
        		   STOPPED_SECONDS = 0;
        	   }
        	   // Queued again every 3 s until the service is destroyed.
        	   mHandler.sendMessageDelayed(mHandler.obtainMessage(REPORT_MSG), 3000);
           } break;
           case CHECK_SLEEPTIME:
    		   if(!isStopped)
    		   {
    			   // The stop flag is persisted as well as acted on, so later REPORT_MSG ticks
    			   // keep stopping playback until playSong clears the flag.
    			   if(TimestampHelper.isSleepTime(getApplicationContext()))
    			   {
    				   Timestamp timestamp = TimestampHelper.getTimestamp(getApplicationContext());
    				   timestamp.setMediastop(true);
    				   TimestampHelper.persistTimestamp(getApplicationContext(), timestamp);
    				   stopThePlayer();
    				   isStopped = true;
    			   }
    			}
    		   // Checked again every 15 s until the service is destroyed.
    		   mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_SLEEPTIME), 15000);
    		   break;
           default:
                break;
	        }
	    }
    };



	public void onCreate() {
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Starts the two polling loops; each branch of mHandler queues its own next run.
		mHandler.sendEmptyMessageDelayed(CHECK_PLAYER_STOPPED, 5000);
		mHandler.sendEmptyMessageDelayed(CHECK_SLEEPTIME, 7000);
	}

	public void onDestroy() 
	{
		Helper.clearNotification(this.getApplicationContext());
		// Dropping all queued messages ends both polling loops.
		mHandler.removeCallbacksAndMessages(null);
		if (telephonyManager != null && phoneListener != null)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (proxy != null)
			proxy.stop();
		stopThePlayer();		
	}

	@Override
	public IBinder onBind(Intent intent) {return mBinder;}
	
	/**
	 * Each teardown step has its own try, so a failure in stop or reset still lets release run; mp
	 * is nulled so callers that check for null treat the service as having no player.
	 */
	private void stopThePlayer()
	{
		if(mp != null)
		{
			try
			{
				mp.stop();
			}
			catch(Exception ex)
			{
				// do nothing
			}
			try
			{
				mp.reset();
			}
			catch(Exception ex)
			{
				// do nothing
			}
			try
			{
				mp.release();
			}
			catch(Exception ex)
			{
				// do nothing
			}
			mp = null;
		}
	}
	
	/**
	 * Reports false when there is no player or when the query throws.
	 */
	private boolean isPlayingSong()
	{
		boolean ret = false;
		if(mp != null)
		{
			try
			{
				ret = mp.isPlaying();
			}
			catch(Exception ex)
			{
				// do nothing
			}
		}
		return ret;
	}
	
	private void playSong(String file)
	{
		try
	    {
			// Resets the clock used for the Chromecast position.
			playStart = Calendar.getInstance().getTimeInMillis();
			TimestampDbAdapter db = TimestampDbAdapter.getInstance(PlayerService.this.getApplicationContext());
			Timestamp timestamp = db.getTimestamp();
			timestamp.setMediarunning(true);
			timestamp.setMediastop(false);
			// Marks media as running and clears any stop flag so the polling loop does not stop
			// the new track.
			db.persistTimestamp(timestamp);
			CharSequence text = getText(R.string.remote_service_started);
		
			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(R.drawable.playbackstart, file, System.currentTimeMillis());
		
			ObvizoPreferences.getInstance(this);
			PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
			playlistDbAdapter.open(this.getApplicationContext());
			playlistDbAdapter.insertPlayHistory(file);
			playlistDbAdapter.close();
		
			this.currentUrl = file;
			// The previous player is released before a new one is created, so only one plays at a
			// time.
			stopThePlayer();

			if (isChromecast)
			{
        		// This player is only used to read the file's duration and is then released; the
        		// audio itself goes through the proxy.
        		mp = new MediaPlayer();
        		mp.setDataSource(file);
        		mp.prepare();
				duration = mp.getDuration();
				mp.release();
				if (proxy != null)
					proxy.stop();
				proxy = new StreamProxy(new File(currentUrl), this.getApplicationContext());
				proxy.init(0);
				proxy.setToMediaProxy();
				proxy.start();

				timestamp = TimestampHelper.getTimestamp(PlayerService.this.getApplication());
				timestamp.setProxyPort(String.valueOf(proxy.getPort()));
				TimestampHelper.persistTimestamp(PlayerService.this.getApplication(), timestamp);
				
			}
			else
			{
				mp = new MediaPlayer();
				isVideo = false;
	    		isStopped = false;
	    		mp.setDataSource(file);
	    		mp.prepare();
	    		mp.start();
	    		// Finished tracks advance through the stored playlist via startSong, not through
	    		// the urls list given to setUrls.
	    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    			public void onCompletion(MediaPlayer arg0) {
	    				if(replay)
	    					currentSong();
	    				else
	    					nextSong();
	    			}});
			}

	    }
	    catch(IOException e)
	    {
	    	// A file that cannot be opened or prepared is reported and leaves no player behind.
	    	Helper.sendException(getApplicationContext(), e);
	    	stopThePlayer();
	    } 
	}
	private void currentSong()
	{
		startSong(PlaylistDbAdapter.CurrentPlaylistPosition.CURRENT);
	}
	private void nextSong()
	{
		startSong(PlaylistDbAdapter.CurrentPlaylistPosition.NEXT);
	}
	private void prevSong()
	{
		startSong(PlaylistDbAdapter.CurrentPlaylistPosition.PREV);
	}
	/**
	 * Clears the stored cover URL, looks up the URL for the requested step in the current playlist
	 * and plays it; any failure is only reported.
	 */
	private void startSong(PlaylistDbAdapter.CurrentPlaylistPosition position)
	{
		try {
			
			Timestamp timestamp = TimestampHelper.getTimestamp(PlayerService.this.getApplication());
			timestamp.setCoverUrl("");
			TimestampHelper.persistTimestamp(PlayerService.this.getApplication(), timestamp);
			
			PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
			playlistDbAdapter.open(this.getApplicationContext());
			currentUrl = playlistDbAdapter.getCurrentPlaylistUrl(position);
			playlistDbAdapter.close();
			playSong(currentUrl);
		}
		catch(Exception ex)
		{
			Helper.sendException(getApplicationContext(), ex);
		}
	}
	private void pauseStartSong()
	{
			try
		    {
				throw new IOException();
		    }
		    catch(Exception io)
		    {
		    	Helper.sendException(getApplicationContext(), io);
		    	// Toggles playback: pauses a playing player, otherwise starts it and clears the
		    	// stopped flag.
		    	if(mp.isPlaying())
		    		mp.pause();
				else
				{
					isStopped = false;
					mp.start();
				}
		    }
			
			
	}
	private void stopSong()
	{
		mp.stop();
	}
	private void resumeSong()
	{
		isStopped = false;
		mp.start();
	}

	

	private class PhoneListener extends PhoneStateListener 
	{
		/**
		 * Set only when a call paused playback, so the idle state after a call does not start a
		 * player that was not playing before it.
		 */
		private boolean detectRing = false;
		        
		public void onCallStateChanged(int state,String incomingNumber)
		{
			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					try
					{
					    if((detectRing==true)&&(mp!=null))
					    {
					    	isStopped = false;
					    	mp.start();
					    	detectRing = false;
					    }
					}
					catch(Exception e)
					{
				    	// Any player error during call handling is reported and the player is torn
				    	// down.
				    	Helper.sendException(getApplicationContext(), e);
						stopThePlayer();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					try
					{
						if((mp!=null)&&(mp.isPlaying()))
						{
							detectRing = true;
							mp.pause();
						}
					}
					catch(Exception e){
				    	Helper.sendException(getApplicationContext(), e);
						stopThePlayer();
				    }
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					try
					{
						if((mp!=null)&&(mp.isPlaying()))
						{
							detectRing = true;
							mp.pause();
						}
					}
					catch(Exception e){
				    	Helper.sendException(getApplicationContext(), e);
						stopThePlayer();
				    }
					break;
			}
		}
	}
}
