/*
 * Runs ffmpeg through Videokit on a new thread to turn a stream URL into a mono 22050 Hz MP3 cache
 * file, and records the run in the stored Timestamp. Clients bind and call start, stop or restart.
 * Stopping points ffmpeg at a local dummy URL, then calls stopSelf 200 ms later. A Handler first
 * checks 7 seconds after creation and then every 3 seconds. While the Timestamp still shows
 * playback it recreates ffmpeg.pid; otherwise it switches to the dummy URL and stops the service.
 */
package com.daldemex.player.media;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import uk.co.halfninja.videokit.Videokit;

public class FFMpegService extends Service {

	
	private final static int CHECK_PLAYER_STOPPED = 1;
	private final static int STOP_SELF = 2;
	private boolean isStopped = false;
	/**
	 * Only start sets this. Before that, the poll's file access throws inside its try and is
	 * ignored.
	 */
	private File pidfile;
	boolean isStarted = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_PLAYER_STOPPED: {
				TimestampDbAdapter adapter = TimestampDbAdapter.getInstance(getApplication());
				final Timestamp timestamp = adapter.getTimestamp();
				
				// The service stops when both the media and FM stop flags are set, or when ffmpeg
				// is not marked as running.
				if ((timestamp.isMediastop() && timestamp.isFmstop()) || !timestamp.isFfmpegRunning()) {
					isStopped = true;
					// Die ffmpeg Verbindung auf eine Dummy Verbindung umstellen
					startFFmpeg("http://127.0.0.1/afakestream", "play.pid");
					FFMpegService.this.stopSelf();
				} else {
					// Deleting and recreating ffmpeg.pid every 3 seconds gives it a fresh file
					// time while playback goes on.
					try {
						if(pidfile.exists()){
							pidfile.delete();
						}
						pidfile.createNewFile();
					} catch (Exception e) {
					}
					// mHandler is null after onDestroy, which ends the polling chain.
					if (mHandler != null) {
						// Sende eine Nachricht in 3000 ms
						mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_PLAYER_STOPPED), 3000);
					}
				}
				break;
			}
			case STOP_SELF: {
				FFMpegService.this.stopSelf();
				break;
			}
			default:
				break;
			}
		}
	};

	private final IFFMpegService.Stub mBinder = new IFFMpegService.Stub() {

		@Override
		public void start( String url, String cachefile, String cachedir, boolean isSchedule ) {
			isStarted = true;
			pidfile = new File(cachedir, "ffmpeg.pid");

			
			try{
				if(pidfile.exists()){
					pidfile.delete();
				}
				pidfile.createNewFile();
			}catch(Exception e){}
			
			isStopped = false;
			
			// Before ffmpeg is launched, this marks FM and ffmpeg as running, clears the stop and
			// kill flags, and stores the URL, schedule flag and start time.
			TimestampDbAdapter tsAdapter = new TimestampDbAdapter();
			tsAdapter.open(getApplicationContext());
			final Timestamp timestamp = tsAdapter.getTimestamp();
			timestamp.setFmstop(false);
			timestamp.setFmrunning(true);
			timestamp.setLastffmpeg(Calendar.getInstance().getTimeInMillis());
			timestamp.setFfmpegKill(false);
			timestamp.setFfmpegUrl(url);
			timestamp.setFfmpegRunning(true);
			timestamp.setScheduleRunning(isSchedule);
			tsAdapter.persistTimestamp(timestamp);
			tsAdapter.close();
			startFFmpeg(url, cachefile);
		}
		@Override
		public void stop() {
			isStopped = true;
			// This clears the running flags and the retry count but leaves the stop flags as they
			// are.
			TimestampDbAdapter adapter = new TimestampDbAdapter();
			adapter.open(getApplicationContext());
			final Timestamp timestamp = adapter.getTimestamp();
			timestamp.setFmrunning(false);
			timestamp.setLastffmpeg(0);
			timestamp.setFfmpegRetry(0);
			timestamp.setFfmpegRunning(false);
			adapter.persistTimestamp(timestamp);
			adapter.close();
			// Die ffmpeg Verbindung auf eine Dummy Verbindung umstellen
			startFFmpeg("http://127.0.0.1/afakestream", "play.pid");
			if (mHandler != null) {
				// Sende eine fast sofortige Nachricht
				mHandler.sendMessageDelayed(mHandler.obtainMessage(STOP_SELF),
						200);
			}
			
		}
		@Override
		public void restart( ) {
			try {
				// The IOException exists only so the restart is reported through
				// Helper.sendException. The catch then does what stop does, except for the
				// Timestamp update and the isStopped flag.
				throw new IOException("stopradio");
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
				// Die ffmpeg Verbindung auf eine Dummy Verbindung umstellen
				startFFmpeg("http://127.0.0.1/afakestream", "play.pid");
				if (mHandler != null) {
					// Sende eine fast sofortige Nachricht
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(STOP_SELF), 200);
				}
			}
		}

		@Override
		public boolean isStopped() {
			return isStopped;
		}

	};
	


	@Override
	public void onCreate() {
		// Schedule the first check whether the player has stopped
		if (mHandler != null) {
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(CHECK_PLAYER_STOPPED), 7000);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		super.onStartCommand(intent, flags, startid);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void startFFmpeg(final String url, final String cachefile) {
		boolean afakeStream = false;
		if(url != null && url.endsWith("afakestream")){
			afakeStream = true;
		}
		
		final boolean f_afakeStream = afakeStream;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if(!f_afakeStream){
		    			
		    		}
					// -ar 22050 with -ac 1 gives 22050 Hz mono, -vn drops any video, and -y
					// overwrites an existing cachefile.
					String[] cmdline = new String[]{"ffmpeg",
							"-i", url
							,"-acodec","libmp3lame"
							,"-ar", "22050"
							,"-ac", "1"
							,"-vn"
							,"-y", cachefile
					};
					
					Videokit vk = new Videokit();
					vk.run(cmdline);
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
			}
		};
		// The run goes on its own thread, so the caller returns without waiting for Videokit.
		// Exceptions are reported, not rethrown.
		Thread t = new Thread(r);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

	}

	@Override
	public void onDestroy() {
		mHandler = null;
		super.onDestroy();
	}
}
