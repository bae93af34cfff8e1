/*
 * Drives the phone player through the jobs of its home screen under Robolectric, each test
 * starting from a fresh install through PhoneStart's helpers (installed, drawer, click, next,
 * open). Each test then checks the screen, fragment, stored row or server record that results. The
 * @Before method starts the sync server with one station before any start, because firstStart
 * writes that server's port into the player's settings. Tests reach screens only by following the
 * intents the app fires, which next() pops in order. AsyncTasks wait in tasks until runAll, so
 * each runAll call marks where background work (sync, scan, feedback upload) may happen.
 */
package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.preferences.Activate;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.Feedback;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.ui.BannerFragment;
import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.ui.LastStationListFragment;
import com.daldemex.player.ui.MenuFragment;
import com.daldemex.player.ui.PlayListFragment;
import com.daldemex.player.ui.SearchListFragment;
import com.google.gson.JsonObject;
import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.TexteDE;
import com.obvizo.library.i18n.TexteEN;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone player's start and the jobs reached from its home screen (drawer and action bar), each
 * started from the launcher on a fresh install, the sync server being its stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends PhoneStart {

	@Before
	public void server() throws Exception {
		// The list holds one active station with syncid 101, which
		// stationSyncAfterStartStoresTheServersStations later looks up by that id; the JSON goes
		// to a temporary file served by SyncStandIn.
		startSync("{\"stationlist\": [{\"syncid\": 101, \"syncState\": \"ACTIVE\", \"lastupdate\": \"2024-01-01T10:00:00+0000\","
				+ " \"url\": \"http://127.0.0.1:9/alpha\", \"name\": \"Alpha Radio\", \"description\": \"News\", \"keywords\": \"\", \"genre\": \"Pop\","
				+ " \"home\": \"\", \"program\": \"\", \"country\": \"DEU\", \"format\": \"MP3\"}]}");
	}

	/** J1: first start (language choice), then home with the station panel; after the trial an unpaid user gets the banner */
	@Test
	public void freshInstallChoosesLanguageThenShowsHomeWithBanner() {
		Activity language = firstStart();
		assertTrue(language instanceof Language);
		// The clock moves five days back before English is chosen, so the home that opens next
		// sees an install and banner start five days old, the case in which layout_ads must hold
		// BannerFragment.
		daysLater(5);
		language.findViewById(R.id.button_english).performClick();
		// home() follows the one extra restart a finishing home makes, so the activity returned is
		// the one that stays open.
		HomeActivity home = home(next());

		// Six drawer rows in a default install; eachDrawerEntryOpensItsScreen relies on the same
		// count and on their order.
		assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertTrue(fragment(home, R.id.layout_menu) instanceof MenuFragment);
		// isShown needs the view and all its parents to be visible, not just its own flag.
		assertTrue(home.findViewById(R.id.text4).isShown());
		assertTrue(fragment(home, R.id.layout_stations) instanceof LastStationListFragment);
		assertTrue(fragment(home, R.id.layout_ads) instanceof BannerFragment);

		// the panel follows the view last picked in the submenu
		click(home.findViewById(R.id.text1));
		// A new launcher start goes through home() again; its stations panel must be
		// PlayListFragment, so the pick made through text1 was stored, not only held by the old
		// activity.
		assertTrue(fragment(home(launcher()), R.id.layout_stations) instanceof PlayListFragment);
	}

	/** J1: the station sync 2 s after the start stores the sync server's stations */
	@Test
	public void stationSyncAfterStartStoresTheServersStations() {
		installed();
		// Moving the main looper's clock two seconds on fires the delayed sync start, and runAll
		// then runs the AsyncTask it queued.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tasks.runAll();

		// Looks the station up by syncid 101 through a fresh FmDbAdapter opened on the
		// application, closed again after the read.
		FmDbAdapter db = new FmDbAdapter();
		db.open(app);
		assertEquals("Alpha Radio", db.getFMStation(101).getName());
		db.close();
	}

	/** each drawer entry of a default install opens its screen (HOMEPLACE-only entries absent) */
	@Test
	public void eachDrawerEntryOpensItsScreen() {
		HomeActivity home = installed();
		assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount());
		// Drawer positions 0 to 4 in order; position 5 opens the market and is checked in
		// moreAppsOpensTheMarket, so the loop stops before it.
		Class<?>[] screens = { Language.class, Feedback.class, Activate.class, HomeActivity.class, AmpacheServer.class };
		for (int position = 0; position < screens.length; position++) {
			drawer(home, position);
			// Position 3 opens a dialog instead of a screen; ok() answers it, and three seconds of
			// clock let the delayed return home fire before the started service and next activity
			// are read.
			if (position == 3) {
				// the scan question: "Start" runs the media scan and comes back home 3 s later
				ok();
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
				// getNextStartedService pops the oldest started service not yet read, so the scan
				// service must be the first one started in this test.
				assertEquals(MediaInsertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			}
			// For position 3 this is the HomeActivity started after the scan; open builds it, so a
			// screen that fails to start fails here.
			assertEquals(screens[position], open(next()).getClass());
		}
	}

	/** search and media of the action bar open their lists on the home screen */
	@Test
	public void searchAndMediaMenuItemsOpenTheirLists() {
		HomeActivity home = installed();
		click(home.findViewById(R.id.menu_search));
		assertTrue(fragment(home, R.id.layout_head) instanceof SearchListFragment);

		click(home.findViewById(R.id.menu_media));
		ListAdapter media = ((ListFragment) fragment(home, R.id.layout_head)).getListAdapter();
		// The first row of the media list is the new-folder entry.
		assertEquals(MediaEntry.EntryTyp.NEW_FOLDER, ((MediaEntry) media.getItem(0)).getEntryTyp());
		// Opening both lists keeps the same home running; no other activity replaces it.
		assertFalse(home.isFinishing());
	}

	/** J2: choosing German switches the texts */
	@Test
	public void germanSwitchesTheTexts() {
		HomeActivity home = installed();
		// Drawer row 0 shows the language label; comparing it with TexteEN and then TexteDE shows
		// the drawer follows the stored language.
		assertEquals(new TexteEN().get(T.LANGUAGE), drawerText(home, 0));
		drawer(home, 0);
		// The drawer is then read from the home started after the German choice, not from the one
		// opened before it.
		open(next()).findViewById(R.id.button_german).performClick();
		home = home(next());
		assertEquals(new TexteDE().get(T.LANGUAGE), drawerText(home, 0));
	}

	/** J12: the source filter hides the scanned local music from the albums list */
	@Test
	public void sourceFilterHidesLocalMusic() throws Exception {
		// songs writes the file under Music and registers MediaStoreAudio, which must happen
		// before scan so the scan's query finds it.
		songs("Test Album/Test Artist - First Song.mp3");
		HomeActivity home = installed();
		scan(home);
		// text3 puts the albums list into layout_head, where listed reads it.
		click(home.findViewById(R.id.text3));
		assertTrue(listed(home, "Test Album"));

		drawer(home, 2);
		Activity activate = open(next());
		// The click on switchLocal alone changes the filter; Activate is not closed before the
		// albums list is opened again on the same home.
		activate.findViewById(R.id.switchLocal).performClick();
		click(home.findViewById(R.id.text3));
		assertFalse(listed(home, "Test Album"));
	}

	/** J18: the feedback typed reaches the sync server */
	@Test
	public void feedbackReachesTheServer() {
		HomeActivity home = installed();
		drawer(home, 1);
		Activity feedback = open(next());
		// find walks the window depth-first, so the first EditText and first Button in tree order
		// are the text field and the send button.
		find(feedback.getWindow().getDecorView(), EditText.class).get(0).setText("Nice player");
		find(feedback.getWindow().getDecorView(), Button.class).get(0).performClick();
		// The upload is an AsyncTask and reaches the server only once runAll lets it run.
		tasks.runAll();

		assertTrue(feedback.isFinishing());
		List<JsonObject> received = sync.getStored("feedback");
		assertEquals(1, received.size());
		// The stored text must begin with the typed words and a line break; whatever follows them
		// is not checked.
		assertTrue(received.get(0).get("feedback").getAsString().startsWith("Nice player\n"));
	}

	/** J19: more apps opens the market */
	@Test
	public void moreAppsOpensTheMarket() {
		HomeActivity home = installed();
		drawer(home, 5);
		Intent market = next();
		// Only the action and the data scheme are checked, not the package or path.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
	}

	/** J20: close, confirmed, ends the app through CloseApp */
	@Test
	public void closeEndsTheApp() {
		HomeActivity home = installed();
		home.findViewById(R.id.menu_close).performClick();
		// ok answers the confirmation that menu_close shows; the home finishes only after it.
		ok();
		assertTrue(home.isFinishing());
		// CloseApp is built from the intent the home fired and must finish itself during its own
		// start.
		Activity close = open(next());
		assertTrue(close instanceof CloseApp);
		assertTrue(close.isFinishing());
	}

	private static String drawerText(HomeActivity home, int position) {
		// getChildAt indexes the ListView's laid-out rows, so position counts visible rows.
		return text(((ListView) home.findViewById(R.id.left_drawer)).getChildAt(position), R.id.text1);
	}

	/** whether a row of the list in the home's upper area shows the text */
	private static boolean listed(HomeActivity home, String text) {
		// False when layout_head holds no list fragment or its adapter is null; String.valueOf
		// turns a null row text into "null" instead of failing.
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
}
