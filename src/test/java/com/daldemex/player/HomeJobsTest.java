package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldemex.player.entities.Banner;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.preferences.Activate;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.Feedback;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.BannerFragment;
import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.ui.MenuFragment;
import com.daldemex.player.ui.SearchListFragment;
import com.google.gson.JsonObject;
import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.TexteDE;
import com.obvizo.library.i18n.TexteEN;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.SyncStandIn;

/**
 * The phone player's start and the jobs reached from its home screen (drawer and action bar), each
 * started from the launcher on a fresh install, the sync server being its stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PausedExecutorService tasks = new PausedExecutorService();
	private Application app;
	private SyncStandIn sync;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a phone with free storage; the AsyncTasks run when the test lets them
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// the media scan service binds as on a device
		Intent insert = new Intent("com.daldemex.player.helper.MEDIAINSERT_SERVICE").setClassName(app, MediaInsertService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(insert, insert.getComponent(),
				Robolectric.buildService(MediaInsertService.class).create().get().onBind(insert));
		File stations = folder.newFile("stations.json");
		Files.write(stations.toPath(), ("{\"stationlist\": [{\"syncid\": 101, \"syncState\": \"ACTIVE\", \"lastupdate\": \"2024-01-01T10:00:00+0000\","
				+ " \"url\": \"http://127.0.0.1:9/alpha\", \"name\": \"Alpha Radio\", \"description\": \"News\", \"keywords\": \"\", \"genre\": \"Pop\","
				+ " \"home\": \"\", \"program\": \"\", \"country\": \"DEU\", \"format\": \"MP3\"}]}").getBytes(StandardCharsets.UTF_8));
		sync = SyncStandIn.start(0, stations);
	}

	@After
	public void stop() {
		sync.stop();
		tasks.shutdown();
	}

	/** J1: first start (language choice), then home; after the trial an unpaid user gets the banner */
	@Test
	public void freshInstallChoosesLanguageThenShowsHomeWithBanner() {
		Activity language = firstStart();
		assertTrue(language instanceof Language);
		daysLater(5);
		language.findViewById(R.id.button_english).performClick();
		HomeActivity home = home(next());

		assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(fragment(home, R.id.layout_menu) instanceof MenuFragment);
		assertTrue(home.findViewById(R.id.text4).isShown());
		assertTrue(fragment(home, R.id.layout_head) instanceof SearchListFragment);
		assertNotNull(fragment(home, R.id.layout_player));
		assertTrue(fragment(home, R.id.layout_ads) instanceof BannerFragment);
	}

	/** J1: the station sync 2 s after the start stores the sync server's stations */
	@Test
	public void stationSyncAfterStartStoresTheServersStations() {
		installed();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tasks.runAll();

		FmDbAdapter db = new FmDbAdapter();
		db.open(app);
		assertEquals("Alpha Radio", db.getFMStation(101).getName());
		db.close();
	}

	/** issue 7 §3: each drawer entry of a default install opens its screen (HOMEPLACE-only entries absent) */
	@Test
	public void eachDrawerEntryOpensItsScreen() {
		HomeActivity home = installed();
		assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
		Class<?>[] screens = { Language.class, Feedback.class, Activate.class, HomeActivity.class, AmpacheServer.class };
		for (int position = 0; position < screens.length; position++) {
			drawer(home, position);
			if (position == 3) {
				// the scan question: "Start" runs the media scan and comes back home 3 s later
				((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
				assertEquals(MediaInsertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			}
			assertEquals(screens[position], open(next()).getClass());
		}
	}

	/** issue 7 §3: search and media of the action bar open their lists on the home screen */
	@Test
	public void searchAndMediaMenuItemsOpenTheirLists() {
		HomeActivity home = installed();
		home.findViewById(R.id.menu_search).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(home, R.id.layout_head) instanceof SearchListFragment);

		home.findViewById(R.id.menu_media).performClick();
		ShadowLooper.idleMainLooper();
		ListAdapter media = ((ListFragment) fragment(home, R.id.layout_head)).getListAdapter();
		assertEquals(MediaEntry.EntryTyp.NEW_FOLDER, ((MediaEntry) media.getItem(0)).getEntryTyp());
		assertFalse(home.isFinishing());
	}

	/** J2: choosing German switches the texts */
	@Test
	public void germanSwitchesTheTexts() {
		HomeActivity home = installed();
		assertEquals(new TexteEN().get(T.LANGUAGE), drawerText(home, 0));
		drawer(home, 0);
		open(next()).findViewById(R.id.button_german).performClick();
		home = home(next());
		assertEquals(new TexteDE().get(T.LANGUAGE), drawerText(home, 0));
	}

	/** J12: the source filter hides the scanned local music from the albums list */
	@Test
	public void sourceFilterHidesLocalMusic() {
		Robolectric.buildContentProvider(Songs.class).create("media");
		HomeActivity home = installed();
		drawer(home, 3);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		tasks.runAll();
		home.findViewById(R.id.text3).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(listed(home, "Test Album"));

		drawer(home, 2);
		Activity activate = open(next());
		activate.findViewById(R.id.switchLocal).performClick();
		home.findViewById(R.id.text3).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(listed(home, "Test Album"));
	}

	/** J18: the feedback typed reaches the sync server */
	@Test
	public void feedbackReachesTheServer() {
		HomeActivity home = installed();
		drawer(home, 1);
		Activity feedback = open(next());
		find(feedback.getWindow().getDecorView(), EditText.class).get(0).setText("Nice player");
		find(feedback.getWindow().getDecorView(), Button.class).get(0).performClick();
		tasks.runAll();

		assertTrue(feedback.isFinishing());
		List<JsonObject> received = sync.getStored("feedback");
		assertEquals(1, received.size());
		assertTrue(received.get(0).get("feedback").getAsString().startsWith("Nice player\n"));
	}

	/** J19: more apps opens the market */
	@Test
	public void moreAppsOpensTheMarket() {
		HomeActivity home = installed();
		drawer(home, 5);
		Intent market = next();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
	}

	/** J20: close, confirmed, ends the app through CloseApp */
	@Test
	public void closeEndsTheApp() {
		HomeActivity home = installed();
		home.findViewById(R.id.menu_close).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		Activity close = open(next());
		assertTrue(close instanceof CloseApp);
		assertTrue(close.isFinishing());
	}

	/** MediaStore's audio table with one song */
	public static class Songs extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor songs = new MatrixCursor(new String[] { "_id", "title", "_size", "duration", "album", "album_id", "artist", "artist_id", "_data" });
			songs.addRow(new Object[] { 1L, "First Song", 1000L, 60000L, "Test Album", 7L, "Test Artist", 8L, "/sdcard/Music/first.mp3" });
			return songs;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the launcher start of a fresh install up to the language choice */
	private Activity firstStart() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		// the player's own setting for its sync server
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setServername("http://127.0.0.1:" + sync.getPort() + "/");
		syncPref.setServername1("http://127.0.0.1:" + sync.getPort() + "/");
		pref.setSyncPreference(syncPref);
		return open(next());
	}

	/** first start, English, home */
	private HomeActivity installed() {
		firstStart().findViewById(R.id.button_english).performClick();
		return home(next());
	}

	private HomeActivity home(Intent intent) {
		Activity home = open(intent);
		// an unpaid user's home restarts once to show the banner
		if (home.isFinishing()) {
			home = open(next());
		}
		return (HomeActivity) home;
	}

	/** the clock moves on: install and banner start lie the given days back */
	private void daysLater(int days) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setFirstInstall(new Date(syncPref.getFirstInstall().getTime() - days * DAY));
		pref.setSyncPreference(syncPref);
		Banner banner = pref.getBanner();
		banner.setInitialStart(banner.getInitialStart() - days * DAY);
		pref.setBanner(banner);
	}

	private Activity open(Intent intent) {
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static Fragment fragment(HomeActivity home, int container) {
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	private static void drawer(HomeActivity home, int position) {
		((ListView) home.findViewById(R.id.left_drawer)).getChildAt(position).findViewById(R.id.layout_main).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String drawerText(HomeActivity home, int position) {
		return ((TextView) ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(position).findViewById(R.id.text1)).getText().toString();
	}

	/** whether a row of the list in the home's upper area shows the text */
	private static boolean listed(HomeActivity home, String text) {
		if (fragment(home, R.id.layout_head) instanceof ListFragment) {
			ListAdapter list = ((ListFragment) fragment(home, R.id.layout_head)).getListAdapter();
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (String.valueOf(((MediaEntry) list.getItem(i)).getText()).contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static <V extends View> List<V> find(View view, Class<V> type) {
		List<V> found = new ArrayList<V>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
