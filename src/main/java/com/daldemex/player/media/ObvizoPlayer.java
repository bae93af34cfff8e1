/*
 * Shows the current media list and controls its playback through a bound player service, with
 * playback running in the service and this activity acting as its remote control. onCreate loads
 * the current playlist from the database into a header gallery, wires the seek bar and buttons,
 * binds and starts the service, then starts a handler loop that refreshes progress, title,
 * play/pause icon and the sleep timer about once a second. mService stays null until
 * onServiceConnected runs, so callers either check for null or catch the resulting exception. An
 * orientation change re-inflates the layout, and onContentChanged then rebinds every view field
 * and listener to the new views. onDestroy always unbinds, and also stops the service when nothing
 * is playing and no rotation was recorded.
 */
package com.daldemex.player.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.PlayerGalleryAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.ScrollTextView;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.timestamp.preference.TimestampPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class ObvizoPlayer extends Activity implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{
    private static final int START_ACTIVITY = 0;
    /**
     * Remote interface to the player service; assigned in onServiceConnected and reset to null in
     * onServiceDisconnected.
     */
    private IPlayerService mService = null;
    /**
     * True while the user drags the seek bar; setProgress then returns early so the periodic
     * refresh does not move the thumb under the finger.
     */
    private boolean mDragging;
    private ScrollTextView textTitle;
    private TextView textDuration;
    private ProgressBar mProgress;
    private Gallery gallery;
    private ImageButton buttonPlay, buttonTimer;
    private Button buttonTimerText;
    /**
     * URL whose title is currently shown; updateViewElements reloads the title from the database
     * only when the service reports a different URL, and resetting it to "" forces a reload.
     */
    private String currentUrl;
    /**
     * Backing buffer for mFormatter; stringForTime clears it before each format call because the
     * formatter only appends.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private LinearLayout bannerlayout;
    /**
     * Time in milliseconds of the last sleep-timer check; 0 forces a check on the next refresh,
     * and a time one year ahead effectively disables checks.
     */
    private long lastSleepTest = 0;
    private ObvizoPreferences pref;
    /**
     * Creation time; the handler finishes the activity only when the service is stopped and more
     * than 60 seconds have passed since this moment.
     */
    private long starttime = 0;
    private Intent service;
    /**
     * Taken from the "playernewstart" intent extra; when true, onServiceConnected starts playing
     * the current entry.
     */
    private boolean newStart = false;
    /**
     * Set in onDestroy so the handler stops rescheduling itself and setProgress returns 0.
     */
    private boolean isInterrupted = false; 
    private boolean showPauseButton = false; 
    /**
     * Starts at 0 for every instance, so any display rotation other than 0 seen in onCreate marks
     * orientationHasChanged.
     */
    private int lastOrientation = 0; 
    /**
     * When true, onDestroy only unbinds and leaves the service running.
     */
    private boolean orientationHasChanged = false; 
    
    /**
     * Current playlist entries; backs the header gallery and is written back as the current
     * playlist when a gallery item is clicked.
     */
    private List<Media> mediaList = new ArrayList<Media>();
    private static final int SHOW_PROGRESS = 1;
	
    @Override
    @SuppressLint("WrongViewCast")
	public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        
        this.pref = ObvizoPreferences.getInstance(this);
   
        Intent i = getIntent();
        // Recorded before anything else so the 60-second finish rule in the handler counts from
        // creation.
        starttime = Calendar.getInstance().getTimeInMillis(); 
        newStart = i.getBooleanExtra("playernewstart", false);
        
        // Display rotation, compared with lastOrientation further down to decide whether onDestroy
        // may stop the service.
        int orientation = getWindowManager().getDefaultDisplay().getOrientation();
        
    	// A portrait configuration selects the portrait layout and any other the landscape one. The
    	// same check is repeated in onConfigurationChanged.
    	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) this.setContentView(R.layout.media_mp3player_portrait);
    	else this.setContentView(R.layout.media_mp3player);      
    	
        this.textDuration = (TextView) this.findViewById(R.id.text_Duration);
        this.textTitle = (ScrollTextView) this.findViewById(R.id.text_Title);
        this.buttonTimer = (ImageButton) this.findViewById(R.id.button_timer);
        this.buttonTimerText = (Button) this.findViewById(R.id.button_timer_text);
        // Hidden until updateTimer finds a sleep time in the future.
        this.buttonTimerText.setVisibility(Button.GONE);
               
        Gallery galleryFooter = (Gallery)this.findViewById(R.id.gallery_footer);
        MenuHelper helper = new MenuHelper(this,MenuHelper.EntryType.LASTMEDIA);
        helper.initGallery(galleryFooter, MenuHelper.MenuEntries.MEDIA);
        // Preselects the third footer entry.
        galleryFooter.setSelection(2);

        
        this.textTitle.startScroll();
        
        pref.getTexte(); 
        
        PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
        dbPlaylist.open(this);
        // Replaces the list used by onContentChanged, which runs during setContentView above while
        // the list is still empty.
        mediaList = dbPlaylist.getCurrentMediaList();
        dbPlaylist.close();       
        
        gallery = (Gallery) this.findViewById(R.id.gallery_header);
        gallery.setAdapter(new PlayerGalleryAdapter(this,mediaList)); 
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
          
        this.mFormatBuilder = new StringBuilder();
        this.mFormatter = new Formatter(this.mFormatBuilder, Locale.getDefault());
        // Empty so the first updateViewElements with a playing service sees a different URL and
        // loads the title.
        this.currentUrl = "";
         
        if(orientation!=lastOrientation)
        {
        	orientationHasChanged = true;
        	lastOrientation = orientation; 
        }
                
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Progress is kept in thousandths of the duration; the seek listener and setProgress
            // both scale by this same 1000.
            mProgress.setMax(1000);
        }
      
        this.service = new Intent(this, PlayerService.class);
	    service.setAction("com.daldemex.player.media.PLAYER_SERVICE");
	    // Binding alone would end the service when the last client unbinds; the startService call
	    // below keeps it running after onDestroy unbinds, until stopService is called.
	    bindService(service, mConnection, Context.BIND_AUTO_CREATE);

        startService(service);
        this.setButtons();
        
        // First refresh tick; each tick schedules the next one.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Set first so a tick already queued neither updates progress nor schedules another one.
		this.isInterrupted = true;		
		try {
			// Stops the service only when the player is idle and no rotation was recorded;
			// otherwise it just unbinds so playback continues without this screen.
			if(mService!=null&&!mService.isPlaying()&&orientationHasChanged==false)
			{
				unbindService(mConnection);
		        stopService(this.service);
			}
			else
			{
				unbindService(mConnection);
			}
		} catch(Exception e) {
			Helper.sendException(getApplicationContext(), e);
			try{
				unbindService(mConnection);
				stopService(this.service);
			}catch(Exception e2) {
			}
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionHelper.startMenuActivity(this,item.getItemId());
		return true;
	}
	
    private ServiceConnection mConnection = new ServiceConnection() 
    {
        // Runs on the main thread once the bind completes, so the two-second sleep below blocks
        // the UI for that time.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IPlayerService.Stub.asInterface(service);
            try {
            	// For a fresh start, the stop flag is set, the method waits two seconds, the
            	// media-stop flag is cleared, and the service is told to play its current entry.
            	if(newStart==true) {
            		try {   
            			TimestampPreferences tsPref = TimestampPreferences.getInstance(ObvizoPlayer.this);
                		tsPref.setStop(true);         		
            			Thread.sleep(2000); 
            			tsPref.setMediaStop(false);
                        mService.current(false, false);
                        // Clears the extra on this activity's intent so later reads of it see
                        // false.
                        ObvizoPlayer.this.getIntent().putExtra("playernewstart", false);
                  	} catch (Exception e) {
                  		// If starting fails, the error is reported and the player is stopped so it
                  		// is not left half-started.
                  		Helper.sendException(getApplicationContext(), e);
                          try {
                        	  Log.e("error","Fehler",e); 
                        	  mService.stopPlayer();
                          }catch(Exception e2) {
                        	  Log.e("error","",e2); 
                          }
                          Log.e("error","",e); 
                  	}
            	}

            	// This screen is closed whenever the service reports video content.
            	if(mService.isVideo()) ObvizoPlayer.this.finish();         
            } catch (RemoteException ex) {
            	Log.e("error","Fehler",ex);   
            }
        }        
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }     
    };	
    private View.OnClickListener mBindListener = new View.OnClickListener() {
        public void onClick(View v) {
            bindService(new Intent(IPlayerService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
        }
    };
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() 
    {
        // Caches the duration at the start of a drag.
        public void onStartTrackingTouch(SeekBar bar) {
            try {
                duration = mService.getDuration();
            } catch (Exception e) {
            	Helper.sendException(getApplicationContext(), e);
                e.printStackTrace();
            }
        }
        long duration;
        // Only user drags seek; programmatic setProgress calls arrive with fromtouch false and are
        // ignored.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
            if (fromtouch) {
                mDragging = true;
                try {
                    duration = mService.getDuration();
                    // Maps the 0..1000 bar value onto milliseconds, e.g. duration 240000 and
                    // progress 250 give 60000; duration is long, so the product cannot overflow
                    // int.
                    long newposition = duration * progress / 1000L;
                    mService.seekTo((int) newposition);
                } catch (Exception e) {
                	Helper.sendException(getApplicationContext(), e);
                    e.printStackTrace();
                }
            }
        }
        // Ends the drag and refreshes at once so bar and time text show the new position without
        // waiting for the next tick.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
        }
    };

    private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            int pos; 
            switch (msg.what) {
                case SHOW_PROGRESS:
                	try {
                		// Closes the screen once the service is stopped, but only after the first
                		// 60 seconds, so a service that has not started yet does not close it.
                		if(mService!=null&& mService.isStopped() && Calendar.getInstance().getTimeInMillis()-starttime > 60000)
                        {
                			finish();
                        }
                		else
                		{  
                			if(isInterrupted==false)
                			{
                                pos = setProgress();
                                msg = obtainMessage(SHOW_PROGRESS);
                                // Aligns the next tick to the next full second of playback, e.g.
                                // position 3400 ms gives a 600 ms delay; when setProgress returns
                                // 0 the delay is 1000 ms.
                                sendMessageDelayed(msg, (1000 - (pos % 1000)));	
                			}
                		}
                	} 
                	catch (Exception e) {
                			Helper.sendException(getApplicationContext(), e);
                			Log.e("error","Fehler",e);      
                	}                	
                	// Runs after every tick, including the finishing one and after an exception,
                	// but the loop only continues if the branch above rescheduled it.
                	updateViewElements();
                    break;
            }
        }
    };
    
    /**
     * Updates the bar and "position / duration" text and returns the position in milliseconds, or
     * 0 when there is no service or player, playback is paused or stopped, the user is dragging,
     * or the activity is being destroyed.
     */
    private int setProgress() {
        if (mService == null) return 0;
        int position= 0;
        try {
        	if (mService.isPlayerNull() == true||mDragging || isInterrupted || mService.isPlaying()==false)  return 0;
           	position = mService.getCurrentPosition();
            int duration = mService.getDuration();
            if (mProgress != null) {
                // Skips unknown or zero durations, which would divide by zero, and positions past
                // the end.
                if (duration > 0&&duration>=position) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    mProgress.setProgress((int) pos);
                    String timeString = stringForTime(position)+ " / " + stringForTime(duration);
                    if (this.textDuration != null)this.textDuration.setText(timeString);
                }
            }  
        } catch (Exception e) {
        	Helper.sendException(getApplicationContext(), e);
            e.printStackTrace();
        }
        return position;
    }
    /**
     * Runs on every tick: checks the sleep timer at most every 20 seconds, refreshes the title
     * when the track changes, and sets the play/pause icon.
     */
    private void updateViewElements()
    {
        boolean isPlaying = true;
        
        try {
        	// Timer ueberpruefen
	        if(Calendar.getInstance().getTimeInMillis() > this.lastSleepTest + 20000)
	        {
	        	this.lastSleepTest = Calendar.getInstance().getTimeInMillis();
	        	// isSleepTime also resets the stored timer, so it fires only once; playback is
	        	// stopped and the notification cleared.
	        	if(isSleepTime()) 
	        	{
	        		try {
		        		mService.stop();
		        		Helper.clearNotification(getApplicationContext());
	        		} catch (Exception e) {
	        			Helper.sendException(getApplicationContext(), e);
	        		}
	        	}
	        	// A sleep time of 0 means no timer; the next check is pushed a year ahead, and
	        	// choosing a timer resets lastSleepTest to 0 to bring checks back.
	        	if(getSleepTime()==0) 
	        	{
	        		Calendar yearWindow = Calendar.getInstance();
	        		yearWindow.add(Calendar.YEAR, 1);
	        		lastSleepTest = yearWindow.getTimeInMillis();
	        	}
	        	updateTimer();
	        }        	
            // Any missing service or player counts as not playing; otherwise the title is looked
            // up in the media database only when the URL has changed.
            if(this.mService==null||mService.isPlayerNull() == true||mService.isPlaying()== false) isPlaying=false;
		    else
		    {
		    	if(!this.currentUrl.equals(mService.getCurrentUrl()))
				{
					this.currentUrl = mService.getCurrentUrl();
					MediaDbAdapter dbAdapter = new MediaDbAdapter();
					dbAdapter.open(this);
					String titel = dbAdapter.getMediaName(this.currentUrl);
					dbAdapter.close();
					this.textTitle.setText(titel); 
				}
		    }     
        } catch (Exception e) {
        	Helper.sendException(getApplicationContext(), e);
        	// A failing remote call also shows the play icon.
        	isPlaying = false;
        }  
        
        // Shows the pause icon while playing, so the button offers the opposite action.
        if(isPlaying)this.buttonPlay.setImageResource(R.drawable.button_player_pause);
        else this.buttonPlay.setImageResource(R.drawable.button_player_play);
    }
    
    /**
     * Formats milliseconds as m:ss-style text, e.g. 65000 gives "01:05" and 3725000 gives
     * "1:02:05"; hours are shown only when non-zero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        this.mFormatBuilder.setLength(0);
        if (hours > 0) {
            return this.mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
         return this.mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    /**
     * Switches between the timer icon and a text button showing when the sleep timer fires, based
     * on the stored sleep time in milliseconds.
     */
    private void updateTimer()
	{				
		TimestampPreferences tsPref = TimestampPreferences.getInstance(this);
		long val = tsPref.getSleepTime();
        // Looks the views up again if the field is null.
        if(buttonTimerText==null)
        {
        	buttonTimerText = (Button) this.findViewById(R.id.button_timer_text);
            buttonTimer = (ImageButton) this.findViewById(R.id.button_timer);
        }
		if(val > Calendar.getInstance().getTimeInMillis())
		{
			Date date1 = new Date(val);
	        // "hh" is the 1-12 hour field, so the shown time has no AM/PM marker.
	        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
			buttonTimerText.setText(formatter.format(date1));
			
			if(buttonTimerText.getVisibility()==Button.GONE)
			{
				buttonTimerText.setVisibility(Button.VISIBLE);
				buttonTimer.setVisibility(Button.GONE);
			}
		}
		else
		{
			if(buttonTimerText.getVisibility()==Button.VISIBLE)
			{
				buttonTimerText.setVisibility(Button.GONE);
				buttonTimer.setVisibility(Button.VISIBLE);
			}
			// Cleared even if it was already hidden, so stale text never reappears.
			buttonTimerText.setText(""); 
		}
	}
    /**
     * Returns whether the stored sleep time has been reached and, if so, resets the timer to 0 so
     * later calls return false.
     */
    public boolean isSleepTime()
	{
		TimestampPreferences tsPref = TimestampPreferences.getInstance(this);
		boolean isStopped = tsPref.isSleepTime();
		if(isStopped) tsPref.updateSleepTimer(0);
		return isStopped;
	}
    public long getSleepTime()
	{
		TimestampPreferences tsPref = TimestampPreferences.getInstance(this);
		return tsPref.getSleepTime();
	}
	/**
	 * Finds the controls in the current layout and attaches their click handlers; called from both
	 * onCreate and onContentChanged because a new layout brings new view objects.
	 */
	private void setButtons() {
	    this.bannerlayout = (LinearLayout) this.findViewById(R.id.layout_banner);
	    // An empty listener makes the banner clickable, so taps on it are consumed there.
	    this.bannerlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {}
	    });
        this.buttonPlay = (ImageButton) this.findViewById(R.id.button_play);
        ImageButton buttonPrev = (ImageButton) this.findViewById(R.id.button_prev);
        ImageButton buttonNext = (ImageButton) this.findViewById(R.id.button_next);
        ImageButton buttonToPlaylist = (ImageButton) this.findViewById(R.id.button_playlist);
        ImageButton buttonToQuicklist = (ImageButton) this.findViewById(R.id.button_quicklist);
        // Local view for the timer dialog below; the timer-text button forwards to the field
        // buttonTimer, which points to the same view.
        ImageButton buttonTimer = (ImageButton) this.findViewById(R.id.button_timer);
        this.buttonPlay.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {  
        	   try {
               	   // Clears the media-stop flag before toggling, and on failure tries to stop the
               	   // player instead.
               	   TimestampPreferences.getInstance(ObvizoPlayer.this).setMediaStop(false);
        		   mService.pauseStart();
           		} 
           		catch (Exception e) {
           			Helper.sendException(getApplicationContext(), e);
                   	try{
                   		TimestampPreferences.getInstance(ObvizoPlayer.this).setMediaStop(false);
                   		mService.stopPlayer();
                   	}catch(Exception e2) {}
           		}               	   
           }
        });
        
        // Prev and next share the same fallback: report the error, clear the media-stop flag, stop
        // the player.
        buttonPrev.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           		try {
           			mService.prev();
           		} 
           		catch (Exception e) {
           			Helper.sendException(getApplicationContext(), e);
                   	try{
                   		TimestampPreferences.getInstance(ObvizoPlayer.this).setMediaStop(false);
                   		mService.stopPlayer();
                   	}catch(Exception e2) {}
           		}        
           }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           		try {
           			mService.next();
           		} 
           		catch (Exception e) {
           			Helper.sendException(getApplicationContext(), e);
                   	try{
                   		TimestampPreferences.getInstance(ObvizoPlayer.this).setMediaStop(false);
                   		mService.stopPlayer();
                   	}catch(Exception e2) {}
           		}                 	           	
           }
        });
        // The playlist button exists only in some layouts, so it is wired only when found.
        if(buttonToPlaylist!=null) {     
        	buttonToPlaylist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
	        		PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
	        		plAdapter.open(ObvizoPlayer.this);
	        		Cursor playlistCursor = plAdapter.getNormalPlaylistsOld();
	        		
	                // Dialog entries are built from this cursor; the click handler re-queries and
	                // relies on the same row order.
	                String[] playlistArray = plAdapter.getPlaylistNameArray(playlistCursor, 1, pref.getTexte());
	                
	                ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	                for(int i=0; i<playlistArray.length;i++)
	                {
	                	menuList.add((new MenuListEntry(R.drawable.blank_line,playlistArray[i])));	             
	                }
	                
				    MenuListAdapter adapter = new MenuListAdapter(ObvizoPlayer.this,menuList,true);
				    
	        		// The cursor and database are closed before the dialog shows; the click
	        		// handler opens its own.
	        		playlistCursor.close();
	        		plAdapter.close();
	        		
			    	new AlertDialog.Builder(ObvizoPlayer.this).setTitle(pref.getText(T.MESSAGE_ADD_TO_PLAYLIST)).setAdapter(adapter, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			            		MediaDbAdapter mediaAdapter = new MediaDbAdapter();
			                    mediaAdapter.open(ObvizoPlayer.this);
			                    final String mediaUrl = mService.getCurrentUrl();
			                    final String mediaName = mediaAdapter.getMediaName(mediaUrl);
			                    mediaAdapter.close();
			                    	
			            		PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
				                plAdapter.open(ObvizoPlayer.this);
			            		Cursor playlistCursor = plAdapter.getNormalPlaylistsOld();
				                // A new cursor starts before the first row, so moving which + 1
				                // lands on row which, the row the chosen entry came from.
				                playlistCursor.move(which + 1);
				                // Column 0 of the row is passed as the playlist ID to attach the
				                // current URL and its database name.
				                plAdapter.insertPlaylistEntries(playlistCursor.getInt(0), mediaName, mediaUrl);
				                final int listID = playlistCursor.getInt(0);
				                playlistCursor.close();
				                plAdapter.close();
						     
				                Toast.makeText(ObvizoPlayer.this, pref.getText(T.MESSAGE_TO_PLAYLIST_ADDED), Toast.LENGTH_SHORT).show();    
			            	}
			            	catch(Exception ex){
			            		Helper.sendException(getApplicationContext(), ex);
			        			Log.e("error",ex.getMessage());
			            	}	
						}
					}).show();
	        	}
			});  
        	
        	
        } 
        
        // Adds the current item to the playlist of type C_SHORTLIST, looked up by type on each
        // click.
        buttonToQuicklist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
            	try {
            		MediaDbAdapter mediaAdapter = new MediaDbAdapter();
                    mediaAdapter.open(ObvizoPlayer.this);
                    final String mediaUrl = mService.getCurrentUrl();
                    final String mediaName = mediaAdapter.getMediaName(mediaUrl);
                    mediaAdapter.close();
                    	
            		PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
	                plAdapter.open(ObvizoPlayer.this);
	                int PlaylistID =plAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);
	                plAdapter.insertPlaylistEntries(PlaylistID, mediaName, mediaUrl);				                
	                plAdapter.close();
			     
	                Helper.showMessage(ObvizoPlayer.this,pref.getText(T.MESSAGE_TO_QUICKLIST_ADDED));      
            	}
            	catch(Exception ex){
            		Helper.sendException(getApplicationContext(), ex);
            	}	            	
            }
		}); 
        
        
        // Dialog entries 0..4 map to 0, 15, 30, 60 and 90 minutes; 0 switches the timer off.
        if(buttonTimer!=null) {     
        	buttonTimer.setOnClickListener(new View.OnClickListener() {
	      		public void onClick(View v) {
	      			
         		    ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	                menuList.add((new MenuListEntry(R.drawable.blank_line,"off")));	    
	                menuList.add((new MenuListEntry(R.drawable.blank_line,"15 min")));	
	                menuList.add((new MenuListEntry(R.drawable.blank_line,"30 min")));
	                menuList.add((new MenuListEntry(R.drawable.blank_line,"60 min")));	
	                menuList.add((new MenuListEntry(R.drawable.blank_line,"90 min")));	               
				    MenuListAdapter adapter = new MenuListAdapter(ObvizoPlayer.this,menuList,true);
				    				    
			    	new AlertDialog.Builder(ObvizoPlayer.this).setTitle(pref.getText(T.MESSAGE_ACTIVATE_TIMER)).setAdapter(adapter, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			    		   		TimestampPreferences tsPref = TimestampPreferences.getInstance(ObvizoPlayer.this);
			    		   		
				            	switch(which)
				            	{
				            	case 0:
				            		tsPref.updateSleepTimer(0);
					            	break;
				            	case 1:
				            		tsPref.updateSleepTimer(15);
					            	break;
				            	case 2:
				            		tsPref.updateSleepTimer(30);
					            	break;
				            	case 3:
				            		tsPref.updateSleepTimer(60);
					            	break;
				            	case 4:
				            		tsPref.updateSleepTimer(90);
					            	break;
				            	default:	
				            		break;
				            	}
				            	// Resets the check time so the next tick re-reads the timer and
				            	// updates its display.
				            	lastSleepTest = 0;
		                    } catch (Exception e) {}
			            }
			    	}).show();
	            }
		    }); 
        }
        if(buttonTimerText!=null )
        {
        	// Either timer view opens the same dialog.
        	buttonTimerText.setOnClickListener(new View.OnClickListener()
        	{
				public void onClick(View v) {
					buttonTimer.performClick();
				}
        	});
        }  
        try {
        	// Opens a browser web search for the shown title when it is longer than three
        	// characters.
        	this.textTitle.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View v) {

        		String search  = ObvizoPlayer.this.textTitle.getText().toString();
        		if(search!=null&&search.length()>3) {
        			try {
        				// The title is URL-encoded as UTF-8 before ".mp3" matches are removed and
        				// it is appended to the search query.
        				search = URLEncoder.encode(search, "UTF-8");
        			}catch(UnsupportedEncodingException e){}
        			
        		    Intent openBrowser = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.google.de/search?q="+search.replaceAll(".mp3","")));
        		    startActivity(openBrowser);
        		}
        			
           }
        });
        }  catch (Exception e) {
		    Helper.sendException(getApplicationContext(), e);
	  	}    
    }  
    
	/**
	 * Called by the framework after every setContentView, so during onCreate it runs before the
	 * playlist is loaded and onCreate's own setup then overrides the footer and header gallery;
	 * after a rotation it is the only place the new views get wired.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	public void onContentChanged() {
		Gallery galleryFooter = (Gallery)this.findViewById(R.id.gallery_footer);
        MenuHelper helper = new MenuHelper(this,MenuHelper.EntryType.LASTMEDIA);
        // Initialized with HOME entries here, while onCreate uses MEDIA entries.
        helper.initGallery(galleryFooter, MenuHelper.MenuEntries.HOME);
        galleryFooter.setSelection(2);
		
		gallery = (Gallery) this.findViewById(R.id.gallery_header);
        gallery.setAdapter(new PlayerGalleryAdapter(this,mediaList)); 
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);

        // Forces the title to be reloaded into the new title view.
        this.currentUrl = "";
          
        this.mFormatBuilder = new StringBuilder();
        this.mFormatter = new Formatter(this.mFormatBuilder, Locale.getDefault());
        
        this.textDuration = (TextView) this.findViewById(R.id.text_Duration);
        this.textTitle = (ScrollTextView) this.findViewById(R.id.text_Title);
        this.textTitle.startScroll();
        this.buttonTimerText = (Button) this.findViewById(R.id.button_timer_text);
        this.buttonTimer = (ImageButton) this.findViewById(R.id.button_timer);
        
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }
        
        this.setButtons();

		// Refreshes timer and play state at once instead of waiting for the next tick.
		this.updateTimer();
		this.updateViewElements();
		super.onContentChanged();
	}
	
	/**
	 * Inflates the layout for the new orientation, and setContentView triggers onContentChanged,
	 * which rewires every view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		  super.onConfigurationChanged(newConfig);
		  if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) this.setContentView(R.layout.media_mp3player_portrait);
		  else this.setContentView(R.layout.media_mp3player);
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
	}
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Writes the gallery list back as the current media playlist with position + 1, then asks the
	 * service to play its current entry.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){    	 	
		PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
		playlistAdapter.open(this);
		playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, mediaList, position + 1);
		playlistAdapter.close();
		try {
			if (mService != null) mService.current(false, false);
		} catch (RemoteException e) {
			Log.e("error","fehler",e);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    int[] coords = new int[2];
	    this.bannerlayout.getLocationInWindow(coords);
	    return super.dispatchTouchEvent(ev);
	}
}
