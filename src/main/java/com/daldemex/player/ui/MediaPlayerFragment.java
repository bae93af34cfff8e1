/*
 * Plays media-server songs through a bound ServerService (the IServerService binder) and shows
 * controls for play/pause, stop, previous, next, ±15 s seek, a sleep timer, a per-song menu and,
 * in the full layout, cover art. onCreateView inflates one of two layouts, shows the current
 * playlist entry, binds the service through the connection built in initServerConnection, wires
 * the buttons and posts the first delayed messages of several polling loops on mHandler. Those
 * loops track progress, watch for stop or schedule state, keep a cast device in step and replay a
 * wearable action. They share the persisted Timestamp (lastremote, mediastop, coverUrl) with the
 * button handlers, which stamp lastremote so that remote-idle checks hold off for about 10 s.
 * Setting mHandler to null in onDestroy ends the loops.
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
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.android.gms.cast.MediaStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.LoadingMusicBrainz;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.IServerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.musicbrainz.db.CoverUrlDbAdapter;
import com.daldemex.player.musicbrainz.entity.CoverUrl;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.DirectoryPicker;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.Song;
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
 * Must be attached to a HomeActivity: onCreateView casts getActivity() to it, and the handlers
 * call its message handler, its cast-player methods and its connection accessors.
 */
public class MediaPlayerFragment extends Fragment {

    /**
     * Message codes for mHandler.handleMessage. The same switch also has a case for
     * LoadingMusicBrainz.SET_COVER, so Java requires these values to differ from that constant.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final int CHECK_STOPPED = 3;
    private static final int CHECK_CHROMECAST = 5;
    private static final int CHECK_CHROMINIT = 6;
    private static final int WEAR_STARTRADIO = 8;
    private static final int CHECK_WEAR = 9;
    private static final int WEAR_CLEAR = 10;
    private static final int LOADER_RECORDING = 1;
    private static final int LOADER_GROUP_MBID = 2;
    private static final int LOADER_GROUP = 3;
    /**
     * Time of the last bind request. It is static, so it is shared by all instances.
     * onServiceConnected starts new playback only when the connection arrives within 5 s of this
     * time, so a later reconnect does not restart playback.
     */
    private static long serviceCallTime = 0;
    private IServerService mService = null;
    /**
     * Creation time of the view. The progress loop keeps polling for the first 60 s after this
     * even while the service reports it is stopped, which gives a fresh start time to begin
     * playing.
     */
    private long starttime = 0;
    private TextView textTitle;
    private View layoutTitleText;
    private TextView textTitleBody;
    private TextView textDuration;
    private TextView textSleeptime;
    private TextView textDurationTitle;
    private ProgressBar mProgress;
    private ImageButton buttonPlay;
    private ImageButton buttonStop;
    private ImageButton buttonPrev;
    private ImageButton buttonNext;
    private ImageButton buttonRewind;
    private ImageButton buttonForward;
    private ObvizoPreferences pref;
    private Intent service;
    private Song currentSong;
    private Album currentAlbum;
    private Artist currentArtist;
    private String artist = "";
    private String searchtext = "";
    /**
     * Id of the song whose details are shown. updateViewElements reloads titles and the cover only
     * when the service reports a different id. CHECK_STOPPED advances an idle cast device only
     * while this is non-zero, and onCreateView resets it to 0 so the first poll always loads the
     * song.
     */
    private long currentSongId;
    /**
     * onCreateView sets this false. While it is false, onServiceConnected resets the Timestamp,
     * recreates the cache check file and stops any running playback before starting.
     */
    private boolean reStart = false;
    /**
     * True when this fragment should start playback once the service connects. onServiceConnected
     * clears it after its start attempt, and also clears it when the wearable asked only for next
     * or previous.
     */
    private boolean newStart = false;
    private boolean fullPlayer = false;
    /**
     * Set by the stop button and cleared by the play button. While it is set, the progress loop
     * stops re-posting itself, setProgress returns 0 without drawing, and CHECK_STOPPED stops the
     * local service.
     */
    private boolean isInterrupted = false;
    /**
     * Pause state kept only for the cast path and toggled by the play button. While casting, it
     * alone decides whether the play button shows the pause icon, because the service's paused
     * flag is not consulted there.
     */
    private boolean isPaused = false;
    /**
     * Cast connection state as last recorded by switchChromecast. When it differs from
     * isFullChromecast(), playback has moved between the local player and the cast device, and
     * CHECK_STOPPED hands the pass to switchChromecast.
     */
    boolean isChromecast = false;
    /**
     * Action requested by a wearable, read from the arguments. CHECK_WEAR replays it once as a
     * button press, and onServiceConnected uses it to skip the fresh start for NEXT and PREV.
     */
    private Action wearAction = Action.NOTHING;
    private WearHelper wearHelper = new WearHelper();
    private List<Media> mediaList = new ArrayList<>();
    private HomeActivity activity;
    private Intent mediaService;
    /**
     * True while the user drags the SeekBar. setProgress then returns early so polling does not
     * move the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * Reused by stringForTime. The builder is cleared before each format call, so each returned
     * String has to be taken before the next call overwrites the buffer.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ImageView imageBackground;
    /**
     * Created in initServerConnection, passed to bindService in onCreateView, and also registered
     * with the activity through setRadioConnection.
     */
    private ServiceConnection radioConnection = null;

    /**
     * Builds the arguments that onCreateView reads. isnewinstance is always true here, which makes
     * onCreateView accept newstart as given instead of re-checking the Timestamp for media that is
     * already running.
     */
    public static MediaPlayerFragment newInstance(boolean newStart, boolean fullPlayer, Action wearAction) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("newstart", newStart);
        args.putBoolean("fullplayer", fullPlayer);
        args.putBoolean("isnewinstance", true);
        args.putSerializable("wearableaction", wearAction);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"NewApi", "WrongViewCast"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lifts the main-thread disk and network limits. This fragment relies on that: it reads
        // databases on the UI thread, creates files and calls Thread.sleep in onServiceConnected,
        // and calls ImageLoader.loadImageSync in setCoverArt.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        pref = ObvizoPreferences.getInstance(getActivity());
        activity = (HomeActivity) getActivity();
        // fullPlayer selects the layout. Only the full layout has imageBackground, which
        // setCoverArt swaps with the title views, so every imageBackground access elsewhere is
        // guarded by fullPlayer or follows from a full-player path.
        fullPlayer = getArguments().getBoolean("fullplayer", false);
        wearAction = (Action) getArguments().getSerializable("wearableaction");
        View v;
        if (fullPlayer) {
            v = inflater.inflate(R.layout.fragment_mediaplayer_full, container, false);
            imageBackground = v.findViewById(R.id.imageBackground);
            imageBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textTitle.performClick();
                }
            });
        } else {
            v = inflater.inflate(R.layout.fragment_mediaplayer, container, false);
        }
        // When the arguments lack the isnewinstance flag, a requested new start is kept only if
        // the persisted Timestamp says no media is running, so an active playback is not
        // restarted.
        newStart = getArguments().getBoolean("newstart", true);
        if (newStart) {
            if (!getArguments().getBoolean("isnewinstance", false)) {
                newStart = !TimestampHelper.getTimestamp(activity).isMediarunning();
            }
        }
        activity.getIntent();

        // Starting point of the 60 s grace window in the SHOW_PROGRESS loop.
        starttime = Calendar.getInstance().getTimeInMillis();

        textDuration = v.findViewById(R.id.text_duration);
        textTitle = v.findViewById(R.id.text_title);

        View layoutTitletext = v.findViewById(R.id.layoutTitleText);
        layoutTitletext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textTitle.performClick();
            }
        });

        textSleeptime = v.findViewById(R.id.text_sleeptime);
        textSleeptime.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.LIGHT));
        // Tapping the sleep-time label opens the timer list. Its six entries, in this order, match
        // cases 0 to 5 in getTimerAlertDialog, so the two lists have to change together.
        textSleeptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<MenuListEntry> menuList = new ArrayList<>();
                menuList.add(new MenuListEntry(R.drawable.blank_line, "off"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "15 min"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "30 min"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "45 min"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "60 min"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "90 min"));

                MenuListAdapter adapter = new MenuListAdapter(getActivity(), menuList, true);
                Helper.setDialogTheme(activity);
                // sleepSave is false for this dialog, so each chosen duration is passed to
                // TimestampHelper.updateSleepTimer with false.
                AlertDialog.Builder saveDialog = getTimerAlertDialog(adapter, pref.getText(T.MESSAGE_ACTIVATE_TIMER), false);
                saveDialog.show();
                pref.resetTheme();
            }
        });
        // Shows the end of the sleep timer as HH:mm while the stored sleep time is still in the
        // future, and the deactivated text otherwise. For example, a stored end 20 minutes ahead
        // at 22:10 shows "Sleeptime 22:30".
        if (TimestampHelper.getTimestamp(activity).getSleeptime() > Calendar.getInstance().getTimeInMillis()) {
            Date sleepDate = new Date(TimestampHelper.getTimestamp(activity).getSleeptime());
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            textSleeptime.setText("Sleeptime " +  formatter.format(sleepDate));
        } else {
            textSleeptime.setText("Sleeptime " + pref.getText(T.DEACTIVE));
        }

        textTitleBody = v.findViewById(R.id.text_title_body);
        textTitleBody.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.MEDIUM));
        textTitleBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textTitle.performClick();
            }
        });

        textDurationTitle = v.findViewById(R.id.text_duration_title);
        textDurationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textTitle.performClick();
            }
        });

        // The same title-layout view that was already given a click listener above. The
        // full-player branches hide and show it against the cover image.
        layoutTitleText = v.findViewById(R.id.layoutTitleText);

        View countryButton = v.findViewById(R.id.buttonCountry);
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textTitle.performClick();
            }
        });

        // Shows the current playlist entry's song before the service has connected, so the title
        // appears at once. Server media that is not a Song is replaced by an empty Song.
        PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
        playlistAdapter.open(activity);
        PlaylistEntry entry = playlistAdapter.getCurrentPlaylistEntry(PlaylistDbAdapter.CurrentPlaylistPosition.CURRENT);
        if (entry != null) {
            if (entry.getServerMedia() != null) {
                MediaServerDbAdapter serverDb = MediaServerDbAdapter.getInstance(activity);
                com.daldemex.player.server.entities.Media tmpMedia = serverDb.getMedia(entry.getServerMedia().getId());
                if (tmpMedia instanceof Song) {
                    currentSong = (Song) serverDb.getMedia(entry.getServerMedia().getId());
                } else {
                    currentSong = new Song();
                }
                serverDb.close();
                updateSongAlbumArtist();
            }
        }
        pref.getTexte();

        // Loads the current playlist's media into mediaList, and the adapter is closed right after
        // reading.
        PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
        dbPlaylist.open(activity);
        mediaList = dbPlaylist.getCurrentMediaList();
        dbPlaylist.close();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        currentSongId = 0;

        // The bar works on a 0..1000 scale, meaning per-mille of the song duration. setProgress,
        // switchChromecast and the seek listener all convert with this scale. Only a SeekBar gets
        // the drag listener; a plain ProgressBar only displays progress.
        mProgress = v.findViewById(R.id.progress_bar);
        if (mProgress != null) {

            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }
        reStart = false;
        // Stamped just before bindService. This starts the 5 s window in which onServiceConnected
        // may begin a new playback.
        serviceCallTime = Calendar.getInstance().getTimeInMillis();
        initServerConnection();

        // Builds the explicit intent used to bind ServerService. BIND_AUTO_CREATE creates the
        // service if it is not running, and onServiceConnected later runs on the main thread with
        // the binder.
        service = new Intent(activity, ServerService.class);
        service = Helper.createExplicitFromImplicitIntent(activity, service);
        service.setAction("com.daldemex.player.media.SERVER_SERVICE");

        activity.bindService(service, radioConnection, Context.BIND_AUTO_CREATE);

        setButtons(v);
        // Records the cast state at creation, so the first CHECK_STOPPED pass does not mistake an
        // existing cast connection for a switch.
        if (isFullChromecast()) {
            isChromecast = true;
        } else {
            isChromecast = false;
        }

        // Starts the loops with staggered delays: progress after 1 s, stop checks after 4 s, the
        // one-time wearable replay after 300 ms, and cast checks after 20 s. Each loop re-posts
        // itself from the handler.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        mHandler.sendEmptyMessageDelayed(CHECK_STOPPED, 4000);
        mHandler.sendEmptyMessageDelayed(CHECK_WEAR, 300);
        mHandler.sendEmptyMessageDelayed(CHECK_CHROMECAST, 20000);

        return v;
    }

    /**
     * Builds the sleep-timer list dialog. Item index selects the minutes: 0 turns the timer off
     * (always with save false), and 1 to 5 give 15, 30, 45, 60 and 90 minutes with the given
     * sleepSave. Afterwards it re-reads the Timestamp to refresh the label. Exceptions are
     * swallowed, so a failed update just closes the dialog.
     */
    private AlertDialog.Builder getTimerAlertDialog(ListAdapter adapter, String headerText, final boolean sleepSave) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(headerText)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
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
                                default:
                                    break;
                            }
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
     * Moves the bar to the service position plus relativePosition and writes "elapsed / total". It
     * returns 0 without drawing when there is no service, no playing local player, a drag in
     * progress, a user stop, or position 0. Otherwise it returns per-mille progress when casting
     * and milliseconds when local. Example: duration 200000 ms, position 50000 and relative 15000
     * give 65000 ms and progress 1000*65000/200000 = 325.
     */
    private int setProgress(int relativePosition) {
        Helper.log("setprogress relative " + relativePosition);
        int position = 0;
        int progress = 0;
        Helper.log("f");

        try {
            Helper.log("isFullChromecast()" + isFullChromecast() + "mService.isPlayerNull() " + mService.isPlayerNull() + " mService\n" +
                    "                    .isPlaying() " + mService.isPlaying() + " mService.getCurrentPosition() " + mService.getCurrentPosition());
            if (mService == null || !isFullChromecast() && (mService.isPlayerNull() || !mService.isPlaying()) || mDragging || isInterrupted || mService.getCurrentPosition() == 0) {
                return 0;
            }
            // Math.max keeps the divisions below from dividing by zero when the service reports a
            // duration of 0.
            int duration = Math.max(1, mService.getDuration());
            Helper.log("before full chromecast");
            if (isFullChromecast()) {
                position = (duration / 1000) * mService.getProgress();
                progress = mService.getProgress();
                position = mService.getCurrentPosition() + relativePosition;
                // The multiplication is done in long because 1000 * position in int overflows once
                // position passes 2147483 ms, which is about 35.8 minutes.
                long pos = 1000L * position / duration;
                progress = (int) pos;


                Helper.log("prgess " + progress);
            } else {
                position = mService.getCurrentPosition() + relativePosition;
                // Local playback uses the same per-mille conversion. For example, 90000 ms of a
                // 180000 ms song gives 500.
                long pos = 1000L * position / duration;
                progress = (int) pos;
            }
            if (mProgress != null) {
                if (duration > 0) {
                    // A target past the end, such as after a forward jump near the end, leaves
                    // both the bar and the time text unchanged.
                    if (duration >= position) {
                        Helper.log("mprogress ");
                        mProgress.setProgress(progress);
                        String timeString = stringForTime(position) + " / " + stringForTime(duration);
                        if (textDuration != null) {
                            textDuration.setText(timeString);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Helper.sendException(activity, e);
        }
        return isFullChromecast() ? progress : position;
    }

    /**
     * Runs after every progress poll. While media plays and the service reports a new song id, it
     * decodes the song JSON, refreshes the titles and, in the full player with cover sync on,
     * shows a cached cover or starts a cover search. It then sets the play button icon: pause
     * while playing locally, or while casting and not paused locally.
     */
    private void updateViewElements() {
        Helper.log("update view element");
        boolean isPlaying = false;
        try {
            if (mService != null && (isFullChromecast() || !mService.isPlayerNull() && mService.isPlaying() && !mService.isPaused())) {
                isPlaying = true;
                if (currentSongId != mService.getCurrentSongId()) {
                    currentSongId = mService.getCurrentSongId();
                    // Dates in the JSON from getCurrentSong are parsed with this pattern. A parse
                    // failure is caught below, logged as an exception, and treated as not playing.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                            .create();

                    currentSong = gson.fromJson(mService.getCurrentSong(), Song.class);
                    if (currentSong != null) {
                        if (!"".equals(currentSong.getTitle())) {
                            updateSongAlbumArtist();

                            if (wearAction != Action.STOP_MEDIA) {
                            }
                            // Hides the cover and shows the title layout for the new song until
                            // setCoverArt displays an image.
                            if (fullPlayer) {
                                imageBackground.setVisibility(View.GONE);
                                textDurationTitle.setVisibility(View.GONE);
                                textDuration.setVisibility(View.VISIBLE);
                                layoutTitleText.setVisibility(View.VISIBLE);
                                ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
                                if (pref.getSyncPreference().isCoverart()) {
                                    CoverUrl coverUrl = null;
                                    String term = null;
                                    boolean isServerArt = false;
                                    CoverUrlDbAdapter coverDb = new CoverUrlDbAdapter();
                                    coverDb.open(activity);

                                    if (!isServerArt) {
                                        // The lookup term is "Artist - Title", or "Album - Title"
                                        // when there is no artist, with ".mp3" removed. replaceAll
                                        // takes a regex, so the dot matches any character. For
                                        // example, artist "X" and title "Song.mp3" give "X -
                                        // Song". The term keys the CoverUrl cache.
                                        if (currentArtist != null) {
                                            term = currentArtist.getName() + " - ";
                                        } else if (currentAlbum != null) {
                                            term = currentAlbum.getName() + " - ";
                                        }
                                        term += currentSong.getTitle().replaceAll(".mp3", "");
                                        coverUrl = coverDb.getCoverUrl(term);
                                    } else {
                                        term = "serverart";
                                    }

                                    // A cached non-empty URL is shown directly. Otherwise a search
                                    // starts only while the stored check count is 0 through 4. The
                                    // count is raised and saved before each search, so a song
                                    // without a cover stops triggering searches once its count
                                    // reaches 5. mHandler is passed along, and its SET_COVER case
                                    // applies a found URL.
                                    if (coverUrl != null && coverUrl.getUrl() != null && coverUrl.getUrl().length() > 0) {
                                        setCoverArt(coverUrl.getUrl(), term);
                                    } else if (coverUrl == null || coverUrl.getCheckCount() <= 4) {
                                        if (coverUrl == null) {
                                            coverUrl = new CoverUrl();
                                            coverUrl.setName(term);
                                        }
                                        coverUrl.setCheckCount(coverUrl.getCheckCount() + 1);
                                        coverDb.persistCoverUrl(coverUrl);
                                        activity.searchCover(term, mHandler);
                                    }
                                    coverDb.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading from the service is reported and treated as not playing,
            // so the play icon is shown.
            Helper.sendException(activity, e);
            isPlaying = false;
        }
        boolean showPause = false;

        // While casting, the icon follows the local isPaused flag because the service's paused
        // state is not consulted on that path.
        if (isFullChromecast()) {
            if (!isPaused) {
                showPause = true;
            }
        } else {
            if (isPlaying) {
                showPause = true;
            }
        }
        if (showPause) {
            buttonPlay.setImageResource(R.drawable.button_player_pause);
        } else {
            buttonPlay.setImageResource(R.drawable.button_player_play);
        }
    }

    /**
     * Picks the song's own art URL first and the album's second, naming the entry "so" or "al"
     * plus the entry id. It returns null when neither has a non-empty art URL.
     */
    private CoverUrl getServerArt() {
        CoverUrl cu = new CoverUrl();
        if (currentSong != null && currentSong.getArt() != null && currentSong.getArt().length() > 0) {
            cu.setName("so" + currentSong.getEntryid());
            cu.setUrl(currentSong.getArt());
        } else if (currentAlbum != null && currentAlbum.getArt() != null && currentAlbum.getArt().length() > 0) {
            cu.setName("al" + currentAlbum.getEntryid());
            cu.setUrl(currentAlbum.getArt());
        } else {
            cu = null;
        }

        return cu;
    }

    /**
     * Loads the album and artist for currentSong from the server database and fills the title
     * views. The full player shows "Artist - Album title" on top with the song title below, while
     * the compact player shows "Artist - Song title". currentSong and both lookups must be
     * non-null.
     */
    private void updateSongAlbumArtist() {
        MediaServerDbAdapter serverDb = MediaServerDbAdapter.getInstance(activity);
        currentAlbum = serverDb.getAlbum(currentSong.getServer(), currentSong.getUser(), currentSong.getAlbumid());
        currentArtist = serverDb.getArtist(currentSong.getServer(), currentSong.getUser(), currentSong.getArtistid());
        serverDb.close();
        if (fullPlayer) {
            textTitle.setText(currentArtist.getName() + " - " + currentAlbum.getTitle());
        } else {
            textTitle.setText(currentArtist.getName() + " - " + currentSong.getTitle());
        }
        textDurationTitle.setText(currentSong.getTitle());
        textTitleBody.setText(currentSong.getTitle());
    }

    /**
     * Drives all polling on the main thread. Each loop reposts itself only while mHandler is
     * non-null, so onDestroy ends the loops. LoadingMusicBrainz.SET_COVER carries "coverurl" and
     * "term" for setCoverArt.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Without a service, this only re-polls every 2 s. With a service, the bar is
                // updated unless the player is paused. Once the loop stops re-posting, only the
                // play button starts it again. updateViewElements runs on every pass, including
                // the last one.
                case SHOW_PROGRESS:
                    try {
                        if (mService == null) {
                            if (mHandler != null) {
                                sendEmptyMessageDelayed(SHOW_PROGRESS, 2000);
                            }
                            break;
                        }
                        // Polling continues while the service is not stopped, or for the first 60
                        // s after creation. It stops after a stop press until play starts it again.
                        if ((!mService.isStopped() || Calendar.getInstance().getTimeInMillis() - starttime <= 60000)
                                && !isInterrupted) {
                            if (!mService.isPaused()) {
                                setProgress(0);
                            }
                            if (mHandler != null) {
                                sendEmptyMessageDelayed(SHOW_PROGRESS, 2000);
                            }
                        }
                    } catch (Exception e) {
                        Helper.sendException(activity, e);
                    }
                    updateViewElements();
                    break;
                // Result of a cover search: applies the found URL for its term.
                case LoadingMusicBrainz.SET_COVER:
                    try {
                        Bundle data = msg.getData();
                        String coverUrl = data.getString("coverurl");
                        String term = data.getString("term");
                        setCoverArt(coverUrl, term);
                    } catch (Exception e) {
                        Helper.sendException(activity, e);
                    }
                    break;
                // Every 4 s. If the cast connection has just changed, switchChromecast handles
                // that and this pass only stamps lastremote and rechecks after 1 s. Otherwise a
                // starting schedule presses stop, and an idle state keeps the cover in step and
                // reschedules. When a schedule runs or media is stopped, playback is stopped and
                // the loop is not re-posted.
                case CHECK_STOPPED:
                    if (!switchChromecast()) {
                        Timestamp timestamp = TimestampHelper.getTimestamp(activity);
                        try {
                            if (timestamp.isScheduleInit()) {
                                buttonStop.performClick();
                            } else if (!timestamp.isScheduleRunning() && !timestamp.isMediastop()) {
                                // A cast device that is idle, or has no status, skips to the next
                                // song only if more than 10 s have passed since the last remote
                                // action and a song has been shown. For example, a button press 6
                                // s ago blocks the skip, while one 11 s ago allows it.
                                if (isFullChromecast() && (activity.getRemotePlayer().getMediaStatus() == null || activity.getRemotePlayer().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE)) {
                                    long cur = Calendar.getInstance().getTimeInMillis();
                                    long lastRemote = timestamp.getLastremote();
                                    if (cur - lastRemote > 10000 && currentSongId != 0) {
                                        buttonNext.performClick();
                                    }
                                }
                                if (fullPlayer) {

                                    if (timestamp.isMediarunning()) {
                                        String timestampCoverUrl = timestamp.getCoverUrl();
                                        // The background's tag holds the URL last set by
                                        // setCoverArt. The three branches reapply the stored URL
                                        // when the cover is hidden, when it shows a different URL,
                                        // or when a visible cover must be cleared because the
                                        // stored URL is empty.
                                        String aktUrl = (String) imageBackground.getTag();
                                        if (aktUrl == null) {
                                            aktUrl = "";
                                        }
                                        String term = textTitle.getText().toString().replaceAll(".mp3", "");
                                        if (!"".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.GONE) {
                                            setCoverArt(timestampCoverUrl, term);
                                        } else if (!"".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.VISIBLE && !aktUrl.equals(timestampCoverUrl)) {
                                            setCoverArt(timestampCoverUrl, term);
                                        } else if ("".equals(timestampCoverUrl) && imageBackground.getVisibility() == View.VISIBLE) {
                                            setCoverArt(timestampCoverUrl, term);
                                        }
                                    }
                                }
                                if (mHandler != null) {
                                    sendEmptyMessageDelayed(CHECK_STOPPED, 4000);
                                }
                            } else {
                                // A user-stopped local player is stopped in the service. In every
                                // other case of this branch, including a local player that was not
                                // stopped by the user, the activity stops the cast player.
                                if (!isFullChromecast() && isInterrupted) {
                                    try {
                                        if (mService != null) {
                                            mService.stop();
                                        }
                                    } catch (Exception e) {
                                        Log.e("error", "Fehler", e);
                                    }
                                } else {
                                    activity.stopChromecastPlayer();
                                }
                            }
                        } catch (Exception e) {
                            // On any failure the activity is asked to re-check the player state,
                            // and the loop keeps running every 4 s.
                            try {
                                activity.getHandler().sendEmptyMessage(RadioMessage.CHECK_PLAYERSTATE.ordinal());
                                if (mHandler != null) {
                                    sendEmptyMessageDelayed(CHECK_STOPPED, 4000);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } else {
                        // Stamping lastremote right after a switch holds off both 10 s idle checks
                        // while the new target starts.
                        Timestamp timestamp = TimestampHelper.getTimestamp(activity);
                        timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                        TimestampHelper.persistTimestamp(activity, timestamp);
                        if (mHandler != null) {
                            sendEmptyMessageDelayed(CHECK_STOPPED, 1000);
                        }
                    }

                    break;
                // Posted once, 300 ms after creation. It replays the wearable's action as a button
                // press: STOP_MEDIA and RESTART_MEDIA both toggle play/pause. Other actions do
                // nothing here.
                case CHECK_WEAR:
                    switch (wearAction) {
                        case STOP_MEDIA:
                        case RESTART_MEDIA:
                            buttonPlay.performClick();
                            break;
                        case NEXT:
                            buttonNext.performClick();
                            break;
                        case PREV:
                            buttonPrev.performClick();
                            break;
                    }
                    break;
                // Posted 2 s after WEAR_STARTRADIO and tells the wearable to clear its image.
                case WEAR_CLEAR:
                    wearHelper.postData(activity, new WearMessage(Action.CLEAR_IMAGE));
                    break;
                // Every 10 s, or 15 s after a restart request, this tells the service whether a
                // cast device is connected. While connected, it reads the service's byte count. A
                // negative count with the remote not buffering, paused or playing requests
                // PLAY_CHROMECAST. A positive count with an idle remote requests it with a launch.
                // Each request needs lastremote older than 10 s, and the loop ends once media is
                // stopped.
                case CHECK_CHROMECAST:
                    Timestamp timestamp = TimestampHelper.getTimestamp(activity);

                    long checkIntervall = 10000;
                    boolean isStop = false;

                    try {
                        isStop = timestamp.isMediastop();
                        try {
                            if (mService != null) {
                                mService.setChromecast(activity.isChromecastConnected());
                            }
                        } catch (Exception e) {
                            Log.e("error", "Fehler", e);
                        }
                        if (activity.isChromecastConnected()) {
                            long readBytes = mService.getReadBytes();

                            Helper.log("chromecast connetect " + readBytes);
                            boolean isPlaying = false;
                            if (readBytes < 0) {
                                if (!isStop) {
                                    try {
                                        int state = activity.getRemotePlayer().getMediaStatus().getPlayerState();
                                        if (state == MediaStatus.PLAYER_STATE_BUFFERING || state == MediaStatus.PLAYER_STATE_PAUSED || state == MediaStatus.PLAYER_STATE_PLAYING) {
                                            isPlaying = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (!isPlaying) {
                                        mService.setProgress(980);
                                        if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000) {
                                            Message msg1 = new Message();
                                            Bundle data = new Bundle();
                                            msg1.setData(data);
                                            msg1.what = RadioMessage.PLAY_CHROMECAST.ordinal();

                                            // lastremote is stamped before the request is sent, so
                                            // the next pass 15 s later does not repeat it unless
                                            // the remote is still down.
                                            timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                                            TimestampHelper.persistTimestamp(activity, timestamp);
                                            activity.getHandler().sendMessageDelayed(msg1, 2000);
                                        }
                                    }
                                    checkIntervall = 15000;
                                }
                            } else if (readBytes > 0) {
                                try {
                                    // While the remote is active, lastremote is refreshed whenever
                                    // it is older than 10 s, so it stays close to the current time
                                    // during remote playback.
                                    if (activity.getRemotePlayer().getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE && !isStop) {
                                        if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000) {
                                            timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                                            TimestampHelper.persistTimestamp(activity, timestamp);
                                        }
                                    } else if (activity.getRemotePlayer().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE && !isStop) {
                                        // A relaunch is also held back while the service reports
                                        // that buffering is starting, which avoids a second launch
                                        // during startup.
                                        if (Calendar.getInstance().getTimeInMillis() - timestamp.getLastremote() > 10000 && !mService.isStartBuffering()) {
                                            checkIntervall = 15000;
                                            Message msg1 = new Message();
                                            Bundle data = new Bundle();
                                            data.putBoolean("withLaunch", true);
                                            msg1.setData(data);
                                            msg1.what = RadioMessage.PLAY_CHROMECAST.ordinal();
                                            activity.getHandler().sendMessageDelayed(msg1, 2000);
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
                    // Each pass that reschedules also asks the activity to re-check the player
                    // state. Once mediastop is set, neither happens again.
                    if (mHandler != null && !isStop) {
                        activity.getHandler().sendEmptyMessage(RadioMessage.CHECK_PLAYERSTATE.ordinal());
                        mHandler.sendEmptyMessageDelayed(CHECK_CHROMECAST, checkIntervall);
                    }
                    break;
                // Posted after a cast switch, a start, previous, next or a seek. It retries every
                // 2 s until the service has read data and is not starting to buffer. It then asks
                // the activity to play on the cast device after 50 ms and sets lastremote 20 s
                // into the future, so the 10 s idle checks wait about 30 s. Without a cast
                // connection it ends.
                case CHECK_CHROMINIT:
                    if (activity.isChromecastConnected()) {
                        try {
                            long readBytes = mService.getReadBytes();
                            if (readBytes > -1 && !mService.isStartBuffering()) {
                                Helper.log("chromecast init " + readBytes);
                                activity.getHandler().sendEmptyMessageDelayed(RadioMessage.PLAY_CHROMECAST.ordinal(), 50);
                                // timestamp is the local declared under the CHECK_CHROMECAST case.
                                // Switch cases share one scope, so the variable has to be assigned
                                // here before it is used.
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
                // Posted 2 s after a fresh start. It sends the service's playlist URL to the
                // wearable, then clears the wearable's image 2 s later.
                case WEAR_STARTRADIO:
                    try {
                        String plURL = mService.getPlaylistUrl();
                        wearHelper.startMedia(activity, plURL);
                        sendEmptyMessageDelayed(WEAR_CLEAR, 2000);
                    } catch (Exception e) {
                        Helper.sendException(activity, e);
                    }
                    break;

            }
        }
    };

    /**
     * Nulling mHandler stops every loop at its next pass, because each re-post checks for null.
     * Messages that are already queued are still delivered once.
     */
    @Override
    public void onDestroy() {
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Saves the URL in the Timestamp, where CHECK_STOPPED reads it back, and in the background's
     * tag. A non-empty URL is cached under term with the check count reset to 0, displayed through
     * the disk cache, and sent to the wearable, and the cover replaces the title layout. A null or
     * empty URL clears the image and the wearable and shows the titles again.
     */
    private void setCoverArt(String coverUrl, String term) {
        try {
            Timestamp timestamp = TimestampHelper.getTimestamp(activity);
            timestamp.setCoverUrl(coverUrl);
            TimestampHelper.persistTimestamp(activity, timestamp);
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
        }

        imageBackground.setTag(coverUrl);
        if (coverUrl != null && coverUrl.length() != 0) {
            CoverUrlDbAdapter coverDb = new CoverUrlDbAdapter();
            coverDb.open(activity);

            CoverUrl cu = coverDb.getCoverUrl(term);
            if (cu == null) {
                cu = new CoverUrl();
                cu.setName(term);
            }
            cu.setCheckCount(0);
            cu.setUrl(coverUrl);
            coverDb.persistCoverUrl(cu);
            coverDb.close();

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(coverUrl, imageBackground, options);
            // loadImageSync loads the bitmap on the calling thread so it can be posted to the
            // wearable.
            wearHelper.postImage(activity, ImageLoader.getInstance().loadImageSync(coverUrl));
            imageBackground.setVisibility(View.VISIBLE);
            if (currentSong != null) {
                textDurationTitle.setText(currentSong.getTitle());
            }
            textDurationTitle.setVisibility(View.VISIBLE);
            textDuration.setVisibility(View.VISIBLE);
            layoutTitleText.setVisibility(View.GONE);
        } else {
            imageBackground.setImageResource(android.R.color.transparent);
            imageBackground.setVisibility(View.GONE);

            wearHelper.postData(activity, new WearMessage(Action.CLEAR_IMAGE));
            textDurationTitle.setVisibility(View.GONE);
            layoutTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the cast connection differs from the recorded state. In that case it
     * records the new state, tells the service, and schedules CHECK_CHROMINIT after 1 s when
     * casting began. It returns false when nothing changed.
     */
    private boolean switchChromecast() {
        boolean changed;
        if (isChromecast == isFullChromecast()) {
            changed = false;
        } else {
            isChromecast = isFullChromecast();
            int progress = 0;
            try {
                progress = mProgress.getProgress();
            } catch (Exception e) {

            }
            if (!isChromecast && progress > 0) {
                int duration = 0;
                try {
                    duration = mService.getDuration();
                } catch (Exception e) {
                }
                if (duration > 0) {
                    long prog = duration * progress / 1000L;
                    duration = (int) prog;
                }
            }

            try {
                mService.setChromecast(isChromecast);
                if (isChromecast) {
                    mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 1000);
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on, dropping partial seconds. For
     * example, 65000 gives "01:05" and 3725000 (3725 s) gives "1:02:05".
     */
    private String stringForTime(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Looks up the control views and attaches their listeners. It runs after textTitle has been
     * found in onCreateView, because its listeners are attached at the end of this method.
     */
    private void setButtons(View v) {
        buttonPlay = v.findViewById(R.id.buttonPlay);
        buttonPrev = v.findViewById(R.id.buttonPrev);
        buttonNext = v.findViewById(R.id.buttonNext);
        ImageView buttonMenu = v.findViewById(R.id.buttonMenu);
        ImageView buttonShortlist = v.findViewById(R.id.buttonShortlist);
        buttonStop = v.findViewById(R.id.buttonStop);

        // Stamps lastremote, clears mediastop and isInterrupted, and restarts the progress loop.
        // While casting it toggles play and pause through activity messages and isPaused;
        // otherwise the service toggles. If anything fails, media is marked stopped and the
        // service is stopped.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                    Timestamp timestamp = db.getTimestamp();
                    timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                    timestamp.setMediastop(false);
                    db.persistTimestamp(timestamp);
                    isInterrupted = false;
                    if (mHandler != null) {
                        // Removing a pending SHOW_PROGRESS first keeps a single progress loop
                        // running even after repeated presses.
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    }
                    if (isFullChromecast()) {
                        if (isPaused) {
                            activity.getHandler().sendEmptyMessage(RadioMessage.MEDIA_PLAY.ordinal());
                            isPaused = false;
                        } else {
                            activity.getHandler().sendEmptyMessage(RadioMessage.MEDIA_PAUSE.ordinal());
                            isPaused = true;
                        }
                    } else {
                        mService.pauseStartSong();
                    }
                } catch (Exception e) {
                    try {
                        TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                        Timestamp timestamp = db.getTimestamp();
                        timestamp.setMediastop(true);
                        db.persistTimestamp(timestamp);
                        mService.stop();
                    } catch (Exception ex) {
                    }
                }
            }

        });

        // Sets isInterrupted before stopping, which ends the progress loop, and marks mediastop,
        // which ends the cast loop. The next CHECK_STOPPED pass then stops the players without
        // re-posting. REPEAT_LAST_MESSAGE is sent even when stopping failed.
        buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    isInterrupted = true;
                    if (isFullChromecast()) {
                        activity.stopChromecastPlayer();
                    }
                    Helper.clearNotification(activity);
                    TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                    Timestamp timestamp = db.getTimestamp();
                    timestamp.setMediastop(true);
                    db.persistTimestamp(timestamp);

                    if (mService != null) {
                        mService.stop();
                    }
                } catch (Exception e) {
                    Log.e("error", "Fehler", e);
                }
                activity.getHandler().sendEmptyMessage(RadioMessage.REPEAT_LAST_MESSAGE.ordinal());
            }

        });

        // Stamps lastremote so the idle checks wait 10 s, then lets the service step back. While
        // casting, CHECK_CHROMINIT re-sends the new song to the device after 1 s. On failure,
        // playback is marked stopped and both players are stopped.
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Timestamp timestamp = TimestampHelper.getTimestamp(activity);
                    timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                    TimestampHelper.persistTimestamp(activity, timestamp);

                    mService.prev();
                    if (isFullChromecast()) {
                        mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 1000);
                    }
                } catch (Exception e) {
                    Helper.sendException(activity, e);
                    try {
                        TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                        Timestamp timestamp = db.getTimestamp();
                        timestamp.setMediastop(true);
                        db.persistTimestamp(timestamp);

                        mService.stop();
                        if (isFullChromecast()) {
                            activity.stopChromecastPlayer();
                        }
                    } catch (Exception ex) {
                    }
                }
            }

        });

        // Same flow as previous, moving forward instead. Both players are stopped if the step
        // fails.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Helper.log("buttonnext ", true);
                try {
                    Timestamp timestamp = TimestampHelper.getTimestamp(activity);
                    timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                    TimestampHelper.persistTimestamp(activity, timestamp);

                    mService.next();
                    if (isFullChromecast()) {
                        mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 1000);
                    }
                } catch (Exception e) {
                    Helper.sendException(activity, e);
                    try {
                        TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                        Timestamp timestamp = db.getTimestamp();
                        timestamp.setMediastop(true);
                        db.persistTimestamp(timestamp);
                        if (isFullChromecast()) {
                            activity.stopChromecastPlayer();
                        }
                        mService.stop();
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // Forward and rewind jump 15000 ms through seek, which drops jumps that would leave the
        // song.
        buttonForward = v.findViewById(R.id.buttonForward);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seek(15 * 1000);

            }
        });

        buttonRewind = v.findViewById(R.id.buttonRewind);
        buttonRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seek(-15 * 1000);
            }
        });

        // A long press shows the system volume panel without changing the volume (ADJUST_SAME with
        // FLAG_SHOW_UI).
        buttonMenu.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
        });
        // Opens an action list with five fixed entries followed by one entry per normal playlist.
        // The media is looked up once when the menu opens, so every choice acts on the song that
        // was current at that moment, and choices that need a Song are ignored for other media.
        buttonMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(activity);

                PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
                playlistDbAdapter.open(activity);
                List<Playlist> playlists = playlistDbAdapter.getNormalPlaylists();
                playlistDbAdapter.close();

                com.daldemex.player.server.entities.Media tmpMedia = null;
                try {
                    tmpMedia = serverDbAdapter.getMedia(mService.getCurrentSongId());
                } catch (RemoteException e) {
                    Log.e("error", "Fehler", e);
                }
                final com.daldemex.player.server.entities.Media media = tmpMedia;

                ArrayList<MenuListEntry> menuList = new ArrayList<>();
                menuList.add(new MenuListEntry(R.drawable.blank_line, "Album"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "Artist"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.SOUND_VOLUME)));
                menuList.add(new MenuListEntry(R.drawable.blank_line, "Sleeptime"));
                menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.INSERT_TO)));

                for (Playlist playlist : playlists) {
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "     " + playlist.getName()));
                }

                MenuListAdapter adapter = new MenuListAdapter(activity, menuList, true);

                pref.resetTheme();
                AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                        .setTitle(pref.getText(T.ACTION))
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
                                        if (!(media instanceof Song)) {
                                            break;
                                        }
                                        com.daldemex.player.server.entities.Album album = serverDbAdapter.getAlbum(media.getServer(), media.getUser(), ((Song) media).getAlbumid());
                                        MediaEntryView.MediaEntry mediaEntry = new MediaEntryView.MediaEntry();
                                        mediaEntry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ALBUM);
                                        mediaEntry.setId((int) album.getId());
                                        mediaEntry.setText(album.getTitle());
                                        serverDbAdapter.persistLastSearch(mediaEntry);
                                        Message msg = new Message();
                                        Bundle data = new Bundle();
                                        // The filter wraps the server short name and album id in
                                        // AL markers. For example, short name "abc" and album id
                                        // 12 give "ALabc12AL".
                                        data.putString("filter", "AL" + media.getServer().getShortname() + ((Song) media).getAlbumid() + "AL");
                                        msg.setData(data);
                                        msg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
                                        activity.getHandler().sendMessage(msg);

                                        break;
                                    case 1:
                                        serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
                                        if (!(media instanceof Song)) {
                                            break;
                                        }
                                        com.daldemex.player.server.entities.Artist artist = serverDbAdapter.getArtist(media.getServer(), media.getUser(), ((Song) media).getArtistid());
                                        mediaEntry = new MediaEntryView.MediaEntry();
                                        mediaEntry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ARTIST);
                                        mediaEntry.setId((int) artist.getId());
                                        mediaEntry.setText(artist.getTitle());
                                        serverDbAdapter.persistLastSearch(mediaEntry);
                                        msg = new Message();
                                        data = new Bundle();
                                        // The artist filter uses AR markers in the same shape. For
                                        // example, "abc" with artist id 7 gives "ARabc7AR".
                                        data.putString("filter", "AR" + media.getServer().getShortname() + ((Song) media).getArtistid() + "AR");
                                        msg.setData(data);
                                        msg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
                                        activity.getHandler().sendMessage(msg);
                                        break;
                                    case 2:
                                        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                                                AudioManager.FLAG_SHOW_UI);
                                        break;
                                    case 3:
                                        //sleeptime
                                        textSleeptime.performClick();
                                        break;
                                    case 4:
                                        // insert to
                                        break;
                                    default:
                                        // List indexes from 5 on map to playlists in the order
                                        // they were loaded. For example, index 7 picks the third
                                        // playlist.
                                        Playlist playlist = playlists.get(which - 5);
                                        if (!(media instanceof Song)) {
                                            break;
                                        }
                                        serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
                                        com.daldemex.player.server.entities.Artist playlistArtist
                                                = serverDbAdapter.getArtist(media.getServer(), media.getUser(), ((Song) media).getArtistid());

                                        // The entry text is HTML, with the title in bold and the
                                        // artist name on a second line when known. The entry key
                                        // is the server short name followed by the media entry id.
                                        String entryText = "<b>" + media.getTitle() + "</b>";
                                        if (playlistArtist != null) {
                                            entryText += "<br/>" + playlistArtist.getName();
                                        }

                                        PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
                                        playlistDbAdapter.open(activity);
                                        playlistDbAdapter.insertPlaylistEntries(playlist.getId(), entryText, media.getServer().getShortname() + media.getEntryid());
                                        Helper.showMessage(activity, pref.getText(T.MESSAGE_ADDED_TO_PLAYLIST));
                                        break;
                                }
                            }
                        });
                adb.show();
                pref.resetTheme();
            }
        });
        // Adds the current song to the playlist of type C_SHORTLIST, using the same text and key
        // format as the menu. It returns silently when the current media is not a Song.
        buttonShortlist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(activity);

                com.daldemex.player.server.entities.Media media = null;
                try {
                    media = serverDbAdapter.getMedia(mService.getCurrentSongId());
                } catch (RemoteException e) {
                    Log.e("error", "Fehler", e);
                }
                if (!(media instanceof Song)) {
                    return;
                }
                serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
                com.daldemex.player.server.entities.Artist playlistArtist
                        = serverDbAdapter.getArtist(media.getServer(), media.getUser(), ((Song) media).getArtistid());

                String entryText = "<b>" + media.getTitle() + "</b>";
                if (playlistArtist != null) {
                    entryText += "<br/>" + playlistArtist.getName();
                }

                PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
                playlistDbAdapter.open(activity);
                int id = playlistDbAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);
                playlistDbAdapter.insertPlaylistEntries(id,
                        entryText, media.getServer().getShortname() + media.getEntryid());
                Helper.showMessage(activity, pref.getText(T.MESSAGE_ADDED_TO_QUICKLIST));
            }
        });

        try {
            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the compact player, a tap asks the activity to show the full player with
                    // newstart false, so playback continues instead of restarting. In the full
                    // player, it opens a web search for titles longer than 3 characters. The title
                    // is URL-encoded first, and ".mp3" is then removed as a regex.
                    if (!fullPlayer) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putBoolean("fullplayer", true);
                        data.putBoolean("newstart", false);
                        msg.setData(data);
                        msg.what = RadioMessage.PLAY_MEDIA.ordinal();
                        activity.popMessage(msg);
                        activity.getHandler().sendMessage(msg);
                    } else {
                        String title = textTitle.getText().toString();
                        if (title != null && title.length() > 3) {
                            try {
                                title = URLEncoder.encode(title, "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                            }
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.de/search?q=" + title.replaceAll(".mp3", ""))));
                        }
                    }

                }
            });
            textTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                            AudioManager.FLAG_SHOW_UI);

                    return true;
                }
            });
        } catch (Exception e) {
            Helper.sendException(activity, e);
        }
    }

    /**
     * Runs only while the local player plays or a cast device is connected. Jumps before 0 or past
     * the duration are ignored, not clamped: at 10000 ms, a -15000 rewind does nothing. The bar is
     * updated first, then the service position is set. While casting, lastremote is stamped and
     * the song is re-sent after 500 ms.
     */
    private void seek(int seek) {
        try {
            if (mService != null && !(!mService.isPlaying() && !activity.isChromecastConnected())) {
                if (seek < 0) {
                    if (mService.getCurrentPosition() + seek < 0) {
                        Helper.log("before seek aa");
                        return;
                    }
                } else if (mService.getCurrentPosition() + seek > mService.getDuration()) {
                    return;
                }
                int progress = setProgress(seek);
                Helper.log("before seek b seek " + (mService.getCurrentPosition() + seek) + " progress " + progress);
                mService.setProgress(mService.getCurrentPosition() + seek);
                if (activity.isChromecastConnected()) {
                    Timestamp timestamp = TimestampHelper.getTimestamp(activity);
                    timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                    TimestampHelper.persistTimestamp(activity, timestamp);
                    mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 500);
                }
            }
        } catch (Exception e) {
            Helper.sendException(activity, e);
        }
    }

    /**
     * The thumb position is per-mille of the duration. Touch drags only set mDragging, and the
     * jump happens on release.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        long duration;

        public void onStartTrackingTouch(SeekBar bar) {

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
            Helper.log("on progresschanged");
            if (fromtouch) {
                mDragging = true;
                try {
                    if (mService != null && !isFullChromecast()) {

                        duration = mService.getDuration();
                        long newPosition = (duration * progress) / 1000L;
                    }
                } catch (Exception ex) {
                }

            }
        }

        // Releasing the thumb clears mDragging, stamps lastremote and converts per-mille to
        // milliseconds. For example, duration 240000 with progress 250 gives 240.0 * 250 = 60000
        // ms. While casting, it also passes the raw bar value to the service and asks the activity
        // to play on the device after 20 ms.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            Timestamp timestamp = TimestampHelper.getTimestamp(activity);
            timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
            TimestampHelper.persistTimestamp(activity, timestamp);

            try {
                int dur = mService.getDuration();
                int prog = bar.getProgress();
                double newPosition = (Double.valueOf(dur) / 1000) * Double.valueOf(prog);

                mService.setProgress((int) Math.round(newPosition));
            } catch (RemoteException e) {
                Log.e("error", "Fehler", e);
            }
            if (isFullChromecast()) {
                timestamp = TimestampHelper.getTimestamp(activity);
                timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
                TimestampHelper.persistTimestamp(activity, timestamp);
                try {
                    mService.setProgress(bar.getProgress());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                activity.getHandler().sendEmptyMessageDelayed(RadioMessage.PLAY_CHROMECAST.ordinal(), 20);
            }

        }
    };

    /**
     * True whenever the activity reports a cast connection. getConnectType returns only CONNECTED
     * or DISCONNECTED.
     */
    private boolean isFullChromecast() {
        return getConnectType() == ChromeUserType.CONNECTED;
    }

    private ChromeUserType getConnectType() {
        return !activity.isChromecastConnected() ? ChromeUserType.DISCONNECTED : ChromeUserType.CONNECTED;
    }

    /**
     * Creates the service connection used by bindService and registers it with the activity.
     */
    private void initServerConnection() {
        if (activity.getRadioConnection() != null) {
        }

        radioConnection = new ServiceConnection() {

            // Keeps the binder proxy. A new start is dropped for wearable NEXT or PREV, and
            // skipped when the connection came more than 5 s after binding. Otherwise it resets
            // the title, prepares the cache and Timestamp, then starts the service. It announces
            // the start to the wearable after 2 s, and when casting also schedules
            // CHECK_CHROMINIT.
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                try {
                    mService = IServerService.Stub.asInterface(service);

                    if (newStart && (wearAction == Action.NEXT || wearAction == Action.PREV)) {
                        newStart = false;
                    }

                    if (newStart) {
                        if (Calendar.getInstance().getTimeInMillis() - serviceCallTime < 5000) {
                            boolean fileCheck = true;
                            newStart = false;
                            mService.resetTitle();
                            TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
                            Timestamp timestamp = db.getTimestamp();
                            if (!reStart) {
                                try {
                                    // Recreates a check file in the cache directory. If creating
                                    // it fails, fileCheck becomes false, and instead of starting,
                                    // a dialog leads to the folder picker.
                                    File file = new File(pref.getCacheDir());
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    file = new File(pref.getCacheDir() + "/check.dat");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    file.createNewFile();
                                } catch (Exception ex) {
                                    fileCheck = false;
                                    Helper.sendException(activity, ex);
                                }
                                // Resets the shared state: both stop flags and the ffmpeg retry
                                // count are reset, the cover is cleared, and lastremote is set 30
                                // s ahead, so the 10 s idle checks wait about 40 s after this
                                // start.
                                timestamp.setFmstop(true);
                                timestamp.setMediastop(true);
                                timestamp.setFfmpegRetry(0);
                                timestamp.setLastremote(Calendar.getInstance().getTimeInMillis() + 30 * 1000);
                                timestamp.setCoverUrl("");
                                db.persistTimestamp(timestamp);
                                try {
                                    // Blocks the main thread for 2 s, then stops a service that is
                                    // still playing and waits another 2 s before the new start.
                                    Thread.sleep(2000);
                                    if (mService != null && mService.isPlaying()) {
                                        mService.stop();
                                        Thread.sleep(2000);
                                    }
                                } catch (Exception ex) {
                                    Helper.sendException(activity, ex);
                                }
                            }
                            if (fileCheck) {
                                // When casting, the device is handed the stream 100 ms after the
                                // start request, and CHECK_CHROMINIT keeps retrying until the
                                // service has data.
                                if (activity.isChromecastConnected()) {
                                    Helper.incrStatistik(activity, SimpleRadioStatistik.PLAY_CHROME);
                                    mHandler.sendEmptyMessageDelayed(CHECK_CHROMINIT, 100);
                                }
                                // Starts the service with the cache directory, the maximum cache
                                // size in MB, two fixed flags and whether a cast device is
                                // connected.
                                mService.start(pref.getCacheDir(),
                                        pref.getMaxCacheSizeInMB(),
                                        false, true, activity.isChromecastConnected());
                                mHandler.sendEmptyMessageDelayed(WEAR_STARTRADIO, 2000);

                            } else {
                                Helper.setDialogTheme(activity);
                                // Explains that the cache cannot be written. Confirming opens
                                // DirectoryPicker at the radio folder's directory and asks the
                                // activity to show the media list.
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
                                                activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
                                            }

                                        }).show();
                                pref.resetTheme();
                            }
                        }
                    }
                } catch (DeadObjectException e) {
                    activity.getHandler().sendEmptyMessageDelayed(RadioMessage.REPEAT_CURRENT_MESSAGE.ordinal(), 2000);
                } catch (Exception e) {
                    Log.e("error", "Fehler", e);
                }
            }

            // With mService null, the progress loop falls back to 2 s retries, and calls guarded
            // by a null check are skipped.
            public void onServiceDisconnected(ComponentName className) {
                // Called when the connection with the service has been unexpectedly disconnected.
                mService = null;
            }
        };
        activity.setRadioConnection(radioConnection);
    }

    /**
     * getConnectType produces only CONNECTED and DISCONNECTED.
     */
    private enum ChromeUserType {
        CONNECTED,
        DISCONNECTED,
        CONNECTED_LIGHT
    }
}
