package com.daldemex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldemex.player.media.IServerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.musicbrainz.util.CoverArt;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.ui.AmpacheIntroFragment;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.musicbrainz.android.api.webservice.MusicBrainzWebClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.AmpacheStandIn;

/**
 * The Ampache jobs of the phone player (J11 connect and browse, J10 server songs, J13 playlists),
 * the server being its stand-in on 127.0.0.1 over a folder of MP3 files made here.
 */
@RunWith(RobolectricTestRunner.class)
public class AmpacheJobsTest extends PhoneStart {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AmpacheStandIn server;
	private String base;

	@Before
	public void server() throws Exception {
		File music = folder.getRoot();
		LocalMediaJobsTest.write(new File(music, "Blue Hour/Ann Ray - Morning.mp3"), LocalMediaJobsTest.mp3(40, false));
		LocalMediaJobsTest.write(new File(music, "Blue Hour/Ann Ray - Night.mp3"), LocalMediaJobsTest.mp3(50, false));
		LocalMediaJobsTest.write(new File(music, "Red/Bo Lund - Fire.mp3"), LocalMediaJobsTest.mp3(60, false));
		server = AmpacheStandIn.start(0, music, "anna", "secret");
		base = "http://127.0.0.1:" + server.getPort();
		// the cover of what plays is looked up on the same stand-in
		System.setProperty(MusicBrainzWebClient.BASE_URL_PROPERTY, base + "/ws/2/");
		System.setProperty(CoverArt.BASE_URL_PROPERTY, base);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(MusicBrainzWebClient.BASE_URL_PROPERTY);
		System.clearProperty(CoverArt.BASE_URL_PROPERTY);
	}

	/** J11: the server entered in drawer 4's screen is loaded; its albums and artists list, an album its songs */
	@Test
	public void serverEnteredIsLoadedAndBrowsed() {
		HomeActivity home = installed();
		click(home.findViewById(R.id.text3));
		assertTrue(fragment(home, R.id.layout_head) instanceof AmpacheIntroFragment);
		connect(home, "secret");
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		click(home.findViewById(R.id.text3));
		assertEquals(Arrays.asList("Blue Hour\nAnn Ray", "Red\nBo Lund"), rows(home));
		click(home.findViewById(R.id.text4));
		assertEquals(Arrays.asList("Ann Ray", "Bo Lund"), rows(home));
		click(home.findViewById(R.id.text3));
		click(row(home, "Blue Hour\nAnn Ray"));
		assertEquals(Arrays.asList("Morning\nAnn Ray", "Night\nAnn Ray"), rows(home));
	}

	/** J11: a wrong password is refused with the handshake message; nothing is loaded */
	@Test
	public void wrongPasswordIsRefused() {
		HomeActivity home = installed();
		Activity screen = connect(home, "guess");
		assertEquals(text(T.MESSAGE_HANDSHAKE_FAILED), shadowOf(dialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		click(home.findViewById(R.id.text3));
		assertTrue(fragment(home, R.id.layout_head) instanceof AmpacheIntroFragment);
	}

	/** J10: a server song plays in the full player from the server's stream address, titled with the song, its artist and album; previous and next step through the album */
	@Test
	public void serverSongPlaysFromTheServerAndSteps() throws Exception {
		HomeActivity home = connected();
		click(home.findViewById(R.id.text3));
		click(row(home, "Blue Hour\nAnn Ray"));
		click(row(home, "Night\nAnn Ray"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View player = fragment(home, R.id.layout_head).getView();
		assertEquals("Night", ((TextView) player.findViewById(R.id.text_title_body)).getText().toString());
		assertTrue(((TextView) player.findViewById(R.id.text_title)).getText().toString().startsWith("Ann Ray - Blue Hour"));
		assertArrayEquals(song("Blue Hour/Ann Ray - Night.mp3"), streamed());
		assertTrue(IServerService.Stub.asInterface(services.get(ServerService.class)).isPlaying());

		click(player.findViewById(R.id.buttonPrev));
		assertArrayEquals(song("Blue Hour/Ann Ray - Morning.mp3"), streamed());
		click(player.findViewById(R.id.buttonNext));
		assertArrayEquals(song("Blue Hour/Ann Ray - Night.mp3"), streamed());
	}

	/** J13: a new playlist gets a song from a list row's menu, the quick list one from its button; the playlist plays, and its editor removes the song */
	@Test
	public void playlistIsMadeFilledPlayedAndEdited() throws Exception {
		HomeActivity home = connected();
		click(home.findViewById(R.id.text1));
		click(row(home, text(T.NEW_PLAYLIST)));
		enter("Road");
		assertEquals(Arrays.asList(text(T.NEW_PLAYLIST), "Shortlist", "Road"), rows(home));

		click(home.findViewById(R.id.text3));
		click(row(home, "Blue Hour\nAnn Ray"));
		click(row(home, "Morning\nAnn Ray").findViewById(R.id.imageRight));
		choose("Road");
		click(row(home, "Night\nAnn Ray").findViewById(R.id.imageRight2));

		click(home.findViewById(R.id.text1));
		click(row(home, "Shortlist"));
		assertEquals(Arrays.asList("Night\nAnn Ray"), rows(home));
		click(home.findViewById(R.id.text1));
		click(row(home, "Road"));
		assertEquals(Arrays.asList("Morning\nAnn Ray"), rows(home));
		click(row(home, "Morning\nAnn Ray"));
		assertArrayEquals(song("Blue Hour/Ann Ray - Morning.mp3"), streamed());

		click(home.findViewById(R.id.text1));
		click(row(home, "Road").findViewById(R.id.imageRight));
		choose(text(T.EDIT_ENTRIES));
		assertEquals(Arrays.asList("Morning\nAnn Ray"), rows(home));
		click(row(home, "Morning\nAnn Ray").findViewById(R.id.imageRight));
		assertEquals(Arrays.asList(), rows(home));
	}

	/** the bytes of the address the media engine was last given */
	private byte[] streamed() throws Exception {
		try (InputStream in = new URL(played.get(played.size() - 1)).openStream()) {
			return in.readAllBytes();
		}
	}

	private byte[] song(String name) throws Exception {
		return Files.readAllBytes(new File(folder.getRoot(), name).toPath());
	}

	private HomeActivity connected() {
		HomeActivity home = installed();
		connect(home, "secret");
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		return home;
	}

	/** drawer 4: the Ampache server screen, filled in and saved, until the load has ended (home opens) or a message shows */
	private Activity connect(HomeActivity home, String password) {
		drawer(home, 4);
		Activity screen = open(next());
		assertEquals(AmpacheServer.class, screen.getClass());
		((EditText) screen.findViewById(R.id.url_text_edit)).setText(base + "/server/");
		((EditText) screen.findViewById(R.id.user_text_edit)).setText("anna");
		((EditText) screen.findViewById(R.id.password_text_edit)).setText(password);
		click(screen.findViewById(R.id.button1));
		for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null && !(dialog().isShowing() && !(dialog() instanceof ProgressDialog)); i++) {
			sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return screen;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
