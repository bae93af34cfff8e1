/*
 * Shows a search list whose source is chosen by SearchResultType: radio stations, recently played
 * stations, local media folders, media-server entries or a playlist, with an alphabet index for
 * browsing stations by first letter. onCreateView reads the arguments, wires the index, fills the
 * list once through fillList and hands the activity a handler that refills it for a new filter.
 * Clicking a station row stops what is playing and posts a delayed PLAY_RADIO message to the
 * activity. Server results start small, and mHandler and MediaUpdateTask then raise the limit
 * field in steps, swapping in larger lists through the shared entryList, filter and offsetPosition
 * fields.
 */
package com.daldemex.player.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.helper.Helper;
import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.adapter.FMListAdapter;
import com.daldemex.player.fm.adapter.FMPlaylistEntryListAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.ListViewHelper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter.SearchType;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter.CurrentPlaylistType;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry.EntryTyp;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.ReleaseNotes;
import com.daldemex.player.radio.player.adapter.IndexerListAdapter;
import com.daldemex.player.radio.player.adapter.SearchListAdapter;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.entities.EntryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchListFragment extends ListFragment {

	/**
	 * Message codes handled by mHandler, together with UPDATE_TASK, RELEASE_NOTES and UPDATE_LIST
	 * below.
	 */
	private static final int SET_POSITION = 5;
	private static final int SETUP_LISTVIEW = 6;
	private static final int MEDIAUPDATE_TASK = 7;

	/**
	 * Simple factory method to provide fragment with its arguments
	 */
	public static SearchListFragment newInstance(String filter, int folderid, String mediaUrl, SearchResultType resultType, boolean showAll, int listPosition) {
		// onCreateView reads these keys back; listposition becomes offsetPosition and showall
		// raises limit to 20000.
		SearchListFragment f = new SearchListFragment();
		Bundle args = new Bundle();
		args.putString("filter", filter);
		args.putInt("folderid", folderid);
		args.putString("mediaurl", mediaUrl);
		args.putSerializable("resulttype", resultType);
		args.putBoolean("showall", showAll);
		args.putInt("listposition", listPosition);
		f.setArguments(args);

		return f;
	}

	/**
	 * True while fillList runs; the refill handler from setHandler ignores messages while it is
	 * set.
	 */
	private boolean activeSearch = false;
	/**
	 * Row cap passed to the database queries. It is 15 by default, 20000 with showAll, and
	 * MediaUpdateTask raises it in steps; fillList compares it with 20 to tell the default from
	 * the show-all case.
	 */
	private int limit = 15;
	private int preLast;
	private static final int UPDATE_TASK = 3;

	/**
	 * Empty constructor
	 */
	public SearchListFragment() {
	}

	private static final int RELEASE_NOTES = 4;
	private ObvizoPreferences pref;;
	private ProgressDialog pd;

	private static final int ACTIVITY_START = 1;
	private static final int UPDATE_LIST = 2;
	private List<FMStation> stationlist;
	/**
	 * Host activity; its handler receives every play, stop and list message this fragment sends.
	 */
	private HomeActivity activity;
	boolean firstVersionCall = false;
	private ListView listView;

	/**
	 * Set by a tap on the alphabet index; ListUpdateTask reads and clears it to skip one
	 * UPDATE_LIST.
	 */
	private boolean isIndexedClicked;

	/**
	 * Must run in a HomeActivity, since the cast below and its handler are used throughout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		com.daldemex.player.helper.Helper.trace(getActivity(), "on create searchlistfragment");
		pref = ObvizoPreferences.getInstance(getActivity());
		activity = ((HomeActivity) getActivity());
		com.daldemex.player.helper.Helper.trace(activity, "after pref");

		filter = (String) getArguments().get("filter");
		mediaUrl = (String) getArguments().get("mediaurl");
		resultType = (SearchResultType) getArguments().getSerializable("resulttype");

		// A large limit switches fillList to its full-list paths: ALL jumps to row 9 and RADIO
		// requests the full station list.
		boolean showAll = getArguments().getBoolean("showall");
		if (showAll) {
			limit = 20000;
		}
		// A folderid of 0 selects the root listing in the MEDIA case.
		folderid = getArguments().getInt("folderid",0);
		offsetPosition = getArguments().getInt("listposition", 0);
		View v = inflater.inflate(R.layout.fragment_searchlist, container, false);

		isIndexedClicked = false;
		com.daldemex.player.helper.Helper.trace(activity, "after rotateCountry");
		// Index letters '0' and a to z; a tapped letter becomes the station filter.
		List<Character> charList = Arrays.asList(new Character[]{'0','a','b', 'c','d', 'e', 'f','g','h', 'i','j',
				'k','l','m', 'n','o','p','q','r','s','t','u','v','w','x','y','z'});
		IndexerListAdapter indexerAdapter = new IndexerListAdapter(activity, charList);
		com.daldemex.player.helper.Helper.trace(activity, "after get alpha db");
		listView = (ListView) v.findViewById(R.id.indexer);

		listView.setAdapter(indexerAdapter);

		// A tap stores the row's letter as the filter and rebuilds the list from the station table
		// for that first letter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				TextView text1 = (TextView) v.findViewById(R.id.text1);
				if (text1 != null) {
					if (text1 != null && text1.getText() != null) {
						isIndexedClicked = true;
						filter = text1.getText().toString();
						fillStationlist(false,filter);
						getListView().setFastScrollEnabled(true);
					}
				}
			}
		});

		com.daldemex.player.helper.Helper.trace(activity, "before fillist");
		TextView emptyText = (TextView) v.findViewById(android.R.id.empty);
		emptyText.setText(pref.getText(T.HINT_MEDIA_EMPTYLIST));

		// The first fill runs synchronously here, and only afterwards does setHandler give the
		// refill handler to the activity.
		fillList(filter, resultType);
		setHandler();
		super.onCreate(savedInstanceState);
		return v;
	}

	private int offsetPosition=0;
	private String filter;
	private SearchListAdapter listAdapter = null;
	/**
	 * Loads stations through FmDbAdapter, by first letter when a filter is given and otherwise by
	 * rotateCountry, and keeps them in stationlist so that UPDATE_LIST and onListItemClick can use
	 * them. Each station becomes a STATION row with HTML text.
	 */
	private void fillStationlist(boolean cacheOnly, String filter) {
		FmDbAdapter dbFm = new FmDbAdapter();
		dbFm.open(activity);
		dbFm.initObvizoFM(pref.getObvizoHome());

		if (filter != null && filter.length() > 0 ) {
			stationlist = dbFm.getFMStationList(SearchType.FIRSTLETTER, filter);
		} else {
			// While rotateCountry is Country.OTH and there is no filter, stations starting with
			// "a" are shown.
			if (rotateCountry == Country.OTH) {
				stationlist = dbFm.getFMStationList(SearchType.FIRSTLETTER, "a");
			} else {
				stationlist = dbFm.getFMStationListByCountry(pref.getObvizoHome(),	rotateCountry, false);
			}
		}
		dbFm.close();
		List<MediaEntry> mediaList = new ArrayList<MediaEntry>();
		for (FMStation station : stationlist) {
			MediaEntry media = new MediaEntry();
			media.setEntryTyp(EntryTyp.STATION);
			media.setCountry(station.getCountry());
			media.setId(station.getId());
			// Example: name "Alpha" with description "Jazz" gives "<b>Alpha</b><br/>Jazz"; a null
			// or empty description leaves only the bold name.
			String text = "<b>" + station.getName() + "</b>";
			if (station.getDescription() != null && station.getDescription().length() > 0) {
				text += "<br/>" + station.getDescription();
			}
			media.setText(text);
			mediaList.add(media);
		}

		SearchListAdapter listAdapter = new SearchListAdapter(activity, mediaList, pref, filter, activity.getHandler());
		setListAdapter(listAdapter);
	}

	private SearchResultType resultType;
	private List<MediaEntry> entryList = new ArrayList<MediaEntry>();
	private List<EntryType> typeList;
	private int folderid;
	private String mediaUrl;
	/**
	 * Rebuilds the list for resultType and stores filter in the field so later messages and tasks
	 * query the same text. Each case ends with a break out of the switch, so mediaDb is closed and
	 * activeSearch cleared unless a call throws.
	 */
	private void fillList(String filter, SearchResultType resultType) {
		this.filter = filter;
		activeSearch = true;
		MediaDbAdapter mediaDb = new MediaDbAdapter();
		mediaDb.open(activity);
		boolean isRecentList;
		switch (resultType) {
			case ALL:
				com.daldemex.player.helper.Helper.trace(activity, "before dbcall");
				// ALL and RADIO show the alphabet index; MEDIA, SERVER and PLAYLIST hide it.
				listView.setVisibility(View.VISIBLE);
				isRecentList = false;
				if (filter != null && filter.length() != 0) {
					entryList = mediaDb.getNameStation(filter, pref.getTexte(), limit);
				} else {
					// With no filter, recently played stations take priority and are shown through
					// their own adapter; the break leaves the switch before a SearchListAdapter is
					// built.
					FmPlaylistDbAdapter playDb = new FmPlaylistDbAdapter();
					playDb.open(activity);

					ArrayList<FMPlaylistEntry> recent = playDb.getRecentPlayed();
					playDb.close();
					if (recent.size() > 0) {
						isRecentList = true;
						FMPlaylistEntryListAdapter playlistAdapter = new FMPlaylistEntryListAdapter(activity, recent, activity.getHandler());
						setListAdapter(playlistAdapter);
						break;
					}
					// Nothing played yet, so names starting with "a" are listed instead.
					entryList = mediaDb.getNameStation("a", pref.getTexte(), limit);
				}
				if (!isRecentList) {
					// A MORE row is added when over 9 rows come back under the default limit.
					// Example: 12 rows with limit 15 give 13 rows, the last reading "more"; with
					// limit 20000 no MORE row is added.
					if (entryList.size() > 9 && limit < 20) {
						MediaEntry mediaEntry = new MediaEntry();
						mediaEntry.setEntryTyp(EntryTyp.MORE);
						mediaEntry.setText(pref.getText(T.MORE));
						entryList.add(mediaEntry);
					}
					listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
					setListAdapter(listAdapter);
					// In the show-all case offsetPosition is forced to 9, and SET_POSITION is
					// posted 50 ms later so that setSelection runs after the new adapter is in
					// place.
					if (limit > 20) {
						offsetPosition = 9;
						mHandler.sendEmptyMessageDelayed(SET_POSITION, 50);
					}
				}
				break;
			case RADIO:
				listView.setVisibility(View.VISIBLE);
				isRecentList = false;
				if (filter != null && filter.length() != 0) {
					// A filter beginning with "-1000" is handled like an empty ALL search: recent
					// stations if any, otherwise names starting with "a".
					if (filter.startsWith("-1000")) {
						FmDbAdapter dbAdapter = new FmDbAdapter();
						dbAdapter.open(activity);
						FmPlaylistDbAdapter playDb = new FmPlaylistDbAdapter();
						playDb.open(activity);
						ArrayList<FMPlaylistEntry> recent = playDb.getRecentPlayed();
						playDb.close();
						if (recent.size() > 0) {
							isRecentList = true;
							FMPlaylistEntryListAdapter playlistAdapter = new FMPlaylistEntryListAdapter(activity, recent, activity.getHandler());
							setListAdapter(playlistAdapter);
							break;
						}
						entryList = mediaDb.getNameStation("a", pref.getTexte(), limit);
					} else {
						// The third argument is true only when the show-all limit is active.
						if (limit > 20) {
							entryList = mediaDb.getStationList(filter, pref.getTexte(), true);
						} else {
							entryList = mediaDb.getStationList(filter, pref.getTexte(), false);
						}
					}
				} else {
					// With no filter, stations come from the sync preference's getRl value; any
					// failure is reported through sendException and leaves an empty list, so the
					// empty hint shows.
					FmDbAdapter dbAdapter = new FmDbAdapter();
					dbAdapter.open(activity);
					stationlist = new ArrayList<FMStation>();
					try {
						stationlist = dbAdapter.getFMStationList(pref.getSyncPreference().getRl());
					} catch (Exception e) {
						com.daldemex.player.helper.Helper.sendException(activity, e);
						stationlist = new ArrayList<FMStation>();
					}

					entryList = new ArrayList<MediaEntry>();
					for (FMStation station : stationlist) {
						MediaEntry media = new MediaEntry();
						media.setEntryTyp(EntryTyp.STATION);
						media.setCountry(station.getCountry());
						media.setId(station.getId());
						String text = "<b>" + station.getName() + "</b>";
						if (station.getDescription() != null && station.getDescription().length() > 0) {
							text += "<br/>" + station.getDescription();
						}
						media.setText(text);
						entryList.add(media);
					}
				}
				if (!isRecentList) {
					listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
					setListAdapter(listAdapter);
				}
				break;
			case MEDIA:
				listView.setVisibility(View.GONE);
				entryList = new ArrayList<MediaEntry>();
				MediaEntry entry = new MediaEntry();
				// Startverzeichnis
				if (folderid == 0) {
					entryList = mediaDb.getRootDirAndNameList();
					entry.setEntryTyp(EntryTyp.NEW_FOLDER);
				} else {
					FolderDbAdapter folderDb = new FolderDbAdapter();
					folderDb.open(activity);
					Folder folder = folderDb.getLocalFolder(folderid);
					folderDb.close();
					List<Media> mediaList = mediaDb.getNameList(folder, SearchType.STARTSWITH, "%");
					for (Media media : mediaList) {
						MediaEntry mediaEntry = new MediaEntry();
						mediaEntry.setEntryTyp(EntryTyp.FILE);
						mediaEntry.setId(media.getId());
						mediaEntry.setText(media.getName());
						entryList.add(mediaEntry);
					}
					entry.setEntryTyp(EntryTyp.BACK);
				}
				entryList.add(0, entry);
				listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
				setListAdapter(listAdapter);
				break;
			case SERVER:
				listView.setVisibility(View.GONE);
				MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
				typeList = new ArrayList<EntryType>();
				if (filter != null && filter.length() != 0) {
					// Exactly "-1000" searches only SEARCH entries. Otherwise ARTIST is skipped
					// when the filter both starts and ends with "AR", ALBUM when it does so with
					// "AL", and SONG is always included. Example: "ARxAR" gives ALBUM and SONG,
					// and "Beat" gives all three.
					if ("-1000".equals(filter)) {
						typeList.add(EntryType.SEARCH);
					} else {
						if (!filter.startsWith("AR") || !filter.endsWith("AR")) {
							typeList.add(EntryType.ARTIST);
						}
						if (filter == null || !filter.startsWith("AL") || !filter.endsWith("AL")) {
							typeList.add(EntryType.ALBUM);
						}
						typeList.add(EntryType.SONG);
					}
				} else {
					// With no filter a single type comes from the sync view setting: MSAL or a
					// failed read gives ALBUM, and any other view gives ARTIST.
					pref = ObvizoPreferences.getInstance(activity);
					SyncPreference.View view = SyncPreference.View.MSAL;
					try {
						view = pref.getSyncPreference().getView();
					} catch (Exception e) {
						view = SyncPreference.View.MSAL;
					}
					if (view == SyncPreference.View.MSAL) {
						typeList.add(EntryType.ALBUM);
					} else {
						typeList.add(EntryType.ARTIST);
					}
				}
				// When restoring a position beyond the limit, the limit grows to that position but
				// never above 20. Example: offset 40 and limit 15 give limit 20; offset 18 gives
				// 18.
				if (offsetPosition > 0 && offsetPosition > limit) {
					limit = Math.min(offsetPosition, 20);
				}

				entryList = serverDbAdapter.getSearchEntries(typeList, filter, limit);
				listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
				setListAdapter(listAdapter);

				// A full first page (15 of 15) or a position to restore posts SETUP_LISTVIEW
				// without an "entrylist" extra, so that handler starts MediaUpdateTask to load
				// more rows.
				if (((limit == 15 && entryList.size() == 15) || offsetPosition > 0) && mHandler != null) {
					mHandler.sendEmptyMessageDelayed(SETUP_LISTVIEW , 100);
				}
				break;
			case PLAYLIST:
				listView.setVisibility(View.GONE);

				PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
				playlistDbAdapter.open(activity);

				// Here filter must hold a numeric playlist id, or Integer.valueOf throws.
				List<Media> playlistEntries = playlistDbAdapter.getPlaylistEntries(Integer.valueOf(filter));
				MediaServerDbAdapter serverDbAdapter2 = MediaServerDbAdapter.getInstance(activity);
				entryList = serverDbAdapter2.getMediaEntries(EntryType.SONG, playlistEntries);
				listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
				setListAdapter(listAdapter);
				break;
		}
		mediaDb.close();
		com.daldemex.player.helper.Helper.trace(activity, "on finish fill list");
		activeSearch = false;
	}

	/**
	 * Plays the station behind a row. A running schedule only brings the home screen forward.
	 * Otherwise any running stream is stopped first and the play message is delayed long enough
	 * for the stop to finish.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The shown list is either the station list that UPDATE_LIST builds over stationlist,
			// or search rows; of these, only a station row plays a station here.
			Object item = l.getItemAtPosition(position);
			if (item instanceof MediaEntry && ((MediaEntry) item).getEntryTyp() != EntryTyp.STATION) return;
			long delay = 1;
			ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
			TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);

			Timestamp timestamp = db.getTimestamp();
			if (timestamp.isScheduleRunning()) {
				activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
				return;
			} else {
				// An ffmpeg stream is stopped by message, and the start waits RADIO_DELAY, or 3000
				// ms when a Chromecast player also had to be stopped.
				if (timestamp.isFfmpegRunning()) {
					delay = HomeActivity.RADIO_DELAY;
					if (activity.isChromecastConnected()) {
						activity.stopChromecastPlayer();
						delay = 3000;
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.setData(data);
					msg.what = RadioMessage.STOP_RADIO.ordinal();
					activity.getHandler().sendMessage(msg);
				}

				// A running FM stream is stopped through persisted stop flags rather than a
				// message.
				if (timestamp.isFmrunning()) {
					if (activity.isChromecastConnected()) {
						activity.stopChromecastPlayer();
						delay = 3000;
					}
					timestamp.setFmstop(true);
					timestamp.setMediastop(true);
					db.persistTimestamp(timestamp);
				}

				FMStation station;
				// Search rows carry a station id to look up; any other row is taken as an index
				// into stationlist, matching the FMListAdapter built by UPDATE_LIST.
				if (item instanceof MediaEntry) {
					FmDbAdapter dbFm = new FmDbAdapter();
					dbFm.open(activity);
					station = dbFm.getFMStation(((MediaEntry) item).getId());
					dbFm.close();
				} else {
					station = stationlist.get(position);
				}
				entries.add(new PlaylistEntry(station));

				PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
				playlistAdapter.open(activity);
				// The current RADIO playlist is replaced by this single station, starting at index
				// 0.
				playlistAdapter.insertCurrentPlaylist(CurrentPlaylistType.RADIO, entries, 0);
				playlistAdapter.close();

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("newstart", true);
				data.putBoolean("fullplayer", true);
				msg.setData(data);
				com.daldemex.player.helper.Helper.showNotification(activity);
				msg.what = RadioMessage.PLAY_RADIO.ordinal();
				// The delay stays at 1 ms when nothing was playing, so playback starts at once.
				activity.getHandler().sendMessageDelayed(msg, delay);
			}
		} catch (Exception e) {
			// Failures are only logged, and the click then has no effect.
			Log.e("error", "Fehler", e);
		}
	}

	/**
	 * The activity can send a message with a "filter" extra to refill this list with the current
	 * resultType; the message is dropped while a fill is in progress.
	 */
	private void setHandler() {
		Handler listHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				String filter = data.getString("filter");
				if (!activeSearch) {
					fillList(filter, resultType);
				}
			}
		};
		activity.setListHandler(listHandler);
	}

	@Override
	public void onDestroy() {
		// Clearing mHandler stops MediaUpdateTask rounds and SETUP_LISTVIEW retries, since each of
		// them checks for null before posting.
		mHandler = null;
		super.onDestroy();
	}

	private Country rotateCountry = Country.OTH;

	/**
	 * Runs list updates on the thread that built the fragment, so background tasks post their
	 * results here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case UPDATE_LIST:
					// Shows the stationlist built by fillStationlist, with rows in the same order
					// that onListItemClick indexes.
					FMListAdapter stationAdapter = new FMListAdapter(activity, stationlist, rotateCountry, activity.getLayoutInflater());
					setListAdapter(stationAdapter);
					break;

				case UPDATE_TASK:
					ListUpdateTask task = new ListUpdateTask(activity);
					Helper.executeTask(task);
					break;

				case RELEASE_NOTES:
					Intent intent = new Intent(activity, ReleaseNotes.class);
					intent.putExtra("maincall", true);
					startActivity(intent);
					break;

				case SET_POSITION:
					try {
						// The position may not exist in the current list, so failures are reported
						// instead of thrown.
						setSelection(offsetPosition);
					} catch (Exception e) {
						com.daldemex.player.helper.Helper.sendException(activity, e);
					}
					break;

				case MEDIAUPDATE_TASK:
					MediaUpdateTask mediaUpdateTask = new MediaUpdateTask();
					Helper.executeTask(mediaUpdateTask);
					break;

				case SETUP_LISTVIEW:
					// Carries a list from MediaUpdateTask. A non-empty list replaces the adapter
					// and keeps the first visible row, or jumps to offsetPosition if it is set; an
					// empty list changes nothing.
					Bundle data = msg.getData();
					List<MediaEntry> tmpEntrylist = (ArrayList<MediaEntry>) data.getSerializable("entrylist");
					if (tmpEntrylist != null && tmpEntrylist.size() > 0) {
						try {
							int listPosition = 0;
							try {
								listPosition = getListView().getFirstVisiblePosition();
							} catch (Exception e) {
							}
							if (offsetPosition > 0) {
								listPosition = offsetPosition;
							}
							entryList = tmpEntrylist;
							listAdapter = new SearchListAdapter(activity, entryList, pref, filter, activity.getHandler());
							setListAdapter(listAdapter);
							getListView().setSelection(listPosition);
						} catch (IllegalStateException e) {
							// list view not available yet, try again shortly
							if (mHandler != null) {
								mHandler.sendEmptyMessageDelayed(SETUP_LISTVIEW, 50);
							}
						}
					} else if (tmpEntrylist == null) {
						Helper.executeTask(new MediaUpdateTask());
					}

					// The scroll listener is attached again to whatever list view is current.
					try {
						ListViewHelper lHelper = new ListViewHelper();
						lHelper.setListener(getListView(), activity.getHandler());
					} catch (Exception e) {
						Log.e("error", "Fehler", e);
					}
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}

	};

	/**
	 * Reloads the stations with no filter off the main thread, then posts UPDATE_LIST unless an
	 * index tap has happened, in which case it only clears that flag.
	 */
	private class ListUpdateTask extends AsyncTask {

		public ListUpdateTask(Context context) {
		}

		@Override
		protected Object doInBackground(Object... params) {
			fillStationlist(false, null);
			if (isIndexedClicked) {
				isIndexedClicked = false;
			} else
			if (stationlist.size() > 0) {
				mHandler.sendEmptyMessage(UPDATE_LIST);
			}

			return null;
		}

	}

	/**
	 * Enlarges limit one step, queries the server entries again with the same types and filter,
	 * and posts the result as SETUP_LISTVIEW.
	 */
	private class MediaUpdateTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(activity);
			// Steps without a position to restore go 15, 50, 200, 1000, 100000; when
			// offsetPosition is set, 200 is skipped, so 50 goes straight to 1000.
			if (limit < 50) {
				limit = 50;
			} else
			if (limit < 200 && offsetPosition == 0) {
				limit = 200;
			} else
			if (limit < 1000 ) {
				limit = 1000;
			} else {
				limit = 100000;
			}

			ArrayList<MediaEntry> entryList = serverDbAdapter.getSearchEntries(typeList, filter, limit);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("entrylist", entryList);
			msg.setData(data);
			msg.what = SETUP_LISTVIEW;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

			// Another round follows only when the result filled the limit, meaning more rows may
			// exist. Example: 50 rows at limit 50 lead to a round at 200, while 120 rows at 200
			// stop there.
			if (limit < 100000 && mHandler != null && entryList.size() >= limit ) {
				mHandler.sendEmptyMessageDelayed(MEDIAUPDATE_TASK , 100);
			}

			return null;
		}

	}
}
