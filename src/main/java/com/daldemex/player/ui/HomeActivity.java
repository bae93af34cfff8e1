/*
 * Runs the app's main screen through one message handler: each RadioMessage code posted to
 * activityHandler rebuilds the screen by replacing fragments in fixed containers for the menu,
 * head, player, stations and ads. The options menu, search box, drawer, banner taps, launch intent
 * extras and the back key all act by posting such messages. Views that can be revisited push
 * copies of their message onto a stack held by the application object, and back navigation or a
 * configuration change replays entries from it. The class also drives a Cast session, persisting
 * session and route ids in the timestamp store, connecting a GoogleApiClient, launching or joining
 * the receiver application and loading a stream built from the device's Wi-Fi address and proxy
 * port. onResume and onPause start and stop route discovery and a five-second status poll.
 */
package com.daldemex.player.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.daldemex.player.CloseApp;
import com.daldemex.player.NotEnoughSpace;
import com.daldemex.player.R;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.ampache.RestClient;
import com.daldemex.player.entities.Banner;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.StationDbSync;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.FileHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.LoadingMusicBrainz;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.helper.db.AppExceptionDbSync;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.ObvizoUpdate;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.preferences.adapter.NavigationAdapter;
import com.daldemex.player.radio.player.adapter.AutoCompleteAdapter;
import com.daldemex.player.schedule.RadioWakefulReceiver;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.wear.Action;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

public class HomeActivity extends AppCompatActivity {
	private ObvizoPreferences pref = null;
	private DrawerLayout mDrawerLayout = null;
	private ListView mDrawerList = null;
	private ActionBarDrawerToggle mDrawerToggle = null;
	private MenuItem searchMenuItem = null;
	private SearchListFragment searchFragment = null;
	private AutoCompleteTextView searchText = null;
	private LinearLayout bannerlayout = null;
	/**
	 * All three flags are reset at the start of every activityHandler message. bannerClicked
	 * limits the banner-tap handling in dispatchTouchEvent to one tap per rebuilt view.
	 */
	private boolean showBanner = false, isFullplayer = false, bannerClicked = false;
	public static long RADIO_DELAY = 5000;
	/**
	 * Millisecond timestamps used for throttling. lastServiceMissing allows at most one receiver
	 * relaunch per 30 s after a failed load, and lastChromecastCheck lets CHECK_PLAYERSTATE
	 * request status at most once per 5 s.
	 */
	private long lastServiceMissing = 0, lastChromecastCheck = 0;
	/**
	 * Menu entry passed to MenuFragment. Every handler message recomputes it from the "position"
	 * extra or, if that is 0, from the helper; some views then fall back to 2 or 3 when both give
	 * 0.
	 */
	private int menuPosition = 0;
	/**
	 * Set true in onPause and false in onPostResume; the SHOW_HOME banner branch also clears it.
	 */
	private boolean isPaused = false;
	/**
	 * Registered by a list fragment through setListHandler. Submitted search text and autocomplete
	 * queries go to this handler instead of activityHandler, and they are dropped while it is
	 * null.
	 */
	private Handler listHandler = null;
	private ProgressDialog pd = null;
	/**
	 * Service bindings unbound in onDestroy when non-null; onCreate clears both and only the radio
	 * binding has a setter here.
	 */
	private ServiceConnection radioConnection = null;
	private ServiceConnection mediaConnection = null;
	/**
	 * Created on the first searchCover call and reused after that.
	 */
	private LoadingMusicBrainz lmb = null;
	/**
	 * Holds the current status-poll handler; clearing it ends the poll loop on its next tick.
	 */
	private Handler chromeHandler = null;

	// radio fragment
	RadioPlayerFragment radioPlayerFragment;
	// chromecast part
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter mMediaRouter;
	private MediaRouter.Callback mMediaRouterCallback;
	private CastDevice mSelectedDevice;
	private GoogleApiClient mApiClient;
	private Cast.Listener mCastListener;
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	/**
	 * Set only after launchApplication succeeds; teardown stops the receiver application only
	 * while this is true.
	 */
	private boolean mApplicationStarted;
	/**
	 * Chooses between join and launch in onConnected: true means rejoin the stored session. Set by
	 * onConnectionSuspended and checkChromeCastLaunch, and cleared by teardown and onConnected.
	 */
	private boolean mWaitingForReconnect;
	/**
	 * Static, so all instances share one player; each onCreate replaces it and registers new
	 * listeners, and every Cast call below goes through it.
	 */
	private static RemoteMediaPlayer mRemoteMediaPlayer;

	/**
	 * Delayed recheck posted by SHOW_HOME. If the timestamp still claims a schedule is running but
	 * the database has no active schedule or entry, it clears the flag and persists it, so the
	 * next SHOW_HOME stops routing to the schedule player.
	 */
	private Handler scheduleCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// check timestamp if we are in schedule mode
			Context c = getApplicationContext();
			Timestamp timestamp = TimestampHelper.getTimestamp(c);
			if (timestamp.isScheduleRunning()) {
				ScheduleDbAdapter scheduleAdapter = ScheduleDbAdapter
						.getInstance(c);
				Schedule activeSchedule = scheduleAdapter.getActiveSchedule();
				if (activeSchedule == null
						|| activeSchedule.getActiveEntry() == null) {
					timestamp.setScheduleRunning(false);
					TimestampHelper.persistTimestamp(
							getApplicationContext(), timestamp);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the same schedule-flag check as scheduleCheckHandler.
	 */
	private Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// check timestamp if we are in schedule mode
			Context c = getApplicationContext();
			Timestamp timestamp = TimestampHelper.getTimestamp(c);
			if (timestamp.isScheduleRunning()) {
				ScheduleDbAdapter scheduleAdapter = ScheduleDbAdapter
						.getInstance(c);
				Schedule activeSchedule = scheduleAdapter.getActiveSchedule();
				if (activeSchedule == null
						|| activeSchedule.getActiveEntry() == null) {
					timestamp.setScheduleRunning(false);
					TimestampHelper.persistTimestamp(
							getApplicationContext(), timestamp);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Central dispatcher for the screen. Every message resets the view flags, resolves the wear
	 * action and menu position, then switches on the RadioMessage code to replace fragments,
	 * control the Cast player, navigate the stack or start syncs.
	 */
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// reset view state
			radioPlayerFragment = null;
			Banner currentBanner = pref.getBanner();
			showBanner = false;
			isFullplayer = false;
			bannerClicked = false;
			Action wearAction = Action.NOTHING;
			// A missing key yields null and a value of another type makes the cast throw; both end
			// as Action.NOTHING.
			try {
				wearAction = (Action) msg.getData().getSerializable(
						"wearableaction");
			} catch (Exception e) {
			}
			if (wearAction == null) {
				wearAction = Action.NOTHING;
			}

			try {

				// The code is saved before forwarding, and the switch uses this saved value. A
				// SHOW_HOME message therefore still runs the SHOW_HOME branch while msg now
				// carries the forwarded list code, so popMessage there stores, for example,
				// SHOW_PLAYLIST instead of SHOW_HOME.
				int what = msg.what;
				// Fresh bundle that carries only the wear action into the messages this branch
				// re-posts, so older extras are not passed on.
				Bundle wearBundle = new Bundle();
				wearBundle.putSerializable("wearableaction", wearAction);

				msg = getForwardMessage(msg);

				// keep menu position
				menuPosition = msg.getData().getInt("position", 0);
				// Zero means "not given", so a caller cannot select entry 0 through the extra.
				if (menuPosition == 0) {
					menuPosition = Helper
							.getMenuPositon(HomeActivity.this);
				}

				// hide keyboard if available
				boolean hidekeyboard = msg.getData().getBoolean("hidekeyboard",
						false);
				if (hidekeyboard) {

					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}
				}

				FragmentTransaction transaction = null;
				// Saved scroll position of a list, passed to SearchListFragment; ADD_LIST_POSITION
				// writes it into the top stack entry so that back navigation restores it.
				int listPostion = msg.getData().getInt("listposition", 0);
				// what must be a RadioMessage ordinal. Any other value throws here and lands
				// in the generic catch below.
				switch (RadioMessage.values()[what]) {

				case SHOW_HOME:

					// store stack
					popMessage(msg);

					if (searchText != null) {
						searchText.setText("");
					}

					// switch view to last played content
					Message radioMsg = new Message();

					Context c = getApplicationContext();
					Timestamp timestamp = TimestampHelper.getTimestamp(c);

					// A schedule counts as playing only if the timestamp flag is set and the
					// database returns an active schedule with an active entry; a set flag without
					// one leads to the 20 s recheck instead.
					boolean schedulerunning = false;
					Schedule activeSchedule = null;
					if (timestamp.isScheduleRunning()) {

						ScheduleDbAdapter scheduleAdapter = ScheduleDbAdapter
								.getInstance(c);
						activeSchedule = scheduleAdapter.getActiveSchedule();

						if (activeSchedule != null
								&& activeSchedule.getActiveEntry() != null) {
							// player is active
							schedulerunning = true;
						} else {
							// recheck the schedule state in 20 seconds
							scheduleCheckHandler.sendEmptyMessageDelayed(0,
									20 * 1000);
						}
					}

					// The re-posted message is handled only after this one returns, so the banner
					// check below runs first and that later message then resets the flags and
					// rebuilds the containers. Example: no schedule and FM running gives
					// PLAY_RADIO with newstart false and the caller's fullplayer flag.
					if (schedulerunning) {

						wearBundle.putString("schedule",
								activeSchedule.toJson());
						wearBundle.putInt("position", menuPosition);
						radioMsg.setData(wearBundle);
						radioMsg.what = RadioMessage.SHOW_SCHEDULE.ordinal();
						activityHandler.sendMessage(radioMsg);

					} else if (timestamp.isFmrunning() && !timestamp.isScheduleRunning()) {

						wearBundle.putInt("position", menuPosition);
						wearBundle.putBoolean("newstart", false);
						wearBundle.putBoolean("fullplayer", msg.getData()
								.getBoolean("fullplayer", false));

						radioMsg.setData(wearBundle);
						radioMsg.what = RadioMessage.PLAY_RADIO.ordinal();
						activityHandler.sendMessage(radioMsg);

					} else if (timestamp.isMediarunning()&& !timestamp.isScheduleRunning()) {

						wearBundle.putInt("position", menuPosition);
						wearBundle.putBoolean("newstart", false);
						wearBundle.putBoolean("fullplayer", msg.getData()
								.getBoolean("fullplayer", false));
						radioMsg.setData(wearBundle);
						radioMsg.what = RadioMessage.PLAY_MEDIA.ordinal();
						activityHandler.sendMessage(radioMsg);

					} else {

						// close search
						if (searchMenuItem != null) {
							MenuItemCompat.collapseActionView(searchMenuItem);
						}

						// Nothing is playing. The head gets a placeholder and the player an empty
						// player, but setStationFragment(false) then puts a placeholder into the
						// player container for the PLAYL and RADIO views, so the empty player
						// stays only for other views.
						DummyFragment dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head, dummyfragment)
								.commitAllowingStateLoss();

						EmptyPlayerFragment emptyPlayerFragment = new EmptyPlayerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_player,
								emptyPlayerFragment).commitAllowingStateLoss();

						setStationFragment(false);

						MenuFragment menuFragment = MenuFragment
								.newInstance(menuPosition);
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_menu, menuFragment)
								.commitAllowingStateLoss();
					}

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
							.getBannerState() == Banner.BannerState.SHOW && !Helper
							.isFullVersion(HomeActivity.this)
							&& pref.getSyncPreference().getBp() != SyncPreference.BP.NB)) {
						// Only this branch also requires the BP sync preference to differ from NB,
						// and only it clears isPaused.
						isPaused = false;
						showBanner = true;
						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Shows a stopped radio player: search closed and emptied, keyboard hidden, menu
				// at 2 when no position is known, and the player created with newstart and
				// fullplayer false.
				case STOP_RADIO:

					// collapse search
					if (searchMenuItem != null) {
						MenuItemCompat.collapseActionView(searchMenuItem);
					}

					if (searchText != null) {
						searchText.setText("");
					}
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}

					if (menuPosition == 0) {
						menuPosition = 2;
					}
					MenuFragment menuFragment = MenuFragment
							.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					DummyFragment dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					radioPlayerFragment = RadioPlayerFragment.newInstance(
							false, false, wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player,
							radioPlayerFragment).commitAllowingStateLoss();
					// True keeps the player just committed and fills only the stations container.
					setStationFragment(true);

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Starts or shows the radio player. Defaults when extras are missing: newstart
				// true, fullplayer false, ispaused false, and menu position 2 if none was
				// resolved.
				case PLAY_RADIO:

					// collapse search
					if (searchMenuItem != null) {
						MenuItemCompat.collapseActionView(searchMenuItem);
					}

					if (searchText != null) {
						searchText.setText("");
					}

					isFullplayer = msg.getData()
							.getBoolean("fullplayer", false);
					boolean paused = msg.getData().getBoolean("ispaused", false);
					boolean newstart = msg.getData().getBoolean("newstart",
							true);

					// start radio player
					radioPlayerFragment = RadioPlayerFragment.newInstance(
							newstart, isFullplayer, paused, wearAction);

					// hide keyboard if available
					inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}

					if (menuPosition == 0) {
						menuPosition = 2;
					}
					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					// Full player: head, player and ads containers are first set to placeholders
					// and then the player fragment goes into the head. The stations container is
					// left unchanged and no banner is added.
					if (isFullplayer) {
						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head, dummyfragment)
								.commitAllowingStateLoss();

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_player, dummyfragment)
								.commitAllowingStateLoss();

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, dummyfragment)
								.commitAllowingStateLoss();

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head,
								radioPlayerFragment).commitAllowingStateLoss();

					} else {

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head, dummyfragment)
								.commitAllowingStateLoss();

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_player,
								radioPlayerFragment).commitAllowingStateLoss();
						setStationFragment(true);

						// check banner state
						if (Helper.isHomeplace(HomeActivity.this)
								|| (currentBanner
								.getBannerState() == Banner.BannerState.SHOW && !Helper
								.isFullVersion(HomeActivity.this))) {
							showBanner = true;

							BannerFragment bannerFragment = new BannerFragment();
							transaction = getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.layout_ads, bannerFragment)
									.commitAllowingStateLoss();
						}
					}
					break;

				// Same layout rules as PLAY_RADIO but for the media player, with newstart
				// defaulting to true and menu position 3 when none was resolved.
				case PLAY_MEDIA:

					// collapse search
					if (searchMenuItem != null) {
						MenuItemCompat.collapseActionView(searchMenuItem);
					}

					if (searchText != null) {
						searchText.setText("");
					}

					// hide keyboard if available
					inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}

					boolean mediaNewstart = msg.getData().getBoolean("newstart",
							true);
					isFullplayer = msg.getData()
							.getBoolean("fullplayer", false);

					// start media player
					MediaPlayerFragment mediaPlayerFragment = MediaPlayerFragment
							.newInstance(mediaNewstart, isFullplayer, wearAction);

					if (menuPosition == 0) {
						menuPosition = 3;
					}
					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					if (isFullplayer) {
						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head, dummyfragment)
								.commitAllowingStateLoss();

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_player, dummyfragment)
								.commitAllowingStateLoss();

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, dummyfragment)
								.commitAllowingStateLoss();

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head,
								mediaPlayerFragment).commitAllowingStateLoss();

					} else {

						dummyfragment = new DummyFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_head, dummyfragment)
								.commitAllowingStateLoss();

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_player,
								mediaPlayerFragment).commitAllowingStateLoss();
						setStationFragment(true);

						// check banner state
						if (Helper.isHomeplace(HomeActivity.this)
								|| (currentBanner
								.getBannerState() == Banner.BannerState.SHOW && !Helper
								.isFullVersion(HomeActivity.this))) {
							showBanner = true;

							BannerFragment bannerFragment = new BannerFragment();
							transaction = getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.layout_ads, bannerFragment)
									.commitAllowingStateLoss();
						}
					}
					break;

				// Media list view. Head and ads are cleared to placeholders before the list and
				// banner are added, and the player container gets whichever player matches the
				// timestamp state.
				case SHOW_MEDIALIST:

					popMessage(msg);

					if (menuPosition == 0) {
						menuPosition = 3;
					}

					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					Fragment playerfragment = getPlayerFragment(wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, playerfragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_ads, dummyfragment)
							.commitAllowingStateLoss();

					// A missing "mediaurl" gives null and a missing "folderid" gives 0; both go to
					// SearchListFragment with an empty filter and the MEDIA result type.
					String url = msg.getData().getString("mediaurl");

					int folderid = msg.getData().getInt("folderid", 0);

					searchFragment = SearchListFragment.newInstance("",
							folderid, url, SearchResultType.MEDIA, false,
							listPostion);

					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction
							.replace(R.id.layout_head, searchFragment)
							.commitAllowingStateLoss();

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Most recent playlist view; this case does not default the menu position, so it
				// uses whatever was resolved above.
				case SHOW_PLAYLIST:

					// store stack
					popMessage(msg);

					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					playerfragment = getPlayerFragment(wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, playerfragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_ads, dummyfragment)
							.commitAllowingStateLoss();

					// open most recent play list
					PlayListFragment playlistFragment = PlayListFragment
							.newInstance();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, playlistFragment)
							.commitAllowingStateLoss();

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Playlist editor; a missing "playlistid" passes 0 to PlayListEditFragment.
				case EDIT_PLAYLIST:

					// store stack
					popMessage(msg);

					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					playerfragment = getPlayerFragment(wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, playerfragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_ads, dummyfragment)
							.commitAllowingStateLoss();

					// edit selected play list
					int playlistid = msg.getData().getInt("playlistid", 0);
					PlayListEditFragment playlistEditFragment = PlayListEditFragment
							.newInstance(playlistid);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, playlistEditFragment)
							.commitAllowingStateLoss();

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Server list. The result type comes from "searchresulttype" and defaults to
				// SERVER; valueOf throws for an unknown name, which lands in the generic catch.
				case SHOW_SERVERLIST:
					// store stack
					popMessage(msg);

					// restore fragments
					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					playerfragment = getPlayerFragment(wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, playerfragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_ads, dummyfragment)
							.commitAllowingStateLoss();

					// check for configured servers
					SearchResultType serverSearchType = SearchResultType
							.valueOf(msg.getData().getString(
									"searchresulttype",
									SearchResultType.SERVER.name()));
					// With no stored media server the intro fragment replaces the list, and
					// filter, folder and showall are ignored.
					if (!MediaServerDbAdapter.getInstance(HomeActivity.this)
							.existEntries()) {

						// no server yet, show the intro
						AmpacheIntroFragment ampacheFragment = AmpacheIntroFragment
								.newInstance();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction
								.replace(R.id.layout_head, ampacheFragment)
								.commitAllowingStateLoss();
					} else {

						// Unlike SHOW_RADIOLIST, a missing filter is passed on as null here.
						String filter = msg.getData().getString("filter", null);
						boolean showall = msg.getData().getBoolean("showall",
								false);
						url = msg.getData().getString("mediaurl");
						folderid = msg.getData().getInt("folderid", 0);

						searchFragment = SearchListFragment.newInstance(filter,
								folderid, url, serverSearchType, showall,
								listPostion);

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction
								.replace(R.id.layout_head, searchFragment)
								.commitAllowingStateLoss();

					}
					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						final BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Radio list. It shows the station list when there is no filter and the taste
				// table has stations; otherwise it shows a search list with the filter.
				case SHOW_RADIOLIST:
					// store stack
					popMessage(msg);

					// restore fragments
					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();

					playerfragment = getPlayerFragment(wearAction);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, playerfragment)
							.commitAllowingStateLoss();

					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_ads, dummyfragment)
							.commitAllowingStateLoss();

					String filter = msg.getData().getString("filter");

					boolean showall = msg.getData()
							.getBoolean("showall", false);

					SearchResultType searchType = SearchResultType.RADIO;
					// Menu entry 4 turns the radio list into a server search.
					if (menuPosition == 4) {
						searchType = SearchResultType.SERVER;
					}
					StationTasteDbAdapter adapter = new StationTasteDbAdapter();
					adapter.open(HomeActivity.this);

					if ((filter == null || filter.length() == 0)
							&& adapter.existStation()) {
						// show stations
						StationListFragment stationListFragment = StationListFragment.newInstance(false);
						transaction = getSupportFragmentManager().beginTransaction();
						transaction
								.replace(R.id.layout_head, stationListFragment)
								.commitAllowingStateLoss();

					} else {
						searchFragment = SearchListFragment.newInstance(filter,
								0, "", searchType, showall, listPostion);

						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction
								.replace(R.id.layout_head, searchFragment)
								.commitAllowingStateLoss();
					}
					// Clearing and requesting focus moves the cursor into the search box. Unless
					// all entries are listed, the keyboard is hidden and shown again 100 ms later,
					// after the fragment change has settled.
					if (searchText != null) {
						searchText.clearFocus();
						searchText.requestFocus();
						if (!showall) {
							searchText.postDelayed(new Runnable() {
								@Override
								public void run() {
									InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									keyboard.hideSoftInputFromWindow(
											searchText
													.getApplicationWindowToken(),
											0);
									keyboard.showSoftInput(searchText,
											InputMethodManager.SHOW_IMPLICIT);
								}
							}, 100);
						}
					}

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						final BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;
				// Schedule player. A missing "schedule" JSON is passed as an empty string, and the
				// menu position comes from setStationFragment (1 for PLAYL, 2 for RADIO, 1 for any
				// other view).
				case SHOW_SCHEDULE:
					// close search
					if (searchMenuItem != null) {
						MenuItemCompat.collapseActionView(searchMenuItem);
					}

					if (searchText != null) {
						searchText.setText("");
					}

					inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}

					// dummy head
					dummyfragment = new DummyFragment();
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_head, dummyfragment)
							.commitAllowingStateLoss();
					// start schedule play
					SchedulePlayerFragment schedulePlayerFragment = SchedulePlayerFragment.newInstance(msg
							.getData().getString("schedule") == null ? ""
							: msg.getData().getString("schedule"));
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_player, schedulePlayerFragment)
							.commitAllowingStateLoss();
					menuPosition = setStationFragment(true);

					// menu fragment
					menuFragment = MenuFragment.newInstance(menuPosition);
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.layout_menu, menuFragment)
							.commitAllowingStateLoss();

					// check banner state
					if (Helper.isHomeplace(HomeActivity.this)
							|| (currentBanner
									.getBannerState() == Banner.BannerState.SHOW && !Helper
									.isFullVersion(HomeActivity.this))) {
						showBanner = true;

						BannerFragment bannerFragment = new BannerFragment();
						transaction = getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.layout_ads, bannerFragment)
								.commitAllowingStateLoss();
					}

					break;

				// Only schedules the alarm through the receiver; the screen is left unchanged.
				case SCHEDULE_ALERT:

					// fire alarm
					RadioWakefulReceiver.scheduleAlarm(getApplicationContext());
					break;

				// Three-step flow: withLaunch re-posts itself after 2 s with afterTeardown, which
				// calls launchReceiver; a message with neither flag calls startChromecastRemote.
				// Example: STOPSTART failure posts withLaunch after 4 s, so the relaunch starts
				// about 6 s after the failure.
				case PLAY_CHROMECAST:
					boolean withLaunch = msg.getData().getBoolean("withLaunch",
							false);
					boolean afterTeardown = msg.getData().getBoolean(
							"afterTeardown", false);
					if (withLaunch) {
						// try only one time to relaunch receiver

						Message nmsg = new Message();
						Bundle wlbundle = new Bundle();
						wlbundle.putBoolean("afterTeardown", true);
						nmsg.setData(wlbundle);
						nmsg.what = RadioMessage.PLAY_CHROMECAST.ordinal();
						this.sendMessageDelayed(nmsg, 2000);
					} else {
						if (afterTeardown) {
							launchReceiver();
						} else {
							startChromecastRemote();
						}
					}
					break;
				// Rejoins the stored session when a client exists and a session id is stored, then
				// stops remote playback; failures of stop are ignored.
				case STOP_CHROMECAST:
					Context context = getApplicationContext();
					timestamp = TimestampHelper.getTimestamp(context);

					if (mApiClient != null
							&& !"".equals(timestamp.getSessionid())) {
						try {
							Cast.CastApi.joinApplication(mApiClient,
									timestamp.getSessionid());
						} catch (Exception ex) {
							Log.e("error", "Fehler", ex);
						}
					}

					try {
						// stop remote player
						mRemoteMediaPlayer.stop(mApiClient);
					} catch (Exception ex1) {
					}
					break;
				// Self-rescheduling status poll. Only a message arriving more than 5 s after the
				// last accepted one runs and posts the next in 15 s. Example: accepted at t=0 and
				// a second posted at t=3, the second is dropped and the loop continues from t=15.
				case CHECK_PLAYERSTATE:

					if ((Calendar.getInstance().getTimeInMillis()
							- lastChromecastCheck) > (5 * 1000)) {
						lastChromecastCheck = Calendar.getInstance()
								.getTimeInMillis();

						try {
							if (mRemoteMediaPlayer != null) {
								mRemoteMediaPlayer.requestStatus(mApiClient);
							}
						} catch (Exception ex) {
						}

						activityHandler.sendEmptyMessageDelayed(
								RadioMessage.CHECK_PLAYERSTATE.ordinal(), 15000);
					}
					break;
				// Resumes remote playback. An IllegalStateException, thrown when the player cannot
				// send, triggers a status request, an error report and a PLAY_CHROMECAST
				// withLaunch message 4 s later.
				case STOPSTART_CHROMECAST:
					try {
						mRemoteMediaPlayer.play(mApiClient);
					} catch (IllegalStateException ex) {
						// try to start receiver
						try {
							mRemoteMediaPlayer.requestStatus(mApiClient);
						} catch (Exception ex1) {
						}
						Helper.sendException(getApplicationContext(), ex);

						Message restartMsg = new Message();
						Bundle restartBundle = new Bundle();
						restartBundle.putBoolean("withLaunch", true);
						restartMsg.setData(restartBundle);
						restartMsg.what = RadioMessage.PLAY_CHROMECAST
								.ordinal();
						this.sendMessageDelayed(restartMsg, 4000);
					} catch (Exception ex) {
						Helper.sendException(getApplicationContext(), ex);
					}
					break;
				// Remote pause and play report failures but never relaunch the receiver.
				case MEDIA_PAUSE:
					try {
						mRemoteMediaPlayer.pause(mApiClient);
					} catch (Exception ex) {
						Helper.sendException(getApplicationContext(), ex);
					}
					break;

				case MEDIA_PLAY:
					try {
						mRemoteMediaPlayer.play(mApiClient);
					} catch (Exception ex) {
						Helper.sendException(getApplicationContext(), ex);
						
					}
					break;
				// Writes the list position into the top stack entry without changing the screen.
				case ADD_LIST_POSITION:
					addPositionToLastMessage(listPostion);
					break;

				// Back-style navigation: drops the current entry and replays the previous one, or
				// shows home when fewer than two entries exist.
				case REPEAT_LAST_MESSAGE:
					sendLastMessage(false);
					break;

				// Replays the top entry without adding it again; onConfigurationChanged uses this
				// to rebuild the current view.
				case REPEAT_CURRENT_MESSAGE:
					sendLastMessage(false, true);
					break;
				case SYNC_ERROR:
					AppExceptionDbSync exceptionSync = new AppExceptionDbSync(
							getApplicationContext(), false);
					exceptionSync.performDbSync();
					break;
				// The handler is passed to the sync, so it has a way to post messages back here.
				case STATIONSYNC:

					StationDbSync radioSync = new StationDbSync(
							getApplicationContext(), false, activityHandler);
					radioSync.performDbSync();
					break;

				// Removing pending messages first keeps a single sync loop; the next run comes
				// 2,000,000 ms (33 min 20 s) later.
				case AMPACHESYNC:
					// sync bases
					com.obvizo.library.helper.Helper.executeTask(new ServerUpdateTask());
					activityHandler.removeMessages(msg.what);
					activityHandler.sendEmptyMessageDelayed(
							RadioMessage.AMPACHESYNC.ordinal(), 2000000);
					break;
				// Reached only for valid RadioMessage codes not handled above, since other values
				// already threw at the values() lookup.
				default:
					super.handleMessage(msg);
				}
			} catch (IllegalStateException ex) {
				Helper.sendException(getApplicationContext(), ex);
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
				Intent i = new Intent(HomeActivity.this, HomeActivity.class);
				startActivity(i);
				finish();
			}
		}
	};

	/**
	 * Returns null after onDestroy, which clears the field.
	 */
	public Handler getHandler() {
		return activityHandler;
	}

	public void setListHandler(Handler listHandler) {
		this.listHandler = listHandler;
	}

	public void setBannerlayout(final LinearLayout bannerlayout) {
		this.bannerlayout = bannerlayout;
	}

	/**
	 * A running radio takes precedence over running media; with neither, a placeholder fills the
	 * player container. The player is never new-started or full-screen here.
	 */
	private Fragment getPlayerFragment(Action action) {
		Fragment fragment = null;
		Context context = getApplicationContext();
		Timestamp timeStamp = TimestampHelper.getTimestamp(context);
		if (timeStamp.isFmrunning()) {
			fragment = RadioPlayerFragment
					.newInstance(false, false, action);
		} else if (timeStamp.isMediarunning()) {
			fragment = MediaPlayerFragment
					.newInstance(false, false, action);
		} else {
			fragment = new DummyFragment();
		}
		return fragment;
	}

	/**
	 * maps the home message to the list message of the preferred view
	 */
	private Message getForwardMessage(Message msg) {
		// preference check using persisted preferences
		if (RadioMessage.values()[msg.what] == RadioMessage.SHOW_HOME) {
			// Reloads the preferences object each time, so a view changed elsewhere applies on the
			// next SHOW_HOME. If reading the view fails, PLAYL is used.
			pref = ObvizoPreferences.getInstance(getApplicationContext());
			SyncPreference.View view = SyncPreference.View.PLAYL;
			try {
				view = pref.getSyncPreference().getView();
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
			}
			// show play list
			Message tmpMsg = new Message();
			Bundle bundle = new Bundle();
			bundle = msg.getData();
			// Views other than PLAYL, RADIO and MSAL leave tmpMsg.what at 0. Example: PLAYL with
			// filter "abc" gives SHOW_SERVERLIST, and PLAYL without a filter gives SHOW_PLAYLIST.
			switch (view) {
			case PLAYL:

				String filter = bundle.getString("filter");
				if (filter != null && filter.length() > 0) {
					tmpMsg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
				} else {
					tmpMsg.what = RadioMessage.SHOW_PLAYLIST.ordinal();
				}
				break;
			case RADIO:

				tmpMsg.what = RadioMessage.SHOW_RADIOLIST.ordinal();
				break;
			case MSAL:

				tmpMsg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
				break;
			}
			// The forwarded message gets the original's bundle object, not a copy, so later puts
			// on either message change both.
			tmpMsg.setData(bundle);
			msg = tmpMsg;
		}
		return msg;
	}

	/**
	 * Fills the stations container according to the preferred view and returns the matching menu
	 * entry: 1 for PLAYL, 2 for RADIO, 1 for any other view, which also leaves the containers
	 * untouched. With playerActivated false the player container is cleared to a placeholder
	 * first.
	 */
	private int setStationFragment(boolean playerActivated) {
		int menuPosition = 1;
		// show stations
		pref = ObvizoPreferences.getInstance(getApplicationContext());
		SyncPreference.View view = SyncPreference.View.PLAYL;
		try {
			view = pref.getSyncPreference().getView();
		} catch (Exception ex) {
			Helper.sendException(getApplicationContext(), ex);
		}

		FragmentTransaction transaction;
		switch (view) {
		case PLAYL:
			menuPosition = 1;
			PlayListFragment fragment = PlayListFragment
					.newInstance();
			if (playerActivated) {
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_stations, fragment)
						.commitAllowingStateLoss();
			} else {
				DummyFragment dummyfragment = new DummyFragment();
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_player, dummyfragment)
						.commitAllowingStateLoss();
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_stations, fragment)
						.commitAllowingStateLoss();
			}

			break;
		case RADIO:
			menuPosition = 2;
			LastStationListFragment stationListFragment = LastStationListFragment
					.newInstance(!playerActivated);
			if (playerActivated) {
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_stations, stationListFragment)
						.commitAllowingStateLoss();
			} else {
				DummyFragment dummyfragment = new DummyFragment();
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_player, dummyfragment)
						.commitAllowingStateLoss();
				transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.layout_stations, stationListFragment)
						.commitAllowingStateLoss();
			}

			break;
		}
		return menuPosition;
	}

	/**
	 * Runs the REST client construction on a background thread; AMPACHESYNC starts it each time
	 * the sync message fires.
	 */
	private class ServerUpdateTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			new RestClient(null, HomeActivity.this, false, 0, 100000);
			return null;
		}

	}

	/**
	 * First-run setup in the background: seeds the FM table from the stored home value, adds the
	 * recording folder, closes the progress dialog from onCreate, then opens the language screen
	 * with "firstrun" and finishes this activity.
	 */
	private class InsertTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {

			try {
				// The returned directories are not used; failures are only reported.
				ContextCompat.getExternalFilesDirs(
						HomeActivity.this, null);
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
			}

			FmDbAdapter fmAdapter = new FmDbAdapter();
			fmAdapter.open(getApplicationContext());
			fmAdapter.initObvizoFM(pref.getObvizoHome());
			fmAdapter.close();

			FolderDbAdapter dbAdapter = new FolderDbAdapter();
			try {
				dbAdapter.open(getApplicationContext());

				// insert record folder
				dbAdapter.initRadioRecording(getApplicationContext());

			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
				Log.e("error", "Fehler", ex);

			}

			finally {
				try {
					// Closed in finally so the adapter is released even when the recording setup
					// throws.
					dbAdapter.close();
				} catch (Exception ex) {
					Log.e("error", "Fehler", ex);
				}
			}

			try {
				pd.dismiss();
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
			}
			Intent i = new Intent(HomeActivity.this, Language.class);
			i.putExtra("firstrun", true);
			startActivity(i);
			finish();
			return null;
		}

	}

	/**
	 * Builds the action bar and wires the search box. searchText, searchMenuItem and the listeners
	 * set here are used by the handler, so until the menu exists those null checks skip search
	 * handling.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.home, menu);
		setTheme(R.style.Theme_AppCompat);

		// The leading space keeps the title apart from the icon, and the custom typeface span
		// covers the whole text.
		SpannableString s = new SpannableString(" Radio Ampache");
		s.setSpan(
				Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.transparent_background));

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		MenuItemCompat.setActionView(searchItem,
				R.layout.collapsible_edittext);

		MenuItemCompat.setShowAsAction(searchItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS
						| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Assumes the search item is the first item in the inflated menu, since the view is looked
		// up by index 0 rather than by id.
		searchText = (AutoCompleteTextView) MenuItemCompat.getActionView(
				menu.getItem(0)).findViewById(R.id.editSearch);
		searchMenuItem = searchItem;
		
		// expand and collapse once to initialize the action view
		MenuItemCompat.expandActionView(searchMenuItem);
		// Expanding and then collapsing once creates the action view before any listener is
		// attached, so this does not trigger the expand listener below.
		MenuItemCompat.collapseActionView(searchMenuItem);
		
		/**
		 * on open search function
		 */
		MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				// Posted so that focus and keyboard are requested after the expanded view is laid
				// out.
				searchText.post(new Runnable() {
					@Override
					public void run() {
						searchText.requestFocus();
						InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(searchText,
								InputMethodManager.SHOW_IMPLICIT);

						Message msg = new Message();
						Bundle bundle = new Bundle();
						// Any non-empty filter makes getForwardMessage pick SHOW_SERVERLIST for
						// the PLAYL view; ignorestack keeps this view off the back stack.
						bundle.putString("filter", "-1000");
						bundle.putBoolean("ignorestack", true);
						msg.setData(bundle);
						msg.what = RadioMessage.SHOW_HOME.ordinal();

						msg = getForwardMessage(msg);
						activityHandler.sendMessage(msg);
					}
				});

				// request the keyboard again after a short delay
				searchText.postDelayed(new Runnable() {

					@Override
					public void run() {
						InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.hideSoftInputFromWindow(searchText
								.getApplicationWindowToken(), 0);
						keyboard.showSoftInput(searchText,
								InputMethodManager.SHOW_IMPLICIT);

					}
				}, 100);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Return true to collapse action view
				return true;
			}
		};

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, expandListener);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_media),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_close),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		// Set up the MediaRouteActionProvider.
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
				.getActionProvider(
						menu.findItem(R.id.menu_media_route_menu_item));
		// Uses the selector built in onCreate, which therefore must run before the menu is
		// created.
		mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);

		if (mMediaRouterCallback == null)
			mMediaRouterCallback = new MyMediaRouterCallback();
		searchText.setHint(pref.getText(T.HINT_MEDIA_SEARCHTEXT));
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Helper.trace(HomeActivity.this,"on editor action");
				// Only the search action is handled, and returning false lets the editor's default
				// handling run as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// hide keyboard if available
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}

					// show list
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.what = RadioMessage.SHOW_HOME.ordinal();
					// The forward target is chosen before the filter is added, so for the PLAYL
					// view a submitted search still carries SHOW_PLAYLIST.
					msg = getForwardMessage(msg);
					bundle = msg.getData();
					// With text present the list handler receives the filtered message and the
					// stack records it; with empty text the forwarded home view is shown through
					// activityHandler.
					if (searchText.getEditableText().toString() != null && searchText.getEditableText().toString().length() > 0) {
						bundle.putString("filter", searchText.getEditableText()
								.toString());
						msg.setData(bundle);

						// persist search key
						popMessage(msg);

						if (listHandler != null) {
							listHandler.sendMessage(msg);
						}
					} else {
						// switch to home
						activityHandler.sendMessage(msg);
					}

					// Collapsing is done for both empty and non-empty searches.
					MenuItemCompat.collapseActionView(searchMenuItem);
				}
				return false;
			}
		});

		final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Each typed constraint becomes a filtered home message that is pushed on the
				// stack and sent to the list handler. Example: "a.b!c" becomes "abc", since dots
				// are turned into '!' and every '!' is then removed.
				if (constraint != null) {
					Helper.trace(HomeActivity.this,
							"on autocomplete adapter: " + constraint);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("filter",
							String.valueOf(constraint).replace('.', '!')
									.replaceAll("!", ""));
					msg.setData(bundle);
					msg.what = RadioMessage.SHOW_HOME.ordinal();
					msg = getForwardMessage(msg);
					popMessage(msg);

					if (listHandler != null) {
						listHandler.sendMessage(msg);
					}
				}
				// Returns no cursor; the typed text is used only to drive the list through the
				// messages above.
				return null;
			}
		});

		searchText.setAdapter(adapter);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides search while the navigation drawer is open.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.menu_search).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		pref = ObvizoPreferences.getInstance(getApplicationContext());

		// let the drawer toggle handle the home icon
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.menu_media:
			activityHandler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST
					.ordinal());
			return true;
		// Asks before closing. On confirm it clears the notification, ends the Cast session if one
		// is found, and starts the close activity in a new cleared task before finishing.
		case R.id.menu_close:
			Helper.setDialogTheme(this);
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(
							pref.getText(T.QUESTION_CLOSE_PLAYER))
					.setPositiveButton(pref.getText(T.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										Helper.clearNotification(HomeActivity.this);
										if (isChromecastConnected())
											teardown();

										Intent i = new Intent(
												HomeActivity.this,
												CloseApp.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra("isclose", true);
										startActivity(i);
										finish();
									} catch (Exception ex) {
										Helper.sendException(getApplication(), ex);
									}
								}
							})
					.setNegativeButton(pref.getText(T.CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			// Runs right after show(), so the dialog theme applies only while the dialog is built.
			pref.resetTheme();
			return true;

		default:
			return false;
		}

	}

	/**
	 * handle on create event
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);

		radioConnection = null;
		mediaConnection = null;

		pref = ObvizoPreferences.getInstance(this);

		setTheme(R.style.Theme_AppCompat);

		// set volume to media player
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// set view
		setContentView(R.layout.fragment_main);

		// Must follow setContentView because it looks up the drawer views.
		initNavigator();

		// media router for chromecast
		mMediaRouter = MediaRouter.getInstance(getApplication());

		// Configure Cast device discovery
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(
						CastMediaControlIntent
								.categoryForCast(getResources().getString(
										R.string.app_id))).build();
		mMediaRouterCallback = new MyMediaRouterCallback();

		mRemoteMediaPlayer = new RemoteMediaPlayer();

		mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
					@Override
					public void onStatusUpdated() {
						
						try {
							 MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
						} catch (Exception ex) {
							
						}
						DateFormat df = DateFormat.getDateInstance(1);
					}
				});

		mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
					@Override
					public void onMetadataUpdated() {

						MediaInfo mediainfo = mRemoteMediaPlayer.getMediaInfo();
					}});

		// get preferences
		Banner banner = pref.getBanner();

		// Only one branch runs: update screen, not-enough-space screen, first-run setup, banner
		// re-show restart, or the normal start. The first two and the restart finish this instance
		// right away.
		if (pref.isUpdate()) {
			// inform about update
			Intent i = new Intent(this, ObvizoUpdate.class);
			startActivity(i);
			finish();
		} else if (!pref.hasEnoughSpace()) {

			Intent i = new Intent(this, NotEnoughSpace.class);
			startActivity(i);
			finish();
		} else if (pref.isFirstRun()) {
			// The dialog is stored in pd so that InsertTask can dismiss it when setup ends.
			Helper.setDialogTheme(this);
			pd = ProgressDialog.show(this, pref.getText(T.MESSAGE_PLEASE_WAIT),
					pref.getText(T.MESSAGE_REFRESH_FM), true, false);
			pref.resetTheme();

			// insert default fm
			com.obvizo.library.helper.Helper.executeTask(new InsertTask());

		} else if (!Helper.isFullVersion(HomeActivity.this)
				&& ((banner.getBannerState() == Banner.BannerState.SHOW_AGAIN) || (banner
						.getBannerState() == Banner.BannerState.INITIAL && !banner
						.isInitial()))) {

			// give an alert for the playing user
			DaldeMexApplication app = (DaldeMexApplication) getApplication();
			if (app.isScheduleAlert()) {
				app.setScheduleAlert(false);

				// fire alarm
				activityHandler
						.sendEmptyMessage(RadioMessage.SCHEDULE_ALERT.ordinal());
			}

			// Setting the state to SHOW before restarting means the new instance fails this banner
			// test and takes the normal start branch, unless an earlier branch matches.
			banner.setBannerCounter(0);
			banner.setBannerState(Banner.BannerState.SHOW);
			pref.setBanner(banner);

			SyncPreference.Market market = SyncPreference.Market.GOOGLE;
			try {
				market = pref.getSyncPreference()
						.getMarket();
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
			}

			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			finish();

		} else {
			FileHelper fh = new FileHelper();
			fh.checkDownloadSpace(pref.getCacheDir());

			Intent i = getIntent();
			String mediaUrl = i.getStringExtra("mediaurl");
			int folderid = i.getIntExtra("folderid", 0);
			boolean showMedia = i.getBooleanExtra("showmedia", false);
			boolean showRecommendation = i.getBooleanExtra("recommend", false);
			// Launch extras pick the first view: a media URL opens that media list, "showmedia"
			// opens the media list at menu entry 3, "recommend" opens the radio full player
			// paused, and anything else shows home.
			if (mediaUrl != null && mediaUrl.length() > 0) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("mediaurl", mediaUrl);
				bundle.putInt("folderid", folderid);
				msg.setData(bundle);
				msg.what = RadioMessage.SHOW_MEDIALIST.ordinal();
				activityHandler.sendMessage(msg);
			} else if (showMedia) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("position", 3);
				msg.setData(bundle);
				msg.what = RadioMessage.SHOW_MEDIALIST.ordinal();
				activityHandler.sendMessage(msg);

			} else if (showRecommendation) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("fullplayer", true);
				bundle.putBoolean("ispaused", true);
				msg.setData(bundle);
				msg.what = RadioMessage.PLAY_RADIO.ordinal();
				activityHandler.sendMessage(msg);

			} else {
				activityHandler.sendEmptyMessage(RadioMessage.SHOW_HOME
						.ordinal());
			}

			// Station sync starts 2 s after the first view is posted.
			activityHandler.sendEmptyMessageDelayed(
					RadioMessage.STATIONSYNC.ordinal(), 2000);

			// give an alert for the playing user
			DaldeMexApplication app = (DaldeMexApplication) getApplication();

			// set self to detect activation by getting radio activation by
			// schedule receiver
			app.setHomeActivity(this);

			// Alerts raised while no activity was registered are delivered once here and then
			// cleared.
			if (app.isScheduleAlert()) {
				app.setScheduleAlert(false);

				// fire alarm
				activityHandler
						.sendEmptyMessage(RadioMessage.SCHEDULE_ALERT.ordinal());
			}

		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the toggle after the saved state has been restored.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Rebuilds the drawer for the new configuration and replays the current stack entry so the
	 * fragments are recreated without a new stack entry.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		pref = ObvizoPreferences.getInstance(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setTheme(R.style.Theme_AppCompat);

		initNavigator();

		// update current view
		activityHandler.sendEmptyMessage(RadioMessage.REPEAT_CURRENT_MESSAGE
				.ordinal());

	}

	/**
	 * initialize navigation slider
	 */
	private void initNavigator() {

		// Called from onCreate and onConfigurationChanged; each call creates a new adapter and
		// toggle and adds the toggle as a drawer listener.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new NavigationAdapter(this, getLayoutInflater()));
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.abc_action_bar_home_description,
				R.string.abc_action_bar_home_description) {

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		try {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		} catch (Exception ex) {
			Helper.sendException(getApplicationContext(), ex);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touches are only observed, never consumed: the event always reaches the view tree at the
		// end.
		if (bannerlayout != null) {
			// rectangle of the banner layout in window coordinates
			int[] x_y = new int[2];
			bannerlayout.getLocationInWindow(x_y);
			Rect visibleRectangle = new Rect(x_y[0], x_y[1], x_y[0]
					+ bannerlayout.getWidth(), x_y[1] + bannerlayout.getHeight());
			if (visibleRectangle.contains(Math.round(ev.getRawX()),
					Math.round(ev.getRawY()))) {
				Banner banner = pref.getBanner();
				// Counts one tap per rebuilt view; a layout tagged Boolean.TRUE also switches to
				// the full radio player after 200 ms.
				if (banner.isActivated() && banner.validClick() && !bannerClicked) {
					Boolean isPlayerBanner = (Boolean) bannerlayout.getTag();
					if (isPlayerBanner != null && isPlayerBanner) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("fullplayer", true);
						bundle.putBoolean("newstart", false);
						msg.setData(bundle);
						msg.what = RadioMessage.PLAY_RADIO.ordinal();
						activityHandler.sendMessageDelayed(msg, 200);
					}
					bannerClicked = true;
					pref.bannerClicked();
				}

			}

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * dispatch key events
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// When no client exists this check runs checkChromeCastLaunch(true), so a key press can
		// start a receiver launch.
		if (isChromecastConnected()) {
			int keyAction = event.getAction();
			int keyCode = event.getKeyCode();

			/**
			 * Increment in volume steps. Note: The Apps should adjust to the
			 * volume changes
			 */
			final double VOLUME_INCREMENT = 0.1;
			try {
				switch (keyCode) {

				case KeyEvent.KEYCODE_VOLUME_UP:
					/**
					 * Get the device volume and increment it. Note: The Apps
					 * should adjust to the volume changes
					 */
					if (keyAction == KeyEvent.ACTION_DOWN) {
						if (mRemoteMediaPlayer != null) {
							// Steps the Cast device volume by 0.1 and clamps it to 0..1. Example:
							// 0.95 becomes min(1.05, 1.0) = 1.0, and at 1.0 nothing is sent.
							// Volume key events are consumed while connected, for both press and
							// release.
							double vol = Cast.CastApi.getVolume(mApiClient);
							if (vol < 1.0) {
								try {
									Cast.CastApi.setVolume(
											mApiClient,
											Math.min(vol + VOLUME_INCREMENT,
													1.0));
								} catch (Exception ex) {
								}
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					/**
					 * Get the device volume and decrement it. Note: The Apps
					 * should adjust to the volume changes
					 */
					if (keyAction == KeyEvent.ACTION_DOWN) {
						if (mRemoteMediaPlayer != null) {
							double vol = Cast.CastApi.getVolume(mApiClient);
							if (vol > 0.0) {
								try {
									Cast.CastApi.setVolume(
											mApiClient,
											Math.max(vol - VOLUME_INCREMENT,
													0.0));
								} catch (Exception ex) {
								}
							}
						}
					}
					break;
				default:
					// Other keys, and any key while not connected, go through normal dispatch.
					result = super.dispatchKeyEvent(event);
					break;
				}
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(), ex);
				result = super.dispatchKeyEvent(event);
			}

		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;

	}

	/**
	 * Connects a new API client to the selected device; onConnected then joins or launches the
	 * receiver. Without a selected device it first tries to restore one from the persisted route
	 * id; with none found, nothing is created.
	 */
	private void launchReceiver() {
		try {
			mCastListener = new Cast.Listener() {
				@Override
				public void onApplicationDisconnected(int errorCode) {
					// A disconnect reported by the receiver application ends the local session
					// state.
					teardown();
				}
			};
			if (mSelectedDevice == null)
				checkChromeCastLaunch(false);

			if (mSelectedDevice != null) {
				mConnectionCallbacks = new ConnectionCallbacks();
				mConnectionFailedListener = new ConnectionFailedListener();
				Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
						.builder(mSelectedDevice, mCastListener);
				mApiClient = new GoogleApiClient.Builder(this)
						.addApi(Cast.API, apiOptionsBuilder.build())
						.addConnectionCallbacks(mConnectionCallbacks)
						.addOnConnectionFailedListener(
								mConnectionFailedListener).build();

				mApiClient.connect();
			}
		} catch (Exception ex) {
			Helper.sendException(getApplicationContext(), ex);
		}
	}

	private class ConnectionCallbacks implements
			GoogleApiClient.ConnectionCallbacks {
		@Override
		public void onConnected(Bundle connectionHint) {
			// Decides between rejoining the stored session (after a suspension or a restored
			// route) and launching a new receiver application; each failed join falls back to a
			// launch.
			if (mApiClient != null) {

				try {
					boolean isLaunch = true;
					if (mWaitingForReconnect) {
						mWaitingForReconnect = false;
						isLaunch = false;
						// When the hint says the receiver application stopped, the session is torn
						// down instead of being rejoined.
						if ((connectionHint != null)
								&& connectionHint
										.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
							teardown();

						} else {

							// rejoin the running receiver application
							try {

								Cast.CastApi
										.joinApplication(
												mApiClient,
												CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
												TimestampHelper.getTimestamp(
														getApplicationContext())
														.getSessionid())
										.setResultCallback(
												new ResultCallback<Cast.ApplicationConnectionResult>() {

													@Override
													public void onResult(
															Cast.ApplicationConnectionResult result) {
													}

												});

								try {
									Cast.CastApi
											.setMessageReceivedCallbacks(
													mApiClient,
													mRemoteMediaPlayer
															.getNamespace(),
													mRemoteMediaPlayer);

								} catch (Exception ex) {
									Log.e("error", "Fehler", ex);
								}

								mRemoteMediaPlayer
										.requestStatus(mApiClient)
										.setResultCallback(
												new ResultCallback<MediaChannelResult>() {
													@Override
													public void onResult(
															MediaChannelResult result) {
														// A failed status request with code 2001 clears the
														// persisted session and route ids, so later resumes
														// do not try to rejoin that session.
														if (!result.getStatus()
																.isSuccess()) {
															if (result
																	.getStatus()
																	.getStatusCode() == 2001) {
																Timestamp timestamp = TimestampHelper
																		.getTimestamp(HomeActivity.this);
																timestamp.setSessionid("");
																timestamp
																		.setRouteid("");
																TimestampHelper
																		.persistTimestamp(
																				HomeActivity.this,
																				timestamp);
															}

														}
													}
												});

							} catch (IllegalStateException e) {
								Log.e("Fehler",
										"mRemoteplayer connect not successful",
										e);
								Helper.sendException(
										getApplicationContext(), e);
								
								// A join that throws falls through to a fresh launch below.
								isLaunch = true;
							}

						}
					}
					if (isLaunch) {
						try {
							Cast.CastApi
									.launchApplication(
											mApiClient,
											CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
											false)
									.setResultCallback(
											new ResultCallback<Cast.ApplicationConnectionResult>() {
												@Override
												public void onResult(
														Cast.ApplicationConnectionResult result) {
													com.google.android.gms.common.api.Status status = result
															.getStatus();
													// On success the new session id is persisted, the
													// player channel is registered and status is
													// requested before playback starts, so later rejoins
													// use this session.
													if (status.isSuccess()) {

														Timestamp timestamp = TimestampHelper
																.getTimestamp(getApplicationContext());
														timestamp
																.setSessionid(result
																		.getSessionId());
														TimestampHelper
																.persistTimestamp(
																		getApplicationContext(),
																		timestamp);

														mApplicationStarted = true;
														try {
															Cast.CastApi
																	.setMessageReceivedCallbacks(
																			mApiClient,
																			mRemoteMediaPlayer
																					.getNamespace(),
																			mRemoteMediaPlayer);

														} catch (Exception ex) {
														}

														try {
															mRemoteMediaPlayer
																	.requestStatus(
																			mApiClient)
																	.setResultCallback(
																			new ResultCallback<MediaChannelResult>() {
																				@Override
																				public void onResult(
																						MediaChannelResult result) {
																					if (!result
																							.getStatus()
																							.isSuccess()) {
																					}
																				}
																			});
														} catch (Exception ex) {

														}

														startRemotePlayer();

													}
												}
											});

						} catch (Exception ex) {
							Helper.sendException(getApplicationContext(), ex);
						}
					}

				} catch (Exception ex) {
					Helper.sendException(getApplicationContext(), ex);
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// The next onConnected then tries to rejoin instead of launching.
			mWaitingForReconnect = true;
		}
	}

	private class ConnectionFailedListener implements
			GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Any connection failure ends the session state; nothing retries here.
			teardown();
		}
	}

	private class MyMediaRouterCallback extends MediaRouter.Callback {

		/**
		 * Persists the chosen route id so that checkChromeCastLaunch can find the route again
		 * after a restart, then connects to the device.
		 */
		@Override
		public void onRouteSelected(MediaRouter router,
				MediaRouter.RouteInfo info) {
			// Handle route selection.

			mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
			Context c = getApplicationContext();

			Timestamp timestamp = TimestampHelper.getTimestamp(c);
			timestamp.setRouteid(info.getId());
			TimestampHelper.persistTimestamp(c, timestamp);

			launchReceiver();

		}

		/**
		 * Clears the poll handler, the session and both persisted ids, so the next resume does not
		 * try to reconnect.
		 */
		@Override
		public void onRouteUnselected(MediaRouter router,
				MediaRouter.RouteInfo info) {
			chromeHandler = null;
			teardown();

			Context c = getApplicationContext();
			Timestamp timestamp = TimestampHelper.getTimestamp(c);
			timestamp.setSessionid("");
			timestamp.setRouteid("");
			TimestampHelper.persistTimestamp(c, timestamp);

			mSelectedDevice = null;
		}

		@Override
		public void onProviderChanged(MediaRouter router,
				MediaRouter.ProviderInfo provider) {
			super.onProviderChanged(router, provider);
		}

		@Override
		public void onProviderRemoved(MediaRouter router,
				MediaRouter.ProviderInfo provider) {
			super.onProviderRemoved(router, provider);
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteAdded(router, route);
		}

		@Override
		public void onRouteChanged(MediaRouter router,
				MediaRouter.RouteInfo route) {
			super.onRouteChanged(router, route);
			// Keeps the selected device in step with changed route extras.
			mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router,
				MediaRouter.RouteInfo route) {
		}

		@Override
		public void onRouteRemoved(MediaRouter router,
				MediaRouter.RouteInfo route) {
			// Only the persisted route id is cleared; the callback is added again with active scan
			// so discovery continues.
			try {
				Context c = getApplicationContext();
				Timestamp timestamp = TimestampHelper.getTimestamp(c);
				timestamp.setRouteid("");
				TimestampHelper.persistTimestamp(c, timestamp);
				super.onRouteRemoved(router, route);
				mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
						MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
				
			} catch (Exception ex) {
				Helper.sendException(getApplicationContext(),ex);
			}
		}
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Tears down the remote player and the application
	 */
	private void teardown() {
		// Stops the receiver application only if this instance launched it and the client is still
		// connected; the local fields are cleared in every case, while the persisted ids stay.
		if (mApiClient != null) {
			if (mApplicationStarted) {
				if (mApiClient.isConnected()) {
					Cast.CastApi.stopApplication(mApiClient);
					mApiClient.disconnect();
				}
				mApplicationStarted = false;
			}

		}
		mApiClient = null;
		mWaitingForReconnect = false;
		mSelectedDevice = null;
	}

	@Override
	protected void onPostResume() {
		// Cleared after resume completes, so isPaused() reads true from onPause until then.
		isPaused = false;
		super.onPostResume();
	}

	/**
	 * set flag on resume
	 */
	@Override
	protected void onResume() {
		// Restarts the status poll and route discovery, records the resume time as last remote
		// use, then rejoins the stored session or tries to restore one from persisted ids.
		// Failures are only reported.
		super.onResume();
		try {
			initChromeHandler();
			mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
					MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
			Context c = getApplicationContext();

			Timestamp timestamp = TimestampHelper.getTimestamp(c);

			timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
			TimestampHelper.persistTimestamp(getApplicationContext(), timestamp);

			// if player is active while closing player
			if (mApiClient != null
					&& !"".equals(timestamp.getSessionid())) {
				try {
					Cast.CastApi.joinApplication(mApiClient,
							timestamp.getSessionid());
				} catch (Exception ex) {
					Log.e("error", "Fehler", ex);
				}
			} else {
				checkChromeCastLaunch(true);
			}
		} catch (Exception ex) {
			Helper.sendException(getApplicationContext(), ex);
		}

	}

	/**
	 * Restores a device from persisted ids. Returns true when both a session id and a route id are
	 * stored, even if the route's bundle yields no device; returns false and clears both ids when
	 * the route is no longer known.
	 */
	private boolean checkChromeCastLaunch(boolean launch) {
		Context c = getApplicationContext();
		boolean result = false;
		final Timestamp timestamp = TimestampHelper.getTimestamp(c);
		if (!"".equals(timestamp.getSessionid())
				&& !"".equals(timestamp.getRouteid()) && mMediaRouter != null) {
			result = true;
			List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
			MediaRouter.RouteInfo theRoute = null;
			if (routes != null && !routes.isEmpty()) {
				// Exact id match with the route chosen in onRouteSelected.
				for (MediaRouter.RouteInfo route : routes) {
					if (route.getId().equals(timestamp.getRouteid())) {
						theRoute = route;
						break;
					}
				}
			}

			if (theRoute != null) {
				CastDevice device = CastDevice.getFromBundle(theRoute
						.getExtras());
				if (device != null) {
					mSelectedDevice = device;

					// If radio or media is still playing, the reconnect rejoins the running
					// session instead of launching a new one.
					if (timestamp.isFmstop() && timestamp.isMediastop()) {
						mWaitingForReconnect = false;
					} else {
						mWaitingForReconnect = true;
					}
					// With launch true a client is built and, if it is not yet connected,
					// reconnect is requested.
					if (launch) {
						launchReceiver();

						if (!mApiClient.isConnected())
							mApiClient.reconnect();
					}
				}
			} else {
				result = false;
				timestamp.setSessionid("");
				timestamp.setRouteid("");
				TimestampHelper.persistTimestamp(c, timestamp);
			}

		}
		return result;
	}

	/**
	 * remove flag on pause
	 */
	@Override
	protected void onPause() {
		// Removing the router callback stops active discovery while the screen is hidden.
		chromeHandler = null;
		mMediaRouter.removeCallback(mMediaRouterCallback);
		isPaused = true;
		super.onPause();
	}

	/**
	 * True whenever a client object exists, even if it is not connected; without one it tries to
	 * restore and launch from the persisted ids.
	 */
	public boolean isChromecastConnected() {
		return mApiClient == null ? checkChromeCastLaunch(true) : true;
	}

	public void stopChromecastPlayer() {
		Context context = getApplicationContext();
		Timestamp timestamp = TimestampHelper.getTimestamp(context);
		timestamp.setLastremote(Calendar.getInstance().getTimeInMillis());
		TimestampHelper.persistTimestamp(getApplicationContext(), timestamp);
		// Records the time of this remote action, then stops remote playback. If the player is in
		// the wrong state, it requests status, retries through STOP_CHROMECAST after 5 s and
		// rejoins the stored session.
		try {
			mRemoteMediaPlayer.stop(mApiClient);
		} catch (IllegalStateException ex) {

			// try to restart receiver
			try {
				mRemoteMediaPlayer.requestStatus(mApiClient);
				activityHandler.sendEmptyMessageDelayed(
						RadioMessage.STOP_CHROMECAST.ordinal(), 5000);
			} catch (Exception ex1) {
				Log.e("error", "Fehler", ex1);
			}

			Log.e("error", "Fehler illegal state", ex);
			if (mApiClient != null && !"".equals(timestamp.getSessionid())) {
				try {
					Cast.CastApi.joinApplication(mApiClient,
							timestamp.getSessionid());
				} catch (Exception ex1) {
					Log.e("error", "Fehler", ex1);
				}
			}
		} catch (Exception ex) {
			Log.e("error", "Fehler", ex);
		}

	}

	/**
	 * Loads media only on a connected client; otherwise it starts the connect flow, which reaches
	 * startRemotePlayer after a successful launch.
	 */
	private void startChromecastRemote() {
		if (mApiClient != null && mApiClient.isConnected()) {
			startRemotePlayer();
		} else {
			launchReceiver();
		}
	}

	private void startRemotePlayer() {

		Context c = getApplicationContext();
		Timestamp timestamp = TimestampHelper.getTimestamp(c);

		// Starts the status poll; the 5 s throttle in CHECK_PLAYERSTATE drops repeats.
		if (activityHandler != null) {
			activityHandler.sendEmptyMessage(RadioMessage.CHECK_PLAYERSTATE
					.ordinal());
		}

		if (timestamp.isFmrunning() || timestamp.isMediarunning()) {
			String uri = "http://" + getSystemWifiIpAddress(getApplicationContext()) + ":"
					+ timestamp.getProxyPort()
					+ "/http://gffstream.ic.llnwd.net/stream/gffstream_stream_wdr_einslive_b";

			String name = "Radio Ampache";
			// show station name
			if (timestamp.isFmrunning()) {
				// The title is the station matching the current radio URL, or the newest
				// last-played media name; on failure or no data the default title remains.
				try {
					PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
					dbAdapter.open(getApplication());
					String suri = dbAdapter.getCurrentRadioUrl();
					dbAdapter.close();
					FmDbAdapter dbfmAdapter = new FmDbAdapter();
					dbfmAdapter.open(getApplication());
					FMStation station = dbfmAdapter.getFMStation(suri);
					dbfmAdapter.close();

					name = station.getName();

				} catch (Exception ex) {
					Log.e("error", "Fehler", ex);
				}

			} else if (timestamp.isMediarunning()) {
				PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
				dbAdapter.open(getApplicationContext());
				List<Media> playedMusic = dbAdapter.getLastPlayed();
				dbAdapter.close();

				// set status for view
				if (playedMusic != null && playedMusic.size() > 0) {
					name = playedMusic.get(0).getName();

				}

			}
			MediaMetadata mediaMetadata = new MediaMetadata(1);
			mediaMetadata.putString(MediaMetadata.KEY_TITLE, name);
			MediaInfo mediaInfo = new MediaInfo.Builder(uri)
					.setContentType("audio/mp3").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setMetadata(mediaMetadata).build();
			try {
				// Loads with autoplay. Status 1 relaunches the receiver at most once per 30 s,
				// 2103 toggles pause and play, and 2001 relaunches the receiver; other codes are
				// ignored.
				mRemoteMediaPlayer.load(mApiClient, mediaInfo, true)
						.setResultCallback(
								new ResultCallback<MediaChannelResult>() {

									@Override
									public void onResult(
											MediaChannelResult result) {
										try {
											if (result.getStatus()
													.getStatusCode() == 1) {
												if ((Calendar.getInstance()
														.getTimeInMillis() - lastServiceMissing) > 1000 * 30) {
													lastServiceMissing = Calendar
															.getInstance()
															.getTimeInMillis();
													launchReceiver();
												}
											} else if (result.getStatus()
													.getStatusCode() == 2103) {

												mRemoteMediaPlayer
														.pause(mApiClient);
												mRemoteMediaPlayer
														.play(mApiClient);
											}
										} catch (Exception ex) {
											Helper.log("mRemoteplayer onResult noresult");
										}
										if (result.getStatus() != null
												&& result.getStatus()
														.getStatusCode() == 2001) {

											launchReceiver();
											com.google.android.gms.common.api.Status status = result.getStatus();

										}

									}

								});

			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}

		}

	}

	/**
	 * Shared static player, so fragments send commands over the same channel.
	 */
	public RemoteMediaPlayer getRemotePlayer() {
		return mRemoteMediaPlayer;
	}

	public ServiceConnection getRadioConnection() {
		return radioConnection;
	}

	public void setRadioConnection(ServiceConnection radioConnection) {
		this.radioConnection = radioConnection;
	}

	public ServiceConnection getMediaConnection() {
		return mediaConnection;
	}

	private String getSystemWifiIpAddress(Context context) {
		WifiManager wManager = (WifiManager) context
				.getSystemService(WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		int ipAddress = wInfo.getIpAddress();
		return ipAddress == 0 ? ""
				: String.format("%d.%d.%d.%d", (ipAddress & 0xff),
						(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
						(ipAddress >> 24 & 0xff));

	}

	private void initChromeHandler() {
		// Requests status every 5 s while the field still holds a handler; onPause,
		// onRouteUnselected and onDestroy end it by clearing the field.
		chromeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// get current status
				if (msg.what == 1) {
					try {
						mRemoteMediaPlayer.requestStatus(mApiClient);
					} catch (Exception ex) {
					}

					if (chromeHandler != null)
						chromeHandler.sendEmptyMessageDelayed(1, 5000);
				}
			}
		};
		chromeHandler.sendEmptyMessageDelayed(1, 5000);
	}

	public void searchCover(String album, Handler handler) {
		// Only the handler from the first call is kept, since later calls reuse the existing
		// loader.
		if (lmb == null) {
			lmb = new LoadingMusicBrainz(HomeActivity.this, handler);
		}
		lmb.load(album);
	}

	/**
	 * push a copy of the message on the navigation stack
	 * 
	 * @param msg
	 */
	public void popMessage(Message msg) {

		// messages flagged with ignorestack are not stored
		boolean ignoreStack = msg.getData().getBoolean("ignorestack", false);
		// Stores a copy so later changes to the caller's message or bundle do not alter the stack
		// entry. Entries flagged ignorestack are never stored, so no stored entry carries that
		// flag.
		if (!ignoreStack) {

			DaldeMexApplication app = (DaldeMexApplication) getApplication();
			Stack<Message> stack = app.getStack();

			Message newMessage = new Message();
			newMessage.what = msg.what;
			newMessage.setData(new Bundle(msg.getData()));
			stack.push(newMessage);
		}
	}

	/**
	 * add new list position to last message
	 * 
	 * @param listPosition
	 */
	private void addPositionToLastMessage(int listPosition) {
		// Replaces the top entry with a copy that also holds the list position; with an empty
		// stack nothing happens.
		DaldeMexApplication app = (DaldeMexApplication) getApplication();
		Stack<Message> stack = app.getStack();
		if (stack.size() > 0) {
			Message secondLastMessage = stack.pop();
			Bundle bundle = secondLastMessage.getData();
			bundle.putInt("listposition", listPosition);
			secondLastMessage.setData(bundle);

			popMessage(secondLastMessage);
		}
	}

	/**
	 * send last message
	 */
	private void sendLastMessage(boolean close) {
		// Called by REPEAT_LAST_MESSAGE and, with close true, by the back key.
		sendLastMessage(close, false);
	}

	/**
	 * send last message with option to repeat last message
	 * 
	 * @param close
	 * @param repeat
	 */
	private void sendLastMessage(boolean close, boolean repeat) {
		// do not switch view while nav drawer is active
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			// While the drawer is open, back or repeat only closes it and the stack is left
			// untouched.
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			DaldeMexApplication app = (DaldeMexApplication) getApplication();
			Stack<Message> stack = app.getStack();
			// With fewer than two entries there is no previous view: back closes the activity, and
			// a repeat from the handler shows home.
			if (stack.size() < 2 && repeat == false) {
				// close page
				if (close)
					finish();
				else {
					activityHandler.sendEmptyMessage(RadioMessage.SHOW_HOME
							.ordinal());
				}

			} else {
				Message lastMessage = null;

				// Repeat keeps the top entry on the stack through a fresh copy, then flags the
				// popped original with ignorestack so the handler does not push it a second time.
				if (repeat) {
					lastMessage = stack.pop();
					popMessage(lastMessage);
					lastMessage.getData().putBoolean("ignorestack", true);
				} else {
					// Drops the current view and replays the previous one, which the handler
					// pushes again. Example: stack [A, B, C] leaves [A] and sends B, giving [A,
					// B].
					stack.pop();
					lastMessage = stack.pop();
				}

				activityHandler.sendMessage(lastMessage);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the stack and finishes the activity when no earlier view is stored.
		sendLastMessage(true);
	}

	@Override
	protected void onDestroy() {
		// remove message activity in app
		DaldeMexApplication app = (DaldeMexApplication) getApplication();
		// Unregisters from the application and drops all pending handler messages before the
		// handler is nulled, so queued view changes and syncs stop with this instance.
		app.setHomeActivity(null);
		activityHandler.removeCallbacksAndMessages(null);
		activityHandler = null;
		chromeHandler = null;
		try {
			// unbind service if available
			if (radioConnection != null)
				unbindService(radioConnection);
			if (mediaConnection != null)
				unbindService(mediaConnection);
		} catch (Exception ex) {
			Helper.sendException(getApplicationContext(), ex);
		}
		super.onDestroy();
	}
}
