/*
 * Downloads an internet radio stream into a cache file and plays it through a local StreamProxy
 * that feeds a MediaPlayer, or hands non-MP3 formats to a separately bound FFMpegService that
 * writes the cache file instead. Bound clients call start on the remote stub, and scheduled starts
 * arrive through onHandleIntent; both reach startRadio, which resolves the station from the
 * current radio playlist and runs runDownload, a retry loop that repeats while status is ERROR.
 * The status field is written by the worker loops, the player callbacks, the phone listener and
 * the Handler checks, and it is the main signal between them. A persisted Timestamp record holds
 * the stop flag, schedule state and ffmpeg restart flags, so a stop from any side ends every
 * polling loop, and a recreated service can resume an interrupted ffmpeg stream. The Handler posts
 * timed checks for a silent player, a stalled MediaPlayer and a running schedule.
 */
package com.daldemex.player.media;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Duration;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StreamFormat;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.AppTestHelper;
import com.daldemex.player.helper.FileHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.IcyClientConnManager;
import com.daldemex.player.helper.StreamProxy;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.helper.WebServer;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.schedule.RadioWakefulReceiver;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;

import javazoom.spi.mpeg.sampled.file.tag.IcyInputStream;
import javazoom.spi.mpeg.sampled.file.tag.MP3Tag;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs as an IntentService for scheduled intents and as a bound service for the player UI, and
 * also acts as MediaPlayer listener so onCompletion, onPrepared and onBufferingUpdate land on this
 * instance.
 */
public class InternetRadioService extends IntentService implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Message codes for mHandler; REPORT_MSG and CHECK_PLAYER_STOPPED share the value 1, so the
	 * first delayed message posted in onCreate is handled by the REPORT_MSG case.
	 */
	private static final int CHECK_ANDROIDPLAYER = 2;
	private static final int CHECK_PLAYER_STOPPED = 1;
	private static final int CHECK_SCHEDULE = 3;
	private static final int REPORT_MSG = 1;
	private static final int RESTART_PLAYER = 4;
	// Wakelock und NAME: Zur Verhinderung des Cpu-Shutdown
	private static final String NAME = InternetRadioService.class.getName()
			+ ".Lock";
	/**
	 * One partial wake lock shared by every instance in the process, created lazily by getLock.
	 */
	private static volatile PowerManager.WakeLock lockStatic = null;
	/**
	 * Amount in kilobytes of 1000 bytes that must be on disk before startMediaPlayer is called, so
	 * 240 means 240,000 bytes.
	 */
	private static int INTIAL_KB_BUFFER = 240;
	/**
	 * Set while a call rings or is active; the prepared callback then pauses at once, and
	 * startAfterPause refuses to resume.
	 */
	private boolean detectRing = false;
	private MediaPlayer mediaPlayer;
	private FMStation station;
	private String initUrl;
	private String playUrl;
	private String streamTitle;
	private String playlistUrl;
	private String asyncInitUrl;
	private String asyncReturnUrl;
	private String cacheDir;
	private TelephonyManager telephonyManager;
	private WifiManager wm;
	private int totalBytesRead;
	/**
	 * Byte limit of one download file; when totalBytesRead reaches it the download ends with
	 * RESTART and runDownload starts a fresh file. Computed in int arithmetic before widening, so
	 * it is exact only up to 2147 MB.
	 */
	long maxBytes;
	/**
	 * Target file of the current download, taken from FileHelper.getNextDownload both by
	 * downloadAudioIncrement and by the ffmpeg connection callback.
	 */
	private File downloadingMediaFile;
	/**
	 * startRadio sets this to true, and playStreamUrl leaves its loop with RESTART whenever it is
	 * true.
	 */
	private boolean isRecordingMode = false;
	/**
	 * A link check suppresses play history, statistics and the corrupt-stream report on the fourth
	 * restart.
	 */
	private boolean isLinkCheck = false;
	/**
	 * When set, no local MediaPlayer is created and the position is the time elapsed since
	 * startTime.
	 */
	private boolean isChromecast = false;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Progress flag shared by the getRawUrl worker and TitleThread; getRawUrl polls it for
	 * FINISHED.
	 */
	private AsyncStatus asyncStatus;
	/**
	 * Central playback state; INIT, STARTBUFFER, PAUSE and PLAYING keep the download and monitor
	 * loops running, any other value ends them.
	 */
	private Status status;
	/**
	 * Cached result of getPort; 0 means not probed yet or no free port found.
	 */
	private int port = 0;
	/**
	 * Current local proxy; each startMediaPlayer or seekTo stops the previous one before creating
	 * a new one on the current download file.
	 */
	private StreamProxy proxy;
	/**
	 * Schedule mode records without local playback: startMediaPlayer does nothing and runDownload
	 * runs on the calling thread.
	 */
	private boolean isSchedule = false;
	private Schedule activeSchedule;
	private WebServer server;
	private boolean ffmpegRunning = false;
	/**
	 * Set by stopRadio when it stopped a running FFMpegService; onHandleIntent and start clear it,
	 * and while it is set a scheduled start keeps the existing downloads.
	 */
	private boolean stopffmpeg = false;
	private boolean ffmpegMp3Restart = false;
	/**
	 * Remote interface of FFMpegService, set in onServiceConnected and cleared in
	 * onServiceDisconnected.
	 */
	private IFFMpegService ffmpegService = null;
	private Intent ffmpegIntent = null;
	/**
	 * Intent that started the schedule, kept so onDestroy can pass it to
	 * RadioWakefulReceiver.completeWakefulIntent.
	 */
	private Intent wakefulIntent = null;


	/**
	 * Time in ms when CHECK_ANDROIDPLAYER last saw the player playing.
	 */
	private long lastPlaying = 0;

	// Wenn true, wird der MessageService Title an den Player weitergereicht
	// und dann wieder auf false gesetzt
	private boolean titleChanged = false;

	// Wird erhöht, wenn ein Sendername nicht ermittelt werden konnte;
	// Bei mehr de 3 wird titlecheck automatisch abgebrochen
	private int titleCounter = 0;

	// Wird erhöht, wenn ein Neustart des mediaplayer erfolgen muss
	// (wg MediaPlayer not prepared)
	private int playerCounter = 0;

	// Fortschritt des Downloads wird in KB gemessen
	// vor allem zum Vergleich mit Mindestgröße in KB
	private int totalKbRead = 0;

	// Zusätzliche Timeout-Angaben; standardmäßig: 7 Sekunden
	private int connectTimeout = 7000;

	// Zählt die Neustarts des Streams nach Fehlern
	private int restartCounter = 0;
	/**
	 * Position seen by the previous onBufferingUpdate call, compared to detect a player that
	 * stopped advancing.
	 */
	private int lastBufferingPosition = 0;
	/**
	 * Time in ms of the last wake lock acquire, used to renew the lock at most every 20 minutes
	 * during a schedule.
	 */
	private long lastWakeLock = 0;
	/**
	 * Seconds without playback, raised by 3 on each REPORT_MSG pass; above 300 the radio is
	 * stopped.
	 */
	private int STOPPED_SECONDS = 0;
	/**
	 * Reported to clients; the Handler sets it after stopping, and a successful prepare clears it.
	 */
	private boolean isStopped = false;

	// Pref
	private ObvizoPreferences pref;

	/**
	 * The name is what IntentService uses for its worker thread.
	 */
	public InternetRadioService() {
		super("InternetRadioService");
	}

	/**
	 * Synchronized so two callers cannot create two locks; reference counting means each untimed
	 * acquire needs its own release, while the timed acquires used here expire on their own.
	 */
	public static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
			lockStatic.setReferenceCounted(true);
		}

		return (lockStatic);
	}

	/**
	 * A null intent comes from a START_STICKY restart by the system; then an active schedule in
	 * the database means the schedule was interrupted and is resumed rather than started fresh.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			boolean scheduleRestart = false;
			if (intent == null) {
				ScheduleDbAdapter scheduleDb = ScheduleDbAdapter
						.getInstance(this.getApplicationContext());
				activeSchedule = scheduleDb.getActiveSchedule();
				if (activeSchedule == null) {
					isSchedule = false;
				} else {
					isSchedule = true;
					scheduleRestart = true;
				}
			} else {
				isSchedule = intent.getBooleanExtra("isschedule", false);
			}
			// Starts the CHECK_SCHEDULE cycle 15 minutes from now; the Handler then reposts it
			// itself.
			if (isSchedule) {
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(CHECK_SCHEDULE, 15 * 60000);
				}
				Timestamp timestamp;
				ObvizoPreferences pref = ObvizoPreferences
						.getInstance(this.getApplicationContext());
				cacheDir = pref.getCacheDir();
				ScheduleDbAdapter scheduleDb = ScheduleDbAdapter
						.getInstance(this.getApplicationContext());
				activeSchedule = scheduleDb.getActiveSchedule();
				if (activeSchedule != null) {
					timestamp = TimestampHelper
							.getTimestamp(this.getApplicationContext());
					// A schedule already marked running in the Timestamp is left alone unless this
					// is a restart after a null intent.
					if (timestamp.isScheduleRunning() && !scheduleRestart) {
						// schedule läuft schon
					} else {
						wakefulIntent = intent;
						isLinkCheck = false;
						isSchedule = true;
						// On a restart the schedule file is rewritten with the end time already
						// stored, instead of a new one.
						if (scheduleRestart) {
							TimestampHelper.saveScheduleFile(activeSchedule,
									this.getApplicationContext(),
									timestamp.getScheduletime());
						}
						// A fresh scheduled start deletes old downloads, but not after stopRadio
						// stopped ffmpeg (stopffmpeg), and not on a restart, which keeps what was
						// recorded.
						if (!stopffmpeg) {
							if (!scheduleRestart) {
								FileHelper fh = new FileHelper();
								fh.deleteDownload(cacheDir);
							}
						} else {
							stopffmpeg = false;
						}
						// Writes the scheduled station as the only entry of the current radio
						// playlist, because startRadio reads its URL from there.
						FmDbAdapter dbFmAdapter = new FmDbAdapter();
						dbFmAdapter.open(this.getApplicationContext());
						FMStation station = dbFmAdapter.getFMStation(activeSchedule
								.getStationid());
						dbFmAdapter.close();
						ArrayList<PlaylistEntry> entries = new ArrayList<>();
						entries.add(new PlaylistEntry(station));
						PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
						playlistAdapter.open(this.getApplicationContext());
						playlistAdapter.insertCurrentPlaylist(
								PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
						playlistAdapter.close();
						// End time is the entry start plus its duration in minutes, for example a
						// 20:00 start with 90 minutes gives 21:30 in ms.
						Calendar scheduleTime = Calendar.getInstance();
						scheduleTime.setTime(activeSchedule.getActiveEntry()
								.getStart());
						scheduleTime
								.add(Calendar.MINUTE, activeSchedule
										.getActiveEntry().getDuration());
						timestamp.setScheduleRunning(true);
						timestamp.setScheduletime(scheduleTime
								.getTimeInMillis());
						TimestampHelper.persistTimestamp(
								this.getApplicationContext(), timestamp);
						clearCache(cacheDir);
						// With isSchedule set, startRadio runs runDownload on this worker thread,
						// so onHandleIntent returns only when the recording loop ends.
						startRadio(cacheDir, pref.getMaxCacheSizeInMB(), false);
					}
				} else {
					// An intent flagged as schedule without an active schedule in the database
					// ends the service.
					stopSelf();
				}
			}
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e);
		}
	}

	/**
	 * Registers for call state changes so playback pauses during calls, starts the silent-player
	 * check after 30 s, then resumes an ffmpeg stream that a previous instance left running.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneListener phoneListener = new PhoneListener();
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Zyklische Stop-Überprüfung starten
		if (mHandler != null) {
			// Erster Check nach 30 Sekunden
			mHandler.sendEmptyMessageDelayed(CHECK_PLAYER_STOPPED, 30000);
		}
		checkFfmpegRestart();
	}

	/**
	 * In schedule mode a 5 s wake lock bridges the gap until the worker thread runs; a redelivered
	 * intent takes it even if the lock is held. START_STICKY makes the system recreate the service
	 * with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isSchedule) {
			PowerManager.WakeLock lock = InternetRadioService
					.getLock(this.getApplicationContext());
			if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
				lastWakeLock = Calendar.getInstance().getTimeInMillis();
				lock.acquire(5000);
			}
		}
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	/**
	 * Reads the persisted Timestamp left by a previous instance: ffmpeg still running without a
	 * stop, or the kill flag set, means the stream was cut off. Up to 8 restarts counted by
	 * AppTestHelper, it replays the stored ffmpeg URL; past that it marks the station failed and
	 * stops.
	 */
	private void checkFfmpegRestart() {
		Timestamp timestamp = TimestampDbAdapter
				.getInstance(this.getApplication()).getTimestamp();
		if ((timestamp.isFfmpegRunning() && !timestamp.isFmstop()) ||
				timestamp.isFfmpegKill()) {
			AppTestHelper appHelper = new AppTestHelper(this.getApplicationContext());
			pref = ObvizoPreferences.getInstance(this.getApplication());
			if ((timestamp.isFfmpegKillRetry() || timestamp.isFfmpegRetry()) &&
					appHelper.incrRestart() < 8) {
				ScheduleDbAdapter scheduleDb = ScheduleDbAdapter.getInstance(this.getApplicationContext());
				activeSchedule = scheduleDb.getActiveSchedule();
				if (activeSchedule != null) {
					isLinkCheck = false;
					isSchedule = true;
				}
				// Clears the kill flag and persists it before the restart, so the next onCreate
				// only retries if runDownload sets it again.
				timestamp.setFfmpegKill(false);
				TimestampHelper.persistTimestamp(this.getApplication(), timestamp);
				timestamp = TimestampDbAdapter.getInstance(this.getApplication()).getTimestamp();
				// startRadio may run runDownload synchronously in schedule mode, so it is started
				// off the main thread that runs onCreate.
				new Thread() {
					public void run() {
						startRadio(pref.getCacheDir(), pref.getMaxCacheSizeInMB(), true);
					}
				}.start();
			} else {
				cacheDir = pref.getCacheDir();
				appHelper.check();
				appHelper = new AppTestHelper(this.getApplicationContext());
				appHelper.stationFailed();
				// DESTROY makes isCorruptStream return true to bound clients.
				status = Status.DESTROY;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Helper.sendException(this.getApplicationContext(), e);
				}
				stopRadio();
			}
		}
	}

	/**
	 * While a stream is playing, buffering or restarting, the teardown is skipped and the worker
	 * threads keep running.
	 */
	@Override
	public void onDestroy() {
		boolean destroy = true;
		try {
			if (status == Status.PLAYING || status == Status.RESTART
					|| status == Status.STARTBUFFER) {
				destroy = false;
			}
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e);
			destroy = true;
		}
		if (destroy) {
			try {
				// Nulling mHandler first stops every Handler case from reposting itself, since
				// each checks for null before sending.
				mHandler = null;
				TimestampHelper.clearFMDuration(this.getApplication());
				Helper.clearNotification(this.getApplication());
				stopRadio();

				if (server != null && server.isAlive()) {
					server.interrupt();
				}
				if (isSchedule) {
					if (wakefulIntent != null) {
						RadioWakefulReceiver.completeWakefulIntent(wakefulIntent);
					}
				}
			} catch (Exception e) {
				Helper.sendException(this.getApplicationContext(), e);
			}
		}
	}

	/**
	 * Clients get the IInternetRadioService stub; no per-client state is kept.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	int mValue = 0;

	/**
	 * Handler für die zyklischen Überprüfungen.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread; each case either reposts itself or ends its cycle by not
		// reposting.
		@Override
		public void handleMessage(Message msg) {
			Timestamp timestamp;
			switch (msg.what) {
			// Silent-player watchdog every 3 s: after more than 300 s without playback, for
			// example 101 passes of 3 s giving 303, or when a valid stop flag is in the Timestamp,
			// it stops the radio and ends the cycle.
			case REPORT_MSG:
				if (msg.what == REPORT_MSG) {
					try {
						// isChromecast and schedule count as playing because no local MediaPlayer
						// is running then.
						if ((mediaPlayer != null && mediaPlayer.isPlaying())
								|| isChromecast || isSchedule) {
							STOPPED_SECONDS = 0;
						} else {
							STOPPED_SECONDS = STOPPED_SECONDS + 3;
						}
					} catch (NullPointerException npe) {
					} catch (IllegalStateException ise) {
						// hier wird nichts gemacht
					} catch (Exception e) {
						Helper.sendException(getApplicationContext(), e);
						STOPPED_SECONDS = STOPPED_SECONDS + 3;
					}
					timestamp = TimestampDbAdapter
							.getInstance(InternetRadioService.this.getApplication())
							.getTimestamp();

					// Nach 5 Minuten ohne Wiedergabe oder bei gesetztem Stop beenden
					if ((STOPPED_SECONDS > 5 * 60)
							|| (timestamp.isFmstop() && timestamp.isValidJson())) {
						try {
							stopRadio();
						} catch (Exception e) {
							Helper.sendException(getApplicationContext(), e);
							Log.e("info", "Error", e);
						}
						isStopped = true;
					} else if (!isSchedule && mHandler != null) {
						mHandler.sendMessageDelayed(mHandler
								.obtainMessage(REPORT_MSG), 3000);
					}
				}
				break;
			// Stalled-player watchdog every 8 s, started by startMediaPlayer; it only acts while
			// status is PLAYING and ends its cycle in any other state or in schedule and
			// isChromecast mode.
			case CHECK_ANDROIDPLAYER:
				boolean checkAgain = true;
				try {
					if (isSchedule || isChromecast) {
						checkAgain = false;
					} else if (status == Status.PLAYING) {
						MediaPlayer mPlayer = mediaPlayer;
						if (mPlayer.isPlaying()) {
							lastPlaying = Calendar.getInstance()
									.getTimeInMillis();
						} else {
              // For example, last playing at 10,000 ms and now 18,500 ms gives 8,500 > 8,000, so
              // the proxy and player are rebuilt from position 990; a proxy that stopped reading
              // triggers the same rebuild at once.
              if (Calendar.getInstance().getTimeInMillis() - lastPlaying > 8000 || proxy.isReadStop()) {
                Helper.sendException(getApplicationContext(), null, "mediaplayer illegal state");
                lastPlaying = Calendar.getInstance().getTimeInMillis();
                // Starten
                seekTo(990, false);
              }
						}
					} else {
						checkAgain = false;
					}
				} catch (IllegalStateException ise) {
					Helper.sendException(getApplicationContext(), ise,
							"mediaplayer illegal state");
					if (status == Status.PLAYING) {
						lastPlaying = Calendar.getInstance().getTimeInMillis();
						// Starten
						seekTo(990, false);
					}
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
				if (mHandler != null && checkAgain) {
					mHandler.sendEmptyMessageDelayed(CHECK_ANDROIDPLAYER, 8000);
				}
				break;
			// Reposts every 450,000 ms (7.5 minutes), or every 15 minutes after an exception; the
			// running check itself takes no action.
			case CHECK_SCHEDULE:
				try {
					if (isSchedule) {
						timestamp = TimestampHelper
								.getTimestamp(InternetRadioService.this
										.getApplicationContext());
						if (timestamp.isScheduleRunning()) {
							// Schedule läuft noch
						}
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(CHECK_SCHEDULE,
								450000);
					}
				} catch (Exception e) {
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(CHECK_SCHEDULE,
								15 * 60000);
					}
					Helper.sendException(getApplicationContext(), e);
				}
				break;
			// Posted by PlayerThread after an IllegalStateException; rebuilds the player only if
			// the stream is still starting or playing.
			case RESTART_PLAYER:
				if (status == Status.INIT || status == Status.PLAYING
						|| status == Status.STARTBUFFER) {
					// Starten
					seekTo(990, false);
				}
				break;
			}
		}
	};

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// All clients have unbound with unbindService()
		// return the default implementation
		return super.onUnbind(intent);

	}

	/**
	 * Remote Interface
	 */

	private final IInternetRadioService.Stub mBinder = new IInternetRadioService.Stub() {

		// Ignored in schedule mode. startTime is the base of the isChromecast position, old
		// downloads are deleted, and startRadio then spawns its own download thread, so the binder
		// call returns quickly.
		@Override
		public void start(String cacheDirectory, int maxCacheInMB, boolean liveCheck, boolean withStop,
						  boolean chromecast) {
			isLinkCheck = liveCheck;
			isChromecast = chromecast;
			// Startzeit für die Positionsberechnung bei Chromecast
			if (!isSchedule) {
				startTime = Calendar.getInstance().getTimeInMillis();
				if (stopffmpeg) {
					stopffmpeg = false;
				}
				FileHelper fh = new FileHelper();
				fh.deleteDownload(cacheDirectory);
				startRadio(cacheDirectory, maxCacheInMB, withStop);
			}
		}

		// Stops the stream and sets the persisted stop flag that every loop polls.
		@Override
		public void stop() {
			stopRadio();
		}

		@Override
		public void recordingMode(boolean recording) {
			InternetRadioService.this.switchRecordingMode(recording);
		}

		@Override
		public boolean isRecordingMode() {
			return InternetRadioService.this.isRecordingMode;
		}

		// A paused stream counts as playing; schedule mode always reports false because it only
		// records.
		@Override
		public boolean isPlaying() {
			return ((status == Status.PLAYING || status == Status.PAUSE) && !isSchedule);
		}

		@Override
		public void save(String file) {
			saveFileRadio(file);
		}

		// True while waiting for the initial buffer or the player to prepare.
		@Override
		public boolean isStartBuffering() {
			return (status == Status.INIT || status == Status.STARTBUFFER);
		}

		// DESTROY is set when runDownload gave up or an ffmpeg restart was abandoned.
		@Override
		public boolean isCorruptStream() {
			return status == Status.DESTROY;
		}

		@Override
		public boolean isLinkCheck() {
			return isLinkCheck;
		}

		@Override
		public boolean isTitleChanged() {
			return InternetRadioService.this.titleChanged;
		}

		@Override
		public void setTitleChanged(boolean changed) {
			InternetRadioService.this.titleChanged = changed;
		}

		@Override
		public void resetTitle() {
			InternetRadioService.this.streamTitle = "";
		}

		// With isChromecast the position is elapsed wall time, for example 65,000 ms after start
		// gives 65000; otherwise the MediaPlayer position, or 0 when it is not playing or throws.
		@Override
		public int getCurrentPosition() {
			int position = 0;
			try {
				if (isChromecast) {
					position = (int) (Calendar.getInstance().getTimeInMillis() - startTime);
				} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					position = mediaPlayer.getCurrentPosition();
				}
			} catch (Exception e) {
			}
			return position;
		}

		// Returns the proxy's progress, or 1000 when no proxy exists yet.
		@Override
		public int getProgress() {
			int progress = 1000;
			if (proxy != null) {
				progress = proxy.getProgress();
			}
			return progress;
		}

		// -1 means no proxy, -2 means fewer than 70,000 bytes in the file or the proxy stopped
		// reading outside isChromecast mode; otherwise the bytes the proxy has read.
		@Override
		public long getReadBytes() {
			if (proxy == null) {
				return -1;
			} else if ((proxy.isReadStop() && !isChromecast) || proxy.getFileSize() < 70000) {
				// 70000: Noch keine komplette Datei auf den Proxyserver
				// geschrieben
				return -2;
			} else {
				return proxy.getTotalReadBytes();
			}
		}

		@Override
		public String getPlaylistUrl() {
			return InternetRadioService.this.playlistUrl;
		}

		@Override
		public String getTitle() {
			return streamTitle;
		}

		@Override
		public boolean isStopped() {
			return InternetRadioService.this.isStopped;
		}

		// Rebuilds proxy and player starting at the given progress value.
		@Override
		public void setProgress(int progress) {
			seekTo(progress, false);
		}

		// Only a real change rebuilds the proxy from position 990, creating a MediaPlayer when
		// leaving isChromecast mode.
		@Override
		public void setChromecast(boolean chromecast) {
			if (InternetRadioService.this.isChromecast != chromecast) {
				InternetRadioService.this.isChromecast = chromecast;
				seekTo(990, false);
			}
		}

		// Resumes only outside a call, because detectRing stays true until the phone is idle
		// again.
		@Override
		public void startAfterPause() {
			try {
				if (mediaPlayer != null && !mediaPlayer.isPlaying() && !detectRing) {
					mediaPlayer.start();
				}
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
			}
		}

		// Returns true only if a playing player was paused; status stays unchanged.
		@Override
		public boolean pause() {
			boolean ret = false;
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					ret = true;
				}
			} catch (Exception e) {

			}
			return ret;
		}
	};
	/**
	 * Start time in ms set by the start call, used only for the isChromecast position.
	 */
	private long startTime;

	private void switchRecordingMode(boolean recordingMode) {
		isRecordingMode = recordingMode;
	}

	/**
	 * Rebuilds playback at a new position: releases the current player, stops the old proxy, opens
	 * a new StreamProxy on the current download file at progress, and prepares a fresh MediaPlayer
	 * on a PlayerThread. If the first release throws, it tries release once more and gives up if
	 * that fails too.
	 */
	public void seekTo(long progress, boolean fromui) {
		try {
			clearPlayer(mediaPlayer);
		} catch (Exception e1) {
			try {
				Helper.sendException(getApplicationContext(), e1);
				try {
					mediaPlayer.release();
				} catch (Exception e) {
				}
				clearPlayer(mediaPlayer);
			} catch (Exception e2) {
				Helper.sendException(getApplicationContext(), e2);
				return;
			}
		}
		try {
			if (proxy != null) {
				proxy.stop();
			}
			FileHelper fh = new FileHelper();
			File file = fh.getCurrentDownload(cacheDir);
			proxy = new StreamProxy(file, getApplication());
			proxy.init(progress);
			proxy.start();
			String proxyUrl = String.format("http://127.0.0.1:%d/%s",
					proxy.getPort(),
					"http://gffstream.ic.llnwd.net/stream/gffstream_stream_wdr_einslive_b");
			Timestamp timestamp = TimestampHelper.getTimestamp(getApplication());
			// The current proxy port is stored in the persisted Timestamp.
			timestamp.setProxyPort(String.valueOf(proxy.getPort()));
			TimestampHelper.persistTimestamp(getApplication(), timestamp);
			// With isChromecast set, only the proxy is restarted, no local player.
			if (!isChromecast) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				PlayerThread pt = new PlayerThread(proxyUrl);
				pt.start();
			}
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
		}
	}

	/**
	 * Public Methods
	 */

	public void startRadio(String obvizoCacheDir, int maxCacheInMB,
			boolean withStop) {
		// Ordinary start, not an ffmpeg retry.
		startRadio(obvizoCacheDir, maxCacheInMB, false, withStop);
	}

	/**
	 * Prepares a start: resets the counters, loads the station for the current playlist URL,
	 * records history, optionally stops the running stream, clears the stop flag and runs
	 * runDownload. Nothing starts while a MediaPlayer is already playing.
	 */
	public void startRadio(String obvizoCacheDir, int maxCacheInMB,
			boolean isFfmegRetry, boolean withStop) {
		isRecordingMode = true;
		restartCounter = 0;
		titleCounter = 0;
		cacheDir = obvizoCacheDir;
		// For example 50 MB gives 50,000,000 bytes per download file.
		maxBytes = maxCacheInMB * 1000 * 1000;
		pref = ObvizoPreferences.getInstance(this);
		PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
		playlistAdapter.open(this.getApplication());
		playlistUrl = playlistAdapter.getCurrentRadioUrl();
		FmDbAdapter fmdb = new FmDbAdapter();
		fmdb.open(this.getApplication());
		station = fmdb.getFMStation(playlistUrl);
		fmdb.close();
		playlistAdapter.close();
		// An ffmpeg retry replaces the station with a bare WMA entry on the stored ffmpeg URL, so
		// runDownload takes the ffmpeg branch.
		if (isFfmegRetry) {
			String ffmpegUrl = TimestampHelper.getTimestamp(this.getApplication()).getFfmpegUrl();
			if (ffmpegUrl != null && ffmpegUrl.length() > 0) {
				station = new FMStation();
				playlistUrl = ffmpegUrl;
				station.setFormat(StreamFormat.WMA);
			}
		}
		// History and statistics are recorded only for user plays, not for link checks or
		// schedules, and history only for a stored station with id and name.
		if (!isLinkCheck && !isSchedule) {
			if (station != null && station.getId() > 0 && station.getName().length() > 0) {
				FmPlaylistDbAdapter fmpdb = new FmPlaylistDbAdapter();
				fmpdb.open(this.getApplication());
				Helper.trace(this.getApplication(), "original radioservice inserthistory url " + playlistUrl);
				fmpdb.insertPlayHistory(station.getDecrUrl(), station.getName());
				fmpdb.close();
			}
			Helper.setRadioStatistik(this.getApplication(), station);
		}
		boolean mplayerPlaying;
		try {
			mplayerPlaying = mediaPlayer == null ? false : mediaPlayer
					.isPlaying();
		} catch (Exception es) {
			mplayerPlaying = false;
		}

		initUrl = playlistUrl;

		// stopRadio sets the stop flag, which the Timestamp write below clears again before the
		// loops start.
		if (withStop) {
			stopRadio();
		}
		if (mediaPlayer == null || !mplayerPlaying) {
			playUrl = initUrl;

			// fmstop must be false before the loops start, otherwise their first stop check would
			// end them at once.
			Timestamp timestamp = TimestampHelper.getTimestamp(this.getApplicationContext());
			timestamp.setFmstop(false);
			timestamp.setMediastop(true);
			TimestampHelper.persistTimestamp(this.getApplicationContext(), timestamp);
			status = Status.STARTBUFFER;
			// In schedule mode the caller's thread runs the loop; otherwise a new thread does, so
			// the binder call returns.
			if (isSchedule) {
				runDownload();
			} else {
				Thread thread = new Thread() {
					public void run() {
						runDownload();
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * Retry loop around one stream session: each pass publishes a Duration record, then plays MP3
	 * through downloadAudioIncrement or everything else through ffmpeg, and repeats while the
	 * error handling leaves status at ERROR. A STOPPED or DESTROY status ends it.
	 */
	public void runDownload() {
		Timestamp timestamp = TimestampHelper.getTimestamp(this.getApplicationContext());
		timestamp.setFmstop(false);
		timestamp.setMediastop(true);
		if (isSchedule) {
			timestamp.setScheduleRunning(true);
			// A schedule without a stored end time gets start plus entry duration in minutes.
			if (timestamp.getScheduletime() == 0 && activeSchedule != null && activeSchedule.getActiveEntry() != null) {
				ScheduleEntry activeEntry = activeSchedule.getActiveEntry();
				Calendar scheduleTime = Calendar.getInstance();
				scheduleTime.setTime(activeSchedule.getStart());
				scheduleTime.add(Calendar.MINUTE, activeEntry.getDuration());
				timestamp.setScheduletime(scheduleTime.getTimeInMillis());
			}
		}
		TimestampHelper.persistTimestamp(this.getApplicationContext(), timestamp);
		do {
			try {
				// A Duration with duration 1 and 0 KB marks the stream as just started.
				status = Status.INIT;
				Duration duration = new Duration();
				duration.setUrl(initUrl);
				duration.setName(station.getName());
				duration.setDuration(1);
				duration.setLastupdate(Calendar.getInstance());
				duration.setKb(0);
				TimestampHelper.setFMDuration(duration,
						this.getApplication());
				status = Status.STARTBUFFER;
				// MP3 URLs may point to a playlist, so getRawUrl first resolves them to the first
				// stream link found.
				if (station.getFormat() == StreamFormat.MP3) {
					// Zu unterscheiden, ob mms m3u Playliste oder Stream ist
					playUrl = getRawUrl(initUrl);
					downloadAudioIncrement(playUrl);
				} else {
					if (playUrl != null && playUrl.startsWith("mms")) {
						if (!playUrl.startsWith("mmst") && !playUrl.startsWith("mmsh")) {
							playUrl = "mmst" + playUrl.substring(3);
						}
					}
					// alles andere wird über ffmpeg gespielt
					playFFmpeg(playUrl);
				}
				// RESTART from a finished session is turned into ERROR and thrown, so the restart
				// is counted below and the loop repeats.
				if (status == Status.RESTART) {
					status = Status.ERROR;
					throw new IOException();
				}
			} catch (Exception e) {
				Helper.sendException(this.getApplicationContext(), e);
				clearCache(cacheDir);
				// Only ERROR and RESTART are retried; STOPPED and DESTROY fall through and end the
				// loop.
				if ((status == Status.ERROR || status == Status.RESTART)) {
					/*
					 * Der restart wird hier gemacht
					 * und das hier nach maximal sechs Fehlern abgebrochen
					 */
					restartCounter++;
					AppTestHelper appHelper = new AppTestHelper(this.getApplicationContext());
					appHelper.incrRestart();
					// On the fourth failure of a user play the server is asked for a replacement
					// URL; a different non-empty one is stored in the station record and used from
					// the next pass on.
					if (restartCounter == 4 && !isLinkCheck && !isSchedule) {
						JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(this.getApplicationContext());
						jsonAdapter.setActionId(JSONAction.SEND_CORRUPTSTREAM.getAction());
						FmDbAdapter fmAdapter = new FmDbAdapter();
						fmAdapter.open(this.getApplication());
						try {
							jsonAdapter.put("stationname", station.getName());
							jsonAdapter.put("stationid", station.getId());
							jsonAdapter.setTimeout(3000);
							String stationUrl = jsonAdapter.getFromUrl(pref.getObvizoHome()
									+ pref.getObvizoHomeExt(), pref.getConfigPath(),
									JSONBaseAdapter.ResultType.NO_CACHE).optString("url", "");
							if (stationUrl.length() > 0 && !stationUrl.equals(station.getUrl())) {
								station.setUrl(stationUrl);
								this.initUrl = stationUrl;
								fmAdapter.updateFMStationUrl(station);
							}
						} catch (Exception ex) {
							Helper.sendException(getApplicationContext(), ex);
						} finally {
							fmAdapter.close();
						}
					}
					// For example, an MP3 station failing three times is switched to WMA with its
					// resolved URL, so the fourth pass goes through ffmpeg; the sixth failure ends
					// the loop with DESTROY.
					if (restartCounter < 6) {
						try {
							timestamp = TimestampHelper
									.getTimestamp(InternetRadioService.this
											.getApplicationContext());
							if (isSchedule) {
								if (timestamp.isScheduleRunning()
										&& timestamp.getScheduletime() > 0
										&& activeSchedule != null) {
									TimestampHelper.saveScheduleFile(
											activeSchedule, this
													.getApplicationContext(),
											timestamp.getScheduletime());
								}
							}
							// MP3 retries wait 1.5 s before the next pass.
							if (station.getFormat() == StreamFormat.MP3) {
								Thread.sleep(1500);
								status = Status.ERROR;
								if (restartCounter == 3) {
									station.setFormat(StreamFormat.WMA);
									station.setUrl(playUrl);
								}
							} else {
								// A still running FFMpegService leaves its URL and kill and
								// running flags in the Timestamp for checkFfmpegRestart; in
								// schedule mode the loop keeps retrying, otherwise DESTROY ends
								// it.
								if (ffmpegService != null
										&& !ffmpegService.isStopped()) {
									timestamp = TimestampHelper.getTimestamp(this.getApplication());
									timestamp.setFfmpegUrl(playUrl);
									timestamp.setFfmpegKill(true);
									if (isSchedule) {
										timestamp.setFfmpegRunning(true);
										status = Status.ERROR;// Diese
										// Instanz
										// muss
										// gestartet
										// bleiben
									} else {
										timestamp.setFfmpegRunning(true);
										status = Status.DESTROY;
									}
									TimestampHelper.persistTimestamp(
											this.getApplication(),
											timestamp);
								}
							}
							// Any outcome but DESTROY keeps the loop going.
							if (status != Status.DESTROY) {
								status = Status.ERROR;// Diese Instanz
								// muss gestartet
								// bleiben
							}
						} catch (Exception ex) {
							Helper.sendException(this.getApplicationContext(), ex);
							status = Status.DESTROY;
						}
					} else {
						AppTestHelper appHelper1 = new AppTestHelper(this.getApplicationContext());
						appHelper1.check();
						status = Status.DESTROY;
					}
				}
			}
		} while (status == Status.ERROR);
	}

	/**
	 * Reads the persisted stop flag, so a stop from any component is seen here.
	 */
	public boolean isStopped() {
		return TimestampDbAdapter.getInstance(this.getApplication())
				.getTimestamp().isFmstop();
	}

	/**
	 * Schedule mode asks whether the schedule has ended; otherwise it checks the sleep time and,
	 * when reached, persists the stop flag so all other loops see it too.
	 */
	public boolean isTimestampStop() {
		boolean isStopped;
		if (isSchedule) {
			isStopped = TimestampHelper.isScheduleStop(this.getApplication(),
					activeSchedule);
		} else {
			isStopped = TimestampHelper.isSleepTime(this.getApplication());
			if (isStopped) {
				Timestamp timestamp = TimestampHelper.getTimestamp(this
						.getApplication());
				timestamp.setFmstop(true);
				TimestampHelper.persistTimestamp(this.getApplication(),
						timestamp);
			}
		}
		return isStopped;
	}

	/**
	 * Throws and catches its own IOException so each stop is reported through
	 * Helper.sendException; all stop work runs in the catch block.
	 */
	public void stopRadio() {
		ffmpegRunning = false;
		try {
			Exception ex = new IOException("stopradio");
			throw ex;
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e);
			status = Status.STOPPED;
			try {
				clearCache(cacheDir);
			} catch (Exception ex) {
				Helper.sendException(this.getApplicationContext(), ex);
			}
			try {
				Timestamp timestamp = TimestampHelper.getTimestamp(this
						.getApplicationContext());
				// A running FFMpegService is stopped, unbound and its service stopped; stopffmpeg
				// records this for the next start.
				if (ffmpegService != null && !ffmpegService.isStopped()) {
					stopffmpeg = true;
					timestamp.setFfmpegRetry(0);
					timestamp.setFfmpegRunning(false);
					ffmpegService.stop();
					this.getApplication().unbindService(mConnection);
					this.getApplication().stopService(ffmpegIntent);
				}
				// fmstop is the signal polled by downloadAudioIncrement every 1.8 s, startFFmpeg
				// every 5 s, playStreamUrl each pass and the Handler.
				timestamp.setScheduleRunning(false);
				timestamp.setFmstop(true);
				TimestampHelper.persistTimestamp(this.getApplicationContext(),
						timestamp);
			} catch (Exception ex) {
				// If the ffmpeg teardown threw, the same flags are still persisted so the loops
				// stop.
				Timestamp timestamp = TimestampHelper
						.getTimestamp(this.getApplicationContext());
				timestamp.setFfmpegRunning(false);
				timestamp.setScheduleRunning(false);
				timestamp.setFmstop(true);
				TimestampHelper.persistTimestamp(this.getApplicationContext(),
						timestamp);
				Helper.sendException(this.getApplicationContext(), ex);
			}
			System.gc();
		}
	}

	/**
	 * Each step has its own try, so a failure in one, such as stop on an unprepared player, does
	 * not skip the rest; with a null player every step throws and is swallowed. The wifi lock is
	 * released first.
	 */
	private void clearPlayer(MediaPlayer mPlayer) {
		try {
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		} catch (Exception ex) {

		}
		try {
			mPlayer.stop();
		} catch (Exception e) {

		}
		try {
			mPlayer.reset();
		} catch (Exception ex) {

		}
		try {
			mPlayer.release();
		} catch (Exception ex) {

		}

	}

	/**
	 * Copies the radio recording to the given file name through FileHelper.
	 */
	public void saveFileRadio(String fileName) {
		FileHelper fh = new FileHelper();
		fh.saveRadioFile(this.getApplicationContext(), fileName);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Resolves a playlist URL to a stream URL: a worker fetches at most 1000 bytes into stream.dat
	 * and scans up to 20 lines for http, rtsp, mms or pnm links, while this thread polls once a
	 * second for up to about 16 s. It returns the first link found, or the input URL when none is
	 * found or the fetch fails.
	 */
	private String getRawUrl(String url) {
		this.asyncInitUrl = url;
		this.asyncStatus = AsyncStatus.START;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// A scan-only wifi lock is taken only while wifi is still enabling.
					wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
						if (wifiLock != null && wifiLock.isHeld()) {
							wifiLock.release();
						}
						wifiLock = wm.createWifiLock(
								WifiManager.WIFI_MODE_SCAN_ONLY,
								"demo radio lock");
						wifiLock.acquire();
					}
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
				}
				String packetstreamUrl;
				ArrayList<String> returnUrls = new ArrayList<String>();
				asyncReturnUrl = asyncInitUrl;
				long beforeConnect = Calendar.getInstance()
						.getTimeInMillis();
				InputStream in = null;
				try {
					HttpContext httpContext = new BasicHttpContext();
					HttpClient httpclient = getHttpClient();
					HttpGet httpget = new HttpGet(asyncInitUrl);
					HttpResponse response;
					HttpEntity entity;
					response = httpclient.execute(httpget, httpContext);
					entity = response.getEntity();
					in = entity.getContent();
					String line;
					/*
					 * Die ersten Bytes in eine temporäre Datei schreiben
					 * und danach nach Stream-Links durchsuchen
					 */
					try {
						File file = new File(cacheDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						File file2 = new File(cacheDir + "/stream.dat");
						if (file2.exists()) {
							file2.delete();
						}
					} catch (Exception ex) {
						Helper.sendException(getApplicationContext(), ex, asyncInitUrl);
					}
					BufferedOutputStream writer = new BufferedOutputStream(
							new FileOutputStream(cacheDir + "/stream.dat", false));
					try {
						byte[] buff = new byte[1000];
						// A single read, so only the first chunk of the response, up to 1000
						// bytes, is scanned.
						int numChars = in.read(buff, 0, buff.length);
						// Ausgabe in den OutputStream
						writer.write(buff, 0, numChars);
					} catch (IOException ex) {
						Helper.sendException(getApplicationContext(), ex, asyncInitUrl);
					} finally {
						try {
							writer.close();
						} catch (Exception ex) {
							// ignorieren
						}
						try {
							asyncStatus = AsyncStatus.BEFORE_CLOSE;
							try {
								in.reset();
							} catch (Exception ex) {
								// ignorieren
							}
							in.close();
						} catch (Exception ex) {
							// ignorieren
						} finally {
							asyncStatus = AsyncStatus.AFTER_CLOSE;
						}
					}
					BufferedReader streamReader = new BufferedReader(
							new InputStreamReader(new FileInputStream(cacheDir + "/stream.dat")));
					try {
						int counter = 0;
						while ((line = streamReader.readLine()) != null && counter++ < 20 && returnUrls.size() < 2) {
							if (line.indexOf("http://") > -1) {
								returnUrls.add(line.substring(line.indexOf("http://")));
							}
							if (line.indexOf("rtsp://") > -1) {
								returnUrls.add(line.substring(line.indexOf("rtsp://")));
							}
							if (line.indexOf("mms://") > -1) {
								returnUrls.add(line.substring(line.indexOf("mms://")));
							}
							if (line.indexOf("pnm://") > -1) {
								returnUrls.add(line.substring(line.indexOf("pnm://")));
							}
						}
					} catch (IOException ex) {
						Helper.sendException(getApplicationContext(), ex);
					} finally {
						try {
							streamReader.close();
						} catch (Exception ex) {
							Helper.sendException(getApplicationContext(), ex);
						}
					}
				} catch (Exception e) {
					try {
						String error = "Timediff: "
								+ (Calendar.getInstance().getTimeInMillis() - beforeConnect)
								+ " asynciniturl: ";
						if (asyncInitUrl != null) {
							error += asyncInitUrl;
						}
						Helper.sendException(getApplicationContext(), e, error);
					} catch (Exception ex) {
						Helper.sendException(getApplicationContext(), ex);
					}
				}
				// Der erste gefundene Link wird verwendet
				if (returnUrls.size() == 0) {
					asyncReturnUrl = asyncInitUrl;
				} else if (returnUrls.size() == 1) {
					asyncReturnUrl = returnUrls.get(0);
				} else {
					packetstreamUrl = returnUrls.get(0);
					asyncReturnUrl = packetstreamUrl;
				}
				asyncStatus = AsyncStatus.FINISHED;
			}
		};
		Thread thread = new Thread(r);
		thread.start();
		// Thread wartet nur noch 15 Sekunden, falls das Laden nicht
		// geklappt hat
		int counter = 0;
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Helper.sendException(getApplicationContext(), e);
			}
			if (asyncStatus == AsyncStatus.FINISHED
					|| counter++ >= 15) {
				break;
			}
		}
		// An unfinished worker is interrupted and the URL it has set so far is returned, which
		// starts as the input URL.
		if (asyncStatus != AsyncStatus.FINISHED) {
			thread.interrupt();
		}
		try {
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		} catch (Exception ex) {

		}
		return asyncReturnUrl;
	}

	/**
	 * Resets the title and releases the player; the files in the cache directory are not touched.
	 */
	private void clearCache(String cacheDir) {
		// Player-Fehler aufräumen
		streamTitle = "";
		if (cacheDir != null) {
			try {
				clearPlayer(mediaPlayer);
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
			}
		}
	}

	/**
	 * Takes a wifi lock if wifi is enabling, then runs the ffmpeg session.
	 */
	private void playFFmpeg(String url) throws IOException {
		try {
			// Lock activieren
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY,
						"demo radio lock");
				wifiLock.acquire();
			}
		} catch (Exception ex) {
			Helper.sendException(this.getApplicationContext(), ex);

		}
		startFFmpeg(url);
	}

	/**
	 * Runs one ffmpeg session: starts and binds FFMpegService up to four times with 4 s waits,
	 * waits for data, starts the proxy and player, then monitors every 2 s until status leaves the
	 * active states. ERROR is thrown as IOException for runDownload to retry.
	 */
	private void startFFmpeg(String url) throws IOException {
		playUrl = url;
		int counter = 0;
		boolean startOK = false;
		ffmpegIntent = new Intent(getApplicationContext(), FFMpegService.class);
		ffmpegIntent = Helper.createExplicitFromImplicitIntent(
				this.getApplicationContext(), ffmpegIntent);
		ffmpegIntent.setAction("com.daldemex.player.media.FFMPEG_SERVICE");
		try {
			Timestamp timestamp = TimestampHelper
					.getTimestamp(this.getApplicationContext());
			// A kill flag with a live service stops the old process first and waits 5 s.
			if (timestamp.isFfmpegKill() && ffmpegService != null
					&& !ffmpegService.isStopped()) {
				ffmpegService.stop();
				Thread.sleep(5000);
				ffmpegService = null;
			}
			do {
				this.getApplication().startService(ffmpegIntent);
				this.getApplication().bindService(ffmpegIntent, mConnection,
						Context.BIND_AUTO_CREATE);
				Thread.sleep(4000);
				if (ffmpegService != null && !ffmpegService.isStopped()) {
					startOK = true;
				}
				counter++;
			} while (!startOK && counter < 4);
			// After four failed starts stopRadio sets the stop flag, which the monitor loop below
			// notices within 5 s.
			if (!startOK) {
				stopRadio();
			}
			ffmpegRunning = true;
			status = Status.INIT;
			if (isChromecast) {
				Thread.sleep(1000);
			} else {
				// Gives ffmpeg 15 s, or 1 s with isChromecast, to fill the file before the proxy
				// reads it.
				Thread.sleep(15000);
			}
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e, "Url: "
					+ url);
		}
		try {
			startMediaPlayer();
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e, "Url: "
					+ url);
		}
		long checkSleepTime = 0;
		long checkStopTime = 0;
		FileHelper fh = new FileHelper();
		long filesize = 0;
		long aktFilesize = 0;
		long checktime = 0;
		do {
			try {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying() && status != Status.STOPPED) {
						status = Status.PLAYING;
					}
				}
			} catch (IllegalStateException ise) {
				try {
					mediaPlayer.reset();
				} catch (Exception ex) {

				}
				Helper.sendException(this.getApplicationContext(), ise, "Url: "
						+ url + " Status: " + status.name());
			} catch (Exception e) {
				Helper.sendException(this.getApplicationContext(), e, "Url: "
						+ url + " Status: " + status.name());
			}
			// Stall check: checktime grows by 2000 each pass and resets when the file grows; after
			// 20 passes of 2 s without growth it reaches 40,000 and the next pass sets ERROR.
			aktFilesize = fh.getCurrentDownload(cacheDir).length();
			// Wächst der Download 40 Sekunden lang nicht, ist das ein Fehler
			if (aktFilesize <= filesize
					&& checktime >= 40000) {
				status = Status.ERROR;
			} else {
				if (aktFilesize > filesize) {
					checktime = 0;
				}
				filesize = aktFilesize;
			}
			// 30 secs Bereich
			if (Calendar.getInstance().getTimeInMillis() - checkSleepTime > 30000) {
				checkSleepTime = Calendar.getInstance().getTimeInMillis();
				if (this.isTimestampStop()) {
					this.status = Status.STOPPED;
					this.stopRadio();
				} else {
					try {
						if (url.toLowerCase().startsWith("http")) {
							if (isChromecast) {
								setStreamTitle(url);
							} else if (mediaPlayer != null
									&& mediaPlayer.isPlaying()) {
								if (station != null
										&& station.getFormat() != StreamFormat.WMA) {
									setStreamTitle(url);
								}
							}
						}
					} catch (Exception e) {
						Log.e("error", "Fehler", e);
					}
				}
			}
			// Every 5 s the persisted stop flag is checked.
			if (Calendar.getInstance().getTimeInMillis() - checkStopTime > 5000) {
				checkStopTime = Calendar.getInstance().getTimeInMillis();
				if (TimestampDbAdapter.getInstance(this.getApplication())
						.getTimestamp().isFmstop()) {
					this.status = Status.STOPPED;
					this.stopRadio();
				}
			}
			try {
				Thread.sleep(2000);
				checktime = checktime + 2000;
			} catch (InterruptedException e) {
				Helper.sendException(this.getApplicationContext(), e, "Url: "
						+ url);
			}
		} while (status == Status.INIT || status == Status.PAUSE
				|| status == Status.PLAYING || status == Status.STARTBUFFER);
		if (status == Status.ERROR) {
			throw new IOException("Url: " + url);
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Once bound, ffmpeg is told to write playUrl into the next download file of cacheDir.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				ffmpegService = IFFMpegService.Stub.asInterface(service);
				FileHelper fh = new FileHelper();
				downloadingMediaFile = fh.getNextDownload(cacheDir);
				ffmpegService.start(playUrl,
						downloadingMediaFile.getAbsolutePath(), cacheDir,
						isSchedule);
			} catch (Exception e1) {
				Helper.sendException(getApplicationContext(), e1);
			}
		}

		// Clearing the reference makes the running checks treat ffmpeg as stopped.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			ffmpegService = null;
		}
	};

	/**
	 * Plays a URL directly with a new MediaPlayer and monitors it every 2 s, leaving only by
	 * IOException with status set to STOPPED or RESTART. Since startRadio sets isRecordingMode,
	 * the first pass ends with RESTART unless switchRecordingMode(false) was called.
	 */
	private void playStreamUrl(String url) throws IOException {
		long checkSleepTime = 0;
		long checkPlayingTime;
		// Starting 35,000 ms in the past makes the first title fetch happen after about 10 s
		// instead of 45 s.
		long checkTitleTime = Calendar.getInstance().getTimeInMillis() - 35000;
		try {
			mediaPlayer.reset();
			mediaPlayer.release();
		} catch (Exception ex) {
			Helper.sendException(this.getApplicationContext(), ex);
			try {
				mediaPlayer.release();
			} catch (Exception ex2) {

			}
		}
		mediaPlayer = new MediaPlayer();
		try {

			PlayerThread pt = null;
			status = Status.STARTBUFFER;
			pt = new PlayerThread(url);
			pt.start();
		} catch (Exception e) {

		}
		try {
			// Lock activieren
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY,
						"demo radio lock");
				wifiLock.acquire();
			}
		} catch (Exception ex) {
			Helper.sendException(this.getApplicationContext(), ex);

		}
		checkPlayingTime = Calendar.getInstance().getTimeInMillis();
		do {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					status = Status.PLAYING;
					checkPlayingTime = Calendar.getInstance()
							.getTimeInMillis();
				}
			} catch (Exception ex) {
				Helper.sendException(this.getApplicationContext(), ex);
			}

			// Eight seconds without a playing player switch to recording mode with RESTART.
			if (Calendar.getInstance().getTimeInMillis() - checkPlayingTime > 8000) {
				isRecordingMode = true;
				status = Status.RESTART;
				clearPlayer(mediaPlayer);
				throw new IOException("change to recording mode");
			}
			// Titel alle 45 Sekunden
			if (Calendar.getInstance().getTimeInMillis() - checkTitleTime > 45000) {
				checkTitleTime = Calendar.getInstance().getTimeInMillis();
				try {
					if (mediaPlayer != null && mediaPlayer.isPlaying()
							|| isChromecast) {
						setStreamTitle(url);
					}
				} catch (Exception ex) {
					Helper.sendException(this.getApplicationContext(), ex);
				}
			}
			// Stop im Timestamp gesetzt
			if (isStopped()) {
				status = Status.STOPPED;
				clearPlayer(mediaPlayer);
				throw new IOException("is stopped detected");
			}
			if (isRecordingMode) {
				status = Status.RESTART; // Neustart von caller
				clearPlayer(mediaPlayer);
				throw new IOException("change to recording mode");
			}
			// 30 secs Bereich
			if (Calendar.getInstance().getTimeInMillis() - checkSleepTime > 30000) {
				checkSleepTime = Calendar.getInstance().getTimeInMillis();
				if (isTimestampStop()) {
					status = Status.STOPPED;
					clearPlayer(mediaPlayer);
					throw new IOException("initUrl-Changed");
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				Helper.sendException(this.getApplicationContext(), ex);
			}

		} while (status == Status.INIT || status == Status.PAUSE
				|| status == Status.PLAYING || status == Status.STARTBUFFER);
	}

	/**
	 * Wifi is checked before mobile; any failure reports NOTHING.
	 */
	private ConnectionType getConnectionType() {
		NetworkInfo mWifi;
		NetworkInfo mMobile;

		ConnectionType connectionType = ConnectionType.NOTHING;
		try {
			mWifi = ((ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				connectionType = ConnectionType.WIFI;
			} else {
				mMobile = ((ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mMobile.isConnected()) {
					connectionType = ConnectionType.MOBILE;
				}
			}
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e);
			connectionType = ConnectionType.NOTHING;
		}
		return connectionType;
	}

	/**
	 * Lädt den Stream von url in die nächste Download-Datei.
	 * 
	 * Sobald INTIAL_KB_BUFFER Kilobytes geladen sind, wird der MediaPlayer
	 * gestartet.
	 */
	private void downloadAudioIncrement(String url) throws Exception {

		// Each call writes into a new download file and counts bytes from zero.
		FileHelper fh = new FileHelper();
		downloadingMediaFile = fh.getNextDownload(cacheDir);

		totalBytesRead = 0;
		/*
		 * Erzeugt den FileOutputStream
		 */
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(
					downloadingMediaFile), 1024);
		} catch (FileNotFoundException fnfe) {
			Helper.sendException(this.getApplicationContext(), fnfe);

		}
		boolean startCall = false;
		byte[] buf = new byte[4096];
		int incrementalBytesRead = 0;

		InputStream stream = null;
		// The connection type at start is kept for the error messages.
		ConnectionType connectionType = getConnectionType();
		try {
			// Plain sockets through IcyClientConnManager, with the 7 s connect and read timeouts.
			Scheme http = new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80);
			Scheme ftp = new Scheme("ftp", PlainSocketFactory
					.getSocketFactory(), 21);
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(http);
			sr.register(ftp);
			HttpParams httpParams = new BasicHttpParams();
			HttpContext httpContext = new BasicHttpContext();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					this.connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, this.connectTimeout);
			HttpClient httpclient = new DefaultHttpClient(
					new IcyClientConnManager(httpParams, sr), httpParams);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response;
			HttpEntity entity;
			response = httpclient.execute(httpget, httpContext);
			entity = response.getEntity();
			stream = entity.getContent();

			long checkTime = 0;
			long checkSleepTime = 0;
			lastBufferingPosition = 0;
			try {
				// Lock activieren
				wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
					if (wifiLock != null && wifiLock.isHeld()) {
						wifiLock.release();
					}
					wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY,
							"demo radio lock");
					wifiLock.acquire();
				}
			} catch (Exception ex) {
				Helper.sendException(this.getApplicationContext(), ex);

			}
			// Leaves by break on the byte limit or an inactive status, or by exception on a stop,
			// a broken read or a timestamp stop.
			while (true) {
				// 1,8 secs Bereich
				if (Calendar.getInstance().getTimeInMillis() - checkTime > 1800) {
					checkTime = Calendar.getInstance().getTimeInMillis();
					// Stop im Timestamp gesetzt
					if (isStopped()) {
						status = Status.STOPPED;
						throw new IOException("is stopped detected");
					}
				}
				int numread;
				int readCounter = 0;
				// Empty or failed reads are retried with 200 ms pauses; when the counter reaches 5
				// the stream counts as broken and an IOException is thrown.
				do {
					try {
						numread = stream.read(buf);
					} catch (Exception ex) {
						Helper.sendException(this.getApplicationContext(), ex);
						numread = 0;
					}
					if (numread <= 0) {
						Thread.sleep(200);
					}
					readCounter++;
				} while (numread <= 0 && readCounter < 5);
				if (readCounter == 5) {
					throw new IOException("numread <= 0 Url: " + url
							+ "totalBytesRead " + totalBytesRead
							+ " Connection on Start: " + connectionType.name()
							+ " Connection on crash "
							+ getConnectionType().name());
				}
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				incrementalBytesRead += numread;
				// For example 240,500 bytes read give 240 KB, which meets INTIAL_KB_BUFFER and
				// starts the player once.
				totalKbRead = totalBytesRead / 1000;
				if (this.status != Status.PAUSE && totalKbRead >= INTIAL_KB_BUFFER
						&& startCall == false) {
					startCall = true;
					startMediaPlayer(); // Start Streaming
				}
				// 15 secs Bereich
				if (Calendar.getInstance().getTimeInMillis() - checkSleepTime > 15000) {
					checkSleepTime = Calendar.getInstance().getTimeInMillis();
					if (this.isTimestampStop()) {
						status = Status.STOPPED;
						Helper.clearNotification(this.getApplicationContext());
						throw new IOException("Timestamp Stop");
					}
					if (isSchedule) {
						PowerManager.WakeLock lock = InternetRadioService
								.getLock(this.getApplicationContext());
						if (!lock.isHeld()
								&& Calendar.getInstance().getTimeInMillis()
								- lastWakeLock > 1200000) {
							lastWakeLock = Calendar.getInstance()
									.getTimeInMillis();
							lock.acquire(8000);
						}
					}
					try {
						if (isChromecast) {
							setStreamTitle(url);
						} else if (mediaPlayer != null
								&& mediaPlayer.isPlaying()) {
							setStreamTitle(url);
						}
					} catch (Exception e) {
						Log.e("error", "Fehler", e);
					}
				}
				// Reaching maxBytes, for example 50,000,000 bytes, ends this file; the code below
				// turns that into RESTART.
				if (totalBytesRead >= maxBytes
						|| (status != Status.INIT
						&& status != Status.PAUSE
						&& status != Status.PLAYING && status != Status.STARTBUFFER)) {
					break;
				}
			}
		} catch (ProtocolException pe) {
			// A protocol error marks the station as WMA so runDownload's next pass uses ffmpeg.
			Helper.sendException(this.getApplicationContext(), pe, "Url: "
					+ url + " maxBytes: " + maxBytes + "totalread: "
					+ totalBytesRead);
			station.setFormat(StreamFormat.WMA);
			station.setUrl(url);
			status = Status.ERROR;
			clearPlayer(mediaPlayer);
		} catch (SocketException se) {
			Helper.sendException(this.getApplicationContext(), se, "Url: "
					+ url);
			status = Status.ERROR;
			clearPlayer(mediaPlayer);
		} catch (Exception e) {
			Helper.sendException(this.getApplicationContext(), e, "Url: "
					+ url + "totalBytesRead " + totalBytesRead
					+ " Connection on Start: " + connectionType.name()
					+ " Connection on crash " + getConnectionType().name());
			// wird der Service gestoped, gibt es natürlich Probleme
			if (status != Status.DESTROY && status != Status.STOPPED) {
				status = Status.ERROR;
			}
			clearPlayer(mediaPlayer);
		} finally {
			// The player is released and both streams closed on every exit path.
			clearCache(cacheDir);
			try {
				out.close();
			} catch (Exception eoc) {

			}
			try {
				stream.close();
			} catch (Exception esc) {

			}
		}
		// A first attempt that never reached the initial buffer is a connection problem and
		// retried as ERROR.
		if (totalKbRead < INTIAL_KB_BUFFER && restartCounter == 0) {
			status = Status.ERROR;
			throw new IOException("Connect Problem Url: " + url);
		}
		// A full file without another outcome becomes RESTART, which runDownload turns into ERROR
		// and a fresh download.
		if (totalBytesRead >= maxBytes && status != Status.ERROR
				&& status != Status.DESTROY && status != Status.STOPPED) {
			status = Status.RESTART;
			throw new IOException("maxBytes < bytesread Url: " + url);
		}
		// Every ending status is reported as IOException, so runDownload decides about retries.
		if (status == Status.STOPPED || status == Status.ERROR
				|| status == Status.DESTROY
				|| status == Status.RESTART) {
			throw new IOException("Status: " + status.name() + " Url: " + url + "totalBytesRead "
					+ totalBytesRead + " Connection on Start: "
					+ connectionType.name() + " Connection on crash "
					+ getConnectionType().name());
		}
	}

	/**
	 * Does nothing in schedule mode. Otherwise it starts a new proxy on the current download file
	 * at position 0, publishes the port, starts the 8 s player check and prepares a MediaPlayer on
	 * a PlayerThread; any failure is rethrown as IOException with ERROR unless already stopped or
	 * destroyed.
	 */
	private void startMediaPlayer() throws IOException {
		if (!isSchedule) {
			try {
				if (isStopped()) {
					status = Status.STOPPED;
					throw new IOException("stop detected");
				}
				FileHelper fh = new FileHelper();
				if (proxy != null) {
					proxy.stop();
				}
				File file = fh.getCurrentDownload(cacheDir);
				proxy = new StreamProxy(file, getApplication());
				proxy.init(0);
				proxy.start();
				String proxyUrl = String.format("http://127.0.0.1:%d/%s",
						proxy.getPort(),
						"http://gffstream.ic.llnwd.net/stream/gffstream_stream_wdr_einslive_b");
				Timestamp timestamp = TimestampHelper.getTimestamp(getApplication());
				timestamp.setProxyPort(String.valueOf(proxy.getPort()));
				TimestampHelper.persistTimestamp(getApplication(), timestamp);
				if (!isChromecast) {
					playerCounter = 0;
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(CHECK_ANDROIDPLAYER, 8000);
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(this);
					PlayerThread pt = new PlayerThread(proxyUrl);
					pt.start();
				}
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
				if (status != Status.DESTROY && status != Status.STOPPED) {
					status = Status.ERROR;
				}
				throw new IOException("start failed");
			}
		}
	}

	/**
	 * Title fetches stop after 4 consecutive empty results or once an error sets titleCounter to
	 * 999.
	 */
	private void setStreamTitle(String url) {
		if (titleCounter < 4) {
			TitleThread tt = new TitleThread(url);
			tt.start();
		}
	}

	/**
	 * Bereitet den MediaPlayer im Hintergrund vor und startet die Wiedergabe.
	 */
	private class PlayerThread extends Thread {
		String url;

		PlayerThread(String url) {
			this.url = url;
		}

		/**
		 * Prepares the shared mediaPlayer on this thread because prepare blocks while the stream
		 * buffers; the prepared callback starts playback, paused at once when a call is active.
		 */
		public void run() {
			try {
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						try {
							if (detectRing) {
								mediaPlayer.start();
								mediaPlayer.pause();
							} else {
								mediaPlayer.start();
							}
							isStopped = false;
							status = Status.PLAYING;
						} catch (IllegalStateException ex) {
							String tmpUrl = "unbekannte Url";
							if (playUrl != null) {
								tmpUrl = playUrl;
							}
							Helper.sendException(getApplicationContext(), ex,
									"Url: " + tmpUrl + " playerCounter: "
											+ playerCounter);
							clearPlayer(mediaPlayer);
							// playerCounter values 0, 1 and 2 schedule a restart 2 s later; at 3
							// the counter resets and status becomes ERROR, which ends the download
							// loop.
							if (playerCounter++ < 3
									&& (status == Status.INIT
									|| status == Status.PLAYING || status == Status.STARTBUFFER)) {
								mHandler.sendEmptyMessageDelayed(
										RESTART_PLAYER, 2000);
							} else {
								playerCounter = 0;
								status = Status.ERROR;
							}
						} catch (Exception ex) {
							String tmpUrl = "unbekannte Url";
							if (playUrl != null) {
								tmpUrl = playUrl;
							}
							Helper.sendException(getApplicationContext(), ex,
									"Url: " + tmpUrl);
							clearPlayer(mediaPlayer);
							status = Status.ERROR;
						}
					}
				});
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare(); // might take long! (for buffering,
				// etc)
			} catch (IllegalStateException ex) {
				String tmpUrl = "unbekannte Url";
				if (playUrl != null) {
					tmpUrl = playUrl;
				}
				Helper.sendException(getApplicationContext(), ex, "Url: "
						+ tmpUrl + " playerCounter: " + playerCounter);
				clearPlayer(mediaPlayer);
				// Same retry rule as in the prepared callback, for failures in setDataSource or
				// prepare.
				if (playerCounter++ < 3
						&& (status == Status.INIT || status == Status.PLAYING || status == Status.STARTBUFFER)) {
					mHandler.sendEmptyMessageDelayed(RESTART_PLAYER, 2000);
				} else {
					playerCounter = 0;
					status = Status.ERROR;
				}
			} catch (Exception ex) {
				String tmpUrl = "unbekannte Url";
				if (playUrl != null) {
					tmpUrl = playUrl;
				}
				Helper.sendException(getApplicationContext(), ex, "Url: "
						+ tmpUrl);
				clearPlayer(mediaPlayer);
				status = Status.ERROR;
			}
		}
	}

	// In dieser Klasse darf kein Fehler drin sein -> FC
	private class PhoneListener extends PhoneStateListener {
		/**
		 * Ringing or an active call pauses a playing player with status PAUSE; back to idle
		 * resumes only after such a pause and only if the radio was not stopped. Each branch
		 * catches its own exceptions.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					if (detectRing) {
						if (mediaPlayer != null) {
							if (status != Status.STOPPED) {
								status = Status.PLAYING;
								isStopped = false;
								mediaPlayer.start();
							}
						}
					}
					detectRing = false;
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					detectRing = true;
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						status = Status.PAUSE;
						mediaPlayer.pause();
					}
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					detectRing = true;
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						status = Status.PAUSE;
						mediaPlayer.pause();
					}
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
				}
				break;
			}
		}
	}

	// Liest den Stream-Titel aus den ICY-Metadaten des Streams
	private class TitleThread extends Thread {
		String url;

		TitleThread(String url) {
			this.url = url;
		}

		/**
		 * Opens a second connection to the stream asking for ICY metadata and reads until a
		 * StreamTitle tag appears or 40,000 bytes are consumed; a new title sets titleChanged for
		 * the client.
		 */
		public void run() {
			asyncStatus = AsyncStatus.START;
			asyncInitUrl = url;
			String title = "";
			InputStream in = null;
			try {
				HttpContext httpContext = new BasicHttpContext();
				HttpClient httpclient = getHttpClient();
				HttpGet httpget = new HttpGet(asyncInitUrl);
				// These headers ask the server to interleave metadata blocks into the audio.
				httpget.addHeader("Icy-Metadata", "1");
				httpget.addHeader("Icy-Info", "1");
				HttpResponse response;
				HttpEntity entity;
				response = httpclient.execute(httpget, httpContext);
				entity = response.getEntity();
				in = entity.getContent();
				String metaint = null;
				// icy-metaint tells the parser how many audio bytes lie between metadata blocks.
				for (Header header : response.getAllHeaders()) {
					if (header.getName().equals("icy-metaint")) {
						metaint = header.getValue();
					}
				}
				IcyInputStream icyIn = null;
				if (metaint == null) {
					icyIn = new IcyInputStream(new BufferedInputStream(in));
				} else {
					icyIn = new IcyInputStream(new BufferedInputStream(in), metaint);
				}
				// höchstens 40000 Bytes lesen, bevor aufgegeben wird
				int counter = 0;
				boolean foundTags = false;
				byte[] skipBuffer = new byte[1000];
				MP3Tag tag;
				// Reads in 1000-byte chunks, so at most 40 passes before giving up.
				do {
					try {
						if (icyIn.available() > -1) {
							tag = icyIn.getTag("StreamTitle");
							if (tag != null && tag.getValue() != null) {
								foundTags = true;
								title = (String) tag.getValue();
							}
							icyIn.read(skipBuffer, 0, skipBuffer.length);
						}
					} catch (ArrayIndexOutOfBoundsException ignored) {

					} catch (StringIndexOutOfBoundsException ignored) {

					} finally {
						counter = counter + skipBuffer.length;
					}
				} while (icyIn.available() > -1 && counter < 40000 && !foundTags);
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
				title = "";
				// 999 keeps setStreamTitle from starting more threads.
				titleCounter = 999;
			} finally {
				try {
					asyncStatus = AsyncStatus.BEFORE_CLOSE;
					in.close();
				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
					titleCounter = 999;
				}
			}
			// A found title resets the failure count, and only a changed title sets titleChanged.
			if (title != null && title.length() > 0) {
				titleCounter = 0;
				title = fixEncoding(title);
				if (title != null && !title.equals(streamTitle)) {
					titleChanged = true;
					streamTitle = title;
				}
			} else {
				titleCounter++;
			}
			asyncStatus = AsyncStatus.AFTER_CLOSE;
		}
	}

	/**
	 * Uses the HttpClient shared by the application.
	 */
	private HttpClient getHttpClient() {
		DaldeMexApplication app = (DaldeMexApplication) this
				.getApplication();
		return app.getHttpClient();
	}

	/**
	 * Repairs UTF-8 text that was decoded as Latin-1: the characters are turned back into Latin-1
	 * bytes and decoded as UTF-8 if those bytes form valid UTF-8. For example the two characters
	 * Ã¼ give bytes C3 BC, which decode to ü; text that is not valid UTF-8 is returned unchanged.
	 */
	public static String fixEncoding(String latin1) {
		try {
			byte[] bytes = latin1.getBytes("ISO-8859-1");
			if (!validUTF8(bytes)) {
				return latin1;
			}
			// Yes, it CAN be converted to UTF-8
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Impossible, throw unchecked
			throw new IllegalStateException("No Latin1 or UTF-8: "
					+ e.getMessage());
		}
	}

	/**
	 * Checks the byte structure of UTF-8: an optional BOM is skipped, each lead byte 110xxxxx,
	 * 1110xxxx or 11110xxx requires one, two or three trailing bytes of the form 10xxxxxx, and any
	 * other byte with the high bit set fails. For example C3 BC passes, while C3 41 fails on the
	 * second byte.
	 */
	public static boolean validUTF8(byte[] input) {
		int i = 0;
		// Check for BOM
		if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
				&& (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
			i = 3;
		}
		int end;
		for (int j = input.length; i < j; ++i) {
			int octet = input[i];
			if ((octet & 0x80) == 0) {
				continue; // ASCII
			}
			// Check for UTF-8 leading byte
			if ((octet & 0xE0) == 0xC0) {
				end = i + 1;
			} else if ((octet & 0xF0) == 0xE0) {
				end = i + 2;
			} else if ((octet & 0xF8) == 0xF0) {
				end = i + 3;
			} else {
				return false;
			}
			// For example a two-byte input whose second byte is a lead byte needs end = 2, which
			// is not below length 2, so it fails.
			if (end >= j) {
				// Truncated sequence at the end of the input
				return false;
			}
			while (i < end) {
				i++;
				octet = input[i];
				if ((octet & 0xC0) != 0x80) {
					// Not a valid trailing byte
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Restarts the player when the position is above 0 and unchanged since the previous call while
	 * the duration is under 1000 ms; otherwise it records the position.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// Steht die Position still, den Player neu vorbereiten
		if (mediaPlayer.getCurrentPosition() == lastBufferingPosition
				&& mediaPlayer.getCurrentPosition() > 0 && mediaPlayer.getDuration() < 1000) {
			mediaPlayer.stop();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Helper.sendException(getApplicationContext(), e);
			}
			mediaPlayer.prepareAsync();
			mediaPlayer.start();
		} else {
			lastBufferingPosition = mediaPlayer.getCurrentPosition();
		}
	}

	/**
	 * Starting here marks the stream PLAYING; a failure sets ERROR.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			isStopped = false;
			status = Status.PLAYING;
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
			status = Status.ERROR;
		}
	}

	/**
	 * Probes ports 8987 to 8996 by opening and closing a ServerSocket and caches the first that
	 * binds; 0 means none did.
	 */
	private int getPort() {
		int retPort;
		if (this.port > 0) {
			retPort = this.port;
		} else {
			ServerSocket socket = null;
			int validPort = 0;
			for (int i = 8987; i < 8997; i++) {
				if (validPort == 0) {
					try {
						socket = new ServerSocket(i);
						validPort = i;
					} catch (IOException ise) {
						Helper.sendException(this.getApplicationContext(), ise);
					} finally {
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException ise) {
								Helper.sendException(this.getApplicationContext(), ise);
							}
						}
					}
				}
			}
			this.port = validPort;
			retPort = this.port;
		}
		return retPort;
	}

	/**
	 * When the player reaches the end of the data, the proxy and player are rebuilt from position
	 * 900.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		seekTo(900, false);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * START to FINISHED tracks getRawUrl's worker; TitleThread only uses START, BEFORE_CLOSE and
	 * AFTER_CLOSE.
	 */
	private enum AsyncStatus {
		START, BEFORE_CLOSE, AFTER_CLOSE, FINISHED;
	}

	private enum ConnectionType {
		WIFI, MOBILE, NOTHING;
	}


	/**
	 * INIT, STARTBUFFER, PAUSE and PLAYING are active; ERROR repeats runDownload, RESTART is
	 * turned into ERROR, STOPPED and DESTROY end the session.
	 */
	protected enum Status {
		INIT, STARTBUFFER, PAUSE, PLAYING, STOPPED, ERROR, DESTROY, RESTART;
	}

}
