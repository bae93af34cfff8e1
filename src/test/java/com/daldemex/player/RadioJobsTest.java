/*
 * Drives the phone player's radio features end to end under Robolectric: each test installs a
 * fresh copy with its own stations through installed(), then works the views and the bound radio
 * service and checks screen text, notifications, stored timestamps and the next started activity.
 * servers() runs before every test and fills the shared field service, which every test and the
 * isPlaying() check use, and stop() halts it afterwards. play(), clickRow() and stations() are the
 * shared path of every tap: play() finds a station in the home list or through search, and
 * clickRow() taps it and moves the main looper on by the radio delay.
 */
package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldemex.player.billing.PlayerBilling;
import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.fm.ShareStation;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.SyncDB;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.InternetRadioService;
import com.daldemex.player.preferences.Help;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.ui.RadioPlayerFragment;
import com.daldemex.player.ui.StationListFragment;
import com.obvizo.library.i18n.T;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The radio jobs of the phone player (J3-J8, J14, J21), each started from the launcher on a fresh
 * install (inside the trial) as a user reaches it. The stations are stored as the station sync
 * stores them; their streams come from the radio stand-in on 127.0.0.1, the sync server is its
 * stand-in. InternetRadioService is bound the way RadioPlayerFragment binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest extends PhoneStart {

	/** what the user waits for comes within this many seconds of the clock */
	private static final int WAIT = 250;

	/**
	 * Set anew by servers() before each test; tests call it directly, and through isPlaying()
	 * inside await conditions.
	 */
	private IInternetRadioService service;

	@Before
	public void servers() throws Exception {
		// the radio plays on while the waits move the clock
		length = 600000;
		// One tagged track and a cover image; playStation expects the title to read "artist -
		// title" from these tags and the cover's tag to point at the music server's release path.
		File music = folder.newFolder("music");
		write(new File(music, "night.mp3"), mp3(3, "Night Drive", "The Testers", null));
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(music, "cover.png"));
		startAmpache(music);
		// The sync server answers the start's sync with an empty station list; the stations the
		// tests see are the ones station() writes.
		startSync("{\"stationlist\": []}");
		// the radio bound by RadioPlayerFragment (explicit class and action)
		service = IInternetRadioService.Stub.asInterface(bind(InternetRadioService.class, "com.daldemex.player.media.INTERNET_RADIO_SERVICE"));
	}

	@After
	public void stop() throws Exception {
		// Playback is halted after each test, since the long length set above would otherwise keep
		// the stream going.
		service.stop();
	}

	/** J3: the list of "My Stations", a typed filter (as-you-type and the search key) and the letter index */
	@Test
	public void findStation() throws Exception {
		HomeActivity home = installed(new String[] { "Alpha Beat", "Bravo Jazz", "Charlie Talk" });
		click(home.findViewById(R.id.text2));
		// text2 opens "My Stations", which here lists exactly the three named stations and none of
		// the 97 "Station n" rows.
		assertEquals(List.of("Alpha Beat", "Bravo Jazz", "Charlie Talk"), stations(home));

		click(home.findViewById(R.id.menu_search));
		TextView search = (TextView) home.findViewById(R.id.editSearch);
		search.setText("jazz");
		// The as-you-type filter is awaited because the list changes only after the text change
		// has been handled.
		await("typed filter", WAIT, () -> List.of("Bravo Jazz").equals(stations(home)));

		search.setText("talk");
		// The search key path is checked after a single idle of the main looper instead of a wait.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Charlie Talk"), stations(home));

		ListView letters = (ListView) home.findViewById(R.id.indexer);
		// A tap on index row 2 narrows the list to the one station, Bravo Jazz.
		letters.performItemClick(letters.getAdapter().getView(2, null, letters), 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Bravo Jazz"), stations(home));
	}

	/**
	 * J4, through the ICY path and the bound service: a tapped station plays in the full player,
	 * its stream (an m3u playlist on an ICY server) shows its StreamTitle, a notification is
	 * posted; stop ends the playback and the notification.
	 */
	@Test
	public void playStation() throws Exception {
		// "1.m3u" becomes the first station's stream, so Test FM plays ampache + "/radio/1.m3u".
		HomeActivity home = installed(new String[] { "Test FM" }, "1.m3u");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		RadioPlayerFragment player = play(home, "Test FM");

		assertEquals("Test FM", text(player, R.id.text_station));
		assertEquals(1, shadowOf(notifications).size());
		await("stream title", WAIT, () -> "The Testers - Night Drive".equals(text(player, R.id.text_title)));
		assertEquals("The Testers - Night Drive", service.getTitle());
		assertTrue(service.isPlaying());
		View cover = player.getView().findViewById(R.id.imageBackground);
		await("cover", WAIT, () -> cover.getVisibility() == View.VISIBLE);
		assertTrue(String.valueOf(cover.getTag()).startsWith(ampache + "/release"));

		click(player.getView().findViewById(R.id.buttonStop));
		assertFalse(service.isPlaying());
		// Stopping is recorded in the stored timestamp as well as in the service.
		assertTrue(TimestampHelper.getTimestamp(app).isFmstop());
		assertEquals(0, shadowOf(notifications).size());
	}

	/** J5: dragging the progress bar moves playback back in the buffer; after the trial an unpaid user gets the billing screen */
	@Test
	public void timeShift() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		RadioPlayerFragment player = play(home, "Test FM");
		// Dragging is only tried once the stream plays, so there is a buffer to move back in.
		await("playing", WAIT, () -> isPlaying());

		drag(player, 500);
		int position = service.getProgress();
		// The position lands at or a little behind the dragged value: 500 is accepted, anything
		// down to 401.
		assertTrue("position " + position, position > 400 && position <= 500);
		// Inside the trial the drag starts no further activity.
		assertNull(next());

		daysLater(5);
		drag(player, 200);
		assertEquals(PlayerBilling.class.getName(), next().getComponent().getClassName());
		// The refused drag leaves the position above 300, so playback did not move back to 200.
		assertTrue(service.getProgress() > 300);
	}

	/** J6: the sleep timer chosen from text_sleeptime and from buttonMenu > Sleeptime */
	@Test
	public void sleepTimer() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		RadioPlayerFragment player = play(home, "Test FM");

		// before and the current time after the choice bound the moment the timer was set; with
		// before = 1000 ms the stored time must lie between 1,801,000 ms and now + 1,800,000 ms.
		long before = System.currentTimeMillis();
		player.getView().findViewById(R.id.text_sleeptime).performClick();
		choose(2); // 30 min
		long sleep = TimestampHelper.getTimestamp(app).getSleeptime();
		assertTrue(sleep >= before + 30 * 60000 && sleep <= System.currentTimeMillis() + 30 * 60000);
		// The label shows the stored time formatted as HH:mm in the default time zone.
		assertEquals("Sleeptime " + new SimpleDateFormat("HH:mm").format(new Date(sleep)), text(player, R.id.text_sleeptime));

		player.getView().findViewById(R.id.buttonMenu).performClick();
		choose(1); // Sleeptime
		choose(0); // off
		assertEquals(0, TimestampHelper.getTimestamp(app).getSleeptime());
		assertFalse(text(player, R.id.text_sleeptime).matches("Sleeptime \\d\\d:\\d\\d"));
	}

	/**
	 * J7: the player's favourite button stores the station on a slot; "My Stations" then lists the slots;
	 * after the trial an unpaid user's slot 6 opens the billing screen, slot 1 still plays, an empty
	 * slot opens the help.
	 */
	@Test
	public void favouriteSlots() throws Exception {
		HomeActivity home = installed(new String[] { "First FM", "Sixth FM" });
		RadioPlayerFragment player = play(home, "First FM");
		player.getView().findViewById(R.id.buttonFavorit).performClick();
		// The favourite dialog always offers 25 slots; choice 0 is slot 1 and choice 5 below is
		// slot 6.
		assertEquals(25, dialog().getListView().getAdapter().getCount());
		choose(0);
		player = play(home, "Sixth FM");
		player.getView().findViewById(R.id.buttonFavorit).performClick();
		choose(5);
		service.stop();

		// Five days later the trial has ended for this unpaid user.
		daysLater(5);
		home = home(launcher());
		click(home.findViewById(R.id.text2));
		assertTrue(fragment(home, R.id.layout_head) instanceof StationListFragment);
		List<String> slots = stations(home);
		assertEquals(25, slots.size());
		assertEquals("First FM", slots.get(0));
		assertEquals("Sixth FM", slots.get(5));

		// Row 5 is slot 6, past the free slots, so it opens billing; row 1 is the empty slot 2, so
		// it opens help; row 0 still plays.
		clickRow(home, 5);
		assertEquals(PlayerBilling.class.getName(), next().getComponent().getClassName());
		clickRow(home, 1);
		assertEquals(Help.class.getName(), next().getComponent().getClassName());
		clickRow(home, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("First FM", text(fragment(home, R.id.layout_head), R.id.text_station));
	}

	/** home from the launcher while a station plays resumes the small radio player beside the station panel, whose row button saves a station to a slot */
	@Test
	public void homeResumesTheSmallPlayerBesideTheStationPanel() throws Exception {
		HomeActivity home = installed(new String[] { "Alpha Beat", "Bravo Jazz" });
		play(home, "Bravo Jazz");
		await("playing", WAIT, () -> isPlaying());

		home = home(launcher());
		// Relaunching while a station plays puts the small player in layout_player, not in the
		// head area.
		assertTrue(fragment(home, R.id.layout_player) instanceof RadioPlayerFragment);
		assertEquals("Bravo Jazz", text(fragment(home, R.id.layout_player), R.id.text_station));
		ListFragment panel = (ListFragment) fragment(home, R.id.layout_stations);
		// The row button of Alpha Beat, the panel's first row, opens the slot dialog; choice 7
		// stores it on slot 8 without stopping the playing station.
		click(panel.getListAdapter().getView(0, null, panel.getListView()).findViewById(R.id.imageRight));
		choose(7);
		assertTrue(isPlaying());
		click(home.findViewById(R.id.text2));
		assertEquals("Alpha Beat", stations(home).get(7));
	}

	/** J8: after a stop the search's recent list holds the played station, and a tap plays it again */
	@Test
	public void lastPlayedStations() throws Exception {
		HomeActivity home = installed(new String[] { "Played FM", "Other FM" });
		RadioPlayerFragment player = play(home, "Played FM");
		await("playing", WAIT, () -> isPlaying());
		click(player.getView().findViewById(R.id.buttonStop));
		assertFalse(service.isPlaying());

		click(home.findViewById(R.id.menu_search));
		// The search with no text typed shows the recent list, which holds only the one station
		// played and stopped.
		assertEquals(List.of("Played FM"), stations(home));
		clickRow(home, 0);
		assertEquals("Played FM", text(fragment(home, R.id.layout_head), R.id.text_station));
		await("playing again", WAIT, () -> isPlaying());
	}

	/** J21: a shared station link opens the full radio player, paused, on that station */
	@Test
	public void sharedStationLink() throws Exception {
		HomeActivity home = installed(new String[] { "Shared FM" });
		// Home is finished so that the activity opened by the link is the one checked next.
		home.finish();
		// The fragment 20 is the id installed() gives the first named station, Shared FM.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/apps/sharestation.jsp#20"));
		assertEquals(ShareStation.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, ShareStation.class.getName());
		// ShareStation hands over to home and finishes itself at once.
		assertTrue(open(link).isFinishing());

		home = home(next());
		Fragment player = fragment(home, R.id.layout_head);
		assertTrue(player instanceof RadioPlayerFragment);
		assertEquals("Shared FM", text(player, R.id.text_station));
		// The title shows the start-with-play message and the service stays idle: the link opens
		// the station paused.
		assertEquals(ObvizoPreferences.getInstance(app).getText(T.MESSAGE_START_WITH_PLAY), text(player, R.id.text_title));
		assertFalse(service.isPlaying());
	}

	/** J14: no cast device: the cast button stays hidden and a route kept from an earlier session is dropped at the start */
	@Test
	public void castWithoutDevice() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		// A session and route are stored before the relaunch so that the start has something to
		// drop.
		Timestamp timestamp = TimestampHelper.getTimestamp(app);
		timestamp.setSessionid("session-1");
		timestamp.setRouteid("route-1");
		TimestampHelper.persistTimestamp(app, timestamp);

		home = home(launcher());
		assertNull(home.findViewById(R.id.menu_media_route_menu_item));
		assertFalse(home.isChromecastConnected());
		// Both ids are cleared to empty strings, not to null.
		assertEquals("", TimestampHelper.getTimestamp(app).getRouteid());
		assertEquals("", TimestampHelper.getTimestamp(app).getSessionid());
		play(home, "Test FM");
		await("playing on the phone", WAIT, () -> isPlaying());
	}

	// ---------------------------------------------------------------- the user's steps

	/**
	 * A fresh install: the first-run task, the stations as the station sync stores them (ids of
	 * the default station list, streams of the radio stand-in), English, home.
	 */
	private HomeActivity installed(String[] names, String... streams) {
		Activity language = firstStart();
		// the named stations have ids of the default station list; the station DB holds 100 at least
		int[] ids = { 20, 2963, 3769 };
		// The DB gets 100 stations; with streams {"1.m3u"}, i = 0 plays ampache + "/radio/1.m3u"
		// and i = 1 plays ampache + "/radio/1?station=1", while unnamed stations take ids 5000 +
		// i, apart from the named ids.
		for (int i = 0; i < 100; i++) {
			String url = ampache + "/radio/" + (i < streams.length ? streams[i] : "1?station=" + i);
			station(i < names.length ? ids[i] : 5000 + i, i < names.length ? names[i] : "Station " + i, url);
		}
		language.findViewById(R.id.button_english).performClick();
		HomeActivity home = home(next());
		// the start's station and server sync
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		tasks.runAll();
		return home;
	}

	private void station(int id, String name, String url) {
		// Each station is marked active with the current time as its last update, as a synced
		// station would be.
		FMStation station = new FMStation();
		station.setSyncid(id);
		station.setSyncState(SyncDB.SyncState.ACTIVE);
		station.setLastupdate(new Date());
		station.setName(name);
		station.setUrl("AA" + Crypt.getInstance().obfuscate(url));
		station.setCountry("DEU");
		station.setFormat("MP3");
		// A fresh adapter is opened and closed for every station, 100 times per install.
		FmDbAdapter db = new FmDbAdapter();
		db.open(app);
		db.persistStationFromSync(station);
		db.close();
	}

	/** a tap on the station's row in the home list, else in the search's list; the full player opens */
	private RadioPlayerFragment play(HomeActivity home, String name) {
		// The search is used when the head area shows no list or its list lacks the name.
		if (!(fragment(home, R.id.layout_head) instanceof ListFragment) || !stations(home).contains(name)) {
			click(home.findViewById(R.id.menu_search));
			((TextView) home.findViewById(R.id.editSearch)).setText(name);
			await("found " + name, WAIT, () -> stations(home).contains(name));
		}
		// indexOf cannot be -1 here: either the name was in the list or the search wait found it.
		clickRow(home, stations(home).indexOf(name));
		// After the tap the head area holds the full player.
		return (RadioPlayerFragment) fragment(home, R.id.layout_head);
	}

	private static void drag(RadioPlayerFragment player, int position) {
		drag((SeekBar) player.getView().findViewById(R.id.progress_bar), position);
	}

	private boolean isPlaying() {
		try {
			// The remote call's checked exception becomes an AssertionError so the call can sit in
			// an await condition.
			return service.isPlaying();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// ---------------------------------------------------------------- what the screen shows

	private static String text(Fragment fragment, int id) {
		return text(fragment.getView(), id);
	}

	/** the first line (the name) of each row of the list in the home's upper area */
	private static List<String> stations(HomeActivity home) {
		List<String> names = new ArrayList<>();
		for (String row : rows(home)) {
			// Rows hold the name on their first line, so anything after the first line break is
			// dropped.
			names.add(row.split("\n")[0].trim());
		}
		return names;
	}

	/** a tap on a row: rows with their own listener take it, else the list */
	private static void clickRow(HomeActivity home, int position) {
		ListFragment list = (ListFragment) fragment(home, R.id.layout_head);
		View row = list.getListAdapter().getView(position, null, list.getListView());
		// Rows with their own click listener are clicked directly; a list item click would not
		// reach that listener.
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.getListView().performItemClick(row, position, position);
		}
		// the play message comes after a stop's delay
		ShadowLooper.idleMainLooper(HomeActivity.RADIO_DELAY, TimeUnit.MILLISECONDS);
	}
}
