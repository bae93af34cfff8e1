/*
 * Lets the user pick a radio station for a schedule received as JSON, and returns that schedule
 * with the chosen station id as the activity result. Every list refresh goes through
 * activityHandler as a SHOW_RADIOLIST message with an optional "filter" string and "showkeyboard"
 * flag. The handler calls fillStationlist, which rebuilds the stationlist field and the list
 * adapter from the FM database. These messages come from onCreate and from the search action
 * view's expand listener, editor action and autocomplete query provider. onListItemClick reads the
 * same stationlist field, so a clicked position maps to the station the current adapter shows.
 */
package com.daldemex.player.schedule.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.fm.adapter.FMListAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.AutoCompleteAdapter;
import com.daldemex.player.radio.player.adapter.SearchListAdapter;
import com.daldemex.player.schedule.entities.Schedule;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends ListActivity
{

    private ObvizoPreferences pref;
    private AutoCompleteTextView searchText;
    private MenuItem searchMenuItem;
    /**
     * Parsed from the "schedule" extra in onCreate, or a new Schedule if parsing fails; its
     * station id is set on selection and it is sent back as JSON.
     */
    public Schedule schedule;
    /**
     * Replaced on each fillStationlist call; onListItemClick indexes it by list position, so it
     * must be the list the current adapter was built from.
     */
    private List<FMStation> stationlist;

    private SearchListAdapter listAdapter = null;

    // define the handler
    private Handler activityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // msg.what holds a RadioMessage ordinal; a value outside the enum throws
                // ArrayIndexOutOfBoundsException, which reaches the generic catch below.
                switch (RadioMessage.values()[msg.what])
                {
                case SHOW_RADIOLIST:
                    // A message sent with sendEmptyMessage carries no bundle, so getData gives an
                    // empty one: filter is null and showKeyboard is false, and fillStationlist
                    // shows the recent or default list.
                    String filter = msg.getData().getString("filter");
                    boolean showKeyboard = msg.getData().getBoolean("showkeyboard", false);
                    fillStationlist(filter);
                    if (showKeyboard)
                    {
                        // Runs 100 ms later on the search field's queue; the keyboard is hidden
                        // from the window first and then shown implicitly for searchText.
                        searchText.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 100);
                    }

                    break;
                default:
                    // Other messages, such as SHOW_MEDIALIST from menu item 2, go to the base
                    // Handler.
                    super.handleMessage(msg);
                }
            }
            catch (IllegalStateException ise)
            {
                Helper.sendException(getApplicationContext(), ise);
            }
            catch (Exception ex)
            {
                // Any other failure is reported, then this activity is replaced once by a new
                // instance with the same extras that passes its result on to the caller.
                Helper.sendException(getApplicationContext(), ex);

                Intent i = new Intent(getIntent());
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                if (!getIntent().getBooleanExtra("restarted", false))
                {
                    i.putExtra("restarted", true);
                    startActivity(i);
                }
                // finish also runs when no restart is started, so a failure in an instance that
                // was already restarted closes it without a station being chosen.
                finish();
            }
        }
    };

    /**
     * returns handler to exchange messages with the connected message loop
     * 
     * @return the message handler
     */
    public Handler getHandler()
    {
        return activityHandler;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        setTheme(R.style.Theme_AppCompat);
        // The search action view and both menu items are built only from Honeycomb on; below that
        // the menu stays empty and searchText stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

            try
            {
                getActionBar().setTitle("Radio Ampache");
            }
            catch (Exception e)
            {
                Helper.sendException(this, e);
            }

            // The search item must be at menu index 0, because getItem(0) is used just below to
            // reach its action view; item id 2 is handled in onOptionsItemSelected.
            menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.ic_search);
            MenuItem current = menu.getItem(0);
            MenuItemCompat.setActionView(current, R.layout.collapsible_edittext);
            MenuItemCompat.setShowAsAction(current, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            searchMenuItem = current;
            // searchText is the AutoCompleteTextView inside the collapsible_edittext layout; all
            // the listeners and the adapter below attach to it.
            searchText = (AutoCompleteTextView) MenuItemCompat.getActionView(menu.getItem(0)).findViewById(R.id.editSearch);

            // Expanded at once so the search field shows when the menu appears; the expand
            // listener is attached only after this call.
            MenuItemCompat.expandActionView(searchMenuItem);
            MenuItemCompat.setOnActionExpandListener(current, new MenuItemCompat.OnActionExpandListener()
            {

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    // Posted to run after the expansion; it focuses the field, reloads the
                    // unfiltered list and asks for the keyboard through the "showkeyboard" flag.
                    searchText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            searchText.requestFocus();

                            Helper.trace(getApplicationContext(), "search onclick");
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("filter", "");
                            data.putBoolean("showkeyboard", true);
                            msg.setData(data);
                            msg.what = RadioMessage.SHOW_RADIOLIST.ordinal();
                            activityHandler.sendMessage(msg);
                        }
                    });

                    return true;
                }
            });

            menu.add(Menu.NONE, 2, Menu.NONE, "").setIcon(R.drawable.media_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            searchText.setHint(pref.getText(T.HINT_FM_SEARCHTEXT));
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    Helper.trace(SearchListActivity.this, "on editor action");
                    // 3 is EditorInfo.IME_ACTION_SEARCH, the keyboard's search key; any other
                    // action is only traced.
                    if (actionId == 3)
                    {
                        InputMethodManager imm = (InputMethodManager) SearchListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.hideSoftInputFromWindow(SearchListActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                        }

                        // An empty field sends the plain message, giving the recent-or-default
                        // list; otherwise the typed text is sent as a full-text filter.
                        if (!(searchText.getEditableText().toString() != null) || !(searchText.getEditableText().toString().length() > 0))
                        {
                            activityHandler.sendEmptyMessage(RadioMessage.SHOW_RADIOLIST.ordinal());
                        }
                        else
                        {

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("filter", searchText.getEditableText().toString());
                            msg.setData(data);
                            msg.what = RadioMessage.SHOW_RADIOLIST.ordinal();
                            activityHandler.sendMessage(msg);
                        }

                        searchMenuItem.collapseActionView();
                    }
                    // Returning false leaves the event to the default editor handling.
                    return false;
                }
            });

            AutoCompleteAdapter completeAdapter = new AutoCompleteAdapter(this);

            // The provider is used only to react to typing: each non-null constraint posts a
            // filtered SHOW_RADIOLIST, and the null return gives the dropdown no cursor, so
            // matches appear in the list instead.
            completeAdapter.setFilterQueryProvider(new FilterQueryProvider()
            {

                @Override
                public Cursor runQuery(CharSequence constraint)
                {
                    if (constraint != null)
                    {
                        Helper.trace(SearchListActivity.this, "on autocomplete adapter: " + constraint);

                        Message msg = new Message();
                        Bundle data = new Bundle();
                        // Dots become '!' and then every '!' is removed, so both characters
                        // vanish: "s.w!r" becomes "swr".
                        data.putString("filter", String.valueOf(constraint).replace('.', '!').replaceAll("!", ""));
                        msg.setData(data);
                        msg.what = RadioMessage.SHOW_RADIOLIST.ordinal();
                        if (activityHandler!=null)
                        activityHandler.sendMessage(msg);

                    }
                    return null;
                }
            });

            searchText.setAdapter(completeAdapter);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bReturn = false;
        switch (item.getItemId())
        {

        // Only item 2 is consumed here; the search item and any other id return false.
        case 2:
            activityHandler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
            bReturn = true;
            break;

        default:
            break;
        }

        return bReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pref = ObvizoPreferences.getInstance(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        try
        {
            String scheduleString = getIntent().getStringExtra("schedule");
            // Dates inside the schedule JSON must match this pattern, with a 'T' between date and
            // time and a numeric zone offset such as +0100.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

            schedule = gson.fromJson(scheduleString, Schedule.class);

        }
        catch (Exception e)
        {
            // A missing or malformed extra leaves an empty Schedule, so a selection can still be
            // returned.
            Helper.sendException(getApplication(), e);
            schedule = new Schedule();
        }

        setContentView(R.layout.fragment_searchlist);

        getIntent();
        // The first fill has no filter, so the list starts with recently played stations, or
        // stations under "a" if none were played.
        activityHandler.sendEmptyMessage(RadioMessage.SHOW_RADIOLIST.ordinal());

    }

    /**
     * Picks the source by filter: non-empty text runs a FULLTEXT search, and null or empty shows
     * recently played stations, falling back to FIRSTLETTER "a" when the recent list is empty.
     * dbFm stays open for the whole build and is closed before the new adapter replaces the old
     * one.
     */
    private void fillStationlist(String filter)
    {
        FmDbAdapter dbFm = new FmDbAdapter();
        dbFm.open(this);

        // handle search text from search menu item
        if (filter != null && filter.length() > 0)
        {
            stationlist = dbFm.getFMStationList(MediaDbAdapter.SearchType.FULLTEXT, filter);
        }
        else
        {
            FmPlaylistDbAdapter playDb = new FmPlaylistDbAdapter();
            playDb.open(SearchListActivity.this);
            ArrayList<FMPlaylistEntry> recent = playDb.getRecentPlayed();
            // playDb is closed straight after reading, before the per-entry station lookups that
            // use dbFm.
            playDb.close();
            stationlist = new ArrayList<FMStation>();
            if (recent.size() == 0)
            {
                stationlist = dbFm.getFMStationList(MediaDbAdapter.SearchType.FIRSTLETTER, "a");
            }
            else
            {
              for (FMPlaylistEntry fmPlaylistEntry : recent)
              {
                  try
                  {
                      // Each recent entry is looked up by getDecrUrl; an entry whose lookup throws
                      // is logged, reported and skipped, so the list can hold fewer stations than
                      // recent has entries.
                      FMStation station = dbFm.getFMStation(fmPlaylistEntry.getDecrUrl());
                      stationlist.add(station);
                  }
                  catch (Exception e)
                  {
                      Log.e("error", "Fehler", e);
                      Helper.sendException(getApplicationContext(), e);
                  }
                  
              }
            }
        }

        dbFm.close();
        // The adapter is built over the same list object stationlist refers to, so click positions
        // map straight into it.
        FMListAdapter stationAdapter = new FMListAdapter(this, stationlist, null, getLayoutInflater());
        this.setListAdapter(stationAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        FMStation station = stationlist.get(position);
        schedule.setStationid(station.getId());
        
        Intent i = new Intent();
        // The whole schedule goes back, not only the station id, under the same "schedule" key it
        // arrived with.
        i.putExtra("schedule", schedule.toJson());
        
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only delegates to the base class.
        super.onConfigurationChanged(newConfig);
    }

}
