package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.daldemex.player.ui.HomeActivity;
import com.daldemex.player.wear.WatchListenerService;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearListEntry;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.entities.WearMessageExtended;
import com.daldemex.wearable.helper.MessageHelper;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * J15 (the watch link, phone side) and J16 (the cover of what plays) on a song of the Ampache
 * stand-in: the user loads the server, opens its album and taps a song, as from the home screen.
 * The MusicBrainz web service and the cover archive are the same stand-in, named by their
 * base-address settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest extends PhoneStart {

	/**
	 * The message path the lists of what plays travel on; toWatch drops messages on any other
	 * path, and the volume test sends its commands on it.
	 */
	private static final String PATH = "/simpleradio/Medialist";

	/** what the user waits for comes within this many seconds of the clock */
	private static final int WAIT = 30;

	@Before
	public void server() throws Exception {
		// the player engine plays any address for 3 min
		length = 180000;
		File music = folder.newFolder("music");
		// Two songs of the same artist and album, so opening Album C lists both and j15 expects
		// two entries, with Song D second.
		write(new File(music, "a.mp3"), mp3(20, "Song A", "Artist B", "Album C"));
		write(new File(music, "d.mp3"), mp3(20, "Song D", "Artist B", "Album C"));
		// A 60 by 40 picture; j16 checks that the watch receives a bitmap of exactly this size.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(music, "cover.png"));
		startAmpache(music);
		Wearable.getSentMessages().clear();
		Wearable.getDataItems().clear();
	}

	/** Drawer 4's server screen loads the stand-in; home opens the Ampache albums, the album, and plays Song A. */
	private HomeActivity playSongA() {
		HomeActivity home = connected();
		// Each row is found by its shown text, the title with the artist on a second line, so
		// these lookups depend on the tags written into the mp3 files.
		click(home.findViewById(R.id.text3));
		click(row(home, "Album C\nArtist B"));
		click(row(home, "Song A\nArtist B"));
		return home;
	}

	/** whether a text shown on the screen starts with the text */
	private static boolean shows(Activity activity, String text) {
		// Searches every TextView under the window's decor view; isShown keeps only those actually
		// on screen, so a hidden view holding the title does not count.
		for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
			// A prefix match, so a view whose text goes on after the title also counts.
			if (view.isShown() && view.getText().toString().startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	/** The phone's lists of what plays, read as the watch's HomeListenerService reads them. */
	private static List<WearMessageExtended> toWatch() {
		List<WearMessageExtended> list = new ArrayList<WearMessageExtended>();
		// Iterates a copy, so messages added while the loop runs cannot disturb it.
		for (MessageEvent event : new ArrayList<MessageEvent>(Wearable.getSentMessages())) {
			// Every message is parsed before its path is checked, so a message whose data is not
			// WearMessage JSON fails the test here.
			WearMessage m = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
					.fromJson(new String(event.getData()), WearMessage.class);
			// Only START_RADIO messages count; other actions, such as the START_MEDIA command j15
			// sends as the watch, are left out.
			if (PATH.equals(event.getPath()) && m.getAction() == Action.START_RADIO) {
				list.add(new WearMessageExtended(m));
			}
		}
		return list;
	}

	private static String playing() {
		List<WearMessageExtended> list = toWatch();
		// The latest list wins: with lists for A and then D sent, this gives Song D. It is null
		// until the first list arrives, which keeps the await loops polling.
		return list.isEmpty() ? null : list.get(list.size() - 1).getSelectedMedia().getTitle();
	}

	@Test
	public void j15_thePhoneTellsTheWatchWhatPlaysAndPlaysWhatTheWatchPicks() throws Exception {
		HomeActivity home = playSongA();
		await("the watch is told of Song A", WAIT, () -> "Song A".equals(playing()));
		// The first list, sent when Song A started; its entries are the album's songs, and entry 1
		// must be Song D for the pick below.
		WearMessageExtended list = toWatch().get(0);
		assertEquals(2, list.getEntryList().size());
		WearListEntry songD = list.getEntryList().get(1);
		assertEquals("Song D", songD.getTitle());

		// the watch picks Song D (as its media list does); its message reaches the phone's listener
		Wearable.getSentMessages().clear();
		new MessageHelper(app).sendMessage(new WearMessage(Action.START_MEDIA, null, songD));
		// The sent messages were emptied just before the send, so a size of 1 means the watch's
		// message alone, and get(0) takes it.
		await("the watch sent", WAIT, () -> Wearable.getSentMessages().size() == 1);
		MessageEvent command = Wearable.getSentMessages().get(0);
		// The captured event is handed by hand to a freshly created WatchListenerService, which
		// plays the phone receiving it.
		Robolectric.buildService(WatchListenerService.class).create().get().onMessageReceived(command);

		// Emptying the list dropped the earlier Song A list, so playing() sees only lists sent
		// after the pick.
		await("the watch is told of Song D", WAIT, () -> "Song D".equals(playing()));
		// The home screen must follow the song the watch picked, not only the message to the
		// watch.
		assertTrue(shows(home, "Song D"));
	}

	@Test
	public void j15_volumeFromTheWatch() throws Exception {
		installed();
		WatchListenerService listener = Robolectric.buildService(WatchListenerService.class).create().get();
		AudioManager audio = (AudioManager) listener.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5, two VOLUMEUP and one VOLUMEDOWN give 6 only if each command moves the
		// music stream by exactly one step, which the assert below demands.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		for (Action action : new Action[] {Action.VOLUMEUP, Action.VOLUMEUP, Action.VOLUMEDOWN}) {
			// as the watch's MessageHelper sends it
			listener.onMessageReceived(new MessageEvent(PATH, new WearMessage(action).toJson().getBytes()));
		}
		// Runs anything the commands left queued on the main looper before the volume is read.
		ShadowLooper.idleMainLooper();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void j16_theCoverOfThePlayingSong() throws Exception {
		HomeActivity home = playSongA();
		// The view's tag holds the cover's address; await waits until the tag is neither null nor
		// empty.
		View cover = home.findViewById(R.id.imageBackground);
		await("cover shown", WAIT, () -> cover.getTag() != null && !"".equals(cover.getTag()));
		String url = (String) cover.getTag();
		// the release of Song A in the cover archive the settings name
		assertTrue(url, url.startsWith(ampache + "/release/") && url.endsWith("/front"));
		assertEquals(View.VISIBLE, cover.getVisibility());

		// the watch gets the cover's picture
		await("cover sent to the watch", WAIT, () -> !Wearable.getDataItems().isEmpty());
		DataItem item = Wearable.getDataItems().get(0);
		assertEquals("/image", item.getUri().getPath());
		Bitmap bitmap = BitmapFactory.decodeStream(Wearable.DataApi.getFdForAsset(null,
				DataMapItem.fromDataItem(item).getDataMap().getAsset("image")).await().getInputStream());
		assertEquals(60, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
	}
}
