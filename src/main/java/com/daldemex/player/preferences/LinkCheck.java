/*
 * Runs a looping stream check: the activity mutes the music stream, starts and binds the internet
 * radio service, and on a button press launches a background task that repeatedly asks the server
 * for the next station to check, plays it through the bound service and reports whether it started
 * playing. The task and the UI thread share `station`, `bodyString`, `beforeStopTime`, `mService`
 * and `autoCheckInProgress`. The task appends progress to `bodyString`, and a self-reposting
 * handler copies it into the text view every three seconds. Playback state is coordinated with the
 * persisted timestamp record, so checks pause while a schedule is running or initialising.
 */
package com.daldemex.player.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.IPlayerService;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class LinkCheck extends ActionBarActivity {
  private static final int ACTIVITY_START = 1;
  private static final int REFRESH_BODY = 3;
  private Texte t;
  private boolean startHome = false;
  private CheckTask ct;
  private Context context;
  private ObvizoPreferences pref;
  private IInternetRadioService mService = null;
  private Intent service;
  private TextView textBody;

  private boolean autoCheckInProgress = false;
  private String bodyString = "";
  private FMStation station;

  private long beforeStopTime = 0;

  /**
   * On connect the binder is turned into the AIDL interface and any current playback is stopped,
   * so a check never starts on top of a stream that is already playing; on disconnect `mService`
   * becomes null, which the polling loop treats as "keep waiting".
   */
  private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      mService = IInternetRadioService.Stub.asInterface(service);
      
      try {
        if (mService != null && mService.isPlaying()) {
          mService.stop();
        }
      } catch (Exception e) {
        Log.e("error", "Fehler", e);
      }
    }

    public void onServiceDisconnected(ComponentName className) {
      mService = null;
    }
  };
  
  private View.OnClickListener mBindListener = new View.OnClickListener()
  {
      public void onClick(View v)
      {
          bindService(new Intent(IPlayerService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
      }
  };
  
  /**
   * Builds the action bar title with the medium typeface span over the whole text and keeps the
   * home item always visible.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.textonly, menu);
    setTheme(R.style.Theme_AppCompat);
    ObvizoPreferences.getInstance(this);

    SpannableString s = new SpannableString(" Linkcheck");
    s.setSpan(
        Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0,
        s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    getSupportActionBar().setTitle(s);
    getSupportActionBar().setIcon(R.drawable.icon_black);
    getSupportActionBar().setBackgroundDrawable(
        getResources().getDrawable(R.drawable.transparent_background));

    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home),
        MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  /**
   * Only the home item opens the home screen, but every item is reported as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_home) {
      Intent i = new Intent(this, HomeActivity.class);
      startActivity(i);
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.Theme_AppCompat);
    super.onCreate(savedInstanceState);

    pref = ObvizoPreferences.getInstance(this);

    setContentView(R.layout.text_1button);

    context = getApplicationContext();

    // Volume keys act on the music stream, and that stream is muted here so the checked stations
    // are silent; `onDestroy` unmutes it again.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    am.setStreamMute(AudioManager.STREAM_MUSIC, true);

    getIntent();
 
    textBody = (TextView) findViewById(R.id.text_body);
    textBody.setAutoLinkMask(Linkify.ALL);
    textBody.setLinksClickable(true);
    
    // The service is started as well as bound, so it keeps running independently of this binding;
    // the explicit action must match what the service expects.
    service = new Intent(this, com.daldemex.player.media.InternetRadioService.class);
    service.setAction("com.daldemex.player.media.INTERNET_RADIO_SERVICE");
    startService(service);
    bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    
    Button buttonOK = (Button) findViewById(R.id.button1);
    buttonOK.setText("SUCCESS");

    buttonOK.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The flag lets only one check task exist at a time; a second press while it is set does
        // nothing.
        if (!autoCheckInProgress) {
          autoCheckInProgress = true;
          ct = new CheckTask();
          com.obvizo.library.helper.Helper.executeTask(ct);
          // Starts the refresh loop, which keeps reposting itself for as long as
          // `autoCheckInProgress` is true.
          mHandler.sendEmptyMessage(REFRESH_BODY);
        }
      }
    });
  }

  /**
   * Restores the music stream mute that `onCreate` set.
   */
  @Override
  protected void onDestroy() {
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    super.onDestroy();
  }

  /**
   * Reports a check result to the server with the `UPDATE_CORRUPT` action, sending the result and
   * the id of the current `station`. That field must be non-null, which holds because this is only
   * called from the branch where a station was found. It uses a 3000 ms timeout and one reconnect.
   * Failures are only logged, so a lost report does not stop the loop.
   */
  private void updateCorrupt(boolean stationCheckOk) {
    JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(context);
    try {
      jsonAdapter.setActionId(JSONAction.UPDATE_CORRUPT.getAction());
      jsonAdapter.put("checkok", stationCheckOk);
      jsonAdapter.put("stationid", station.getId());
      jsonAdapter.setTimeout(3000);
      jsonAdapter.setMaxReconnect(1);

      jsonAdapter.getFromUrl(pref.getObvizoHome()
          + pref.getObvizoHomeExt(), pref.getConfigPath(),
          JSONBaseAdapter.ResultType.NO_CACHE);
    } catch (Exception e) {
      Log.e("error", "Fehler", e);
    }
  }
  
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case REFRESH_BODY: {
        textBody.setText(bodyString);

        // Reposts itself after 3000 ms, so the view trails `bodyString` by at most about three
        // seconds while a check runs.
        if (autoCheckInProgress) {
          sendEmptyMessageDelayed(REFRESH_BODY, 3000);
        }
        break;
      }
      default:
        super.handleMessage(msg);
        break;
      }
    }
  };

  /**
   * Each outer pass either waits out a running schedule or checks one station. The loop runs at
   * most 701 times, counter values 0 to 700, and stops earlier only if `autoCheckInProgress` is
   * false at the end of a pass.
   */
  private class CheckTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
      int counter = 0;
      do {
        // Clearing the field first means every failure path below leaves it null, which skips
        // playback for this pass.
        station = null;
        
        // Timestamp auslesen
        Timestamp ts = TimestampHelper.getTimestamp(getApplicationContext());
        // While a schedule is running or initialising, the pass sleeps 1000 * 60 * 10 = 600000 ms
        // (ten minutes) and then counts as one iteration.
        if (ts.isScheduleRunning() || ts.isScheduleInit()) {
          /*
           * Programm wird schon abgespielt, daher warten
           */
          try {
            Thread.sleep(1000 * 60 * 10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(context);
          try {
            jsonAdapter.setActionId(JSONAction.NEXT_CHECKSTATION.getAction());
            jsonAdapter.setTimeout(3000);
            jsonAdapter.setMaxReconnect(1);

            JSONBaseAdapter returnAdapter = jsonAdapter
                .getFromUrl(pref.getObvizoHome()
                    + pref.getObvizoHomeExt(), pref.getConfigPath(),
                    JSONBaseAdapter.ResultType.NO_CACHE);

            Log.d("info", "xxxx" + returnAdapter.toString());

            // A missing id defaults to 0, and any id that is not positive means there is nothing
            // to check this pass.
            int stationId = returnAdapter.optInt("stationid", 0);

            if (stationId > 0) {
              FmDbAdapter fmAdapter = new FmDbAdapter();
              fmAdapter.open(getApplicationContext());
              station = fmAdapter.getFMStation(stationId);
              fmAdapter.close();

              // A station without a URL cannot be played, so it is dropped and the pass only
              // advances the counter.
              if (station.getUrl() != null && station.getUrl().length() > 0) {
                ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
                entries.add(new PlaylistEntry(station));
                PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
                playlistAdapter.open(getApplicationContext());
                // The single station is written as the current RADIO playlist before the service
                // is started with `start`.
                playlistAdapter.insertCurrentPlaylist(
                    PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
                playlistAdapter.close();

                // No newline here; the result line at the end of the check completes it.
                bodyString += "Checking: " + station.getName();
              } else {
                station = null;
              }
            } else {
              station = null;
            }
          } catch (Exception e) {
            Log.e("error", "Fehler", e);
          }

          if (station != null) {
            /*
             * Station abspielen. Spielt sie innerhalb von 60 Sekunden, gilt
             * der Check als erfolgreich.
             */
            boolean stationCheckIsRunning = true;
            long startTime;

            Log.d("info", "bbbbbbbbbbbbbbbbb before bind");

            // in DB eintragen, dass die naechste Checkstation abgespielt wird
            beforeStopTime = Calendar.getInstance().getTimeInMillis();
            TimestampDbAdapter db = TimestampDbAdapter.getInstance(getApplicationContext());
            Timestamp timestamp = db.getTimestamp();
            // The persisted `fmstop` flag is cleared before playback begins.
            timestamp.setFmstop(false);
            db.persistTimestamp(timestamp);

            try {
              // If the first start throws, the service is started and bound again and the start is
              // retried after a 2000 ms pause. If the retry also fails, only the first exception
              // is logged, and the polling loop below still runs and ends through its timeout or
              // error branch.
              mService.start(pref.getCacheDir(), pref.getMaxCacheSizeInMB(),
                  true, true, false);
            } catch (Exception eBind) {
              // nochmal versuchen
              service = new Intent(LinkCheck.this, com.daldemex.player.media.InternetRadioService.class);
              service.setAction("com.daldemex.player.media.INTERNET_RADIO_SERVICE");
              startService(service);
              bindService(service, mConnection, Context.BIND_AUTO_CREATE);

              try {
                Thread.sleep(2000);
                mService.start(pref.getCacheDir(),
                    pref.getMaxCacheSizeInMB(), true, true, false);
              } catch (Exception e2) {
                Log.e("error", "Fehler", eBind);
              }
            }

            boolean stationCheckOk = false;
            stationCheckIsRunning = true;
            // The 60 second window is measured from here, after any retry delay.
            startTime = Calendar.getInstance().getTimeInMillis();

            // Each poll sleeps 5000 ms and then tests, in this order: timeout (failure), no
            // service (keep polling), playing (success, then stop), corrupt stream (failure, then
            // stop). If none applies the loop repeats. Example: with start at 0 ms, the polls at
            // roughly 5000 to 60000 ms are still inside the window, and the one at roughly 65000
            // ms takes the timeout branch.
            do {
              Timestamp ts1 = TimestampHelper
                  .getTimestamp(getApplicationContext());
              if (ts1.isScheduleRunning() || ts1.isScheduleInit()) {
                /*
                 * Programm wird schon abgespielt, daher warten
                 */

                try {
                  Thread.sleep(1000 * 60 * 10);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                // The window restarts after a schedule wait, so the ten minute pause is not
                // counted against the station.
                startTime = Calendar.getInstance().getTimeInMillis();
              } else {
                try {
                  Thread.sleep(5000);
                  Log.d("info", "xxxxxxxxxxxxxxxxxxxx");
                  if (Calendar.getInstance().getTimeInMillis() - startTime > 60000) {
                    Log.d("info", "xxxxxxxxxxxxxxxxxxxx invalid time");
                    try {
                      mService.stop();
                    } catch (Exception e) {
                      Log.e("error", "Fehler", e);
                      db = TimestampDbAdapter.getInstance(getApplicationContext());
                      timestamp = db.getTimestamp();
                      timestamp.setMediastop(true);
                      timestamp.setFmstop(true);
                      db.persistTimestamp(timestamp);
                      Thread.sleep(5000);
                    }
                    stationCheckOk = false;
                    stationCheckIsRunning = false;
                    Log.d("info", "xxxxxxxxxxxxxxxxxxxx invalid time 1");
                  } else if (mService == null) {
                    Log.d("info", "xxxxxxxxxxxxxxxxxxxx service null");
                  } else if (mService.isPlaying()) {
                    try {
                      mService.stop();
                    } catch (Exception e) {
                      db = TimestampDbAdapter.getInstance(getApplicationContext());
                      timestamp = db.getTimestamp();
                      timestamp.setMediastop(true);
                      timestamp.setFmstop(true);
                      db.persistTimestamp(timestamp);
                      Thread.sleep(2000);
                    }
                    Log.d("info", "xxxxxxxxxxxxxxxxxxxx service playing");
                    // Playback having begun at all within the window counts as success; the stream
                    // is stopped right away.
                    stationCheckOk = true;
                    stationCheckIsRunning = false;
                  } else if (mService.isCorruptStream()) {
                    Log.d("info", "xxxxxxxxxxxxxxxxxxxx service iscorrupt");
                    stationCheckOk = false;
                    stationCheckIsRunning = false;
                    try {
                      mService.stop();
                    } catch (Exception e) {
                      db = TimestampDbAdapter.getInstance(getApplicationContext());
                      timestamp = db.getTimestamp();
                      timestamp.setMediastop(true);
                      timestamp.setFmstop(true);
                      db.persistTimestamp(timestamp);
                      Thread.sleep(2000);
                    }
                  }
                } catch (Exception e) {
                  if (station != null && station.getName() != null) {
                    Log.e("error",
                        "Fehler bei Station: " + station.getName(), e);
                  } else {
                    Log.e("error", "Fehler bei null station", e);
                  }
                  stationCheckOk = false;
                  stationCheckIsRunning = false;
                  try {
                    mService.stop();
                  } catch (Exception e2) {
                    db = TimestampDbAdapter.getInstance(getApplicationContext());
                    timestamp = db.getTimestamp();
                    timestamp.setMediastop(true);
                    timestamp.setFmstop(true);
                    db.persistTimestamp(timestamp);
                    try {
                      Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                      e1.printStackTrace();
                    }
                  }
                }
              }
            } while (stationCheckIsRunning);

            beforeStopTime = 0;
            // Each station that was started gets exactly one report, whatever the outcome.
            updateCorrupt(stationCheckOk);

            bodyString += " --- Erfolgreich: " + stationCheckOk + "\n";
          }
        }
        
        // The flag is checked only after a full pass, so the loop stops at the end of the current
        // station check or schedule wait at the earliest.
        if (!autoCheckInProgress) {
          break;
        }
        counter++;
      } while (counter <= 700);
      
      // Playback is stopped once the loop ends, whether it ran out of iterations or broke early.
      try {
        mService.stop();
      } catch (Exception e) {
        Log.e("error", "Fehler", e);
      }
      
      return null;
    }
  }
}
