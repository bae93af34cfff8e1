/*
 * Screen that lets the user mark a start and end position in the track playing through the bound
 * player service, then replaces that file with the marked section. onCreate binds and starts the
 * service, wires the buttons and labels, and posts the first SHOW_PROGRESS message. When the
 * connection arrives, it stops any earlier playback, loads the current item and sets the end
 * marker to its full duration. A handler then refreshes the seek bar, time text, title and play
 * icon about once a second. Confirming the cut renames the original to a backup, writes the
 * section under the original path, puts the backup back on failure and returns to HomeActivity.
 */
package com.daldemex.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.FileHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.IPlayerService;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.ScrollTextView;
import com.daldemex.player.mp3fenge.Mp3Fenge;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class CutMp3 extends Activity {

	private static final int START_ACTIVITY = 0;
	/**
	 * Message code that drives the refresh loop in mHandler; each handled message posts the next
	 * one.
	 */
	private static final int SHOW_PROGRESS = 1;
	private ObvizoPreferences pref;

	private ScrollTextView textTitle;
	private TextView textDuration;
	private TextView textStart;
	private TextView textEnd;

	private ImageButton buttonPlay;

	private ImageButton buttonForward;
	private ImageButton buttonRewind;

	private IPlayerService mService = null;
	/**
	 * Length in milliseconds used for the first End label before the service reports a real value;
	 * replaced whenever the service's duration is read.
	 */
	int duration = 2 * 60 * 1000; // 2  Minute
	private ProgressBar mProgress;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private String currentUrl;
	/**
	 * Wall-clock millis at onCreate; the refresh loop keeps rescheduling for the first 60 seconds
	 * from here even if the service reports stopped.
	 */
	private long starttime = 0;
	private Intent service;
	/**
	 * Set in onCreate so the connection callback runs its setup; it is not reset here, so each
	 * later connection repeats that setup.
	 */
	private boolean newStart = false;
	/**
	 * Cut bounds in milliseconds, taken from the player position when the Start and End labels are
	 * tapped; the cut is refused unless cutStart is below cutEnd.
	 */
	int cutStart;
	int cutEnd;
	/**
	 * While true, setProgress does nothing and the refresh loop stops rescheduling.
	 */
	private boolean isInterrupted = false;

	private boolean showPauseButton = false;
	private List<Media> mediaList = new ArrayList<Media>();

	
	
 	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			// Every later call through this proxy can throw RemoteException, which is why each one
			// sits in a try block.
			mService = IPlayerService.Stub.asInterface(service);
		
			if (newStart) {
						
			// Flags the FM side as stopped and stops current playback, then clears the media stop
			// flag before asking the service for the current item.
			try {	
				TimestampDbAdapter db=TimestampDbAdapter.getInstance(CutMp3.this);
				Timestamp timestamp = db.getTimestamp();
				timestamp.setFmstop(true);
				db.persistTimestamp(timestamp);
				try {
					mService.stop();
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
				timestamp.setMediastop(false);
				db.persistTimestamp(timestamp);
				
				
				mService.current(true,false);

				// The end marker defaults to the whole track, so cutting without tapping End keeps
				// everything from Start onward.
				duration = mService.getDuration();
				cutStart=0;
				cutEnd=duration;
				textEnd.setText(Helper.getUnderlineText("End: " + stringForTime(duration)));
				
			} catch (Exception e) {
				// On failure the player is stopped as well; errors from that stop are only logged.
				Helper.sendException(getApplicationContext(), e);					
				try {
					Log.e("error","Fehler", e);	
					mService.stopPlayer();
				} catch (Exception e1) {
					Log.e("error", "", e1);
					
				}
				Log.e("error", "", e);
			}
					
				
		   }
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;		
		}

	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
		
			try {
				// Refreshes the cached duration at the start of a drag so it matches the current
				// track.
				duration=mService.getDuration();
			} catch (Exception e) {
				Helper.sendException(getApplicationContext(), e);
				e.printStackTrace();
			}
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromtouch) {

			if (fromtouch) {
				// Suspends setProgress during a drag so the periodic refresh does not move the
				// thumb back under the finger.
				mDragging = true;

				try {

					duration = mService.getDuration();
					// Maps the 0..1000 bar position to milliseconds, e.g. progress 250 on a 200000
					// ms track seeks to 50000 ms; the product is formed as a BigInteger so it
					// cannot overflow int before the division.
					BigInteger durationBig = BigInteger.valueOf(duration);
					long newposition = (durationBig
							.multiply(BigInteger.valueOf(progress))).longValue() / 1000;
					mService.seekTo((int) newposition);

				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
					e.printStackTrace();
				}
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {

			// Clears the drag flag and redraws at once instead of waiting for the next tick.
			mDragging = false;
			setProgress();
		}
	};

	/**
	 * Binds by the interface name, reusing the same connection callback and its setup.
	 */
	private View.OnClickListener mBindListener = new View.OnClickListener() {
		public void onClick(View v) {
						
			bindService(new Intent(IPlayerService.class.getName()),
					mConnection, Context.BIND_AUTO_CREATE);
			

		}
	};

	@SuppressLint({ "NewApi", "WrongViewCast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(CutMp3.this);
		setContentView(R.layout.cut_mp3);
		
		// Relaxes StrictMode so the database and file work done on the UI thread in the handlers
		// below is not flagged.
		if (Build.VERSION.SDK_INT > 8) 
		{
		    StrictMode.ThreadPolicy policy = 
		            new StrictMode.ThreadPolicy.Builder()
		            .permitAll().build();
		    StrictMode.setThreadPolicy(policy); 
		}
		if (android.os.Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Typeface tf=Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);

		// Tells the connection callback to run its setup on connect.
		newStart = true;

		getIntent();
	
		starttime = Calendar.getInstance().getTimeInMillis();

		textDuration=(TextView)findViewById(R.id.text_duration);
		textDuration.setTypeface(tf);

		textTitle = (ScrollTextView)findViewById(R.id.text_title);
		textTitle.setTypeface(tf);
		textTitle.startScroll();

		pref.getTexte();

		// Reads the current playlist into mediaList.
		PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
		dbPlaylist.open(this);
		mediaList=dbPlaylist.getCurrentMediaList();
		dbPlaylist.close();

		// Shared buffer for stringForTime; it is cleared on each call and the result is copied out
		// with toString.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// Empty, so the first playing URL always differs and triggers a title lookup in
		// updateViewElements.
		currentUrl = "";

		mProgress = (ProgressBar) findViewById(R.id.prog_bar);

		if (mProgress != null) {

			// Only a SeekBar gets the drag listener; a plain ProgressBar just displays.
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}

			// Progress is counted in thousandths of the track, matching the conversions in
			// setProgress and onProgressChanged.
			mProgress.setMax(1000);
		}


		 // Binding delivers the proxy to mConnection; starting as well lets the service run beyond
		 // this activity's binding.
		 service = new Intent(this, com.daldemex.player.media.PlayerService.class);
		service.setAction("com.daldemex.player.media.PLAYER_SERVICE");
		
		bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		startService(service);	
			
			// Must follow setContentView because it looks up views; it also fills the End label
			// from the default duration.
			setButtons();		
		


		 // Starts the refresh loop one second after creation.
		 mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
	}


	private boolean mDragging;

	/**
	 * Updates the bar and the "position / duration" text from the service and returns the position
	 * in ms, or 0 when skipped (no service, no player, paused, dragging or interrupted). Example:
	 * 90000 of 180000 ms gives progress 500 and 01:30 / 03:00.
	 */
	private int setProgress() {

		int position = 0;

		try {

			if (mService != null && !mService.isPlayerNull() && !mDragging
					&& !isInterrupted && mService.isPlaying()) {

				position = mService.getCurrentPosition();
				duration = mService.getDuration();

				// Skips a zero duration, which would divide by zero, and a position past the end.
				if (mProgress != null && duration > 0 && duration >= position) {
					long pos = 1000L * position / duration;
					mProgress.setProgress((int) pos);

					String timeString = stringForTime(position) + " / "	+ stringForTime(duration);
					if (textDuration != null) {
						textDuration.setText(timeString);
					}

				}

			}

		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
			e.printStackTrace();
		}

		return position;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_PROGRESS:

				try {

					// keep refreshing while the player runs, or during the first minute after start
					if ((mService == null || !mService.isStopped() || Calendar.getInstance().getTimeInMillis()-starttime<=60000) && !isInterrupted) {

						int pos = setProgress();
						msg = obtainMessage(SHOW_PROGRESS);
						// Aligns the next tick to the next whole second of playback, e.g. at
						// position 4300 ms the delay is 700 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}

				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
					Log.e("error", "Fehler", e);
				}

				// Runs on every tick, including the one that stops rescheduling, so the button is
				// left matching the final state.
				updateViewElements();				
				break;

			}

		}
	};
	
	/**
	 * Looks up the media name only when the playing URL changes, then shows the pause icon while
	 * playing and the play icon otherwise; a service error counts as not playing.
	 */
	private void updateViewElements() {
		
		boolean isPlaying = true;
		try {
			if(mService!= null && !mService.isPlayerNull() && mService.isPlaying()){
				if(!currentUrl.equals(mService.getCurrentUrl())){
					currentUrl=mService.getCurrentUrl();	
					
					String mediaName="";
					MediaDbAdapter dbAdapter=new MediaDbAdapter();
					dbAdapter.open(this);
					mediaName=dbAdapter.getMediaName(currentUrl);
					dbAdapter.close();
									
					textTitle.setText(mediaName);
				}
			} else {
				isPlaying = false;
			}
			
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
			isPlaying = false;
		}
		
		if (isPlaying) {
			buttonPlay.setImageResource(R.drawable.button_player_pause);
		}else{
			buttonPlay.setImageResource(R.drawable.button_player_play);
		}		
	}
	

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour up; e.g. 65000 gives 01:05 and
	 * 3725000 gives 1:02:05.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}



	/**
	 * Looks up and wires all buttons and labels; textTitle must already be assigned because its
	 * click listener is set at the end.
	 */
	private void setButtons() {
	
		buttonPlay = (ImageButton) findViewById(R.id.buttonPlay);
		buttonPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
		
				try {
					
					TimestampDbAdapter db=TimestampDbAdapter.getInstance(CutMp3.this);
					Timestamp timestamp = db.getTimestamp();
								
					// Clears the media stop flag before toggling play and pause.
					timestamp.setMediastop(false);   
					db.persistTimestamp(timestamp);
					
					mService.pauseStart();
										
					
				} catch (Exception e) {					
					Helper.sendException(getApplicationContext(), e);	
					
					// If toggling fails, the stop flag is set again and the player is stopped;
					// errors here are ignored.
					try {
						TimestampDbAdapter db=TimestampDbAdapter.getInstance(CutMp3.this);
						Timestamp timestamp = db.getTimestamp();
									
						timestamp.setMediastop(true);   
						db.persistTimestamp(timestamp);
												
						mService.stopPlayer();						
						
					} catch (Exception e2) {
						
					}								
					
				}
				
			}
		});

		buttonForward = (ImageButton) findViewById(R.id.buttonForward);
		buttonForward.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				try {
					mService.forward();
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
				
			}
		});

		buttonRewind = (ImageButton) findViewById(R.id.buttonRewind);
		buttonRewind.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				try {
					mService.rewind();
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
				}
			
			
			}
		});

		
		Typeface tf=Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);		
	
		textStart = (TextView) findViewById(R.id.textStart);
		textStart.setText(Helper.getUnderlineText("Start: " + stringForTime(0)));
		textStart.setTypeface(tf);
		textStart.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				try {
					// The start marker takes the current playback position; on a remote failure it
					// falls back to the track beginning.
					cutStart = mService.getCurrentPosition();
					textStart.setText(Helper.getUnderlineText("Start: " + stringForTime(cutStart)));
				} catch (RemoteException e) {
					cutStart = 0;
				}
				
			
			}
		});

		
		textEnd = (TextView) findViewById(R.id.textEnd);
		textEnd.setText(Helper.getUnderlineText("End: " + stringForTime(duration)));
		textEnd.setTypeface(tf);
		textEnd.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				try {
					// The end marker takes the current playback position in ms.
					cutEnd = mService.getCurrentPosition();
					textEnd.setText(Helper.getUnderlineText("End: " + stringForTime(cutEnd)));
				} catch (RemoteException e) {
					cutStart = 0;
				}
				
			
			}
		});

		TextView textCancel = (TextView) findViewById(R.id.textCancel);
		textCancel.setText(Helper.getUnderlineText(pref.getText(T.CANCEL)));
		textCancel.setTypeface(tf);
		textCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				 
				
	// Stops playback, records media as stopped and returns to HomeActivity, dropping the markers.
	try {
		mService.stopPlayer();
	} catch (Exception e) {
		Helper.sendException(getApplicationContext(), e);
	}
		
	Timestamp timestamp = TimestampHelper
			.getTimestamp(CutMp3.this);

	timestamp.setMediastop(true);
	TimestampHelper.persistTimestamp(CutMp3.this,timestamp);
	
	
				Intent i = new Intent(CutMp3.this, HomeActivity.class);
				startActivity(i);
				CutMp3.this.finish();
			}
		});

		
		TextView textCut = (TextView) findViewById(R.id.textCut);
		textCut.setText(Helper.getUnderlineText(pref.getText(T.CUT)));
		textCut.setTypeface(tf);
		textCut.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				// Counted before the permission check, so refused attempts are counted too.
				Helper.incrStatistik(CutMp3.this, SimpleRadioStatistik.CUTMP3);

				// If not allowed, the billing screen opens instead and nothing is cut.
				if (!ObvizoPreferences.getInstance(CutMp3.this)
						.getSyncPreference().isAllowed(CutMp3.this)) {

					Intent i = new Intent(CutMp3.this, Helper
							.getBillingClass(CutMp3.this));
					startActivity(i);
					return;
				}

				// Rejects empty or reversed ranges, e.g. Start 01:30 with End 01:00, with an error
				// dialog.
				if (cutStart >= cutEnd) {
					Helper.setDialogTheme(CutMp3.this);
					new AlertDialog.Builder(CutMp3.this)
					.setMessage(pref.getText(T.MESSAGE_CUT_ERROR))			
					.setPositiveButton("SUCCESS" , null).show();
					pref.resetTheme();
					return;
				}
				
				Helper.setDialogTheme(CutMp3.this);
				new AlertDialog.Builder(CutMp3.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(pref.getText(T.QUESTION_CUT_MP3))
						.setPositiveButton(pref.getText(T.OK),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

									
										try {
			
											// The URL is read before stopping so it still names
											// the track being cut.
											String currentUrl = mService.getCurrentUrl();
											
											try {
												// Playback is stopped before the file is renamed and
												// rewritten.
												mService.stopPlayer();
											} catch (Exception e) {
												Helper.sendException(getApplicationContext(), e);
											}
																					
											Timestamp timestamp = TimestampHelper.getTimestamp(CutMp3.this);
											timestamp.setMediastop(true);
											TimestampHelper.persistTimestamp(CutMp3.this,timestamp);
										
											// the original is kept as *_old.mp3, the cut part is written under the original name
											String newFileName = currentUrl;
											// Backup name: /x/song.MP3 becomes /x/song_old.mp3,
											// since the check ignores case; a name without .mp3
											// just gets _old appended.
											String oldFileName = currentUrl.toLowerCase(Locale.ROOT).endsWith(".mp3") ? currentUrl.substring(0, currentUrl.length() - 4) + "_old.mp3" : currentUrl + "_old";
											
											File oldFile=new File(currentUrl);
											oldFile.renameTo(new File(oldFileName));
											try {
				
											// Passes the backup as source, the original path as
											// target and the two markers in milliseconds.
											Mp3Fenge helper = new Mp3Fenge(new File(oldFileName));
											helper.generateNewMp3ByTime(new File(newFileName), cutStart, cutEnd);
											
											// Then refreshes the stored media of the local radio
											// folder so it reflects the rewritten file.
											FolderDbAdapter fdbAdapter = new FolderDbAdapter();
											fdbAdapter.open(CutMp3.this);
											Folder folder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(CutMp3.this));
											fdbAdapter.close();

											MediaDbAdapter mediaAdapter = new MediaDbAdapter();
											mediaAdapter.open(CutMp3.this);
											mediaAdapter.updateLocalMedia(folder, pref.getTexte());
											mediaAdapter.close();
											} catch (Exception e) {
												// On any failure, whatever is at the original path
												// is deleted and the backup renamed back before the
												// error goes to the outer handler.
												File backupFile = new File(oldFileName);
												if (backupFile.exists()) {
													oldFile.delete();
													backupFile.renameTo(oldFile);
												}
												throw e;
											}
											
											Helper.showMessage(CutMp3.this, "cut mp3");
											FileHelper.updateLocalMedia(getApplication());									
					
											// Returns home passing the cut file's path as
											// mediaurl.
											Intent i = new Intent(CutMp3.this, HomeActivity.class);
											i.putExtra("mediaurl", currentUrl);																				
											startActivity(i);
											CutMp3.this.finish();
										} catch (Exception e) {									
												// Every failure, including the rethrown cut error,
												// ends here with a message while the screen stays
												// open.
												Helper.sendException(getApplicationContext(), e);	
												Log.e("error","Fehler", e);
												Helper.showMessage(CutMp3.this, "cut mp3 failed");
										}
									}
								})
						.setNegativeButton(pref.getText(T.CANCEL),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
				pref.resetTheme();
			}
		});

		try {
			// Tapping a title longer than three characters opens a web search for it, URL-encoded
			// and with matches of the pattern .mp3 removed.
			textTitle.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					String title=textTitle.getText().toString();
					if(title!=null && title.length()>3){
					
						try {
							// If UTF-8 encoding is unavailable, the raw title is used.
							title = URLEncoder.encode(title, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.google.de/search?q="+ title.replaceAll(".mp3", "")));
						startActivity(intent);
					}					
				}
			});
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
		}
		
	}



}
