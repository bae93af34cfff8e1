package com.daldemex.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldemex.player.wear.Action;
import com.daldemex.player.wear.entities.WearListEntry;
import com.daldemex.player.wear.entities.WearMessage;
import com.daldemex.player.wear.WearHelper;
import com.daldemex.wearable.fragment.MedialistFragment;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch jobs W1-W4: the watch's Home, started from the launcher, gets what the phone program
 * sends (its own message classes make the JSON) through HomeListenerService; the watch's commands
 * are read back from the wearable stand-in with the phone's message class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daldemex.wearable.DaldeMexApplication.class)
public class WatchJobsTest {

	/**
	 * Every command the watch sends must use this path; sent() asserts it for each message.
	 */
	private static final String PATH = "/simpleradio/Medialist";

	private Home home;
	private HomeListenerService service;

	@Before
	public void setUp() {
		Wearable.getSentMessages().clear();
		Wearable.getDataItems().clear();
		// the senders' tasks run at once, so their messages are kept when a click returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Started with ACTION_MAIN as the launcher starts it; setup() takes the activity through
		// create, start and resume, so its views exist before any message arrives.
		home = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Only created, never bound; the tests call its callbacks directly.
		service = Robolectric.buildService(HomeListenerService.class).create().get();
	}

	private static WearListEntry entry(WearListEntry.EntryTyp typ, int id, String title, String text) {
		return new WearListEntry(typ, id, title, text);
	}

	/** The phone's message, as the phone's WearHelper sends it, handed to the watch's listener. */
	private void receive(Action action, WearListEntry... entries) {
		// With no entries, as for CLEAR_IMAGE, the message still carries an empty list rather than
		// null.
		String json = new WearMessage(action, null, new ArrayList<WearListEntry>(Arrays.asList(entries))).toJson();
		service.onMessageReceived(new MessageEvent(PATH, json.getBytes()));
		// Runs whatever the service left queued on the main looper, so Home's views are updated
		// before the checks read them.
		ShadowLooper.idleMainLooper();
	}

	private void receiveRadio() {
		// The selected station comes first as RADIO_SELECTED, with its song line as text, then the
		// two listed stations; station 7 is both selected and listed.
		receive(Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", "Song A - Artist B"),
				entry(WearListEntry.EntryTyp.RADIO, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.RADIO, 9, "Jazz FM", ""));
	}

	/** The commands the watch sent, read as the phone reads them. */
	private List<WearMessage> sent() {
		List<WearMessage> list = new ArrayList<WearMessage>();
		for (MessageEvent event : Wearable.getSentMessages()) {
			assertEquals(PATH, event.getPath());
			// Parsed with the phone's WearMessage class, so the watch's JSON must use the field
			// names the phone reads.
			list.add(new Gson().fromJson(new String(event.getData()), WearMessage.class));
		}
		return list;
	}

	/** the actions of the commands the watch sent */
	private List<Action> actions() {
		List<Action> actions = new ArrayList<Action>();
		for (WearMessage message : sent()) {
			actions.add(message.getAction());
		}
		return actions;
	}

	/** the id of the first entry of the command the watch sent at the position */
	private int id(int position) {
		// Only the first entry is read; a command without entries throws here instead of returning
		// an id.
		return sent().get(position).getEntryList().get(0).getId();
	}

	private static void press(View view) {
		view.performClick();
		// A click may queue work on the main looper; idling runs it before the next press or
		// check.
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) page(id)).getText().toString();
	}

	private View page(int id) {
		// assertNotNull turns a missing view into a clear failure before any cast or click.
		View v = home.findViewById(id);
		assertNotNull(v);
		return v;
	}

	@Test
	public void w1_showsTitleTextAndCoverThePhoneSends() throws Exception {
		receiveRadio();
		assertEquals("Radio Eins", text(R.id.title));
		assertEquals("Song A - Artist B", text(R.id.text));

		// the cover: the phone's WearHelper puts it as the /image data item
		new WearHelper().postImage(home, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// postImage must have put exactly one data item, which is then handed to the watch's
		// listener as a changed event.
		assertEquals(1, Wearable.getDataItems().size());
		service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, Wearable.getDataItems().get(0))));
		ShadowLooper.idleMainLooper();
		// The cover becomes the frame layout's background; its 40 by 30 size shows it is the
		// bitmap the phone posted.
		BitmapDrawable cover = (BitmapDrawable) page(R.id.frame_layout).getBackground();
		assertEquals(40, cover.getBitmap().getWidth());
		assertEquals(30, cover.getBitmap().getHeight());
		// the phone's CLEAR_IMAGE takes the cover away
		receive(Action.CLEAR_IMAGE);
		// An empty CLEAR_IMAGE message must drop the background yet leave the title from the
		// earlier radio message.
		assertEquals(null, page(R.id.frame_layout).getBackground());
		assertEquals("Radio Eins", text(R.id.title));
	}

	@Test
	public void w2_stopAndStartTheRadio() {
		receiveRadio();
		// Pressed twice: the first press stops the station and the second starts it again, so two
		// commands are expected.
		press(page(R.id.button_stop));
		press(page(R.id.button_stop));

		assertEquals(List.of(Action.STOP_RADIO, Action.START_RADIO), actions());
		// The restart names station 7, the entry marked RADIO_SELECTED.
		assertEquals(7, id(1));
		// stopping blanked the song line of the station
		assertEquals("", text(R.id.text));
	}

	@Test
	public void w2_stopAndRestartMedia() {
		receive(Action.START_RADIO,
				entry(WearListEntry.EntryTyp.MEDIA_SELECTED, 31, "Song A", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 32, "Song B", ""));
		// With a MEDIA_SELECTED entry a single press sends RESTART_MEDIA for song 31, not
		// STOP_RADIO.
		press(page(R.id.button_stop));

		assertEquals(List.of(Action.RESTART_MEDIA), actions());
		assertEquals(31, id(0));
	}

	private ListView list(boolean radio) {
		// Page 2 of Home's pager holds the station list and page 3 the song list; false switches
		// pages without a scroll animation.
		home.getPager().setCurrentItem(radio ? 2 : 3, false);
		ShadowLooper.idleMainLooper();
		for (Fragment f : home.getFragmentManager().getFragments()) {
			if (f instanceof MedialistFragment && f.getArguments().getBoolean("isradiolist") == radio) {
				return (ListView) f.getView().findViewById(R.id.wearable_list);
			}
		}
		// Reached when the page switch left no media list fragment of the wanted kind.
		throw new AssertionError("no media list");
	}

	private static void click(ListView list, int position) {
		// Measuring and laying out the list at 320 by 320 makes it create its row views, so
		// getChildAt(position) has a view to click.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 320);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void w3_pickAFavouriteStationAndASong() {
		receive(Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", "Song A"),
				entry(WearListEntry.EntryTyp.RADIO, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.RADIO, 9, "Jazz FM", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 31, "Song A", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 32, "Song B", ""));
		// Of the five entries only the two RADIO entries make up the station list, so the selected
		// station is not listed twice.
		ListView stations = list(true);
		assertEquals(2, stations.getAdapter().getCount());
		// Position 1 is Jazz FM, id 9.
		click(stations, 1);
		ListView songs = list(false);
		assertEquals(2, songs.getAdapter().getCount());
		// Position 1 is Song B, id 32.
		click(songs, 1);

		// The commands come in click order: the station first, then the song.
		assertEquals(List.of(Action.START_RADIO, Action.START_MEDIA), actions());
		assertEquals(9, id(0));
		assertEquals(32, id(1));
	}

	@Test
	public void w3_anInfoLineSendsNothing() {
		receive(Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.INFO, 0, "No favourites found", ""));
		ListView stations = list(true);
		// The only row is the INFO entry with id 0; tapping it must send no command at all.
		click(stations, 0);
		assertTrue(sent().isEmpty());
	}

	@Test
	public void w4_volumeAndPreviousNextForMedia() {
		receive(Action.START_RADIO,
				entry(WearListEntry.EntryTyp.MEDIA_SELECTED, 31, "Song A", ""));
		// The buttons sit in a grid of rows and images: row1 image2 is volume up, row2 image1 is
		// previous, row2 image3 is next and row3 image2 is volume down, in the order the assert
		// lists.
		press(page(R.id.row1).findViewById(R.id.image2));
		press(page(R.id.row2).findViewById(R.id.image1));
		press(page(R.id.row2).findViewById(R.id.image3));
		press(page(R.id.row3).findViewById(R.id.image2));

		assertEquals(List.of(Action.VOLUMEUP, Action.PREV, Action.NEXT, Action.VOLUMEDOWN), actions());
	}

	@Test
	public void w4_nextForTheRadioOpensTheStationList() {
		receiveRadio();
		// With a radio playing, next sends nothing and turns the pager to page 2, the station
		// list.
		press(page(R.id.row2).findViewById(R.id.image3));
		assertEquals(2, home.getPager().getCurrentItem());
		assertTrue(sent().isEmpty());
	}
}
