/*
 * Shows the stations of one radio playlist and lets the user act on them through a long-press
 * menu. fillList loads the playlist row for the id passed in the intent and then its entries. It
 * must run before any click handler, because getPlaylistEntries and both menus branch on the
 * cached playlist type. Each database call opens its own adapter and closes it straight after.
 * Every change, and every return from the detail screen, ends in fillList, so the list and the
 * positions it hands to the click handlers stay in step with the stored order.
 */
package com.daldemex.player.fm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.fm.adapter.FMPlaylistEntryListAdapter;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class FavoritEntryList extends ListActivity {

    /**
     * Id of the playlist being shown, taken from the "playlistid" intent extra. It falls back to 0
     * when the extra is absent, and fillList resolves it again on every refresh.
     */
    private int playlistId;

    /**
     * Request code for the detail screen; onActivityResult refreshes only for this code.
     */
    private static final int START_ACTIVITY = 0;

    private FmPlaylistDbAdapter dbAdapter;

    private ObvizoPreferences pref;

    ArrayList<String> fileList = new ArrayList<String>();

    /**
     * Loaded by fillList and read by getPlaylistEntries and the long-press menu to choose the
     * query and the menu layout.
     */
    private Playlist playlist;

    private Texte t;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.list_gallery);

        t = pref.getTexte();

        // Must be set before fillList below, which looks up the playlist by this id.
        playlistId = getIntent().getIntExtra("playlistid", 0);

        Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);

        MenuHelper helper = new MenuHelper(this, MenuHelper.EntryType.LASTRADIO);
        helper.initGallery(gallery, MenuHelper.MenuEntries.PLAYLIST);

        // Loads the playlist and its adapter before any listener can fire, so the handlers can
        // rely on the playlist field.
        fillList();

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        final ListView lv = getListView();

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                onLongListItemClick(v, pos, id);
                // Returning false leaves the long press unconsumed, so the list's own long-press
                // handling can still run after the menu is opened.
                return false;
            }
        });
    }

    /**
     * Builds the action menu for the entry at position. The entries are reloaded with
     * getPlaylistEntries, which uses the same query that filled the adapter, so position indexes
     * the same order the user sees. The station is resolved by the entry's URL. The menu items
     * each listener reads are captured as final at the moment of the press.
     */
    protected void onLongListItemClick(View v, int position, long id) {

        final List<FMPlaylistEntry> entryList = getPlaylistEntries();
        final FMPlaylistEntry listEntry = entryList.get(position);

        FmDbAdapter fmdb = new FmDbAdapter();
        fmdb.open(this);

        // A missing station, or one with a null or empty URL, sends the entry down the removal
        // branch below instead of opening a menu.
        final FMStation station = fmdb.getFMStation(listEntry.getUrl());
        fmdb.close();

        // Entries whose station no longer exists are removed from the playlist
        boolean existEntry = true;
        if (station == null || station.getUrl() == null || station.getUrl().equals("")) {
            FmPlaylistDbAdapter fmpldb = new FmPlaylistDbAdapter();
            fmpldb.open(this);
            fmpldb.deletePlaylistEntry(playlist.getType(), playlistId, listEntry.getUrl());
            fmpldb.close();
            existEntry = false;
            // The list is rebuilt at once, so the removed entry disappears and later positions
            // shift up by one.
            fillList();
        }

        if (existEntry) {

            ArrayList<String> selectedUrlList = new ArrayList<String>();
            // The detail screen expects a list of URLs; here it gets a single-element list with
            // this entry's URL.
            selectedUrlList.add(listEntry.getUrl());

            // Only D_NORMAL and A_LAST get a menu. Any other type, such as B_RECENT, falls to
            // default and the long press does nothing.
            switch (playlist.getType()) {

                case D_NORMAL:

                    ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
                    menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.MESSAGE_MOVEUP)));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.MESSAGE_MOVEDOWN)));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.DELETE)));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Details"));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Home"));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Program"));

                    MenuListAdapter adapter = new MenuListAdapter(this, menuList, true);

                    new AlertDialog.Builder(this).setTitle(pref.getText(T.ACTION)).setAdapter(adapter,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        FmPlaylistDbAdapter fmdb = new FmPlaylistDbAdapter();
                                        // which is the index in menuList as built above: 0 up, 1
                                        // down, 2 delete, 3 details, 4 home page, 5 program page.
                                        switch (which) {
                                            case 0:
                                                fmdb.open(FavoritEntryList.this);
                                                // The move is made within playlistId and is keyed by
                                                // the station object, not by the list position.
                                                // fillList then re-reads the new order.
                                                fmdb.movePlaylistEntry(station, BaseDbAdapter.Move.UP, playlistId);
                                                fmdb.close();
                                                fillList();
                                                break;
                                            case 1:
                                                fmdb.open(FavoritEntryList.this);
                                                fmdb.movePlaylistEntry(station, BaseDbAdapter.Move.DOWN, playlistId);
                                                fmdb.close();
                                                fillList();
                                                break;
                                            case 2:
                                                fmdb.open(FavoritEntryList.this);
                                                fmdb.deletePlaylistEntry(playlist.getType(), playlistId, station.getUrl());
                                                fmdb.close();
                                                fillList();
                                                break;
                                            case 3: {
                                                Intent i = new Intent(FavoritEntryList.this, FMDetail.class);
                                                i.putExtra("mediaurls", selectedUrlList);

                                                // Started for a result so that onActivityResult
                                                // reloads the list when the detail screen closes.
                                                startActivityForResult(i, START_ACTIVITY);
                                                break;
                                            }
                                            case 4: {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                // Opens the station's home URL in whatever app
                                                // handles ACTION_VIEW for it. A failure here lands
                                                // in the catch below and is only logged.
                                                i.setData(Uri.parse(station.getHome()));
                                                startActivity(i);
                                                break;
                                            }
                                            case 5: {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(station.getProgram()));
                                                startActivity(i);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Exceptions from any menu action are logged and
                                        // swallowed, so the dialog closes without feedback to the
                                        // user.
                                        Log.e("error", e.getMessage());
                                    }
                                }
                            }).show();
                    break;
                // These playlists have no move actions, so the indices shift: 0 delete, 1 details,
                // 2 home, 3 program. For example, which 1 opens details here, while details is
                // which 3 in the D_NORMAL menu.
                case A_LAST:
                    menuList = new ArrayList<MenuListEntry>();

                    menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.DELETE)));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Details"));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Home"));
                    menuList.add(new MenuListEntry(R.drawable.blank_line, "Program"));

                    adapter = new MenuListAdapter(this, menuList, true);

                    new AlertDialog.Builder(this).setTitle(pref.getText(T.MESSAGE_ADD_TO_PLAYLIST)).setAdapter(adapter,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        FmPlaylistDbAdapter fmdb = new FmPlaylistDbAdapter();
                                        switch (which) {
                                            case 0:
                                                fmdb.open(FavoritEntryList.this);
                                                fmdb.deletePlaylistEntry(playlist.getType(), playlistId, station.getUrl());
                                                fmdb.close();
                                                fillList();
                                                break;
                                            case 1: {
                                                Intent i = new Intent(FavoritEntryList.this, FMDetail.class);
                                                i.putExtra("mediaurls", selectedUrlList);

                                                startActivityForResult(i, START_ACTIVITY);
                                                break;
                                            }
                                            case 2: {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(station.getHome()));
                                                startActivity(i);
                                                break;
                                            }
                                            case 3: {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(station.getProgram()));
                                                startActivity(i);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("error", e.getMessage());
                                    }
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the tapped entry, using the first entry if the position lookup throws. It then opens
     * and closes a playlist adapter without making any further call on it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        List<FMPlaylistEntry> fileList = new ArrayList<FMPlaylistEntry>();

        List<FMPlaylistEntry> entryList = getPlaylistEntries();
        FMPlaylistEntry entry;

        try {
            entry = entryList.get(position);
        } catch (Exception e) {
            entry = entryList.get(0);
        }

        PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
        playlistAdapter.open(this);
        playlistAdapter.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only the detail screen's request code triggers a reload; other codes are ignored.
            case START_ACTIVITY: {
                fillList();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens its own adapter and returns the entries for the cached playlist type. D_NORMAL entries
     * come by playlist id, A_LAST from the last-played query and B_RECENT from the recently-played
     * query. Any other type leaves the result null. fillList must have set playlist first.
     */
    private List<FMPlaylistEntry> getPlaylistEntries() {

        FmPlaylistDbAdapter dbAdapter = new FmPlaylistDbAdapter();
        dbAdapter.open(this);
        List<FMPlaylistEntry> entryList = null;
        switch (playlist.getType()) {
            case D_NORMAL: {
                entryList = dbAdapter.getPlaylistEntries(playlist.getId());
                break;
            }
            case A_LAST: {
                entryList = dbAdapter.getLastPlayed();
                break;
            }
            case B_RECENT: {
                entryList = dbAdapter.getRecentPlayed();
                break;
            }
        }
        dbAdapter.close();
        return entryList;
    }

    /**
     * Re-reads the playlist row before its entries, so a change to the playlist's type or id is
     * reflected in the next query. A new adapter replaces the old one on each call.
     */
    private void fillList() {

        dbAdapter = new FmPlaylistDbAdapter();
        dbAdapter.open(this);
        playlist = dbAdapter.getPlaylist(playlistId);
        dbAdapter.close();

        FMPlaylistEntryListAdapter adapter = new FMPlaylistEntryListAdapter(this, getPlaylistEntries(), null);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionHelper.createOptionMenu(this, menu);
        // Returning true makes the options menu built by ActionHelper appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionHelper.startMenuActivity(this, item.getItemId());
        // Every item is handed to ActionHelper, and the selection is always reported as handled.
        return true;
    }
}
