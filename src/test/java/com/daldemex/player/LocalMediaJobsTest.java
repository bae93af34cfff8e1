package com.daldemex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.daldemex.player.billing.NoBilling;
import com.daldemex.player.billing.PlayerBilling;
import com.daldemex.player.billing.PlayerBillingAmazon;
import com.daldemex.player.billing.PlayerBillingSamsung;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.entities.SyncPreference.Market;
import com.daldemex.player.media.IServerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.preferences.DirectoryPicker;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The local media jobs of the phone player (J9 folders, J10 local files, J23 file and folder
 * menus, cut): MP3 files lie in the player's media folder on the external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaJobsTest extends PhoneStart {

	private File media;

	@Before
	public void files() throws Exception {
		media = new File(Environment.getExternalStorageDirectory(), "radioampache");
		write(new File(media, "Rock/One.mp3"), mp3(40, false));
		write(new File(media, "Rock/Two.mp3"), mp3(40, false));
		write(new File(media, "Top.mp3"), mp3(400, true));
	}

	/** J9: the media list shows the folders, opens one, goes back, and makes a named folder */
	@Test
	public void mediaListBrowsesFoldersAndMakesANamedOne() {
		HomeActivity home = installed();
		click(home.findViewById(R.id.menu_media));
		assertTrue(rows(home).containsAll(Arrays.asList("Rock", "Top.mp3")));

		click(row(home, "Rock"));
		assertEquals(Arrays.asList(text(T.BACK), "One.mp3", "Two.mp3"), rows(home));
		click(row(home, text(T.BACK)));
		assertTrue(rows(home).contains("Top.mp3"));

		click(row(home, text(T.MESSAGE_NEW_RADIOFOLDER)));
		enter("Live Set");
		assertTrue(rows(home).contains("Live Set"));
		assertTrue(new File(media, "Live_Set").isDirectory());
	}

	/** J9: the scan of drawer 3 takes the device's songs (its media store lists the MP3 files made here) into the albums of the list */
	@Test
	public void scanTakesTheDevicesSongs() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		write(new File(music, "Blue Hour/Ann Ray - Morning.mp3"), mp3(40, false));
		write(new File(music, "Blue Hour/Ann Ray - Night.mp3"), mp3(40, false));
		write(new File(music, "Red/Bo Lund - Fire.mp3"), mp3(40, false));
		Robolectric.buildContentProvider(MediaStoreAudio.class).create("media");
		HomeActivity home = installed();
		drawer(home, 3);
		ok();
		tasks.runAll();

		click(home.findViewById(R.id.text3));
		assertEquals(Arrays.asList("Blue Hour\nAnn Ray", "Red\nBo Lund"), rows(home));
		click(row(home, "Blue Hour\nAnn Ray"));
		assertEquals(Arrays.asList("Morning\nAnn Ray", "Night\nAnn Ray"), rows(home));
	}

	/** J9: when the cache can't be written, playing a file asks for another media folder; the picker browses to one, and the media list shows its files */
	@Test
	public void pickerSetsAnotherMediaFolderWhenTheCacheCannotBeWritten() throws Exception {
		HomeActivity home = installed();
		File cache = new File(media, ".cache");
		for (File f : cache.listFiles()) {
			f.delete();
		}
		cache.delete();
		write(cache, new byte[0]);
		click(home.findViewById(R.id.menu_media));
		click(row(home, "Top.mp3"));
		ok();

		ListActivity picker = (ListActivity) open(next());
		assertEquals(DirectoryPicker.class, picker.getClass());
		ListView dirs = picker.getListView();
		int rock = 0;
		while (!new File(media, "Rock").getPath().equals(dirs.getAdapter().getItem(rock))) {
			rock++;
		}
		shadowOf(dirs).performItemClick(rock);
		click(picker.findViewById(R.id.button_ok));

		Intent media = next();
		assertTrue(media.getBooleanExtra("showmedia", false));
		assertEquals(Arrays.asList(text(T.MESSAGE_NEW_RADIOFOLDER), "One.mp3", "Two.mp3"), rows(home(media)));
	}

	/** J10: a file of a folder plays in the full player, which steps through the folder, winds, seeks and stops */
	@Test
	public void fileOfAFolderPlaysAndIsSteered() throws Exception {
		HomeActivity home = installed();
		click(home.findViewById(R.id.menu_media));
		click(row(home, "Rock"));
		click(row(home, "Two.mp3"));
		View player = fragment(home, R.id.layout_head).getView();
		IServerService service = IServerService.Stub.asInterface(services.get(ServerService.class));
		assertEquals(new File(media, "Rock/Two.mp3").getPath(), played.get(played.size() - 1));
		assertTrue(service.isPlaying());

		click(player.findViewById(R.id.buttonPrev));
		assertEquals(new File(media, "Rock/One.mp3").getPath(), played.get(played.size() - 1));
		click(player.findViewById(R.id.buttonNext));
		assertEquals(new File(media, "Rock/Two.mp3").getPath(), played.get(played.size() - 1));

		click(player.findViewById(R.id.buttonForward));
		assertEquals(15000, service.getCurrentPosition());
		click(player.findViewById(R.id.buttonRewind));
		assertEquals(0, service.getCurrentPosition());
		SeekBar bar = (SeekBar) player.findViewById(R.id.progress_bar);
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(SONG_MS / 2, service.getCurrentPosition());

		click(player.findViewById(R.id.buttonStop));
		assertFalse(service.isPlaying());
	}

	/** J23: a file's menu renames, moves and removes the file */
	@Test
	public void fileMenuRenamesMovesAndRemoves() {
		HomeActivity home = installed();
		click(home.findViewById(R.id.menu_media));
		click(row(home, "Top.mp3").findViewById(R.id.imageRight));
		assertEquals(Arrays.asList(text(T.CUT_MP3), text(T.MESSAGE_REMOVE_FROM_SDCARD), text(T.RENAME), text(T.MOVETO)), menu());

		choose(text(T.RENAME));
		enter("Opener");
		assertTrue(new File(media, "Opener.mp3").isFile());
		assertTrue(rows(home).contains("Opener.mp3"));

		click(row(home, "Opener.mp3").findViewById(R.id.imageRight));
		choose(text(T.MOVETO));
		choose("Rock");
		assertTrue(new File(media, "Rock/Opener.mp3").isFile());
		assertTrue(rows(home).contains("Opener.mp3"));

		click(row(home, "Opener.mp3").findViewById(R.id.imageRight));
		choose(text(T.MESSAGE_REMOVE_FROM_SDCARD));
		ok();
		assertFalse(new File(media, "Rock/Opener.mp3").exists());
		assertFalse(rows(home).contains("Opener.mp3"));
	}

	/** J23: a folder's menu renames and removes the folder */
	@Test
	public void folderMenuRenamesAndRemoves() {
		HomeActivity home = installed();
		click(home.findViewById(R.id.menu_media));
		click(row(home, "Rock").findViewById(R.id.imageRight));
		assertEquals(Arrays.asList(text(T.RENAME), text(T.MESSAGE_REMOVE_FROM_SDCARD)), menu());
		choose(text(T.RENAME));
		enter("Rock Live");
		assertTrue(new File(media, "Rock_Live/One.mp3").isFile());
		assertTrue(rows(home).contains("Rock Live"));

		click(row(home, "Rock Live").findViewById(R.id.imageRight));
		choose(text(T.MESSAGE_REMOVE_FROM_SDCARD));
		ok();
		assertFalse(new File(media, "Rock_Live").exists());
		assertFalse(rows(home).contains("Rock Live"));
	}

	/** J23: Cut MP3 from a file's menu (in the trial) keeps the part between the marks, frame-exact and without the tags; the original stays as _old; an end before the start cuts nothing */
	@Test
	public void cutKeepsThePartBetweenTheMarks() throws Exception {
		byte[] original = Files.readAllBytes(new File(media, "Top.mp3").toPath());
		HomeActivity home = installed();
		Activity cut = cutMp3(home);
		// 60 ms a step of the bar on a song of a minute; an end before the start is refused
		mark(cut, 30, R.id.textStart);
		mark(cut, 10, R.id.textEnd);
		click(cut.findViewById(R.id.textCut));
		assertEquals(text(T.MESSAGE_CUT_ERROR), shadowOf(dialog()).getMessage().toString());
		// the marks at 600 and 1800 ms
		mark(cut, 10, R.id.textStart);
		mark(cut, 30, R.id.textEnd);
		click(cut.findViewById(R.id.textCut));
		ok();

		assertArrayEquals(frames(23, 69), Files.readAllBytes(new File(media, "Top.mp3").toPath()));
		assertArrayEquals(original, Files.readAllBytes(new File(media, "Top_old.mp3").toPath()));
		Intent back = next();
		assertEquals(new File(media, "Top.mp3").getAbsolutePath(), back.getStringExtra("mediaurl"));
		assertTrue(rows(home(back)).containsAll(Arrays.asList("Top.mp3", "Top_old.mp3")));
	}

	/** J22: after the trial, an unpaid user's cut opens the billing screen of the market; buying there (the stand-ins answer unpaid) leaves the lock */
	@Test
	public void afterTheTrialCutOpensTheMarketsBillingScreenAndStaysLocked() throws Exception {
		byte[] original = Files.readAllBytes(new File(media, "Top.mp3").toPath());
		HomeActivity home = installed();
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setFirstInstall(new Date(syncPref.getFirstInstall().getTime() - 5 * 24 * 3600 * 1000L));
		pref.setSyncPreference(syncPref);
		Activity cut = cutMp3(home);

		Market[] markets = { Market.GOOGLE, Market.AMAZON, Market.SAMSUNG, Market.YANDEX };
		Class<?>[] screens = { PlayerBilling.class, PlayerBillingAmazon.class, PlayerBillingSamsung.class, NoBilling.class };
		for (int i = 0; i < markets.length; i++) {
			syncPref = pref.getSyncPreference();
			syncPref.setMarket(markets[i]);
			pref.setSyncPreference(syncPref);
			click(cut.findViewById(R.id.textCut));
			Activity billing = open(next());
			assertEquals(screens[i], billing.getClass());
			click(billing.findViewById(R.id.button1));
			assertFalse(ObvizoPreferences.getInstance(app).getSyncPreference().isAllowed(cut));
		}
		assertArrayEquals(original, Files.readAllBytes(new File(media, "Top.mp3").toPath()));
	}

	/** a file's menu: Cut MP3 */
	private Activity cutMp3(HomeActivity home) {
		click(home.findViewById(R.id.menu_media));
		click(row(home, "Top.mp3").findViewById(R.id.imageRight));
		choose(text(T.CUT_MP3));
		return open(next());
	}

	/** drags the bar of the cut screen to the step and sets the mark there */
	private static void mark(Activity cut, int step, int mark) {
		SeekBar bar = (SeekBar) cut.findViewById(R.id.prog_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(step);
		drag.onProgressChanged(bar, step, true);
		drag.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		click(cut.findViewById(mark));
	}

	/** frames of 417 bytes (MPEG 1 layer III, 128 kbit/s, 44.1 kHz, 26.12 ms each), each one's number in its last byte; with tags, an ID3v2 tag before and an ID3v1 tag after them */
	static byte[] mp3(int frames, boolean tags) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tags) {
			byte[] title = "\0Top".getBytes("ISO-8859-1");
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + title.length) });
			out.write(new byte[] { 'T', 'I', 'T', '2', 0, 0, 0, (byte) title.length, 0, 0 });
			out.write(title);
		}
		out.write(frames(0, frames));
		if (tags) {
			byte[] v1 = new byte[128];
			v1[0] = 'T';
			v1[1] = 'A';
			v1[2] = 'G';
			out.write(v1);
		}
		return out.toByteArray();
	}

	static byte[] frames(int from, int to) {
		byte[] frames = new byte[(to - from) * 417];
		for (int i = from; i < to; i++) {
			int at = (i - from) * 417;
			frames[at] = (byte) 0xff;
			frames[at + 1] = (byte) 0xfb;
			frames[at + 2] = (byte) 0x90;
			frames[at + 416] = (byte) i;
		}
		return frames;
	}

	/** the device's media store: its audio table lists the MP3 files of the external storage's Music folder (album folder, "artist - title" file) */
	public static class MediaStoreAudio extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor songs = new MatrixCursor(new String[] { "_id", "title", "_size", "duration", "album", "album_id", "artist", "artist_id", "_data" });
			List<String> albums = new ArrayList<String>();
			List<String> artists = new ArrayList<String>();
			File[] dirs = new File(Environment.getExternalStorageDirectory(), "Music").listFiles();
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
					songs.addRow(new Object[] { songs.getCount() + 1, name[1], file.length(), file.length() / 16, dir.getName(),
							albums.indexOf(dir.getName()) + 10, name[0], artists.indexOf(name[0]) + 10, file.getPath() });
				}
			}
			return songs;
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

	static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
