/*
 * Robolectric tests that drive HomeActivity through clicks and dialogs and check the visible rows,
 * the texts and the bytes streamed. Before each test, three MP3 files in two album folders are
 * written to a new music folder and an Ampache server is started over it. Inherited helpers such
 * as installed, connected, click, rows and row do the driving. Playback is checked by fetching the
 * last address given to the media engine and comparing its bytes with the file on disk.
 */
package com.daldemex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.daldemex.player.media.IServerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.ui.AmpacheIntroFragment;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Ampache jobs of the phone player (J11 connect and browse, J10 server songs, J13 playlists),
 * the server being its stand-in on 127.0.0.1 over a folder of MP3 files made here.
 */
@RunWith(RobolectricTestRunner.class)
public class AmpacheJobsTest extends PhoneStart {

	private File music;

	@Before
	public void server() throws Exception {
		// Runs before every test, so each test sees the same three songs.
		music = folder.newFolder("music");
		// All tags are null, so album, artist and title must come from the path "Album/Artist -
		// Title.mp3", as the row texts below show.
		write(new File(music, "Blue Hour/Ann Ray - Morning.mp3"), mp3(40, null, null, null));
		write(new File(music, "Blue Hour/Ann Ray - Night.mp3"), mp3(50, null, null, null));
		write(new File(music, "Red/Bo Lund - Fire.mp3"), mp3(60, null, null, null));
		startAmpache(music);
	}

	/** J11: the server entered in drawer 4's screen is loaded; its albums and artists list, an album its songs */
	@Test
	public void serverEnteredIsLoadedAndBrowsed() {
		HomeActivity home = installed();
		// text3 opens the album tab; with no server yet, the head shows the intro.
		click(home.findViewById(R.id.text3));
		assertTrue(fragment(home, R.id.layout_head) instanceof AmpacheIntroFragment);
		connect(home, PASSWORD);
		// After connecting, the next activity started is HomeActivity again.
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		click(home.findViewById(R.id.text3));
		// Album rows show the album and the artist on two lines, in name order.
		assertEquals(Arrays.asList("Blue Hour\nAnn Ray", "Red\nBo Lund"), rows(home));
		// text4 switches to the artist tab.
		click(home.findViewById(R.id.text4));
		assertEquals(Arrays.asList("Ann Ray", "Bo Lund"), rows(home));
		click(home.findViewById(R.id.text3));
		// Opening an album lists its songs as title and artist.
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
		// The album tab still shows the intro, so no server was stored.
		assertTrue(fragment(home, R.id.layout_head) instanceof AmpacheIntroFragment);
	}

	/** J10: a server song plays in the full player from the server's stream address, titled with the song, its artist and album; previous and next step through the album */
	@Test
	public void serverSongPlaysFromTheServerAndSteps() throws Exception {
		HomeActivity home = connected();
		click(home.findViewById(R.id.text3));
		click(row(home, "Blue Hour\nAnn Ray"));
		click(row(home, "Night\nAnn Ray"));
		// Advances the main looper by one second, so the queued playback start runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View player = fragment(home, R.id.layout_head).getView();
		assertEquals("Night", text(player, R.id.text_title_body));
		// startsWith leaves room for more text after the artist and album.
		assertTrue(text(player, R.id.text_title).startsWith("Ann Ray - Blue Hour"));
		// The bytes fetched from the played address must match the song file.
		assertArrayEquals(song("Blue Hour/Ann Ray - Night.mp3"), streamed());
		// Asks the bound server service directly whether it is playing.
		assertTrue(IServerService.Stub.asInterface(services.get(ServerService.class)).isPlaying());

		// Previous moves to the album's first song, and next moves back to the second.
		click(player.findViewById(R.id.buttonPrev));
		assertArrayEquals(song("Blue Hour/Ann Ray - Morning.mp3"), streamed());
		click(player.findViewById(R.id.buttonNext));
		assertArrayEquals(song("Blue Hour/Ann Ray - Night.mp3"), streamed());
	}

	/** J13: a new playlist gets a song from a list row's menu, the quick list, renamed, one from its button; the playlist plays, and its editor removes the song */
	@Test
	public void playlistIsMadeFilledPlayedAndEdited() throws Exception {
		HomeActivity home = connected();
		click(home.findViewById(R.id.text1));
		// The new-playlist row opens a name prompt, which enter fills in and confirms.
		click(row(home, text(T.NEW_PLAYLIST)));
		enter("Road");
		// The list shows the new-playlist row, then the quick list, then Road.
		assertEquals(Arrays.asList(text(T.NEW_PLAYLIST), "Shortlist", "Road"), rows(home));
		// a renamed quick list stays the quick list
		click(row(home, "Shortlist").findViewById(R.id.imageRight));
		// The row menu opened above offers renaming, and the quick list becomes Quick.
		choose(text(T.RENAME_PLAYLIST));
		enter("Quick");

		click(home.findViewById(R.id.text3));
		click(row(home, "Blue Hour\nAnn Ray"));
		// imageRight on a song row opens the choice of playlist.
		click(row(home, "Morning\nAnn Ray").findViewById(R.id.imageRight));
		choose("Road");
		// imageRight2 adds the song straight to the quick list, as the Quick list below shows.
		click(row(home, "Night\nAnn Ray").findViewById(R.id.imageRight2));

		click(home.findViewById(R.id.text1));
		click(row(home, "Quick"));
		assertEquals(Arrays.asList("Night\nAnn Ray"), rows(home));
		click(home.findViewById(R.id.text1));
		click(row(home, "Road"));
		assertEquals(Arrays.asList("Morning\nAnn Ray"), rows(home));
		// Playing from a playlist row streams the same server file.
		click(row(home, "Morning\nAnn Ray"));
		assertArrayEquals(song("Blue Hour/Ann Ray - Morning.mp3"), streamed());

		click(home.findViewById(R.id.text1));
		click(row(home, "Road").findViewById(R.id.imageRight));
		choose(text(T.EDIT_ENTRIES));
		assertEquals(Arrays.asList("Morning\nAnn Ray"), rows(home));
		// In the editor, imageRight removes the entry, so the list is then empty.
		click(row(home, "Morning\nAnn Ray").findViewById(R.id.imageRight));
		assertEquals(Arrays.asList(), rows(home));
	}

	/** the bytes of the address the media engine was last given */
	private byte[] streamed() throws Exception {
		// The last address in played is the most recent one, and openStream fetches it from the
		// server.
		try (InputStream in = new URL(played.get(played.size() - 1)).openStream()) {
			return in.readAllBytes();
		}
	}

	private byte[] song(String name) throws Exception {
		// Reads the file as written in server(), which is the reference for the streamed bytes.
		return Files.readAllBytes(new File(music, name).toPath());
	}
}
