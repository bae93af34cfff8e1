/*
 * Runs the start screen that lists radio stations, or sends the user to another screen first.
 * onCreate opens the update screen if an update is pending, the low-space screen if space is
 * short, or the language screen on first run. On the first start of a new version it shows a
 * progress dialog and runs InsertTask, which sets up the FM data and then opens the release notes.
 * Otherwise it builds the letter indexer and the country button, shows the cached stations, and
 * reloads them in ListUpdateTask. That reload shares stationlist and isIndexedClicked with the UI
 * thread and hands its result back through mHandler.
 */
package com.daldemex.player.radio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.library.helper.Helper;
import com.obvizo.library.i18n.T;
import com.daldemex.player.NotEnoughSpace;
import com.daldemex.player.R;
import com.daldemex.player.SearchList;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.fm.FMSelectList;
import com.daldemex.player.fm.adapter.FMListAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.ObvizoUpdate;
import com.daldemex.player.preferences.Language;
import com.daldemex.player.preferences.ReleaseNotes;
import com.daldemex.player.radio.player.adapter.IndexerListAdapter;
import com.daldemex.player.timestamp.db.TimestampDbAdapter;

import java.util.ArrayList;
import java.util.List;

public class main extends SearchList {
    /**
     * Request code for the country picker; onActivityResult does not check it and reloads after
     * any returning activity.
     */
    private static final int ACTIVITY_START = 1;
    /**
     * RELEASE_NOTES, UPDATE_LIST and UPDATE_TASK are the message codes that mHandler handles.
     */
    private static final int RELEASE_NOTES = 4;
    private static final int UPDATE_LIST = 2;
    private static final int UPDATE_TASK = 3;

    /**
     * Replaced, not changed in place, by each fillStationlist call; UPDATE_LIST builds its adapter
     * from whatever list this holds then.
     */
    private List<FMStation> stationlist;
    /**
     * Set once in onCreate; InsertTask reads it to choose between showing the release notes and
     * restarting this activity.
     */
    boolean firstVersionCall = false;
    /**
     * Country.OTH makes fillStationlist load stations related to the last one rather than the
     * stations of one country.
     */
    private Country rotateCountry = Country.OTH;
    private ProgressDialog pd;

    private String filter;
    /**
     * Set when a letter is picked, so that a reload already running in the background does not
     * cover the filtered list.
     */
    private boolean isIndexedClicked;

    protected void onCreate(Bundle savedInstanceState) {
        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.main);
        isIndexedClicked = false;
        // Read before the branches below because every station query and adapter depends on it.
        rotateCountry = pref.getRotateCountry();

        //------------- Update Obvizo application ------------------
        if (pref.isUpdate()) {
            // Each branch calls super.onCreate itself, after its own setup, and the branches that
            // leave call finish right after starting their screen.
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, ObvizoUpdate.class);
            startActivity(i);
            finish();
            // ------------- not enough space -----------------
        } else if (!pref.hasEnoughSpace()) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, NotEnoughSpace.class);
            startActivity(i);
            finish();
        }
        // ------------- first run ------------------------
        else if (pref.isFirstRun()) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, Language.class);
            i.putExtra("firstrun", true);
            startActivity(i);
            finish();
            // ------------ New version ----------------------
        } else {
            TimestampDbAdapter tsdb = new TimestampDbAdapter();
            tsdb.open(this);
            // Reports whether this is the first start under the current version number.
            firstVersionCall = tsdb.firstVersionCall(ObvizoPreferences.getVersion());
            tsdb.close();
            if (firstVersionCall) {
                super.onCreate(savedInstanceState);
                com.daldemex.player.helper.Helper.setDialogTheme(this);
                pd = ProgressDialog.show(this, pref.getText(T.MESSAGE_PLEASE_WAIT), pref.getText(T.MESSAGE_REFRESH_FM), true, false);
                pref.resetTheme();
                // The FM data set-up runs off the UI thread; InsertTask dismisses the dialog when
                // done.
                new InsertTask().execute();
            } else {

            /*
             * Normal main (list of radio radioStations)
			 */
                trace.log("before indexer");
                selectedMenuEntry = MenuHelper.MenuEntries.HOME;
                searchResultType = SearchResultType.ALL;
                FmDbAdapter fmAdapter = new FmDbAdapter();
                fmAdapter.open(this);
                // When true, the station data has to be built by InsertTask before any list can be
                // shown.
                isFMInsert = fmAdapter.isInsert(false);
                IndexerListAdapter adapter = new IndexerListAdapter(this, fmAdapter.getAlphaIndexList());
                fmAdapter.close();

                ListView lv_indexer = (ListView) findViewById(R.id.indexer);
                lv_indexer.setAdapter(adapter);
                lv_indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        RelativeLayout header_search = (RelativeLayout) findViewById(R.id.layout_header_search);
                        header_search.setVisibility(View.GONE);

                        RelativeLayout layout_header_stations = (RelativeLayout) findViewById(R.id.layout_header_stations);
                        layout_header_stations.setVisibility(View.VISIBLE);

                        TextView indextext = (TextView) v.findViewById(R.id.text1);
                        // Rows without a text1 view or without text are ignored.
                        if (indextext != null && indextext.getText() != null) {
                            isIndexedClicked = true;
                            filter = indextext.getText().toString();
                            // With a filter such as "B", fillStationlist runs a first-letter query
                            // and returns only the stations that begin with B.
                            setListAdapter(fillStationlist(false, filter));
                            getListView().setFastScrollEnabled(true);
                        }
                    }
                });
                Button buttonCountry = (Button) findViewById(R.id.button_country);
                buttonCountry.setText(pref.getText(T.COUNTRIES));
                buttonCountry.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent i = new Intent(main.this, FMSelectList.class);
                        startActivityForResult(i, ACTIVITY_START);
                    }
                });
                trace.log("before empty adapter");
                // An empty adapter is set first so the list has an adapter before any station data
                // is loaded.
                stationlist = new ArrayList<FMStation>();
                FMListAdapter stationAdapter = new FMListAdapter(this, stationlist, rotateCountry, getLayoutInflater());
                setListAdapter(stationAdapter);
                trace.log("before update task");
                if (isFMInsert) {
                    com.daldemex.player.helper.Helper.setDialogTheme(this);
                    pd = ProgressDialog.show(this, pref.getText(T.MESSAGE_PLEASE_WAIT), pref.getText(T.MESSAGE_UPDATE_FM), true, false);
                    pref.resetTheme();
                    new InsertTask().execute();
                    // No reload is queued here; InsertTask restarts the activity when it finishes.
                    super.onCreate(savedInstanceState);
                } else {
                    // Shows only cached stations at first for a quick display; UPDATE_TASK then
                    // loads the full list in the background with cacheOnly false.
                    setListAdapter(fillStationlist(true, null));
                    super.onCreate(savedInstanceState);
                    mHandler.sendEmptyMessage(UPDATE_TASK);
                }
            }
        }

    }

    /**
     * Created during construction, on the UI thread, so the messages sent from the background
     * tasks run their screen changes on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_NOTES: {
                    Intent i = new Intent(main.this, ReleaseNotes.class);
                    i.putExtra("maincall", true);
                    startActivity(i);
                    break;
                }
                case UPDATE_LIST: {
                    // Rebuilt from the current stationlist field, which ListUpdateTask has just
                    // replaced.
                    FMListAdapter adapter = new FMListAdapter(main.this, stationlist, rotateCountry, getLayoutInflater());
                    setListAdapter(adapter);
                    break;
                }
                case UPDATE_TASK: {
                    trace.log("start mhandler");
                    ListUpdateTask task = new ListUpdateTask(main.this);
                    // Sent as a message after super.onCreate, so the reload starts only once the
                    // activity has finished its own creation.
                    Helper.executeTask(task);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Opens the database, sets it up with the home setting, picks one query, closes it, and
     * returns a new adapter. Both callers depend on it writing the result to stationlist. A
     * non-empty filter wins over the country; an empty or null filter falls through to the country
     * choice.
     */
    private FMListAdapter fillStationlist(boolean cacheOnly, String filter) {
        trace.log("start fillstationlist");
        FmDbAdapter dbFm = new FmDbAdapter();
        dbFm.open(this);
        dbFm.initObvizoFM(pref.getObvizoHome());
        if (filter != null && filter.length() > 0) {
            stationlist = dbFm.getFMStationList(MediaDbAdapter.SearchType.FIRSTLETTER, filter);
        } else if (rotateCountry == Country.OTH) {
            stationlist = dbFm.getFMStationListRelatedLast(pref.getObvizoHome(), cacheOnly);
        } else {
            trace.log("before getfmstationlist");
            stationlist = dbFm.getFMStationListByCountry(pref.getObvizoHome(), rotateCountry, cacheOnly);
            trace.log("after getfmstationlist");
        }
        dbFm.close();
        return new FMListAdapter(this, stationlist, rotateCountry, getLayoutInflater());
    }

    /**
     * Stores the clicked station as a one-entry radio playlist starting at index 0; this method
     * does not start playback.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
        trace.log(" start on list item click");
        // id is the station id of the clicked row in the shown adapter; the stationlist field may
        // already hold a newer list from the background reload.
        FmDbAdapter dbFm = new FmDbAdapter();
        dbFm.open(this);
        FMStation station = dbFm.getFMStation((int) id);
        dbFm.close();
        entries.add(new PlaylistEntry(station));
        PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
        playlistAdapter.open(this);
        playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
        playlistAdapter.close();
        trace.log(" after playlist close");
        trace.log(" end on list item click");
    }

    /**
     * Called after any started activity returns, the country picker included; the result code and
     * data are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        RelativeLayout header_search = (RelativeLayout) findViewById(R.id.layout_header_search);
        header_search.setVisibility(View.VISIBLE);

        RelativeLayout layout_header_stations = (RelativeLayout) findViewById(R.id.layout_header_stations);
        layout_header_stations.setVisibility(View.GONE);

        ListView lv_indexer = (ListView) findViewById(R.id.indexer);
        lv_indexer.setVisibility(View.VISIBLE);
        // Cleared so that the reload started below may replace the shown list.
        isIndexedClicked = false;

        ListUpdateTask updateTask = new ListUpdateTask(main.this);
        Helper.executeTask(updateTask);
    }

    /**
     * The background work sets up the FM data, then closes the progress dialog shown in onCreate.
     */
    private class InsertTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            FmDbAdapter fmAdapter = new FmDbAdapter();
            fmAdapter.open(main.this);
            fmAdapter.initObvizoFM(pref.getObvizoHome());
            fmAdapter.close();
            pd.dismiss();
            if (firstVersionCall) {
                mHandler.sendEmptyMessage(RELEASE_NOTES);
            } else {
                // Starts this activity again, so that onCreate runs once more now that the data
                // has been set up.
                Intent i = new Intent(main.this, main.class);
                i.putExtra("maincall", true);
                startActivity(i);
                finish();
            }
            return null;
        }
    }

    /**
     * Uses the outer activity's fields and handler; the context passed in has to be a main
     * instance because of the cast in the constructor.
     */
    private class ListUpdateTask extends AsyncTask {
        private main listActivity;

        public ListUpdateTask(Context context) {
            listActivity = (main) context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            trace.log("after doinbackground");
            trace.log("after rotatecountry");
            // Full reload, not cache-only, which stores the result in stationlist.
            fillStationlist(false, null);
            if (isIndexedClicked) {
                // A letter picked while this ran: the flag is used up here and nothing is posted,
                // so the filtered list stays on screen.
                isIndexedClicked = false;
            } else if (stationlist.size() > 0) {
                mHandler.sendEmptyMessage(UPDATE_LIST);
            }
            return null;
        }
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu callbacks hand the work to ActionHelper and return true whatever the item is.
        ActionHelper.createOptionMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        ActionHelper.startMenuActivity(this, itemId);
        return true;
    }


}
