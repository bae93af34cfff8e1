/*
 * Base class of the phone tests. Before each test it points storage, AsyncTasks, the media engine
 * and three service binds at state the test controls, and after it stops the servers the test
 * started. Tests then act as a user, from firstStart or installed through drawer, click, ok,
 * choose and enter, following each started activity with next() and open(). They read the result
 * through rows, row, menu and text. Order matters: startSync must run before firstStart,
 * startAmpache before connect, and songs before a scan.
 */
package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldemex.player.entities.Banner;
import com.daldemex.player.entities.MenuEntry;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.media.PlayerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.musicbrainz.util.CoverArt;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.musicbrainz.android.api.webservice.MusicBrainzWebClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import standin.AmpacheStandIn;
import standin.SyncStandIn;

/**
 * The phone player started from its launcher on a fresh install (language, then home), with the
 * device's parts it binds standing ready: free storage, its own services bind as on a device, its
 * AsyncTasks run when the test lets them, and the media engine plays each address it is given
 * (for a minute, unless a test sets another length), noting the address. The stand-in servers a
 * test starts here are stopped after it.
 */
abstract class PhoneStart {

	/**
	 * Duration the media engine reports for every file unless length changes; on the cut screen a
	 * bar step is SONG_MS / 1000 = 60 ms.
	 */
	static final int SONG_MS = 60000;
	/**
	 * 86,400,000 ms, a long, so days * DAY is computed in long.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	static final String USER = "anna";
	static final String PASSWORD = "secret";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds every AsyncTask the app starts; none runs until runAll, and shutdown ends the executor
	 * after the test.
	 */
	final PausedExecutorService tasks = new PausedExecutorService();
	/**
	 * Every address given to a media player, in order; tests read the last entry as the one
	 * playing.
	 */
	final List<String> played = new ArrayList<String>();
	/**
	 * The binder each service returned in bind, kept for tests that call a service directly.
	 */
	final Map<Class<?>, IBinder> services = new HashMap<Class<?>, IBinder>();
	Application app;
	/** how long the media engine plays each address */
	int length = SONG_MS;
	/** the address of the Ampache stand-in, once started */
	String ampache;
	private AmpacheStandIn ampacheServer;
	/**
	 * Null unless startSync ran; firstStart then uses its port, and shutdown stops it.
	 */
	SyncStandIn sync;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Must come before any start so every AsyncTask the app makes lands in tasks.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The address sits in DataSource's private field, read by reflection because the media
		// info provider receives only the DataSource.
		Field address = DataSource.class.getDeclaredField("dataSource");
		address.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				played.add((String) address.get(source));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			// length is read at each prepare, so a test may change it between plays; the second
			// argument is a preparation delay of 0.
			return new ShadowMediaPlayer.MediaInfo(length, 0);
		});
		// Each service is created here once per test, and the app's binds to its action and class
		// connect to that instance.
		bind(MediaInsertService.class, "com.daldemex.player.helper.MEDIAINSERT_SERVICE");
		bind(ServerService.class, "com.daldemex.player.media.SERVER_SERVICE");
		bind(PlayerService.class, "com.daldemex.player.media.PLAYER_SERVICE");
	}

	@After
	public void shutdown() {
		// The two properties are cleared only when startAmpache set them, which it does together
		// with starting the server.
		if (ampacheServer != null) {
			ampacheServer.stop();
			System.clearProperty(MusicBrainzWebClient.BASE_URL_PROPERTY);
			System.clearProperty(CoverArt.BASE_URL_PROPERTY);
		}
		if (sync != null) {
			sync.stop();
		}
		tasks.shutdown();
	}

	/** the service answers binds to its action and class as on a device */
	IBinder bind(Class<? extends Service> service, String action) {
		// The intent carries both action and class; Robolectric answers a bind whose intent equals
		// it with the registered binder.
		Intent intent = new Intent(action).setClassName(app, service.getName());
		// create() runs the service's onCreate before onBind, as on a device.
		services.put(service, Robolectric.buildService(service, intent).create().get().onBind(intent));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), services.get(service));
		return services.get(service);
	}

	// ---------------------------------------------------------------- stand-ins and files

	/**
	 * The Ampache server's stand-in over the folder of MP3 files, for USER with PASSWORD; the
	 * MusicBrainz web service and its cover archive are the same stand-in, named by their settings.
	 */
	void startAmpache(File music) throws IOException {
		ampacheServer = AmpacheStandIn.start(0, music, USER, PASSWORD);
		// The address is built from the port the server reports through getPort, not from the 0
		// passed in.
		ampache = "http://127.0.0.1:" + ampacheServer.getPort();
		System.setProperty(MusicBrainzWebClient.BASE_URL_PROPERTY, ampache + "/ws/2/");
		System.setProperty(CoverArt.BASE_URL_PROPERTY, ampache);
	}

	/** the sync server's stand-in with the station list (JSON); the first start names it in the player's settings */
	void startSync(String stationList) throws IOException {
		// TemporaryFolder removes the file after the test; newFile refuses a name already made, so
		// startSync runs at most once per test.
		File stations = folder.newFile("stations.json");
		write(stations, stationList.getBytes(StandardCharsets.UTF_8));
		sync = SyncStandIn.start(0, stations);
	}

	static void write(File file, byte[] bytes) throws IOException {
		// Parent folders come first, so a path such as Rock/One.mp3 can go into a folder not made
		// yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/**
	 * An MP3 file: frames of 417 bytes (MPEG 1 layer III, 128 kbit/s, 44.1 kHz, 26.12 ms each),
	 * each one's number in its last byte; with a title, artist or album (the others may be null),
	 * an ID3v2.3 tag before and an ID3v1 tag after them.
	 */
	static byte[] mp3(int frames, String title, String artist, String album) throws IOException {
		// Any non-null string turns on both tags; null fields are just left out of them.
		boolean tags = title != null || artist != null || album != null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tags) {
			ByteArrayOutputStream texts = new ByteArrayOutputStream();
			text(texts, "TIT2", title);
			text(texts, "TPE1", artist);
			text(texts, "TALB", album);
			int size = texts.size();
			// "ID3", version 3.0, no flags, then the body size as four 7-bit bytes: a 200-byte
			// body gives 0, 0, 1, 72 (1 × 128 + 72).
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f) });
			texts.writeTo(out);
		}
		out.write(frames(0, frames));
		if (tags) {
			// The ID3v1 block is a fixed 128 bytes: "TAG", then 30-byte title, artist and album
			// fields at 3, 33 and 63; the rest stays zero.
			byte[] v1 = new byte[128];
			v1[0] = 'T';
			v1[1] = 'A';
			v1[2] = 'G';
			latin1(v1, 3, title);
			latin1(v1, 33, artist);
			latin1(v1, 63, album);
			out.write(v1);
		}
		return out.toByteArray();
	}

	/** the MPEG frames from number to number (see mp3) */
	static byte[] frames(int from, int to) {
		// (to - from) frames of 417 bytes each: frames(23, 69) is 46 frames, 19182 bytes.
		byte[] frames = new byte[(to - from) * 417];
		for (int i = from; i < to; i++) {
			int at = (i - from) * 417;
			frames[at] = (byte) 0xff;
			frames[at + 1] = (byte) 0xfb;
			frames[at + 2] = (byte) 0x90;
			// The number is cast to byte, so frame 256 carries the same marker as frame 0.
			frames[at + 416] = (byte) i;
		}
		return frames;
	}

	/**
	 * Writes one ID3v2.3 text frame: four-byte id, big-endian size, two flag bytes, an encoding
	 * byte 0 for ISO-8859-1, then the text; size counts that encoding byte, hence length + 1. A
	 * null text writes nothing.
	 */
	private static void text(ByteArrayOutputStream out, String id, String text) throws IOException {
		if (text != null) {
			byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
			int size = value.length + 1;
			out.write(id.getBytes(StandardCharsets.ISO_8859_1));
			out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
			out.write(value);
		}
	}

	private static void latin1(byte[] tag, int at, String text) {
		if (text != null) {
			byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
			// Texts longer than the 30-byte field are cut; shorter ones leave zero padding.
			System.arraycopy(value, 0, tag, at, Math.min(30, value.length));
		}
	}

	/** the device's media store: its audio table lists the MP3 files of the external storage's Music folder (album folder, "artist - title" file) */
	public static class MediaStoreAudio extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The query ignores uri, projection, selection, args and sort, and every call returns
			// all songs; rows below fill these columns by position.
			MatrixCursor songs = new MatrixCursor(new String[] { "_id", "title", "_size", "duration", "album", "album_id", "artist", "artist_id", "_data" });
			List<String> albums = new ArrayList<String>();
			List<String> artists = new ArrayList<String>();
			// Music must exist and hold only folders, each holding only files named "artist -
			// title.mp3", since name[1] is read as the title.
			File[] dirs = music().listFiles();
			// Files sort by path, so albums and songs come in name order, and the ids below depend
			// on that order.
			Arrays.sort(dirs);
			for (File dir : dirs) {
				File[] files = dir.listFiles();
				Arrays.sort(files);
				for (File file : files) {
					String[] name = file.getName().replace(".mp3", "").split(" - ");
					if (!albums.contains(dir.getName())) {
						albums.add(dir.getName());
					}
					if (!artists.contains(name[0])) {
						artists.add(name[0]);
					}
					// The first file of the first album gets _id 1, album_id 10 and artist_id 10;
					// duration is size / 16, so a 40-frame file of 16680 bytes reports 1042.
					songs.addRow(new Object[] { songs.getCount() + 1, name[1], file.length(), file.length() / 16, dir.getName(),
							albums.indexOf(dir.getName()) + 10, name[0], artists.indexOf(name[0]) + 10, file.getPath() });
				}
			}
			return songs;
		}

		static File music() {
			return new File(Environment.getExternalStorageDirectory(), "Music");
		}

		@Override
		public boolean onCreate() {
			return true;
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

	/** the device's media store lists the songs, as Music/album/"artist - title.mp3" files of 40 frames */
	static void songs(String... paths) throws IOException {
		for (String path : paths) {
			write(new File(MediaStoreAudio.music(), path), mp3(40, null, null, null));
		}
		// The provider is registered under authority "media" after the files exist; each query
		// reads the folder anew.
		Robolectric.buildContentProvider(MediaStoreAudio.class).create("media");
	}

	// ---------------------------------------------------------------- the user's steps

	Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** the launcher start of a fresh install up to the language choice; the sync server is the stand-in if one runs, else one that is not there */
	Activity firstStart() {
		// runAll lets the first-run AsyncTask of the launcher activity finish, and idling runs
		// what it posted.
		open(launcher());
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		// the player's own setting for its sync server
		String server = "http://127.0.0.1:" + (sync == null ? 1 : sync.getPort()) + "/";
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		// Both server names get the same address and are stored before the language screen opens,
		// so every later sync uses it; port 1 when no sync server runs.
		syncPref.setServername(server);
		syncPref.setServername1(server);
		pref.setSyncPreference(syncPref);
		// the user takes a minute over the language
		Banner banner = pref.getBanner();
		banner.setInitialStart(banner.getInitialStart() - 60000);
		pref.setBanner(banner);
		// The screen the launcher start fired, the language choice.
		return open(next());
	}

	/** first start, English, home */
	HomeActivity installed() {
		firstStart().findViewById(R.id.button_english).performClick();
		return home(next());
	}

	HomeActivity home(Intent intent) {
		Activity home = open(intent);
		// an unpaid user's home starts once more to show the banner
		if (home.isFinishing()) {
			// next() is the home the first one started before finishing.
			home = open(next());
		}
		return (HomeActivity) home;
	}

	Activity open(Intent intent) {
		try {
			// An intent without a component fails here with NullPointerException; idling after
			// setup runs what the start posted.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	Intent next() {
		// Pops the oldest started activity intent not yet read, or null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** the clock moves on: install and banner start lie the given days back */
	void daysLater(int days) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		// daysLater(5) moves both first install and banner start back 432,000,000 ms.
		syncPref.setFirstInstall(new Date(syncPref.getFirstInstall().getTime() - days * DAY));
		pref.setSyncPreference(syncPref);
		Banner banner = pref.getBanner();
		banner.setInitialStart(banner.getInitialStart() - days * DAY);
		pref.setBanner(banner);
	}

	/** drawer 3's scan question answered "Start": the media scan runs */
	void scan(HomeActivity home) {
		drawer(home, 3);
		// ok answers the scan question, and runAll runs the scan's AsyncTask.
		ok();
		tasks.runAll();
	}

	/** drawer 4: the Ampache server screen, filled in and saved, until the load has ended (home opens) or a message shows */
	Activity connect(HomeActivity home, String password) {
		drawer(home, 4);
		Activity screen = open(next());
		assertEquals(AmpacheServer.class, screen.getClass());
		((EditText) screen.findViewById(R.id.url_text_edit)).setText(ampache + "/server/");
		((EditText) screen.findViewById(R.id.user_text_edit)).setText(USER);
		((EditText) screen.findViewById(R.id.password_text_edit)).setText(password);
		click(screen.findViewById(R.id.button1));
		// Waits up to 200 × 50 ms of real time for the background load, ending once an activity
		// was started or a dialog other than a ProgressDialog shows, since the loading
		// ProgressDialog is an AlertDialog too.
		for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null && !(dialog().isShowing() && !(dialog() instanceof ProgressDialog)); i++) {
			sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return screen;
	}

	/** first start, then the Ampache stand-in loaded from drawer 4 (home opens again) */
	HomeActivity connected() {
		HomeActivity home = installed();
		connect(home, PASSWORD);
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		return home;
	}

	/**
	 * Until done: the AsyncTasks run, and the main looper's clock runs on a tenth of a second at a
	 * time, with real time (a fifth of it) for the threads beside it; at most the given seconds of clock.
	 */
	void await(String what, int seconds, BooleanSupplier done) {
		// seconds × 10 rounds of 20 ms real time and 100 ms of looper clock: await with 5 seconds
		// runs at most 50 rounds, 5 s of clock and about 1 s real, then asserts done with what as
		// message.
		for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
			tasks.runAll();
			sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(what, done.getAsBoolean());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void drawer(HomeActivity home, int position) {
		click(((ListView) home.findViewById(R.id.left_drawer)).getChildAt(position).findViewById(R.id.layout_main));
	}

	static void click(View view) {
		view.performClick();
		// Every click idles the main looper so what it posted has run before the test looks.
		ShadowLooper.idleMainLooper();
	}

	/** the user drags the bar to the position */
	static void drag(SeekBar bar, int position) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// setProgress alone reports the change with fromUser false, so the listener is then called
		// with true as a real drag would.
		bar.setProgress(position);
		listener.onProgressChanged(bar, position, true);
		listener.onStopTrackingTouch(bar);
	}

	/** types the text into the dialog's field and confirms */
	static void enter(String text) {
		AlertDialog dialog = dialog();
		// The first EditText in depth-first order of the dialog's view tree.
		find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static void ok() {
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** picks the entry of the dialog's list at the position */
	static void choose(int position) {
		ListView list = dialog().getListView();
		// performItemClick needs a row view, made fresh by the adapter for the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** picks the item of the menu dialog */
	static void choose(String item) {
		int position = menu().indexOf(item);
		assertTrue(item + " in " + menu(), position >= 0);
		choose(position);
	}

	// ---------------------------------------------------------------- what the screen shows

	static Fragment fragment(HomeActivity home, int container) {
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	/** the texts the rows of the list in the home's upper area show (none when it shows no list) */
	static List<String> rows(HomeActivity home) {
		List<String> texts = new ArrayList<String>();
		if (fragment(home, R.id.layout_head) instanceof ListFragment) {
			ListFragment list = (ListFragment) fragment(home, R.id.layout_head);
			for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
				// Rows are built fresh by the adapter, so the texts come from its data rather than
				// the laid-out list.
				View row = list.getListAdapter().getView(i, null, list.getListView());
				texts.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
			}
		}
		return texts;
	}

	/** the row of the upper list that shows the text */
	static View row(HomeActivity home, String text) {
		int position = rows(home).indexOf(text);
		if (position < 0) {
			throw new AssertionError(text + " not in " + rows(home));
		}
		ListFragment list = (ListFragment) fragment(home, R.id.layout_head);
		// A new view from getView, not the laid-out row; tests click it or its children.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static AlertDialog dialog() {
		// The latest AlertDialog shown, or null when none was shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** the views of the type in the view's tree */
	static <V extends View> List<V> find(View view, Class<V> type) {
		List<V> found = new ArrayList<V>();
		// The view itself comes before its children, depth-first in child order, so get(0) is the
		// first match in the tree.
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

	/** the text of the parent's text view */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	String text(T key) {
		// The text in the language stored at the time of the call.
		return ObvizoPreferences.getInstance(app).getText(key);
	}

	/** the names of a menu dialog's items */
	static List<String> menu() {
		ListView items = dialog().getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each item must be a MenuEntry; names are trimmed before tests compare them.
			names.add(((MenuEntry) items.getAdapter().getItem(i)).getName().trim());
		}
		return names;
	}
}
