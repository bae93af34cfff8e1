/*
 * Drives the internet radio player screen by binding to the radio playback service, starting a
 * stream on a fresh start, and keeping the station name, title, elapsed time, cover art and sleep
 * timer label current while it plays. A private Handler runs several self-rescheduling loops: a
 * view refresh every 2000 ms, a cover and schedule check every 4000 ms, and a Chromecast watchdog
 * that restarts or relaunches remote playback when the service stops reading bytes. State is
 * shared with the service through its binder interface and with other components through a
 * persisted Timestamp record holding the stop flags, cover URL, last remote action and sleep time.
 * User actions are mostly forwarded to the hosting HomeActivity's handler as RadioMessage
 * ordinals. stopPlayer ends playback, unbinds, sets both stop flags and pops the fragment.
 */
package com.daldemex.player.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.android.gms.cast.MediaStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.FMCorruptStream;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Duration;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StationTaste;
import com.daldemex.player.fm.entities.StreamFormat;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.AppTestHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.LoadingMusicBrainz;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.InternetRadioService;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.DirectoryPicker;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.wear.Action;
import com.daldemex.player.wear.WearHelper;
import com.daldemex.player.wear.entities.WearMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Must be hosted by a HomeActivity, because onCreateView casts getActivity() to it and nearly
 * every path uses its handler, Chromecast state or stored radio connection.
 */
public class RadioPlayerFragment extends Fragment {
	
	/**
	 * What codes for mHandler. The handler also answers LoadingMusicBrainz.SET_COVER (1001) with a
	 * cover search result, so these values must stay distinct from it.
	 */
	private static final int SHOW_ELEMENTS = 2;
	private static final int CHECK_STOPPED = 3;
	private static final int CHECK_CHROMECAST = 5;
	private static final int CHECK_CHROMINIT = 6;
	private static final int CHECK_PLAYER = 7;
	private static final int WEAR_STARTRADIO = 8;
	private static final int WEAR_CLEAR = 9;
	/**
	 * Static, so it survives from one fragment instance to the next. It is set just before
	 * bindService, and onServiceConnected starts a stream only if the connection arrives within
	 * 5000 ms of it.
	 */
	private static long serviceCallTime = 0;

	
	/**
	 * Set at the start of onCreateView. Every listener and handler case below dereferences it, so
	 * none of them may run before the view is created.
	 */
	private HomeActivity activity;
	
	/**
	 * Time in ms of the last corrupt-stream handling in updateViewElements. It keeps that handling
	 * to at most once per 5000 ms.
	 */
	long lastCorrupt = 0;

    private ProgressBar mProgress;
    private TextView textStation;
    private TextView textStationBody;
    private TextView textTitle;
    private TextView textDurationTitle;
    private TextView textDuration;
    private TextView textSleeptime;
    
    /**
     * Current station URL read from the playlist database when the view is built. It is used to
     * fill in the paused screen.
     */
    private String radioUrl;
    
    private ImageButton buttonStop;
    
    /**
     * Reused by stringForTime together with mFormatter. The builder is cleared before each format
     * call because the formatter appends to it.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    
    /**
     * Explicit intent used to bind the service and later, in stopPlayer, to stop it. It is null
     * unless onCreateView took the binding branch.
     */
    private Intent service;
	/**
	 * Once true, the SHOW_ELEMENTS loop stops rescheduling and updateViewElements does nothing. It
	 * is set by stopPlayer, by the corrupt-stream path and by any unexpected exception during a
	 * refresh.
	 */
	private boolean stopUpdate = false;
	
	/**
	 * Binder proxy set in onServiceConnected and cleared in onServiceDisconnected. Calls made
	 * without a null check sit inside try blocks.
	 */
	private IInternetRadioService mService = null;
	/**
	 * Set only when the seek bar moves by touch, so onStopTrackingTouch acts only on user drags.
	 * It is reset after every touch ends.
	 */
	private boolean mDragging;
    /**
     * True while the next service connection should start a fresh stream. It is cleared once the
     * start is issued, and also by stopPlayer.
     */
    private boolean newStart;
    /**
     * While false, onServiceConnected recreates the cache check file, resets the timestamp flags
     * and stops any playing stream before it starts. onCreateView sets it to false before each
     * bind.
     */
    private boolean reStart = false;
    private boolean stopPlayer = false;
    private boolean fullPlayer = false;
    private boolean isPaused = false;
    
    /**
     * Counts consecutive watchdog rounds that read zero bytes. At 3 a cast stop/start is
     * requested, and at 5 the count resets and the negative-count restart path runs.
     */
    private int noReadByteCounter = 0;
    
    /**
     * Last known station name, title, URL and elapsed time shown on screen. setDuration rebuilds
     * it from the service or loads it from stored data, and stopPlayer clears it.
     */
    private Duration persistDuration;
    
	private ObvizoPreferences pref;
	
	/**
	 * Plain title block shown when there is no cover. setCoverArt swaps it for the title overlay
	 * on the cover image.
	 */
	private View layoutTitleText;
	private ImageView imageBackground;
	private LinearLayout bannerLayout;
	
	/**
	 * Time of the last cover search started by a title change. It limits those searches to one per
	 * 5000 ms.
	 */
	private long lastTitleChanged = 0;
	
	/**
	 * Action passed in the arguments. STOP_RADIO makes the instance stop on creation and
	 * suppresses the now-playing updates sent to the wearable.
	 */
	private Action wearAction = Action.NOTHING;
	private WearHelper wearHelper = new WearHelper();
	
	/**
	 * Builds a playing, not paused, instance. Setting isnewinstance to true keeps the requested
	 * newstart from being overridden by the stored running flag in onCreateView.
	 */
	public static RadioPlayerFragment newInstance(boolean newStart, boolean fullplayer, Action wearAction) {
		RadioPlayerFragment f = new RadioPlayerFragment();
		Bundle args = new Bundle();
		args.putBoolean("newstart", newStart);
		args.putBoolean("fullplayer", fullplayer);
		args.putBoolean("stopplayer", false);
		args.putBoolean("ispaused", false);
		args.putBoolean("isnewinstance", true);
		args.putSerializable("wearableaction", wearAction);
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Same as the other factory, but lets the caller open the player paused. A paused player shows
	 * a play prompt and binds no service.
	 */
	public static RadioPlayerFragment newInstance(boolean newStart, boolean fullplayer, boolean isPaused, Action wearAction) {
		RadioPlayerFragment f = new RadioPlayerFragment();
		Bundle args = new Bundle();
		args.putBoolean("newstart", newStart);
		args.putBoolean("fullplayer", fullplayer);
		args.putBoolean("ispaused", isPaused);
		args.putBoolean("stopplayer", false);
		args.putBoolean("isnewinstance", true);
		args.putSerializable("wearableaction", wearAction);
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Created in onCreateView and handed to the activity, so that a later instance created only to
	 * stop playback can reuse it to unbind.
	 */
	private ServiceConnection mConnection = null;
    
	@SuppressLint({ "NewApi", "WrongViewCast" })
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		activity = (HomeActivity)getActivity();
		
		// If isnewinstance is absent or false, a requested new start is kept only when the stored
		// timestamp says the radio is not running. This way a stream that is already running is
		// not restarted.
		newStart = getArguments().getBoolean("newstart", true);
		if (newStart && !getArguments().getBoolean("isnewinstance", false)) {
			newStart = !TimestampHelper.getTimestamp(activity).isFmrunning();
		}
		
		// On API levels above 8, installs a thread policy that permits everything. As a result,
		// the file, database and binder calls this fragment makes on the main thread are not
		// reported.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        		.permitAll()
        		.build();
			StrictMode.setThreadPolicy(policy);
		}
		
		stopPlayer = getArguments().getBoolean("stopplayer", false);
		wearAction = (Action)getArguments().getSerializable("wearableaction");
		
		// A wearable stop request turns this into a stopping instance. It creates no connection,
		// reuses the activity's stored one, and calls stopPlayer further down.
		if (wearAction == Action.STOP_RADIO) {
			stopPlayer = true;
		}
		
		if (!stopPlayer) {
			if (activity.getRadioConnection() != null) {
			}
	        // onServiceConnected runs on the main thread after bindService. It always fills in the
	        // station header, and only on a fresh start does it run the start sequence.
	        mConnection = new ServiceConnection()
	        {
	            public void onServiceConnected(ComponentName className, IBinder service)
	            {
	            	try {
	            		try {
		                    mService = IInternetRadioService.Stub.asInterface(service);
		                    
		                    Intent i = activity.getIntent();
		
		            		i.putExtra("playernewstart", false);
		                    
		            		PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
		            		playlistAdapter.open(activity);
		            		
		                    // The station is looked up by the playlist's current radio URL. Its
		                    // name goes into both header views, and the title shows a buffering
		                    // placeholder until updateViewElements replaces it.
		                    String playlistUrl = playlistAdapter.getCurrentRadioUrl();
		                    playlistAdapter.close();
		
		                    FmDbAdapter fmdb = new FmDbAdapter();
		                    fmdb.open(activity);
		                    FMStation station = fmdb.getFMStation(playlistUrl);
		                    
		                    fmdb.close();
		                    
		                    textStation.setText(station.getName());
		                    textStationBody.setText(station.getName());
		                    
		                    textTitle.setText("buffering ...");
		                    
		                    // A stream starts only for a fresh start connected within 5000 ms of
		                    // the bind. For example, a bind at 0 that connects at 1200 starts
		                    // playback, while a connection after 5000 only refreshes the header.
		                    // newStart is cleared first so that a later reconnection does not
		                    // start again.
		                    if (newStart && Calendar.getInstance().getTimeInMillis() - serviceCallTime < 5000) {
		                    	newStart = false;
		                    	
		    	            	textDuration.setText("");
		    	            	// A blank Duration makes the refresh show the station and
		    	            	// placeholders instead of the previous stream's values until the
		    	            	// service reports a position.
		    	            	persistDuration = new Duration();
		    	            	persistDuration.setName("");
		    	            	persistDuration.setTitle("");
		    	            	
		    	            	mService.resetTitle();
		    	            	
		    	            	TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
		
		    	            	Timestamp timestamp = db.getTimestamp();
		    	            	
		    	            	// Sends the station to the wearable two seconds later. That
		    	            	// message then schedules clearing the wearable image after another
		    	            	// two seconds.
		    	            	mHandler.sendEmptyMessageDelayed(WEAR_STARTRADIO, 2000);
		    	            	
		    	            	boolean fileCheck = true;
		            	        
		            	        // Before a fresh start, the cache directory must be writable: the
		            	        // check file is deleted and recreated. Any failure there skips the
		            	        // start and offers a folder picker instead.
		            	        if (!reStart) {
		            	        	try {
			            	        	File file = new File(pref.getCacheDir());
			            	        	if (!file.exists()) {
			            	        		file.mkdirs();
			            	        	}
			            	        	
			            	        	File file1 = new File(pref.getCacheDir() + "/check.dat");
			            	        	if (file1.exists()) {
			            	        		file1.delete();
			            	        	}
			            	        	file1.createNewFile();
		            	        	} catch (Exception e) {
		            	        		fileCheck = false;
		            	        		Helper.sendException(activity, e);
		            	        	}

		            	        	// Marks both players stopped, resets the ffmpeg retry count,
		            	        	// clears the cover and puts lastremote 30000 ms in the future.
		            	        	// Because the watchdog acts only when now minus lastremote
		            	        	// exceeds 10000, it holds off for about 40000 ms from now.
		            	        	timestamp.setFmstop(true);
		                	        timestamp.setMediastop(true);
		            	            timestamp.setFfmpegRetry(0);
		            	            timestamp.setLastremote(Calendar.getInstance().getTimeInMillis() + 30000);
		            	            timestamp.setCoverUrl("");
		                        	db.persistTimestamp(timestamp);
		                        	
		                        	// Waits 2000 ms, then stops a stream that is still playing and
		                        	// waits another 2000 ms. Any failure is reported and the start
		                        	// continues.
		                        	try {
		                        		Thread.sleep(2000);
		                        		if (mService != null && mService.isPlaying()) {
			    	                    	mService.stop();
			                        		Thread.sleep(2000);
		                        		}
		                        	} catch (Exception e) {
		                        		Helper.sendException(activity, e);
		                        	}
		            	        }
		            	        
		            	        if (fileCheck) {
		            	        	// With a Chromecast attached, counts a cast play and schedules
		            	        	// CHECK_CHROMINIT. That check waits until the service has read
		            	        	// bytes before asking the activity to play on the cast device.
		            	        	if (activity.isChromecastConnected()) {
		            	        		if (station.getFormat() != StreamFormat.MP3) {
		            	        		}
		            	        		
		            	        		Helper.incrStatistik(activity, SimpleRadioStatistik.PLAY_CHROME);
		            	        		mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 2000);
		                        	}
	
		            	        	// fmstop is cleared only now, right before start.
		            	        	// CHECK_CHROMECAST reads this flag and stops rescheduling
		            	        	// itself while it is set.
		            	        	timestamp.setFmstop(false);
		                        	db.persistTimestamp(timestamp);
	
		            	        	// Starts streaming into the configured cache directory with
		            	        	// the configured size limit. The last argument tells the
		            	        	// service whether a cast device is attached.
		            	        	mService.start(pref.getCacheDir(), pref.getMaxCacheSizeInMB(), false, true, activity.isChromecastConnected());
		            	        } else {
		                        	// The dialog theme is set before building and reset after
		                        	// showing. Confirming opens the directory picker at the radio
		                        	// folder and asks the activity to repeat its last message.
		                        	Helper.setDialogTheme(activity);
		                        	new AlertDialog.Builder(activity)
		                            .setMessage(pref.getText(T.MESSAGE_CANT_SAVE))
		                            .setPositiveButton("SUCCESS", new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                	new Intent(activity, HomeActivity.class);
		                    	    		FolderDbAdapter fdbAdapter = new FolderDbAdapter();
		                    	    		fdbAdapter.open(activity);
		                    	            Folder radioFolder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(activity));
		                    	            fdbAdapter.close();
		                                	
		                    	            Intent i = new Intent(activity, DirectoryPicker.class);
		                    	            i.putExtra("startdir", radioFolder.getDirectory());
		                    	            i.putExtra("headertext", pref.getText(T.MP3_FOLDER));
		                    	            i.putExtra("footertext", pref.getText(T.LOCAL_DIRPICKER_FOOTER));
		                    	        		
		                    	            activity.startActivity(i);
		                    	            
		                    	            activity.getHandler().sendEmptyMessage(RadioMessage.REPEAT_LAST_MESSAGE.ordinal());
		                    	        		
		                            }
		                    		}).show();
		                        	pref.resetTheme();
		                        }
	            	        }
	            	} catch (DeadObjectException ex) {
	            	}
	            	} catch (Exception e) {
	        			Log.e("error", "Fehler", e);
	        		}
	            }
	
	            public void onServiceDisconnected(ComponentName className)
	            {
	                // With mService null, the handler loops and updateViewElements treat the
	                // service as absent and fall back to database values.
	                mService = null;
	            }
	        };
	        activity.setRadioConnection(mConnection);
		} else {
			// A stopping instance binds nothing and takes over the connection the playing instance
			// left with the activity, so stopPlayer can unbind it.
			mConnection = activity.getRadioConnection(); 
		}
		
		// Assigned before the service can connect, which matters because onServiceConnected reads
		// the cache directory and texts from it.
		pref = ObvizoPreferences.getInstance(getActivity());
		
		isPaused = getArguments().getBoolean("ispaused", false);
		
		fullPlayer = getArguments().getBoolean("fullplayer", false);
		
		View v = null;
		// Only the full layout has the cover background and banner area. The cover checks in
		// CHECK_STOPPED and the cover search in updateViewElements run only when fullPlayer is
		// true.
		if (fullPlayer) {
			v = inflater.inflate(R.layout.fragment_radioplayer_full, container, false);
			
			imageBackground = (ImageView)v.findViewById(R.id.imageBackground);
			imageBackground.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Tapping the cover behaves exactly like tapping the title.
					textTitle.performClick();
				}
			});

			bannerLayout = (LinearLayout)v.findViewById(R.id.bannerLayout);
		} else {
			v = inflater.inflate(R.layout.fragment_radioplayer, container, false);
		}
		
		// A fresh start clears the test helper's state, which updateViewElements later reads to
		// detect failed or corrupt stations.
		if (newStart) {
			AppTestHelper appHelper = new AppTestHelper(activity);
			appHelper.clear();
		}
		
		pref.getTexte();
		
		mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
        // Layoutelemente bestimmen
        textStation = (TextView)v.findViewById(R.id.text_station);
        
        // Font festlegen
        textStation.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.MEDIUM));
        
        textDuration = (TextView)v.findViewById(R.id.text_duration);
        
        // Font festlegen
        textDuration.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.LIGHT));
        
        textTitle = (TextView)v.findViewById(R.id.text_title);
        
        // Font festlegen
        textTitle.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.LIGHT));
        // In the full player a tap opens a web search for the current title. In the compact player
        // a tap asks the activity to open the full player without a fresh start.
        textTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (fullPlayer) {
					String title = "";
					
					// Prefers the service title held in persistDuration, because the text view may
					// still hold a placeholder.
					if (persistDuration != null &&
						persistDuration.getTitle() != null &&
						persistDuration.getTitle().length() > 0) {
						
						title = persistDuration.getTitle();
					} else {
						title = textTitle.getText().toString();
					}
					
					// Titles of three characters or fewer are not searched. If URL encoding fails,
					// the raw title is used in the query.
					if (title != null && title.length() > 3) {
			        	try {
							title = URLEncoder.encode(title, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
			        	
			        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.de/search?q=" + title)));
					}
				} else {
					Message msg = new Message();
					Bundle data = new Bundle();
	        		data.putBoolean("fullplayer", true);
	        		data.putBoolean("newstart", false);
	        		msg.setData(data);
	        		msg.what = RadioMessage.PLAY_RADIO.ordinal();
					
					activity.getHandler().sendMessage(msg);
				}
			}
		});
        
        textDurationTitle = (TextView)v.findViewById(R.id.text_duration_title);
        // The duration title, title block, country button and station body all forward their taps
        // to textTitle, so its listener alone decides what a tap does.
        textDurationTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				textTitle.performClick();
			}
		});
        
        layoutTitleText = v.findViewById(R.id.layoutTitleText);
        layoutTitleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				textTitle.performClick();
			}
		});
        
        View countryButton = v.findViewById(R.id.buttonCountry);
        countryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				textTitle.performClick();
			}
		});
        
        textStationBody = (TextView)v.findViewById(R.id.text_station_body);
        textStationBody.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.MEDIUM));
        textStationBody.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				textTitle.performClick();
			}
		});
        
        textSleeptime = (TextView)v.findViewById(R.id.text_sleeptime);
        
        // Font festlegen
        textSleeptime.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.LIGHT));
        // Offers six timer choices. Their order must match the case numbers in
        // getTimerAlertDialog: 0 is off, then 15, 30, 45, 60 and 90 minutes.
        textSleeptime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	        	
				MenuListEntry entry = new MenuListEntry(R.drawable.blank_line, "off");
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "15 min");
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "30 min");
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "45 min");
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "60 min");
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "90 min");
	        	menuList.add(entry);
				
	        	MenuListAdapter adapter = new MenuListAdapter(getActivity(), menuList, true);
	        	
	        	AlertDialog.Builder dlg = null;
	        	
	        	Helper.setDialogTheme(activity);
	        	
	        	// Passes sleepSave as false through to every TimestampHelper.updateSleepTimer call
	        	// made by the dialog.
	        	dlg = getTimerAlertDialog(adapter, pref.getText(T.MESSAGE_ACTIVATE_TIMER), false);
	            dlg.show();
	            
	            pref.resetTheme();
			}
		});
        
        // Shows the stored sleep time as HH:mm only while it lies in the future. A past or zero
        // value is shown as deactivated.
        if (TimestampHelper.getTimestamp(activity).getSleeptime() > Calendar.getInstance().getTimeInMillis()) {
        	
        	Date sleepDate = new Date(TimestampHelper.getTimestamp(activity).getSleeptime());
        	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 

        	textSleeptime.setText("Sleeptime " + formatter.format(sleepDate));
        } else {
        	textSleeptime.setText("Sleeptime " + pref.getText(T.DEACTIVE));
        }

        buttonStop = (ImageButton)v.findViewById(R.id.buttonStop);
        
        ImageButton buttonFavorit = (ImageButton)v.findViewById(R.id.buttonFavorit);
        ImageView buttonMenu = (ImageView)v.findViewById(R.id.buttonMenu);
        
        // A paused full player shows the play icon, and the stop button then starts playback
        // instead of stopping.
        if (isPaused && fullPlayer) {
        	buttonStop.setImageResource(R.drawable.button_player_play);
        }
        
        // Listeners setzen
        buttonStop.setOnClickListener(new View.OnClickListener() {
			
			// When paused, sends PLAY_RADIO with newstart true so that a fresh stream starts. When
			// playing, clears the test state and the notification, then stops playback and pops
			// this fragment.
			public void onClick(View view) {
				// Pause / Play / Stop
				if (isPaused) {
					
					Message msg = new Message();
					Bundle data = new Bundle();
	        		data.putBoolean("fullplayer", true);
	        		data.putBoolean("newstart", true);
	        		msg.setData(data);
	        		msg.what = RadioMessage.PLAY_RADIO.ordinal();
					
					activity.getHandler().sendMessage(msg);
					
				} else {
					AppTestHelper appHelper = new AppTestHelper(activity);
					appHelper.clear();
					
					Helper.clearNotification(activity);
					
					stopPlayer();
				}
			}
		});
        
        // This local shadows the field of the same name but refers to the same view. Tapping the
        // elapsed time acts like the stop/play button.
        TextView textDuration = (TextView)v.findViewById(R.id.text_duration);
        textDuration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonStop.performClick();
			}
		});
        
        // A long press opens the system volume panel without changing the volume.
        buttonFavorit.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
				manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 
						AudioManager.FLAG_SHOW_UI);

				return true;
			}
		});

        // Lists every favourite slot. A slot holding a station shows its name, cut to 20
        // characters plus two dots if longer; a slot with id -1 or less shows the favourite label
        // and its 1-based number.
        buttonFavorit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Station als Favoriten speichern !!!

				String text = "";
				
				String label = pref.getText(T.FAVORIT);
				
	        	
	        	ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	        	
	        	StationTasteDbAdapter db = new StationTasteDbAdapter();
	        	db.open(activity);
	        	List<FMStation> sender = db.getStationTastenSender();
	        	db.close();
	        	
	        	int counter = 1;
	        	// For example, slots with id 5 named Some Very Long Station Name and with id -1
	        	// give Some Very Long Stati.. and the label followed by 2.
	        	for (FMStation fmStation : sender) {
	        		if (fmStation.getId() > -1) {
		        		if (fmStation.getName().length() > 20) {
		        			text = text + fmStation.getName().substring(0, 20) + "..";
		        		} else {
		        			text = text + fmStation.getName();
		        		}
	        		} else {
	        			text = label + " " + counter;
	        		}
					
	        		MenuListEntry entry = new MenuListEntry(R.drawable.blank_line, text);
	        		menuList.add(entry);
	        		// Reset after each entry because the station branch appends to it.
	        		text = "";
	        		counter++;
	        	}

	        	MenuListAdapter adapter = new MenuListAdapter(activity, menuList, true);
	        	AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
	            .setTitle(pref.getText(T.SAVEON))
	            .setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FmDbAdapter fmAdapter = new FmDbAdapter();
						fmAdapter.open(activity);
						// The station currently playing is stored in slot which + 1, since the
						// list is 0-based and the slots are 1-based. It is stored only when the
						// station has a positive id.
						FMStation station = fmAdapter.getFMStation(getPlaylistUrl());
						fmAdapter.close();
						
						if (station.getId() > 0) {
							StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
							dbAdapter.open(activity);
							
							StationTaste stationTaste = dbAdapter.getStationTasteByTaste(which + 1);
							stationTaste.setStationid(station.getId());
							stationTaste.setStationTasteid(which + 1);
							stationTaste.setSpeaktext(pref.getText(T.FAVORIT) + " " + String.valueOf(which));
							dbAdapter.persistStationTaste(stationTaste);
							
							dbAdapter.close();
						}
						
						// Hides any soft keyboard, then asks the activity to repeat its last
						// message.
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm !=null) {
							imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
						}
						
						activity.getHandler().sendEmptyMessage(RadioMessage.REPEAT_LAST_MESSAGE.ordinal());
						
					}
	            	});

	        	dlg.show();
			}
		});
        
        // The list has two entries. Entry 0 opens the volume panel, and entry 1 reuses the sleep
        // timer dialog through textSleeptime.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
	        	ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	        	MenuListEntry entry = new MenuListEntry(R.drawable.blank_line, pref.getText(T.SOUND_VOLUME));
	        	menuList.add(entry);
				entry = new MenuListEntry(R.drawable.blank_line, "Sleeptime");
	        	menuList.add(entry);
	        	
	        	MenuListAdapter adapter = new MenuListAdapter(activity, menuList, true);
	        	AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
	            .setTitle("Action")
	            .setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
							manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 
									AudioManager.FLAG_SHOW_UI);
						} else if (which == 1) {
							textSleeptime.performClick();
						} else if (which == 2) {
							
							Helper.incrStatistik(activity, SimpleRadioStatistik.SHARE);


							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

							FmDbAdapter fmAdapter = new FmDbAdapter();
							fmAdapter.open(activity);
							FMStation station = fmAdapter.getFMStation(getPlaylistUrl());
							fmAdapter.close();

							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Simple Music - Station: " + station.getName());
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nstations.example/apps/sharestation.jsp#" + station.getId());
							startActivity(Intent.createChooser(shareIntent, pref.getText(T.SHARE)));
						}
					}
	            	});

	        	dlg.show();
				
			}
		});
        
        // Fortschrittsleiste setzen
        mProgress = (ProgressBar)v.findViewById(R.id.progress_bar);
        // If the layout's progress bar is a SeekBar, dragging it seeks through mSeekListener. The
        // scale runs from 0 to 1000 and starts at 1000.
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
            mProgress.setProgress(1000);
        }
        
        // Lautstärkeregler bei longClick auf die Titelleiste anzeigen
        textTitle.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
				manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 
						AudioManager.FLAG_SHOW_UI);

				return true;
			}
		});
        
        // Read here for the paused screen. onServiceConnected reads the same playlist value again
        // when the service connects.
        PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
        playlistAdapter.open(activity);
        radioUrl = playlistAdapter.getCurrentRadioUrl();
        playlistAdapter.close();

		// A paused player only shows the station and a press-play prompt. No service is bound and
		// no handler loop starts.
		if (isPaused) {
			if (radioUrl != null &&
					radioUrl.length() > 0) {

				FmDbAdapter dbAdapter = new FmDbAdapter();
				dbAdapter.open(activity);
				FMStation station = dbAdapter.getFMStation(radioUrl);
				dbAdapter.close();
				
				if (station.getName() != null &&
			            station.getName().length() > 0) {
			            // Stationname setzen
						textStation.setText(station.getName());
			            textStationBody.setText(station.getName());
			            textTitle.setText(pref.getText(T.MESSAGE_START_WITH_PLAY));
			    }
			}
		} else {
			// A stopping instance stops at once. Otherwise the service is bound and three loops
			// start: the view refresh now, the stop and cover check after 4000 ms, and the
			// Chromecast watchdog after 20000 ms.
			if (stopPlayer) {
		        stopPlayer();
			} else {
					reStart = false;
					
			        // Records the bind time that onServiceConnected compares against its 5000 ms
			        // window.
			        serviceCallTime = Calendar.getInstance().getTimeInMillis();
			        
					service = new Intent(activity, InternetRadioService.class);
					// Converted to an explicit intent before the action is set. BIND_AUTO_CREATE
					// creates the service if it is not running.
					service = Helper.createExplicitFromImplicitIntent(activity, service);
					service.setAction("com.daldemex.player.media.INTERNET_RADIO_SERVICE");
			        activity.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
			        
			        mHandler.sendEmptyMessage(SHOW_ELEMENTS);
			        mHandler.sendEmptyMessageDelayed(CHECK_STOPPED, 4000);
			        mHandler.sendEmptyMessageDelayed(CHECK_CHROMECAST, 20000);
	        }
		}
        
		return v;
	}
	
	/**
	 * Builds, but does not show, a list dialog whose row index selects the timer: 0 turns it off,
	 * and 1 to 5 set 15, 30, 45, 60 or 90 minutes. The caller's adapter must list its rows in that
	 * order, and any exception is swallowed.
	 */
	private AlertDialog.Builder getTimerAlertDialog(ListAdapter adapter, String headerText, final boolean sleepSave) {
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(headerText)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					switch (which) {
						case 0:
							TimestampHelper.updateSleepTimer(0, getActivity(), false);
							break;
						case 1:
							TimestampHelper.updateSleepTimer(15, getActivity(), sleepSave);
							break;
						case 2:
							TimestampHelper.updateSleepTimer(30, getActivity(), sleepSave);
							break;
						case 3:
							TimestampHelper.updateSleepTimer(45, getActivity(), sleepSave);
							break;
						case 4:
							TimestampHelper.updateSleepTimer(60, getActivity(), sleepSave);
							break;
						case 5:
							TimestampHelper.updateSleepTimer(90, getActivity(), sleepSave);
							break;
					}
					
					// After choices 0 to 4, the label is recomputed from the stored sleep time:
					// HH:mm if in the future, deactivated otherwise. Choice 5 leaves the label
					// unchanged.
					if (which != 5) {
			        	if (TimestampHelper.getTimestamp(activity).getSleeptime() > Calendar.getInstance().getTimeInMillis()) {
			        		Date sleepDate = new Date(TimestampHelper.getTimestamp(activity).getSleeptime());
				        	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
				        	
				        	textSleeptime.setText("Sleeptime " + formatter.format(sleepDate));
			        	} else {
				        	textSleeptime.setText("Sleeptime " + pref.getText(T.DEACTIVE));
			        	}
					}
				} catch (Exception e) {
				}
				
	        }
    	});
	}
    
    /**
     * Bound to the looper of the thread that constructs the fragment. Each polling case
     * reschedules itself only while mHandler is non-null, and onDestroy nulls it to end those
     * loops.
     */
    private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			Timestamp timestamp;
			
			switch (msg.what) {
			
			// Refreshes the views every 2000 ms until stopUpdate is set.
			case SHOW_ELEMENTS:
				
	            updateViewElements();
	            
	            if (!stopUpdate && mHandler != null) {
	                mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_ELEMENTS), 2000);
	            }
	            
				break;
				
			case CHECK_STOPPED:
				
				// Every 4000 ms, the full player first syncs its cover with the URL stored in the
				// timestamp. Then, if a schedule is starting or running, it hands off to the home
				// screen; otherwise it reschedules.
				timestamp = TimestampHelper.getTimestamp(activity);
                
            		try {
                        if (fullPlayer && timestamp.isFmrunning()) {
		                	String timestampCoverUrl = timestamp.getCoverUrl();
		                	
		                	String aktUrl = (String)imageBackground.getTag();
		                	if (aktUrl == null) {
		                		aktUrl = "";
		                	}
		                	
		                	// Three states change the cover: a stored URL while the image is
		                	// hidden, a stored URL that differs from the visible image's tag, or
		                	// an empty stored URL while the image is still visible. Matching
		                	// states are left alone.
		                	if (!"".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.GONE)  {
		                		
		                		setCoverArt(timestampCoverUrl);
		                		
		                	} else if (!"".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.VISIBLE && !aktUrl.equals(timestampCoverUrl)) {
		                		
		                		setCoverArt(timestampCoverUrl);
		                		
		                	} else if ("".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.VISIBLE) {

		            	        setCoverArt(timestampCoverUrl);
		            	        
		                	}
                        }
	        	        
                    } catch (Exception e) {
                    	Helper.sendException(activity, e);
                    }

				
				// A schedule that is initialising stops this player first, while a running
				// schedule only switches to home. In both cases this check stops rescheduling.
				if (timestamp.isScheduleInit()) {
					stopPlayer();
					activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
				} else if (timestamp.isScheduleRunning()) {
					activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
				} else {
		            if (mHandler != null) {
		                mHandler.sendEmptyMessageDelayed(CHECK_STOPPED, 4000);
		            }
				}
				
				break;
				
			case CHECK_CHROMINIT:
				
				// Polls every 2000 ms until the service reports a read count of zero or more. It
				// then asks the activity to play on the Chromecast and sets lastremote 20000 ms
				// ahead, so the watchdog's 10000 ms checks hold off for about 30000 ms. The loop
				// ends if the cast device disconnects.
				if (activity.isChromecastConnected()) {
					
					try {
						long bytes = mService.getReadBytes();
						
						if (bytes > -1) {
							activity.getHandler().sendEmptyMessageDelayed(RadioMessage.PLAY_CHROMECAST.ordinal(), 2000);
							
					    	timestamp = TimestampHelper.getTimestamp(activity);
					    	timestamp.setLastremote(Calendar.getInstance().getTimeInMillis() + 20000);
					    	TimestampHelper.persistTimestamp(activity, timestamp);
						
		        		} else {
		        			if (mHandler != null) {
		        				mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 2000);
				            }
		        		}
					} catch (Exception e) {
						Helper.sendException(activity, e);
		        	}
				}
				
				break;
			case CHECK_CHROMECAST:
				
            	// The watchdog reads the stop flag and tells the service whether a cast device is
            	// attached. When one is, the read byte count decides between leaving things alone,
            	// restarting the remote player or relaunching it. It runs every 10000 ms, or 15000
            	// ms after a negative count, until fmstop is set.
            	timestamp = TimestampHelper.getTimestamp(activity);
            	
        		boolean isStop = false;
        		long delay = 10000;
            	
        		try {
        			
            		isStop = timestamp.isFmstop();
					
					if (mService != null) {
						mService.setChromecast(activity.isChromecastConnected());
					}
						
    					if (activity.isChromecastConnected()) {
    							
        					long bytes = mService.getReadBytes();
        					
        					// Zero bytes means the service is not reading. The third consecutive
        					// zero requests a cast stop/start. The fifth is treated as -1 so that
        					// the restart path below runs, and counting starts over.
        					if (bytes == 0) {
	        					
        						noReadByteCounter++;
            					
            					if (noReadByteCounter == 3) {
            						
            						// restart remoteplayer 
            						activity.getHandler().sendEmptyMessage(RadioMessage.STOPSTART_CHROMECAST.ordinal());
            					} else if (noReadByteCounter == 5) {
            						
            						// set readbytes to -1 for new ffmpegconnect
            						bytes = -1;
            						noReadByteCounter = 0;
            					}
        					} else {
        						// everything is running
        						noReadByteCounter = 0;
        					}
        					
        					// With a negative count, the radio not stopped and the remote player
        					// not playing, paused or buffering, the service progress is set to
        					// 980. If lastremote is over 10000 ms old, it is stamped now and
        					// Chromecast playback is requested after 2000 ms. A failure to read
        					// the remote status counts as not playing.
        					if (bytes < 0) {
            					
            					if (!isStop) {

            						// restart ffmpeg - player is stopped
            						boolean isPlaying = false;
            						
            						try {
            							
	                					int pState = activity.getRemotePlayer().getMediaStatus().getPlayerState();
	                					if (pState == MediaStatus.PLAYER_STATE_PLAYING ||
	                						pState == MediaStatus.PLAYER_STATE_PAUSED ||
	                						pState == MediaStatus.PLAYER_STATE_BUFFERING) {
	                    					isPlaying = true;
	                					}
            						} catch (Exception e) {
            						}
            						
                					if (!isPlaying) {
                        				mService.setProgress(980);
                    					
	                            		if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000) {
		                        			Message msgl = new Message();
		                        			Bundle datal = new Bundle();
		                        			msgl.setData(datal);
		                        			msgl.what = RadioMessage.PLAY_CHROMECAST.ordinal();
		                        			    
		                        			timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
		                        			TimestampHelper.persistTimestamp(activity, timestamp);
		                        			    
		                        			activity.getHandler().sendMessageDelayed(msgl, 2000);
	                            		}
                					}
            					}

        						// After a negative count the next round waits 15000 ms, whether or
        						// not a relaunch was sent.
        						delay = 15000;
            				
        					} else if (bytes > 0) {

        						// While bytes flow, a remote player that is not idle only
        						// refreshes lastremote once it is more than 10000 ms old. An idle
        						// one, with the radio not stopped and lastremote over 10000 ms
        						// old, gets PLAY_CHROMECAST with withLaunch after 2000 ms.
        						try {
        							if (activity.getRemotePlayer().getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE &&
        								!isStop) {
        								
        								if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000) {
        									
        									timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
        									TimestampHelper.persistTimestamp(activity, timestamp);
        								}
                				
        							} else if (activity.getRemotePlayer().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE &&
    									!isStop) {
            					
                						if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000) {

                							delay = 15000;
                							
    	                           	        Message msgl = new Message();
    	                            	    Bundle datal = new Bundle();
    	                            	    datal.putBoolean("withLaunch", true);
    	                            	    msgl.setData(datal);
    	                            		msgl.what = RadioMessage.PLAY_CHROMECAST.ordinal();
    	                            		
    	                        		    activity.getHandler().sendMessageDelayed(msgl, 2000);
                						}
        							}
        						} catch (Exception e) {
        							Log.e("error", "Fehler", e);
        						}
            					
        					}
            			
    					}
					
            	} catch (Exception e) {
            		Log.e("error", "Fehler", e);
            	}
				
				// While not stopped, each round also asks the activity to check the player state.
				// Once fmstop is set the watchdog ends, and only a new onCreateView schedules it
				// again.
				if (mHandler != null && !isStop) {
					activity.getHandler().sendEmptyMessage(RadioMessage.CHECK_PLAYERSTATE.ordinal());
					
					mHandler.sendEmptyMessageDelayed(CHECK_CHROMECAST, delay);
				}
				
				break;
				
			case CHECK_PLAYER:
				
				// Repeats every 5000 ms while no Chromecast is connected, and also after any
				// exception.
				try {
					
					if (!activity.isChromecastConnected()) {
						if (mService != null) {
							if (mService != null &&
								!mService.isPlaying() && 
								!mService.isStartBuffering()) {
							}
						}
						
	                	if (mHandler != null) {
	    	                mHandler.sendEmptyMessageDelayed(CHECK_PLAYER, 5000);
	                	}
					}
            	} catch (Exception e) {
            		Helper.sendException(activity, e);
            		
	                if (mHandler != null) {
	                	mHandler.sendEmptyMessageDelayed(CHECK_PLAYER, 5000);
	                }
            	}
				break;
				
				
			case WEAR_STARTRADIO:
				// Sends the current station to the wearable as a starting radio, then schedules
				// WEAR_CLEAR to clear the wearable image 2000 ms later. It is sent through this
				// handler directly, without the null check.
				wearHelper.startRadio(activity, getPlaylistUrl(), "", true);
				this.sendEmptyMessageDelayed(RadioPlayerFragment.WEAR_CLEAR, 2000);
				break;
				
			case WEAR_CLEAR:
				
				WearMessage wearMessage = new WearMessage(Action.CLEAR_IMAGE);
				wearHelper.postData(activity, wearMessage);
			
				break;
				
			// Ergebnis der Cover-Suche
			case LoadingMusicBrainz.SET_COVER:

				try {
					// The search result carries the URL under coverurl. setCoverArt stores it in
					// the timestamp and the image tag, so the next CHECK_STOPPED sees matching
					// values and leaves the image alone.
					Bundle data = msg.getData();
					String coverUrl = data.getString("coverurl");
					
					setCoverArt(coverUrl); 
					
                } catch (Exception e) {
                	Helper.sendException(activity, e);
                }
				
				break;
				
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * One refresh pass. It detects a stalled ffmpeg, handles a stream the test helper marks
	 * corrupt, updates persistDuration through setDuration and writes it to the views, and keeps
	 * the wearable and cover search in step with the title.
	 */
	private void updateViewElements() {
		if (!stopUpdate) {
	    	
            try {
            	
    			boolean isLinkcheck = false;
    			
				// While the service runs a link check, the corrupt-stream handling below is
				// skipped.
				if (mService != null &&
					mService.isLinkCheck()) {
					
					isLinkcheck = true;
				}
    			
	            // The condition reduces to the service being absent, or being neither playing nor
	            // buffering.
	            if (mService != null &&
	            	((mService != null &&
				    	!mService.isPlaying() && 
				    	!mService.isStartBuffering())) ||
					mService == null) {
	            	TimestampDbAdapter db = new TimestampDbAdapter();
                	db.open(activity);
                	Timestamp timestamp = db.getTimestamp();
                	db.close();
                	// If ffmpeg is flagged running but its pid file was last modified between
                	// 10000 and 30000 ms ago, the station is reported failed and checked. For
                	// example, 15000 ms old is reported and 40000 ms old is not. A missing pid
                	// file gives a diff of 0 and no report.
                	if (timestamp.isFfmpegRunning()) {

    	            	File pidfile = new File(pref.getCacheDir(), "ffmpeg.pid");
    	            	
    	            	long diff = 0;
    	        		if (pidfile.exists()) {
    	        			diff = Calendar.getInstance().getTimeInMillis() - pidfile.lastModified();
    	        		}
    	            	
    	            	if (diff > 10000 && diff < 30000) {
    	            		new AppTestHelper(activity).stationFailed();
    	            		new AppTestHelper(activity).check();
    	            	}
                	}
	            }
	            
	    		// A corrupt stream stops the player, ends the refresh loop for good and opens the
	    		// corrupt-stream screen with the station's name and id.
	    		if (!isLinkcheck && new AppTestHelper(activity).isCorrupt() &&
	    				
	    				// höchstens alle 5 Sekunden
	    				Calendar.getInstance().getTimeInMillis() - lastCorrupt > 5000) {
	    			
	    			lastCorrupt = Calendar.getInstance().getTimeInMillis();
	    			
	    			stopPlayer();
	    			stopUpdate = true;

		            FmDbAdapter fmAdapter = new FmDbAdapter();
		            fmAdapter.open(activity);
		            FMStation station = fmAdapter.getFMStation(getPlaylistUrl());
		            fmAdapter.close();
	    			
	    			Intent i = new Intent(activity, FMCorruptStream.class);
	                i.putExtra("streamname", station.getName());
	                i.putExtra("stationid", station.getId());
	                activity.startActivity(i);
	            }
	            
            	// get Duration from Service
    			setDuration();
    			
            	// With no duration known yet, the views fall back to a buffering placeholder.
            	if (persistDuration != null) {
            		
            		// The elapsed text is updated only for durations below this constant. Larger
            		// values leave the previous text in place.
            		if (persistDuration.getDuration() < 1300000000000L) {
            			String timeString = stringForTime(persistDuration.getDuration());
                        textDuration.setText(timeString);
            		}
            		
            		String name = "";
            		String title = "";
            		
            		if (persistDuration.getName() != null &&
            			persistDuration.getName().length() > 0) {
    		            
    		            // Stationname setzen
            			textStation.setText(persistDuration.getName());
    		            textStationBody.setText(persistDuration.getName());
    			            
    		            name = persistDuration.getName();
            		}
            		
            		if (persistDuration.getTitle() != null &&
            			persistDuration.getTitle().length() > 0) {
            			
                        title = persistDuration.getTitle();
            			
            			textTitle.setText(persistDuration.getTitle());
            			
                        textDurationTitle.setText(persistDuration.getTitle());
                        
                        // In the full player, a title change reported by the service starts a
                        // cover search when the cover art preference allows it, at most every 5000
                        // ms. The flag is cleared only when a search window opens, so a change
                        // inside the window is picked up on a later pass.
                        if (fullPlayer && mService != null && mService.isTitleChanged()) {
                        	if (Calendar.getInstance().getTimeInMillis() - lastTitleChanged > 5000) {

                            	lastTitleChanged = Calendar.getInstance().getTimeInMillis();
                            
	                    		mService.setTitleChanged(false);
	                    		
	                    		if (ObvizoPreferences.getInstance(activity).getSyncPreference().isCoverart()) {
	                    			// The result comes back to mHandler as SET_COVER.
	                    			activity.searchCover(persistDuration.getTitle(), mHandler);
	                    		}
                        	}
                        }
            		}
                    
        			// Unless the wearable asked to stop, each pass with a known title or name
        			// re-sends the now-playing data to the wearable.
        			if (wearAction != Action.STOP_RADIO && 
	    	            	!"".equals(title + name)) {
	        			
	        			wearHelper.startRadio(activity, getPlaylistUrl(), title, false);
        			}
        			
            		// Only placeholder text (empty, or starting with playing or buffering) is
            		// replaced with the service's current state. A real title is left as it is.
            		if (textTitle.getText() == null || 
	                    	textTitle.getText().length() == 0 ||
                    	
	                    	textTitle.getText().toString().startsWith("playing") ||
	                    	textTitle.getText().toString().startsWith("buffering")
	                   ) {
                    
	                    	
		                    if (mService != null && mService.isPlaying()) {
		                        textTitle.setText("playing...");
		                    } else {
		                        textTitle.setText("buffering...");
		                    }
            		}
            	} else {
                	textDuration.setText("");
                	textTitle.setText("Buffering ...");
                }
            } catch (DeadObjectException ex) {
            	
        	} catch (Exception ex) {
            	// Any other failure ends the refresh loop for good. A dead binder is ignored, so
            	// the next pass tries again.
            	stopUpdate = true;
            }
		}
	}

	/**
	 * Prefers the service's playlist URL. It falls back to the playlist database's current radio
	 * URL when the service is absent, returns null or throws; the fallback returns whatever the
	 * database gives.
	 */
	private String getPlaylistUrl() {
		String urlString = "";
    	try {
    		if (mService != null) {
    			urlString = mService.getPlaylistUrl();
    		}
		
	    	if (urlString == null) {
	    		urlString = "";
	    	}
            
        } catch (Exception ex) {
    		Helper.sendException(activity, ex);
        	urlString = "";
        }
    	
    	if ("".equals(urlString)) {
            PlaylistDbAdapter pldb = new PlaylistDbAdapter();
            pldb.open(activity);
            urlString = pldb.getCurrentRadioUrl();
            pldb.close();
    	}
    	
    	return urlString;
	}

	/**
	 * Picks one source for persistDuration. A positive service position rebuilds it. A position
	 * below 1 with an existing object refreshes only name and title. If it is missing or zero, it
	 * is loaded from stored data. Otherwise, which happens only with no service, the elapsed time
	 * is advanced by wall-clock time.
	 */
	private void setDuration() {
		
		// get Duration from Service
		
        try {
        	try {
	        	Calendar rightnow = Calendar.getInstance();
	        	
				if (mService != null &&
					mService.getCurrentPosition() > 0) {
						
					String url = mService.getPlaylistUrl();
					
					// A fresh object each pass, so the name and title are only what the service
					// and database report now.
					persistDuration = new Duration();
					persistDuration.setLastupdate(rightnow);
					
					FmDbAdapter dbAdapter = new FmDbAdapter();
					dbAdapter.open(activity);
					if (url != null &&
			            url.length() > 0) {
			            
						FMStation station = dbAdapter.getFMStation(url);
						dbAdapter.close();
				            
			            if (station.getName() != null &&
			                station.getName().length() > 0) {
			                
			            	// Name
			            	persistDuration.setName(station.getName());
			            }
					}
		            
		            persistDuration.setDuration(mService.getCurrentPosition());
		            
		            // URL
		            if (mService.getPlaylistUrl() != null &&
		        		mService.getPlaylistUrl().length() > 0) {
		            	persistDuration.setUrl(mService.getPlaylistUrl());
		            }
		            
		            // Titel
		            if (mService.getTitle() != null &&
		        		mService.getTitle().length() > 0) {
		            	persistDuration.setTitle(mService.getTitle());
		            }
		            
				} else if (mService != null && mService.getCurrentPosition() < 1 && 
						persistDuration != null) {					
					
					// Position below 1 with an existing duration: name and title are refreshed
					// while the elapsed time stays as it was.
					String playlistUrl = mService.getPlaylistUrl();
					
					FmDbAdapter dbAdapter = new FmDbAdapter();
					dbAdapter.open(activity);
					FMStation station = dbAdapter.getFMStation(playlistUrl);
					dbAdapter.close();
					
					if (station.getName() != null) {
						persistDuration.setName(station.getName());
					}
					
					// Titel
		            if (mService.getTitle() != null &&
		        		mService.getTitle().length() > 0) {
		            	persistDuration.setTitle(mService.getTitle());
		            }
				} else if (persistDuration == null || persistDuration.getDuration() == 0) {
					
					// Versuche aus DB zu holen
					persistDuration = TimestampHelper.getFMDuration(activity);
					if (persistDuration != null) {
						String url = persistDuration.getUrl();
					
						if (url != null &&
						    url.length() > 0) {
							
							FmDbAdapter dbAdapter = new FmDbAdapter();
							dbAdapter.open(activity);
							FMStation station = dbAdapter.getFMStation(persistDuration.getUrl());
							dbAdapter.close();
							
							if (station.getId() > 0) {
								persistDuration.setName(station.getName());
							}
						}
					}
				
				} else if (persistDuration != null && persistDuration.getDuration() != 0){
					if (persistDuration != null) {
		        		// Manuelle Zählung
		    			if (persistDuration.getDuration() > 0) {
			        		// For example, a duration of 60000 last updated 2000 ms ago becomes
			        		// 62000. lastupdate moves to now so that the next pass adds only new
			        		// time.
			        		long aktDuration = rightnow.getTimeInMillis() - 
			        				persistDuration.getLastupdate().getTimeInMillis();
			        		
			    			persistDuration.setDuration(persistDuration.getDuration() + aktDuration);
			    			persistDuration.setLastupdate(rightnow);
		    			}
		    		}
				}
			} catch (DeadObjectException ex) {
				
			}
		} catch (Exception e) {
			Helper.sendException(activity, e);
		}
        
        
	}
	
	/**
	 * Formats milliseconds, dropping partial seconds: MM:SS under an hour and H:MM:SS from an hour
	 * on. 3725000 gives 1:02:05 and 65000 gives 01:05.
	 */
	private String stringForTime(long l) {
        long totalSeconds = l / 1000;

        int st = (int) totalSeconds % 60;
        int mt = (int) (totalSeconds / 60) % 60;
        int ht = (int) totalSeconds / 3600;

        // Cleared first because the shared formatter appends to this builder.
        mFormatBuilder.setLength(0);
        
        return ht > 0 ? mFormatter.format("%d:%02d:%02d", ht, mt, st).toString()
            : mFormatter.format("%02d:%02d", mt, st).toString();
    }
    
    /**
     * Acts only after a touch drag. It counts a time-shift use and opens the billing screen when
     * the sync preference reports the action is not allowed. Otherwise it passes the 0 to 1000
     * progress to the service, and with a Chromecast attached it stamps lastremote and asks for
     * playback 200 ms later.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    	
    	long duration;
    	
        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
        	if (fromtouch) {
        		mDragging = true;
        	}
        }

        public void onStopTrackingTouch(SeekBar bar) {
        	try {
	        	if (mDragging) {
	        		
	        		Helper.incrStatistik(activity, SimpleRadioStatistik.TSHIFT);
	        		
	        		if (ObvizoPreferences.getInstance(activity).getSyncPreference().isAllowed(activity) == false) {
	               	Intent i = new Intent(activity, Helper.getBillingClass(activity));
	               	startActivity(i);
	        		} else {
	        		
		        		// Direkte Änderung der Position
		        		mService.setProgress(bar.getProgress());
				    	if (activity.isChromecastConnected()) {
				    		
	                    	Timestamp timestamp = TimestampHelper.getTimestamp(activity);
	                    	timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
	                    	TimestampHelper.persistTimestamp(activity, timestamp);
				    		
					        activity.getHandler().sendEmptyMessageDelayed(RadioMessage.PLAY_CHROMECAST.ordinal(), 200);
				    	}
				    	
	        		}
	        	}
        	} catch (Exception e) {
        		Helper.sendException(activity, e);
			}
        	
        	mDragging = false;
        	
        }
    };
    
    /**
     * Stores the URL in the timestamp and as the image tag, which CHECK_STOPPED compares against.
     * A non-empty URL shows the cover with the title overlay and sends the image to the wearable;
     * an empty or null one hides the cover, restores the plain title block and clears the wearable
     * image.
     */
    private void setCoverArt(String coverUrl) {
    	
        try {
        	Timestamp timestamp = TimestampHelper.getTimestamp(activity);
        	timestamp.setCoverUrl(coverUrl);
        	TimestampHelper.persistTimestamp(activity, timestamp);
        } catch (Exception ex) {
        	Log.e("error", "Fehler", ex);
        }
    	
        imageBackground.setTag(coverUrl);
        
        if (coverUrl != null && coverUrl.length() != 0) {
        	
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.cacheOnDisk(true)
        	.build();
        	
        	ImageLoader imageLoader = ImageLoader.getInstance();
        	imageLoader.displayImage(coverUrl, imageBackground, options);
        	
        	// loadImageSync fetches the bitmap on the calling thread before it is posted to the
        	// wearable.
        	wearHelper.postImage(activity, ImageLoader.getInstance().loadImageSync(coverUrl));
        	
        	imageBackground.setVisibility(View.VISIBLE);
        	textDurationTitle.setText(textTitle.getText());
        	
        	textDurationTitle.setVisibility(View.VISIBLE);
            textDuration.setVisibility(View.VISIBLE);
            
            layoutTitleText.setVisibility(View.GONE);
            
        } else {
        	imageBackground.setImageResource(android.R.color.transparent);
        	imageBackground.setVisibility(View.GONE);
            
        	textDurationTitle.setVisibility(View.GONE);
            layoutTitleText.setVisibility(View.VISIBLE);
            
            WearMessage wearMessage = new WearMessage(Action.CLEAR_IMAGE);
            wearHelper.postData(activity, wearMessage);
        }
    }
    
    /**
     * Stops a cast session, ends the refresh loop, stops and unbinds the service, sets both stop
     * flags, pops this fragment and asks the activity to repeat its current message. If stopping
     * or unbinding throws, a 3000 ms pause follows.
     */
    public void stopPlayer() {
    	
    	if (activity.isChromecastConnected()) {
    		activity.stopChromecastPlayer();
    	}
		
    	// Cleared so that a connection arriving afterwards does not start a new stream.
    	newStart = false;
		
        stopUpdate = true;
        
        boolean isbound = true;
        try {
            mService.stop();
        } catch (Exception e) {
        	isbound = false;
        }
        
        try {
        	activity.unbindService(mConnection);
        	activity.stopService(service);
        } catch (Exception e) {
        	isbound = false;
        }
        
        TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
        
        Timestamp timestamp = db.getTimestamp();
        timestamp.setMediastop(true);
        timestamp.setFmstop(true);
        // Setting fmstop also ends the Chromecast watchdog on its next round.
        db.persistTimestamp(timestamp);
        
    	if (!isbound) {
        	try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
			}
    	}
    	
    	persistDuration = null;
        
        try {
        	getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
        }
		
        // Wechsel zum Originalmessage
        activity.getHandler().sendEmptyMessage(RadioMessage.REPEAT_CURRENT_MESSAGE.ordinal());
    }
    
	@Override
	public void onDestroy() {
		// With the handler nulled, no polling case reschedules itself. Messages already queued
		// still run once.
		mHandler = null;
		try {
			// Detaches the banner layout from the activity. Any failure is ignored.
			activity.setBannerlayout(null);
		} catch (Exception e) {
			
		}
		super.onStop();
	}
}
