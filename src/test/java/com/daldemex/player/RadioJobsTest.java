package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldemex.player.billing.PlayerBilling;
import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.ShareStation;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.SyncDB;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.MediaInsertService;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.AmpacheStandIn;
import standin.SyncStandIn;

/**
 * The radio jobs of the phone player (J3-J8, J14, J21), each started from the launcher on a fresh
 * install (inside the trial) as a user reaches it. The stations are stored as the station sync
 * stores them; their streams come from the radio stand-in on 127.0.0.1, the sync server is its
 * stand-in. InternetRadioService is bound the way RadioPlayerFragment binds it (issue 5).
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PausedExecutorService tasks = new PausedExecutorService();
	private Application app;
	private AmpacheStandIn radio;
	private SyncStandIn sync;
	private IInternetRadioService service;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a phone with free storage whose player engine plays any address; AsyncTasks run when the test lets them
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		File music = folder.newFolder("music");
		Files.write(new File(music, "night.mp3").toPath(), mp3("Night Drive", "The Testers"));
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(music, "cover.png"));
		radio = AmpacheStandIn.start(0, music, "user", "secret");
		// the MusicBrainz web service and its cover archive are the same stand-in, named by their settings
		System.setProperty("musicbrainz.baseurl", "http://127.0.0.1:" + radio.getPort() + "/ws/2/");
		System.setProperty("coverart.baseurl", "http://127.0.0.1:" + radio.getPort());
		File stations = folder.newFile("stations.json");
		Files.write(stations.toPath(), "{\"stationlist\": []}".getBytes(StandardCharsets.UTF_8));
		sync = SyncStandIn.start(0, stations);
		// the services answer their binds as on a device: the first run's media scan, and the radio
		// bound by RadioPlayerFragment (explicit class and action)
		Intent insert = new Intent("com.daldemex.player.helper.MEDIAINSERT_SERVICE").setClassName(app, MediaInsertService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(insert, insert.getComponent(),
				Robolectric.buildService(MediaInsertService.class).create().get().onBind(insert));
		Intent bind = new Intent(app, InternetRadioService.class).setAction("com.daldemex.player.media.INTERNET_RADIO_SERVICE");
		InternetRadioService radioService = Robolectric.buildService(InternetRadioService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), radioService.onBind(bind));
		service = IInternetRadioService.Stub.asInterface(radioService.onBind(bind));
	}

	@After
	public void stop() throws Exception {
		service.stop();
		System.clearProperty("musicbrainz.baseurl");
		System.clearProperty("coverart.baseurl");
		radio.stop();
		sync.stop();
		tasks.shutdown();
	}

	/** J3: the home list, a typed filter (as-you-type and the search key) and the letter index */
	@Test
	public void findStation() throws Exception {
		HomeActivity home = installed(new String[] { "Alpha Beat", "Bravo Jazz", "Charlie Talk" });
		assertEquals(List.of("Alpha Beat", "Bravo Jazz", "Charlie Talk"), rows(home, R.id.layout_head));

		home.findViewById(R.id.menu_search).performClick();
		ShadowLooper.idleMainLooper();
		TextView search = (TextView) home.findViewById(R.id.editSearch);
		search.setText("jazz");
		await("typed filter", () -> List.of("Bravo Jazz").equals(rows(home, R.id.layout_head)));

		search.setText("talk");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Charlie Talk"), rows(home, R.id.layout_head));

		ListView letters = (ListView) home.findViewById(R.id.indexer);
		letters.performItemClick(letters.getAdapter().getView(2, null, letters), 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Bravo Jazz"), rows(home, R.id.layout_head));
	}

	/**
	 * J4 (and issue 5's ICY path and bound service): a tapped station plays in the full player,
	 * its stream (an m3u playlist on an ICY server) shows its StreamTitle, a notification is
	 * posted; stop ends the playback and the notification.
	 */
	@Test
	public void playStation() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" }, "1.m3u");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		RadioPlayerFragment player = play(home, "Test FM");

		assertEquals("Test FM", text(player, R.id.text_station));
		assertEquals(1, shadowOf(notifications).size());
		await("stream title", () -> "The Testers - Night Drive".equals(text(player, R.id.text_title)));
		assertEquals("The Testers - Night Drive", service.getTitle());
		assertTrue(service.isPlaying());
		View cover = player.getView().findViewById(R.id.imageBackground);
		await("cover", () -> cover.getVisibility() == View.VISIBLE);
		assertTrue(String.valueOf(cover.getTag()).startsWith("http://127.0.0.1:" + radio.getPort() + "/release"));

		player.getView().findViewById(R.id.buttonStop).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(service.isPlaying());
		assertTrue(TimestampHelper.getTimestamp(app).isFmstop());
		assertEquals(0, shadowOf(notifications).size());
	}

	/** J5: dragging the progress bar moves playback back in the buffer; after the trial an unpaid user gets the billing screen */
	@Test
	public void timeShift() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		RadioPlayerFragment player = play(home, "Test FM");
		await("playing", () -> isPlaying());

		drag(player, 500);
		int position = service.getProgress();
		assertTrue("position " + position, position > 400 && position <= 500);
		assertNull(next());

		daysLater(5);
		drag(player, 200);
		assertEquals(PlayerBilling.class.getName(), next().getComponent().getClassName());
		assertTrue(service.getProgress() > 300);
	}

	/** J6: the sleep timer chosen from text_sleeptime and from buttonMenu > Sleeptime */
	@Test
	public void sleepTimer() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		RadioPlayerFragment player = play(home, "Test FM");

		long before = System.currentTimeMillis();
		player.getView().findViewById(R.id.text_sleeptime).performClick();
		choose(2); // 30 min
		long sleep = TimestampHelper.getTimestamp(app).getSleeptime();
		assertTrue(sleep >= before + 30 * 60000 && sleep <= System.currentTimeMillis() + 30 * 60000);
		assertEquals("Sleeptime " + new SimpleDateFormat("HH:mm").format(new Date(sleep)), text(player, R.id.text_sleeptime));

		player.getView().findViewById(R.id.buttonMenu).performClick();
		choose(1); // Sleeptime
		choose(0); // off
		assertEquals(0, TimestampHelper.getTimestamp(app).getSleeptime());
		assertFalse(text(player, R.id.text_sleeptime).matches("Sleeptime \\d\\d:\\d\\d"));
	}

	/**
	 * J7: the player's favourite button stores the station on a slot; home then lists the slots;
	 * after the trial an unpaid user's slot 6 opens the billing screen, slot 1 still plays, an empty
	 * slot opens the help.
	 */
	@Test
	public void favouriteSlots() throws Exception {
		HomeActivity home = installed(new String[] { "First FM", "Sixth FM" });
		RadioPlayerFragment player = play(home, "First FM");
		player.getView().findViewById(R.id.buttonFavorit).performClick();
		assertEquals(25, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		choose(0);
		player = play(home, "Sixth FM");
		player.getView().findViewById(R.id.buttonFavorit).performClick();
		choose(5);
		service.stop();

		daysLater(5);
		home = home(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(fragment(home, R.id.layout_head) instanceof StationListFragment);
		List<String> slots = rows(home, R.id.layout_head);
		assertEquals(25, slots.size());
		assertEquals("First FM", slots.get(0));
		assertEquals("Sixth FM", slots.get(5));

		clickRow(home, R.id.layout_head, 5);
		assertEquals(PlayerBilling.class.getName(), next().getComponent().getClassName());
		clickRow(home, R.id.layout_head, 1);
		assertEquals(Help.class.getName(), next().getComponent().getClassName());
		clickRow(home, R.id.layout_head, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("First FM", text(fragment(home, R.id.layout_head), R.id.text_station));
	}

	/** J8: after a stop the search's recent list holds the played station, and a tap plays it again */
	@Test
	public void lastPlayedStations() throws Exception {
		HomeActivity home = installed(new String[] { "Played FM", "Other FM" });
		RadioPlayerFragment player = play(home, "Played FM");
		await("playing", () -> isPlaying());
		player.getView().findViewById(R.id.buttonStop).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(service.isPlaying());

		home.findViewById(R.id.menu_search).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Played FM"), rows(home, R.id.layout_head));
		clickRow(home, R.id.layout_head, 0);
		assertEquals("Played FM", text(fragment(home, R.id.layout_head), R.id.text_station));
		await("playing again", () -> isPlaying());
	}

	/** J21: a shared station link opens the full radio player, paused, on that station */
	@Test
	public void sharedStationLink() throws Exception {
		HomeActivity home = installed(new String[] { "Shared FM" });
		home.finish();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/apps/sharestation.jsp#20"));
		assertEquals(ShareStation.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, ShareStation.class.getName());
		assertTrue(open(link).isFinishing());

		home = home(next());
		Fragment player = fragment(home, R.id.layout_head);
		assertTrue(player instanceof RadioPlayerFragment);
		assertEquals("Shared FM", text(player, R.id.text_station));
		assertEquals(ObvizoPreferences.getInstance(app).getText(T.MESSAGE_START_WITH_PLAY), text(player, R.id.text_title));
		assertFalse(service.isPlaying());
	}

	/** J14: no cast device: the cast button stays hidden and a route kept from an earlier session is dropped at the start */
	@Test
	public void castWithoutDevice() throws Exception {
		HomeActivity home = installed(new String[] { "Test FM" });
		Timestamp timestamp = TimestampHelper.getTimestamp(app);
		timestamp.setSessionid("session-1");
		timestamp.setRouteid("route-1");
		TimestampHelper.persistTimestamp(app, timestamp);

		home = home(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertNull(home.findViewById(R.id.menu_media_route_menu_item));
		assertFalse(home.isChromecastConnected());
		assertEquals("", TimestampHelper.getTimestamp(app).getRouteid());
		assertEquals("", TimestampHelper.getTimestamp(app).getSessionid());
		play(home, "Test FM");
		await("playing on the phone", () -> isPlaying());
	}

	// ---------------------------------------------------------------- the user's steps

	/**
	 * A fresh install: the first-run task, the stations as the station sync stores them (ids of
	 * the default station list, streams of the radio stand-in), English, home.
	 */
	private HomeActivity installed(String[] names, String... streams) {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setServername("http://127.0.0.1:" + sync.getPort() + "/");
		syncPref.setServername1("http://127.0.0.1:" + sync.getPort() + "/");
		pref.setSyncPreference(syncPref);
		// the named stations have ids of the default station list; the station DB holds 100 at least
		int[] ids = { 20, 2963, 3769 };
		for (int i = 0; i < 100; i++) {
			String url = "http://127.0.0.1:" + radio.getPort() + "/radio/" + (i < streams.length ? streams[i] : "1?station=" + i);
			station(i < names.length ? ids[i] : 5000 + i, i < names.length ? names[i] : "Station " + i, url);
		}
		open(next()).findViewById(R.id.button_english).performClick();
		HomeActivity home = home(next());
		// the start's station and server sync
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		tasks.runAll();
		return home;
	}

	private void station(int id, String name, String url) {
		FMStation station = new FMStation();
		station.setSyncid(id);
		station.setSyncState(SyncDB.SyncState.ACTIVE);
		station.setLastupdate(new Date());
		station.setName(name);
		station.setUrl("AA" + Crypt.getInstance().obfuscate(url));
		station.setCountry("DEU");
		station.setFormat("MP3");
		FmDbAdapter db = new FmDbAdapter();
		db.open(app);
		db.persistStationFromSync(station);
		db.close();
	}

	/** a tap on the station's row in the home list, else in the search's list; the full player opens */
	private RadioPlayerFragment play(HomeActivity home, String name) throws InterruptedException {
		if (!(fragment(home, R.id.layout_head) instanceof ListFragment) || !rows(home, R.id.layout_head).contains(name)) {
			home.findViewById(R.id.menu_search).performClick();
			ShadowLooper.idleMainLooper();
			((TextView) home.findViewById(R.id.editSearch)).setText(name);
			await("found " + name, () -> rows(home, R.id.layout_head).contains(name));
		}
		clickRow(home, R.id.layout_head, rows(home, R.id.layout_head).indexOf(name));
		return (RadioPlayerFragment) fragment(home, R.id.layout_head);
	}

	private void drag(RadioPlayerFragment player, int position) {
		SeekBar bar = (SeekBar) player.getView().findViewById(R.id.progress_bar);
		bar.setProgress(position);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, position, true);
		listener.onStopTrackingTouch(bar);
	}

	/** picks an entry of the dialog on screen */
	private static void choose(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
		ShadowLooper.idleMainLooper();
	}

	private boolean isPlaying() {
		try {
			return service.isPlaying();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** the clock moves on: the install lies the given days back */
	private void daysLater(int days) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setFirstInstall(new Date(syncPref.getFirstInstall().getTime() - days * DAY));
		pref.setSyncPreference(syncPref);
	}

	private HomeActivity home(Intent intent) {
		Activity home = open(intent);
		// an unpaid user's home restarts once to show the banner
		if (home.isFinishing()) {
			home = open(next());
		}
		return (HomeActivity) home;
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

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(what, done.getAsBoolean());
	}

	// ---------------------------------------------------------------- what the screen shows

	private static Fragment fragment(HomeActivity home, int container) {
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** the first line (the name) of each row of the list in the container */
	private static List<String> rows(HomeActivity home, int container) {
		List<String> rows = new ArrayList<>();
		if (!(fragment(home, container) instanceof ListFragment)) {
			return rows;
		}
		ListFragment list = (ListFragment) fragment(home, container);
		for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
			View row = list.getListAdapter().getView(i, null, list.getListView());
			rows.add(((TextView) row.findViewById(R.id.text1)).getText().toString().split("\n")[0].trim());
		}
		return rows;
	}

	/** a tap on a row: rows with their own listener take it, else the list */
	private static void clickRow(HomeActivity home, int container, int position) {
		ListFragment list = (ListFragment) fragment(home, container);
		View row = list.getListAdapter().getView(position, null, list.getListView());
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.getListView().performItemClick(row, position, position);
		}
		// the play message comes after a stop's delay
		ShadowLooper.idleMainLooper(HomeActivity.RADIO_DELAY, TimeUnit.MILLISECONDS);
	}

	/** an MP3 file: an ID3v2.3 tag with title and artist, then MPEG-1 Layer III frames of silence */
	private static byte[] mp3(String title, String artist) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", title);
		frame(frames, "TPE1", artist);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = frames.size();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
		frames.writeTo(out);
		for (int i = 0; i < 3; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xff;
			frame[1] = (byte) 0xfb;
			frame[2] = (byte) 0x90;
			out.write(frame);
		}
		return out.toByteArray();
	}

	private static void frame(ByteArrayOutputStream out, String id, String text) throws Exception {
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		int size = value.length + 1;
		out.write(id.getBytes(StandardCharsets.ISO_8859_1));
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
		out.write(value);
	}
}
