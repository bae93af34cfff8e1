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

	private static final String PATH = "/simpleradio/Medialist";

	private Home home;
	private HomeListenerService service;

	@Before
	public void setUp() {
		Wearable.getSentMessages().clear();
		Wearable.getDataItems().clear();
		// the senders' tasks run at once, so their messages are kept when a click returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		service = Robolectric.buildService(HomeListenerService.class).create().get();
	}

	private static WearListEntry entry(WearListEntry.EntryTyp typ, int id, String title, String text) {
		return new WearListEntry(typ, id, title, text);
	}

	/** The phone's message, as the phone's WearHelper sends it, handed to the watch's listener. */
	private void receive(com.daldemex.player.wear.Action action, WearListEntry... entries) {
		String json = new WearMessage(action, null, new ArrayList<WearListEntry>(Arrays.asList(entries))).toJson();
		service.onMessageReceived(new MessageEvent(PATH, json.getBytes()));
		ShadowLooper.idleMainLooper();
	}

	private void receiveRadio() {
		receive(com.daldemex.player.wear.Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", "Song A - Artist B"),
				entry(WearListEntry.EntryTyp.RADIO, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.RADIO, 9, "Jazz FM", ""));
	}

	/** The commands the watch sent, read as the phone reads them. */
	private List<WearMessage> sent() {
		List<WearMessage> list = new ArrayList<WearMessage>();
		for (MessageEvent event : Wearable.getSentMessages()) {
			assertEquals(PATH, event.getPath());
			list.add(new Gson().fromJson(new String(event.getData()), WearMessage.class));
		}
		return list;
	}

	private View page(int id) {
		View v = home.findViewById(id);
		assertNotNull(v);
		return v;
	}

	@Test
	public void w1_showsTitleTextAndCoverThePhoneSends() throws Exception {
		receiveRadio();
		assertEquals("Radio Eins", ((TextView) page(R.id.title)).getText().toString());
		assertEquals("Song A - Artist B", ((TextView) page(R.id.text)).getText().toString());

		// the cover: the phone's WearHelper puts it as the /image data item
		new WearHelper().postImage(home, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertEquals(1, Wearable.getDataItems().size());
		service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, Wearable.getDataItems().get(0))));
		ShadowLooper.idleMainLooper();
		BitmapDrawable cover = (BitmapDrawable) page(R.id.frame_layout).getBackground();
		assertEquals(40, cover.getBitmap().getWidth());
		assertEquals(30, cover.getBitmap().getHeight());
		// the phone's CLEAR_IMAGE takes the cover away
		receive(com.daldemex.player.wear.Action.CLEAR_IMAGE);
		assertEquals(null, page(R.id.frame_layout).getBackground());
		assertEquals("Radio Eins", ((TextView) page(R.id.title)).getText().toString());
	}

	@Test
	public void w2_stopAndStartTheRadio() {
		receiveRadio();
		page(R.id.button_stop).performClick();
		ShadowLooper.idleMainLooper();
		page(R.id.button_stop).performClick();
		ShadowLooper.idleMainLooper();

		List<WearMessage> sent = sent();
		assertEquals(2, sent.size());
		assertEquals(com.daldemex.player.wear.Action.STOP_RADIO, sent.get(0).getAction());
		assertEquals(com.daldemex.player.wear.Action.START_RADIO, sent.get(1).getAction());
		assertEquals(7, sent.get(1).getEntryList().get(0).getId());
		// stopping blanked the song line of the station
		assertEquals("", ((TextView) page(R.id.text)).getText().toString());
	}

	@Test
	public void w2_stopAndRestartMedia() {
		receive(com.daldemex.player.wear.Action.START_RADIO,
				entry(WearListEntry.EntryTyp.MEDIA_SELECTED, 31, "Song A", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 32, "Song B", ""));
		page(R.id.button_stop).performClick();
		ShadowLooper.idleMainLooper();

		List<WearMessage> sent = sent();
		assertEquals(1, sent.size());
		assertEquals(com.daldemex.player.wear.Action.RESTART_MEDIA, sent.get(0).getAction());
		assertEquals(31, sent.get(0).getEntryList().get(0).getId());
	}

	private ListView list(boolean radio) {
		home.getmPager().setCurrentItem(radio ? 2 : 3, false);
		ShadowLooper.idleMainLooper();
		for (Fragment f : home.getFragmentManager().getFragments()) {
			if (f instanceof MedialistFragment && f.getArguments().getBoolean("isradiolist") == radio) {
				return (ListView) f.getView().findViewById(R.id.wearable_list);
			}
		}
		throw new AssertionError("no media list");
	}

	private static void click(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 320);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void w3_pickAFavouriteStationAndASong() {
		receive(com.daldemex.player.wear.Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", "Song A"),
				entry(WearListEntry.EntryTyp.RADIO, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.RADIO, 9, "Jazz FM", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 31, "Song A", ""),
				entry(WearListEntry.EntryTyp.MEDIA, 32, "Song B", ""));
		ListView stations = list(true);
		assertEquals(2, stations.getAdapter().getCount());
		click(stations, 1);
		ListView songs = list(false);
		assertEquals(2, songs.getAdapter().getCount());
		click(songs, 1);

		List<WearMessage> sent = sent();
		assertEquals(2, sent.size());
		assertEquals(com.daldemex.player.wear.Action.START_RADIO, sent.get(0).getAction());
		assertEquals(9, sent.get(0).getEntryList().get(0).getId());
		assertEquals(com.daldemex.player.wear.Action.START_MEDIA, sent.get(1).getAction());
		assertEquals(32, sent.get(1).getEntryList().get(0).getId());
	}

	@Test
	public void w3_anInfoLineSendsNothing() {
		receive(com.daldemex.player.wear.Action.START_RADIO,
				entry(WearListEntry.EntryTyp.RADIO_SELECTED, 7, "Radio Eins", ""),
				entry(WearListEntry.EntryTyp.INFO, 0, "No favourites found", ""));
		ListView stations = list(true);
		click(stations, 0);
		assertTrue(sent().isEmpty());
	}

	@Test
	public void w4_volumeAndPreviousNextForMedia() {
		receive(com.daldemex.player.wear.Action.START_RADIO,
				entry(WearListEntry.EntryTyp.MEDIA_SELECTED, 31, "Song A", ""));
		page(R.id.row1).findViewById(R.id.image2).performClick();
		page(R.id.row2).findViewById(R.id.image1).performClick();
		page(R.id.row2).findViewById(R.id.image3).performClick();
		page(R.id.row3).findViewById(R.id.image2).performClick();
		ShadowLooper.idleMainLooper();

		List<WearMessage> sent = sent();
		assertEquals(4, sent.size());
		assertEquals(com.daldemex.player.wear.Action.VOLUMEUP, sent.get(0).getAction());
		assertEquals(com.daldemex.player.wear.Action.PREV, sent.get(1).getAction());
		assertEquals(com.daldemex.player.wear.Action.NEXT, sent.get(2).getAction());
		assertEquals(com.daldemex.player.wear.Action.VOLUMEDOWN, sent.get(3).getAction());
	}

	@Test
	public void w4_nextForTheRadioOpensTheStationList() {
		receiveRadio();
		page(R.id.row2).findViewById(R.id.image3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, home.getmPager().getCurrentItem());
		assertTrue(sent().isEmpty());
	}
}
