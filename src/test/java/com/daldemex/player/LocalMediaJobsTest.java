package com.daldemex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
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
import com.daldemex.player.helper.db.AppExceptionDbAdapter;
import com.daldemex.player.helper.entities.AppException;
import com.daldemex.player.media.IServerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.preferences.DirectoryPicker;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
		write(new File(media, "Rock/One.mp3"), mp3(40, null, null, null));
		write(new File(media, "Rock/Two.mp3"), mp3(40, null, null, null));
		write(new File(media, "Top.mp3"), mp3(400, "Top", null, null));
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
		songs("Blue Hour/Ann Ray - Morning.mp3", "Blue Hour/Ann Ray - Night.mp3", "Red/Bo Lund - Fire.mp3");
		HomeActivity home = installed();
		scan(home);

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
		// the picker's write check leaves a file of the folder's own alone
		write(new File(media, "Rock/empty.txt"), "notes".getBytes());
		click(picker.findViewById(R.id.button_ok));
		assertArrayEquals("notes".getBytes(), Files.readAllBytes(new File(media, "Rock/empty.txt").toPath()));

		Intent media = next();
		assertTrue(media.getBooleanExtra("showmedia", false));
		assertEquals(Arrays.asList(text(T.MESSAGE_NEW_RADIOFOLDER), "One.mp3", "Two.mp3"), rows(home(media)));
	}

	/** J10: a file of a folder plays in the full player, which names it, steps through the folder, winds, seeks and stops */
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
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Two.mp3", text(player, R.id.text_title_body));

		click(player.findViewById(R.id.buttonPrev));
		assertEquals(new File(media, "Rock/One.mp3").getPath(), played.get(played.size() - 1));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("One.mp3", text(player, R.id.text_title_body));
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

	/** J23: a file that cannot be opened for the cut is reported, not dropped */
	@Test
	public void cutOfAFileThatCannotBeOpenedIsReported() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(media, "Top.mp3").getAbsolutePath()), new IOException("unreadable"));
		cutMp3(installed());
		boolean reported = false;
		for (AppException exception : AppExceptionDbAdapter.getInstance(app).getAppExceptionList())
			reported |= exception.getEx().startsWith("unreadable");
		assertTrue(reported);
	}

	/** J22: after the trial, an unpaid user's cut opens the billing screen of the market; buying there (the stand-ins answer unpaid) leaves the lock */
	@Test
	public void afterTheTrialCutOpensTheMarketsBillingScreenAndStaysLocked() throws Exception {
		byte[] original = Files.readAllBytes(new File(media, "Top.mp3").toPath());
		HomeActivity home = installed();
		daysLater(5);
		Activity cut = cutMp3(home);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);

		Market[] markets = { Market.GOOGLE, Market.AMAZON, Market.SAMSUNG, Market.YANDEX };
		Class<?>[] screens = { PlayerBilling.class, PlayerBillingAmazon.class, PlayerBillingSamsung.class, NoBilling.class };
		for (int i = 0; i < markets.length; i++) {
			SyncPreference syncPref = pref.getSyncPreference();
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
		drag((SeekBar) cut.findViewById(R.id.prog_bar), step);
		ShadowLooper.idleMainLooper();
		click(cut.findViewById(mark));
	}
}
