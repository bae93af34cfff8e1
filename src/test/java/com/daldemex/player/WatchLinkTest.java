package com.daldemex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldemex.player.media.ServerService;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.ObvizoPreferences;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.AmpacheStandIn;

/**
 * J15 (the watch link, phone side) and J16 (the cover of what plays) on a song of the Ampache
 * stand-in: the user loads the server, opens its album and taps a song, as from the home screen.
 * The MusicBrainz web service and the cover archive are the same stand-in, named by their
 * base-address settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

	private static final String PATH = "/simpleradio/Medialist";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AmpacheStandIn server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File folder = tmp.newFolder("music");
		mp3(new File(folder, "a.mp3"), "Song A", "Artist B", "Album C");
		mp3(new File(folder, "d.mp3"), "Song D", "Artist B", "Album C");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "cover.png"));
		server = AmpacheStandIn.start(0, folder, "demo", "secret");
		base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("musicbrainz.baseurl", base + "/ws/2/");
		System.setProperty("coverart.baseurl", base);
		Wearable.getSentMessages().clear();
		Wearable.getDataItems().clear();
		// the device: room on its storage, and a player engine that plays any address for 3 min
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("musicbrainz.baseurl");
		System.clearProperty("coverart.baseurl");
	}

	/** An MPEG-1 Layer III file of 20 silent frames with an ID3v1 tag. */
	private static void mp3(File f, String title, String artist, String album) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < 20; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			b.write(frame);
		}
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
		System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
		System.arraycopy(album.getBytes(), 0, tag, 63, album.length());
		b.write(tag);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.toByteArray());
		}
	}

	/** Runs the main looper (its clock too) and the background work until done, at most 30 s of clock. */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(what, done.getAsBoolean());
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start; the first start after the install starts home again for the banner. */
	private HomeActivity startHome() {
		ObvizoPreferences.getInstance(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3 && home.isFinishing(); i++) {
			home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	/**
	 * Drawer 4's server screen loads the stand-in; the home screen (started from the launcher, then
	 * again by itself for the banner) opens the Ampache albums, the album, and plays Song A.
	 */
	private HomeActivity playSongA() throws Exception {
		Activity screen = Robolectric.buildActivity(AmpacheServer.class).setup().get();
		((TextView) screen.findViewById(R.id.url_text_edit)).setText(base + "/server");
		((TextView) screen.findViewById(R.id.user_text_edit)).setText("demo");
		((TextView) screen.findViewById(R.id.password_text_edit)).setText("secret");
		screen.findViewById(R.id.button1).performClick();
		await("server loaded", screen::isFinishing);
		shadowOf(app).clearNextStartedActivities();
		HomeActivity home = startHome();

		// the player service, bound as the media player binds it
		Intent bind = new Intent(app, ServerService.class).setAction("com.daldemex.player.media.SERVER_SERVICE");
		ServerService service = Robolectric.buildService(ServerService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ServerService.class), service.onBind(bind));

		click(home, "Ampache");
		click(home, "Album C");
		click(home, "Song A");
		return home;
	}

	/** The phone's lists of what plays, read as the watch's HomeListenerService reads them. */
	private static List<WearMessageExtended> toWatch() {
		List<WearMessageExtended> list = new ArrayList<WearMessageExtended>();
		for (MessageEvent event : new ArrayList<MessageEvent>(Wearable.getSentMessages())) {
			WearMessage m = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
					.fromJson(new String(event.getData()), WearMessage.class);
			if (PATH.equals(event.getPath()) && m.getAction() == Action.START_RADIO) {
				list.add(new WearMessageExtended(m));
			}
		}
		return list;
	}

	private static String playing() {
		List<WearMessageExtended> list = toWatch();
		return list.isEmpty() ? null : list.get(list.size() - 1).getSelectedMedia().getTitle();
	}

	@Test
	public void j15_thePhoneTellsTheWatchWhatPlaysAndPlaysWhatTheWatchPicks() throws Exception {
		HomeActivity home = playSongA();
		await("the watch is told of Song A", () -> "Song A".equals(playing()));
		WearMessageExtended list = toWatch().get(0);
		assertEquals(2, list.getEntryList().size());
		WearListEntry songD = list.getEntryList().get(1);
		assertEquals("Song D", songD.getTitle());

		// the watch picks Song D (as its media list does); its message reaches the phone's listener
		Wearable.getSentMessages().clear();
		new MessageHelper(app).sendMessage(new WearMessage(Action.START_MEDIA, null, songD));
		await("the watch sent", () -> Wearable.getSentMessages().size() == 1);
		MessageEvent command = Wearable.getSentMessages().get(0);
		Robolectric.buildService(WatchListenerService.class).create().get().onMessageReceived(command);

		await("the watch is told of Song D", () -> "Song D".equals(playing()));
		assertNotNull(find(home.getWindow().getDecorView(), "Song D"));
	}

	@Test
	public void j15_volumeFromTheWatch() throws Exception {
		startHome();
		WatchListenerService listener = Robolectric.buildService(WatchListenerService.class).create().get();
		AudioManager audio = (AudioManager) listener.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		for (Action action : new Action[] {Action.VOLUMEUP, Action.VOLUMEUP, Action.VOLUMEDOWN}) {
			// as the watch's MessageHelper sends it
			listener.onMessageReceived(new MessageEvent(PATH, new WearMessage(action).toJson().getBytes()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void j16_theCoverOfThePlayingSong() throws Exception {
		HomeActivity home = playSongA();
		View cover = home.findViewById(R.id.imageBackground);
		await("cover shown", () -> cover.getTag() != null && !"".equals(cover.getTag()));
		String url = (String) cover.getTag();
		// the release of Song A in the cover archive the settings name
		assertTrue(url, url.startsWith(base + "/release/") && url.endsWith("/front"));
		assertEquals(View.VISIBLE, cover.getVisibility());

		// the watch gets the cover's picture
		await("cover sent to the watch", () -> !Wearable.getDataItems().isEmpty());
		DataItem item = Wearable.getDataItems().get(0);
		assertEquals("/image", item.getUri().getPath());
		Bitmap bitmap = BitmapFactory.decodeStream(Wearable.DataApi.getFdForAsset(null,
				DataMapItem.fromDataItem(item).getDataMap().getAsset("image")).await().getInputStream());
		assertEquals(60, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
	}
}
