/*
 * Lists FM stations on the home screen, built on SearchList, whose pref, trace and menu fields it
 * uses. onCreate first redirects to the update, not-enough-space or first-run language screen.
 * Otherwise, on the first call for this version, InsertTask initializes the FM data behind a
 * progress dialog and then shows release notes. On the normal path it sets up a letter indexer and
 * a country button, fills the list from cache, then posts UPDATE_TASK so ListUpdateTask reloads in
 * the background and posts UPDATE_LIST to mHandler to rebind. Tapping a station stores it as the
 * current radio playlist.
 */
package com.daldemex.player;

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

import com.obvizo.library.i18n.T;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.fm.FMSelectList;
import com.daldemex.player.fm.adapter.FMListAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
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
    private List<FMStation> stationlist;
    private String filter;
    private boolean isIndexedClicked;
    /**
     * Default that onCreate replaces with the stored rotation country; OTH selects the
     * related-last list.
     */
    private Country rotateCountry = Country.OTH;
    /**
     * Set from the timestamp database in onCreate. InsertTask reads it to choose between showing
     * release notes and relaunching main.
     */
    boolean firstVersionCall = false;
    private ProgressDialog pd;
    /**
     * Message codes handled by mHandler; ACTIVITY_START is the request code for the country
     * picker.
     */
    private static final int UPDATE_TASK = 3;
    private static final int ACTIVITY_START = 1;
    private static final int UPDATE_LIST = 2;
    private static final int RELEASE_NOTES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pref and the layout are set before the inherited onCreate. Every branch below calls
        // super.onCreate itself, and on the list path it does so only after the list adapter is
        // set.
        pref = ObvizoPreferences.getInstance(this);

        setContentView(com.daldemex.player.R.layout.main);
        isIndexedClicked = false;
        rotateCountry = pref.getRotateCountry();

        // Checked in order: a pending update wins over low space, which wins over first run. Each
        // redirect finishes main so it is not left on the back stack.
        if (pref.isUpdate()) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, ObvizoUpdate.class);
            startActivity(i);
            finish();
        } else if (!pref.hasEnoughSpace()) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, NotEnoughSpace.class);
            startActivity(i);
            finish();
        } else if (pref.isFirstRun()) {
            super.onCreate(savedInstanceState);
            Intent i = new Intent(this, Language.class);
            i.putExtra("firstrun", true);
            startActivity(i);
            finish();
        } else {
        	
        	TimestampDbAdapter tsdb=new TimestampDbAdapter();
        	tsdb.open(this);
        	// The timestamp database is opened only to ask whether this version is running for the
        	// first time, then closed.
        	firstVersionCall=tsdb.firstVersionCall(ObvizoPreferences.getVersion());
        	tsdb.close();
            if (firstVersionCall ) { 
                super.onCreate(savedInstanceState); 
                Helper.setDialogTheme(this);
		        // The dialog is indeterminate and not cancelable, and InsertTask dismisses it. The
		        // dialog theme is applied only while the dialog is created and is reset right
		        // after.
		        pd = ProgressDialog.show(this, pref.getText(T.MESSAGE_PLEASE_WAIT), pref.getText(T.MESSAGE_REFRESH_FM),true,false);
		        pref.resetTheme();
            	new InsertTask().execute();
            } else {
            	trace.log("before indexer");
            	// always startup search
            	selectedMenuEntry=MenuHelper.MenuEntries.HOME;
        		searchResultType=SearchResultType.ALL;

		        FmDbAdapter fmAdapter = new FmDbAdapter();
		        fmAdapter.open(this);
		        // Whether the FM data still needs inserting is read once here; the letter index
		        // list comes from the same open adapter.
		        isFMInsert=fmAdapter.isInsert(false);
		        IndexerListAdapter indexAdapter = new IndexerListAdapter(this, fmAdapter.getAlphaIndexList());
		        fmAdapter.close();
		        ListView listView = (ListView) findViewById(R.id.indexer);
		        listView.setAdapter(indexAdapter);
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            
		        	public void onItemClick(AdapterView<?> parent, View view,
		        			int position, long id) {
		        		RelativeLayout headerSearch =((RelativeLayout) findViewById(com.daldemex.player.R.id.layout_header_search));
		        	    headerSearch.setVisibility(View.GONE);
		        		RelativeLayout headerStations =((RelativeLayout) findViewById(com.daldemex.player.R.id.layout_header_stations));		    	    
		        	    headerStations.setVisibility(View.VISIBLE);
		        	    TextView txtView = (TextView) view.findViewById(R.id.text1);
		        	    // The row's text is the letter used as the filter. Setting
		        	    // isIndexedClicked tells a running ListUpdateTask not to post UPDATE_LIST,
		        	    // so the full reload does not replace the filtered list.
		        	    if (txtView != null && txtView.getText() != null) {
		                    isIndexedClicked = true;
		        	        filter = txtView.getText().toString();
		                    setListAdapter(fillStationlist(false, filter));
		                    getListView().setFastScrollEnabled(true);
		        	    }
		        	}
		            
		        });
		        
		        Button buttonCountry = (Button) findViewById(com.daldemex.player.R.id.button_country);
		        buttonCountry.setText(pref.getText(T.COUNTRIES));
		        // The picker's result comes back in onActivityResult, which resets the headers and
		        // reloads whatever the result code.
		        buttonCountry.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent i = new Intent(main.this,FMSelectList.class);
						startActivityForResult(i,ACTIVITY_START);
					}
				});
				    
		    	trace.log("before empty adapter");
		        // An empty adapter is set first so the list is bound before any station data is
		        // read.
		        stationlist = new ArrayList<FMStation>();
		        FMListAdapter initialAdapter = new FMListAdapter(this, stationlist,
		        		rotateCountry, getLayoutInflater());
		        setListAdapter(initialAdapter);
		        trace.log("before update task");
		        // On the insert path firstVersionCall is false, so InsertTask ends by relaunching
		        // main, whose new onCreate then builds the list.
		        if (isFMInsert)
		        {
				    Helper.setDialogTheme(this);
			        pd = ProgressDialog.show(this, pref.getText(T.MESSAGE_PLEASE_WAIT), pref.getText(T.MESSAGE_UPDATE_FM),true,false);
			        pref.resetTheme();
		        	new InsertTask().execute();
		        	super.onCreate(savedInstanceState);
		        }
		        else
		        {
		        	// A quick cache-only fill is shown first; UPDATE_TASK then runs the full
		        	// reload with cacheOnly false off the UI thread.
		        	setListAdapter(fillStationlist(true, null));
		        	super.onCreate(savedInstanceState);
		        	mHandler.sendEmptyMessage(UPDATE_TASK);		        	
		        }
            }
        }
    }

    /**
     * Builds an adapter and also replaces the stationlist field, which UPDATE_LIST
     * reads. A non-empty filter searches by first letter; otherwise the result depends
     * on rotateCountry, and OTH gives the related-last list.
     */
    private FMListAdapter fillStationlist(boolean cacheOnly, String filter) {
    	trace.log("start fillstationlist");
        FmDbAdapter dbFm = new FmDbAdapter();
        dbFm.open(this);
        // The FM database is initialized with the home path on every fill, before any query runs.
        dbFm.initObvizoFM(pref.getObvizoHome());  
    	if (filter != null && filter.length() > 0) {
        	stationlist = dbFm.getFMStationList(MediaDbAdapter.SearchType.FIRSTLETTER, filter);
        } else {
			if (rotateCountry == Country.OTH) {
				stationlist = dbFm.getFMStationListRelatedLast(pref
						.getObvizoHome(), cacheOnly);
			} else {
				trace.log("before getfmstationlist");
				// The country query takes the home path with its extension appended.
				stationlist = dbFm.getFMStationListByCountry(pref
						.getObvizoHome()
						+ pref.getObvizoHomeExt(), rotateCountry, cacheOnly);
				trace.log("after getfmstationlist");
			}
        }
        dbFm.close();
        return new FMListAdapter(this, stationlist,
        		rotateCountry, getLayoutInflater());
    }

    /**
     * Created with the activity on the UI thread, so messages posted from the AsyncTasks are
     * handled there. UPDATE_LIST rebinds the list, UPDATE_TASK starts a reload, and RELEASE_NOTES
     * opens ReleaseNotes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    // The adapter is built from the stationlist field that the background fill has
                    // just replaced.
                    FMListAdapter stationAdapter = new FMListAdapter(main.this, stationlist,
                    		rotateCountry, getLayoutInflater());
                    setListAdapter(stationAdapter);
                    break;
                case UPDATE_TASK:
                	trace.log("start mhandler");
                    ListUpdateTask lut = new ListUpdateTask(main.this);
                    lut.execute();
                    break;
                case RELEASE_NOTES:
                    Intent i = new Intent(main.this, ReleaseNotes.class);
                    i.putExtra("maincall",true);
                    startActivity(i);        
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();

        trace.log(" start on list item click");
        // id is the station id of the clicked row in the shown adapter; the stationlist field may
        // already hold a newer list from the background reload.
        FmDbAdapter dbFm = new FmDbAdapter();
        dbFm.open(this);
        FMStation station = dbFm.getFMStation((int) id);
        dbFm.close();
        
   		// The station becomes the only entry of the current RADIO playlist; nothing here starts
   		// playback.
   		PlaylistEntry entry = new PlaylistEntry();
   		entry.setEntryType(PlaylistEntry.EntryType.RADIO);
   		entry.setStation(station);
   		entry.setId(station.getId());
        entries.add(entry);

        PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
        playlistDbAdapter.open(this);
        playlistDbAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
        playlistDbAdapter.close();
        trace.log(" after playlist close");

        trace.log(" end on list item click");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the search header and letter index that an index click hid. It also clears
        // isIndexedClicked so the following reload may post its result.
        RelativeLayout headerSearch =((RelativeLayout) findViewById(com.daldemex.player.R.id.layout_header_search));
	    headerSearch.setVisibility(View.VISIBLE);
		RelativeLayout headerStations =((RelativeLayout) findViewById(com.daldemex.player.R.id.layout_header_stations));		    	    
	    headerStations.setVisibility(View.GONE);
	    ListView indexerList = (ListView) findViewById(R.id.indexer);
	    indexerList.setVisibility(View.VISIBLE);
	    isIndexedClicked = false;

        ListUpdateTask lut = new ListUpdateTask(this);
        lut.execute();

    }

    private class ListUpdateTask extends AsyncTask {
        private main listActivity;

        public ListUpdateTask(Context context) {
            listActivity = (main) context;
        }

        @Override
        protected Object doInBackground(Object... params) {
    	
        	trace.log("after doinbackground");
        	
        	trace.log("after rotatecountry");
            fillStationlist(false, null);
            // After an index click, the filtered list stays and the flag is cleared. Otherwise the
            // full list is posted only if it is non-empty. Example: a reload that returns 0
            // stations leaves the previous adapter on screen.
            if (isIndexedClicked) {
                isIndexedClicked = false;
            } else {
                if (stationlist.size() > 0) mHandler.sendEmptyMessage(UPDATE_LIST);
            }
            return null;
        }

    }

    private class InsertTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
        	// Initializes the FM data off the UI thread, then dismisses the dialog shown in
        	// onCreate.
        	FmDbAdapter jsonDbAdapter = new FmDbAdapter();
            jsonDbAdapter.open(main.this);
            jsonDbAdapter.initObvizoFM(pref.getObvizoHome());  
        	jsonDbAdapter.close();
            pd.dismiss();
        	// Release notes are started through mHandler, which runs on the UI thread.
        	if (firstVersionCall) mHandler.sendEmptyMessage(RELEASE_NOTES);
        	else
        	{
	        	// Otherwise a fresh main is started with the maincall extra and this instance
	        	// finishes, so the new onCreate builds the list.
	        	Intent i = new Intent(main.this,main.class);
	        	i.putExtra("maincall",true);    		    
		    	startActivity(i);
		    	finish();
        	}
        	return null;
        }
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu contents and actions are delegated to ActionHelper, and every item is reported as
		// handled.
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		ActionHelper.startMenuActivity(this, item.getItemId());
		return true;
	}	
}
