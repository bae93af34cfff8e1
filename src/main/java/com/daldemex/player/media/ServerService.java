/*
 * Plays the current playlist entry either directly with MediaPlayer or, in Chromecast mode, by
 * downloading a server song to the cache directory and serving the file through a StreamProxy.
 * Clients drive it through the AIDL binder. Start, next and prev go through startSong, which reads
 * the playlist entry and its url. That passes to playSong, which resets the player and chooses the
 * path. A main-looper Handler runs two repeating checks, one for the shared stop flag and idle
 * time and one for the sleep time. songCounter is shared with the background download thread, so a
 * newer song or a stop makes older work give up.
 */
package com.daldemex.player.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.StreamProxy;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.server.db.MediaServerDbAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Bound service that plays the current playlist of ui/MediaPlayerFragment: the songs of a media
 * server by their stream url (local files by their path) with MediaPlayer. In Chromecast mode the
 * song is loaded into the cache directory and served through a StreamProxy, and the position is
 * tracked by wall clock, as in PlayerService.
 */
public class ServerService extends Service {

	/**
	 * Codes of the two Handler loops: REPORT_MSG repeats every 3 s until the service is stopped,
	 * CHECK_SLEEPTIME every 15 s until onDestroy clears the queue.
	 */
	private static final int REPORT_MSG = 1;
	private static final int CHECK_SLEEPTIME = 2;
	private MediaPlayer mp = null;
	private String currentUrl = "";
	private long currentSongId = 0;
	private String currentSong = "";
	private String cacheDir;
	/**
	 * Seconds counted without playback, in steps of 3 per report; set back to 0 while something
	 * plays, buffers or runs in Chromecast mode.
	 */
	private int STOPPED_SECONDS = 0;
	private boolean isStopped = false;
	private boolean isPaused = false;
	/**
	 * True from playSong until the player is prepared or the proxy is started; meanwhile position
	 * and duration read 0 and seeking and pausing are ignored.
	 */
	private boolean isStartBuffering = false;
	private boolean isChromecast = false;
	private PhoneListener phoneListener;
	/**
	 * Song length in ms, probed from the file; only Chromecast mode reports it.
	 */
	private int duration = 0;
	/**
	 * Wall-clock ms at which the Chromecast song counts as started; setProgress moves it back so
	 * the elapsed time equals the new position.
	 */
	private long playStart = Calendar.getInstance().getTimeInMillis();
	/**
	 * Raised with every song, so a running cache download for an older song gives up.
	 */
	private volatile int songCounter = 0;

	private StreamProxy proxy;

	// IServerService is defined through AIDL
	private final IServerService.Stub mBinder = new IServerService.Stub() {
		public void start(String cacheDirectory, int maxCacheInMB, boolean liveCheck, boolean withStop,
				boolean chromecast) {
			// cacheDir and isChromecast are set before startSong because playSong reads both.
			cacheDir = cacheDirectory;
			isChromecast = chromecast;
			if (withStop)
				stopThePlayer();
			startSong(PlaylistDbAdapter.CurrentPlaylistPosition.CURRENT);
		}
		public void stop() {ServerService.this.stopSong();}
		public boolean isPlaying() {return ServerService.this.isPlayingSong();}
		public boolean isPaused() {return isPaused;}
		public boolean isStopped() {return isStopped;}
		public boolean isPlayerNull() {return mp == null;}
		public boolean isStartBuffering() {return isStartBuffering;}
		public void resetTitle() {
			currentSongId = 0;
			currentSong = "";
		}
		public int getCurrentPosition() {
			// In Chromecast mode no local player runs, so the elapsed wall-clock time stands for
			// the position.
			if (isChromecast)
				return (int) (Calendar.getInstance().getTimeInMillis() - playStart);
			else if (mp == null || isStartBuffering)
				return 0;
			else
				return mp.getCurrentPosition();
		}
		public int getDuration() {
			if (isChromecast)
				return duration;
			else if (mp == null || isStartBuffering)
				return 0;
			else
				return mp.getDuration();
		}
		public int getProgress() {
			int progress = 0;
			if (proxy != null)
				progress = proxy.getProgress();
			return progress;
		}
		/**
		 * Without Chromecast the position in ms; with Chromecast thousandths of the song, from
		 * which the proxy starts again.
		 */
		public void setProgress(int progress) {
			if (isChromecast) {
				if (proxy == null)
					return;
				proxy.stop();
				File file = getChromecastFile(currentUrl);
				// Example: a 5,000,000-byte file, a 200,000 ms song and progress 500 give
				// progressSize 5000 * 500 = 2,500,000 bytes and progressDuration 0.04 * 2,500,000
				// = 100,000 ms, so playStart lies 100 s back and the proxy restarts halfway
				// through the file.
				long progressSize = (file.length() / 1000) * progress;
				double progressDuration = ((double) duration / (double) file.length()) * progressSize;
				playStart = Calendar.getInstance().getTimeInMillis() - ((long) progressDuration);
				startProxy(file, progress);
			} else if (mp != null && !isStartBuffering) {
				try {
					mp.seekTo(progress);
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
			}
		}
		/**
		 * -1: no proxy, -2: not enough of the song on the proxy yet, otherwise the bytes read.
		 */
		public long getReadBytes() {
			if (proxy == null)
				return -1;
			else if (proxy.getFileSize() < 70000)
				return -2;
			else
				return proxy.getTotalReadBytes();
		}
		public String getPlaylistUrl() {return currentUrl;}
		public long getCurrentSongId() {return currentSongId;}
		public String getCurrentSong() {return currentSong;}
		public void setChromecast(boolean chromecast) {
			// Only a real change switches the output; the song starts again on the new one.
			if (isChromecast != chromecast) {
				isChromecast = chromecast;
				stopThePlayer();
				if (proxy != null)
					proxy.stop();
				proxy = null;
				// playSong, not startSong, so the same url plays again without moving in the
				// playlist; nothing restarts after a stop or before any song was chosen.
				if (!isStopped && currentUrl.length() > 0)
					playSong(currentUrl);
			}
		}
		public void pauseStartSong() {ServerService.this.pauseStartSong();}
		public void next() {startSong(PlaylistDbAdapter.CurrentPlaylistPosition.NEXT);}
		public void prev() {startSong(PlaylistDbAdapter.CurrentPlaylistPosition.PREV);}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPORT_MSG: {
				// The persisted media stop flag, set for example by the sleep-time check below,
				// ends playback on the next report.
				if (TimestampDbAdapter.getInstance(getApplication()).getTimestamp().isMediastop()) {
					stopSong();
				}
				try {
					if (isChromecast || isStartBuffering)
						STOPPED_SECONDS = 0;
					else if (mp != null && mp.isPlaying())
						STOPPED_SECONDS = 0;
					else
						STOPPED_SECONDS = STOPPED_SECONDS + 3;
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
					STOPPED_SECONDS = STOPPED_SECONDS + 3;
				}
				// 5 Minuten ohne Wiedergabe: beenden
				if (STOPPED_SECONDS > 300) {
					stopThePlayer();
					isStopped = true;
				}
				// Once stopped the chain ends here; playSong starts a new one.
				if (!isStopped)
					mHandler.sendMessageDelayed(mHandler.obtainMessage(REPORT_MSG), 3000);
			} break;
			case CHECK_SLEEPTIME:
				if (!isStopped && TimestampHelper.isSleepTime(getApplicationContext())) {
					Timestamp timestamp = TimestampHelper.getTimestamp(getApplicationContext());
					// Sleep time also sets the persisted media stop flag, which playSong clears
					// again for the next song.
					timestamp.setMediastop(true);
					TimestampHelper.persistTimestamp(getApplicationContext(), timestamp);
					stopSong();
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_SLEEPTIME), 15000);
				break;
			default:
				break;
			}
		}
	};

	public void onCreate() {
		phoneListener = new PhoneListener();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The first sleep-time check comes 7 s after creation, later ones every 15 s.
		mHandler.sendEmptyMessageDelayed(CHECK_SLEEPTIME, 7000);
	}

	public void onDestroy() {
		// Clears both pending loops so no check runs against the released player.
		mHandler.removeCallbacksAndMessages(null);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		Helper.clearNotification(this.getApplicationContext());
		stopThePlayer();
		if (proxy != null)
			proxy.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {return mBinder;}

	/**
	 * Each release step has its own try so a MediaPlayer in a state that rejects stop or reset is
	 * still released and dropped; the flags are cleared even when there is no player.
	 */
	private void stopThePlayer() {
		if (mp != null) {
			try {
				mp.stop();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				mp.reset();
			} catch (Exception ex) {
				// do nothing
			}
			try {
				mp.release();
			} catch (Exception ex) {
				// do nothing
			}
			mp = null;
		}
		isStartBuffering = false;
		isPaused = false;
	}

	private boolean isPlayingSong() {
		boolean ret = false;
		// False while buffering or without a player, which includes every Chromecast song, since
		// that path creates no MediaPlayer.
		if (mp != null && !isStartBuffering) {
			try {
				ret = mp.isPlaying();
			} catch (Exception ex) {
				// do nothing
			}
		}
		return ret;
	}

	private void playSong(final String url) {
		// Raising the counter first makes a download or probe thread of the previous song give up.
		songCounter++;
		playStart = Calendar.getInstance().getTimeInMillis();
		TimestampDbAdapter db = TimestampDbAdapter.getInstance(getApplicationContext());
		Timestamp timestamp = db.getTimestamp();
		// Marks media as running and clears the stop flag so the next report does not stop the new
		// song at once.
		timestamp.setMediarunning(true);
		timestamp.setMediastop(false);
		db.persistTimestamp(timestamp);

		currentUrl = url;
		// The old player is released before a new one is built, and isStopped is cleared so the
		// report loop keeps going.
		stopThePlayer();
		isStopped = false;
		isStartBuffering = true;
		// The stop check runs again while something plays.
		mHandler.removeMessages(REPORT_MSG);
		mHandler.sendEmptyMessageDelayed(REPORT_MSG, 3000);
		if (isChromecast) {
			// The song is loaded first, then the proxy serves the complete file.
			final int counter = songCounter;
			new Thread() {
				public void run() {
					File file = getChromecastFile(url);
					// Local paths skip the download and are probed and served in place.
					if (url.startsWith("http") && !loadFile(url, file, counter))
						return;
					// A throwaway player reads the length into duration, which Chromecast mode
					// reports instead of a local player's.
					MediaPlayer probe = new MediaPlayer();
					try {
						probe.setDataSource(file.getAbsolutePath());
						probe.prepare();
						duration = probe.getDuration();
					} catch (Exception e) {
						Helper.sendException(getApplicationContext(), e, "Url: " + url);
					} finally {
						probe.release();
					}
					// A newer song or a stop during the probe leaves the proxy unstarted.
					if (counter != songCounter)
						return;
					// The clock restarts here so download and probe time don't count as played
					// time.
					playStart = Calendar.getInstance().getTimeInMillis();
					startProxy(file, 0);
					isStartBuffering = false;
				}
			}.start();
		} else {
			try {
				mp = new MediaPlayer();
				// Playback begins only once prepared, which also ends buffering.
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						isStartBuffering = false;
						player.start();
					}
				});
				// At the end of a song the playlist moves on by itself.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						startSong(PlaylistDbAdapter.CurrentPlaylistPosition.NEXT);
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer player, int what, int extra) {
						Helper.sendException(getApplicationContext(), null, "mediaplayer error " + what + "/" + extra + " Url: " + currentUrl);
						stopThePlayer();
						// Returning true marks the error as handled, so MediaPlayer does not call
						// the completion listener and no next song starts.
						return true;
					}
				});
				mp.setDataSource(url);
				// Streams are prepared in the background; the caller is the UI thread.
				mp.prepareAsync();
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e, "Url: " + url);
				stopThePlayer();
			}
		}
	}

	/**
	 * Local files are served as they are; server songs go into the cache directory.
	 */
	private File getChromecastFile(String url) {
		// Every server song shares one cache file name, so each download overwrites the previous
		// one.
		if (url.startsWith("http"))
			return new File(cacheDir, "server.mp3");
		else
			return new File(url);
	}

	/**
	 * Loads the song into file. False when it failed or another song was started meanwhile.
	 */
	private boolean loadFile(String url, File file, int counter) {
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			in = new URL(url).openStream();
			out = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[8192];
			int read;
			// The counter is checked before each 8 KB block is written, so a stale download stops
			// early and leaves a partial file behind.
			while ((read = in.read(buf)) > 0) {
				if (counter != songCounter)
					return false;
				out.write(buf, 0, read);
			}
			return true;
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e, "Url: " + url);
			// A failed download ends buffering, as no proxy will start for it.
			isStartBuffering = false;
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Only one proxy runs: the old one is stopped before the new one is built, and the new port is
	 * stored in the persisted timestamp.
	 */
	private void startProxy(File file, long progress) {
		if (proxy != null)
			proxy.stop();
		proxy = new StreamProxy(file, getApplicationContext());
		proxy.init(progress);
		proxy.setToMediaProxy();
		proxy.start();
		Timestamp timestamp = TimestampHelper.getTimestamp(getApplication());
		timestamp.setProxyPort(String.valueOf(proxy.getPort()));
		TimestampHelper.persistTimestamp(getApplication(), timestamp);
	}

	/**
	 * A server song is read again from the media server table, whose url carries the current
	 * auth parameter; a local file plays by its path.
	 */
	private void startSong(PlaylistDbAdapter.CurrentPlaylistPosition position) {
		try {
			Timestamp timestamp = TimestampHelper.getTimestamp(getApplication());
			// Empties the cover url so none of the previous song remains in the shared timestamp.
			timestamp.setCoverUrl("");
			TimestampHelper.persistTimestamp(getApplication(), timestamp);

			PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
			playlistDbAdapter.open(this.getApplicationContext());
			PlaylistEntry entry = playlistDbAdapter.getCurrentPlaylistEntry(position);
			String url;
			if (entry.getEntryType() == PlaylistEntry.EntryType.SERVER) {
				MediaServerDbAdapter serverDb = MediaServerDbAdapter.getInstance(getApplicationContext());
				com.daldemex.player.server.entities.Media media = serverDb.getMedia(entry.getServerMedia().getId());
				serverDb.close();
				// A media no longer in the server table falls back to the copy stored with the
				// playlist entry.
				if (media == null)
					media = entry.getServerMedia();
				url = media.getUrl();
				currentSongId = media.getId();
				currentSong = media.toJson();
			} else {
				url = entry.getFileMedia().getUrl();
				// Only local files go into the play history.
				playlistDbAdapter.insertPlayHistory(url);
				// A file is handed over as a song named by the file, under an id below 0 that no
				// server song has.
				com.daldemex.player.server.entities.Song song = new com.daldemex.player.server.entities.Song();
				song.setTitle(entry.getFileMedia().getName());
				// Example: file id 0 gives -1, file id 5 gives -6.
				currentSongId = -1 - entry.getFileMedia().getId();
				currentSong = song.toJson();
			}
			playlistDbAdapter.close();
			playSong(url);
		} catch (Exception ex) {
			// An exception on the way is reported and playSong is not reached, so the old player
			// stays as it was.
			Helper.sendException(getApplicationContext(), ex);
		}
	}

	private void pauseStartSong() {
		try {
			// Does nothing while buffering or in Chromecast mode, where no MediaPlayer exists.
			if (mp != null && !isStartBuffering) {
				if (mp.isPlaying()) {
					mp.pause();
					isPaused = true;
				} else {
					isStopped = false;
					isPaused = false;
					mp.start();
				}
			}
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
		}
	}

	private void stopSong() {
		// Raising the counter ends a running download thread; unlike stopThePlayer this also drops
		// the proxy and marks the service stopped, which ends the report loop.
		songCounter++;
		stopThePlayer();
		if (proxy != null)
			proxy.stop();
		proxy = null;
		isStopped = true;
	}

	private class PhoneListener extends PhoneStateListener {
		/**
		 * Set only when this listener paused playback, so an idle state resumes just what a call
		 * interrupted.
		 */
		private boolean detectRing = false;

		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (detectRing && mp != null) {
						isStopped = false;
						mp.start();
					}
					detectRing = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					// A call that rings and is then taken arrives as RINGING, then OFFHOOK; the
					// flag set on the first stays for the second, since the player is paused by
					// then.
					if (mp != null && mp.isPlaying()) {
						detectRing = true;
						mp.pause();
					}
					break;
				}
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
				// A failure while switching drops the player altogether.
				stopThePlayer();
			}
		}
	}
}
