/*
 * Lists all stored radio playlists and adds two fixed rows after them, one to create a playlist
 * and one for help. A tap on a stored playlist opens FavoritEntryList for its id. A tap on a fixed
 * row starts the create screen or shows a hint. A long press on a D_NORMAL playlist offers move,
 * edit and delete actions. fillList rebuilds playlistList and the adapter from the same list, so
 * click positions index it directly. Every return from a started screen and every change calls
 * fillList again.
 */
package com.daldemex.player.fm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.PlaylistOverviewAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class PlaylistOverview extends ListActivity {

    private List<Folder> folderList;

    /**
     * Holds the stored playlists followed by the two fixed rows. Both click handlers index into it
     * by list position.
     */
    private List<Playlist> playlistList;

    private ObvizoPreferences pref;

    private ArrayList<String> selectedUrlList;

    /**
     * Passed to every screen started here. onActivityResult does not check it and reloads on any
     * result.
     */
    private static final int START_ACTIVITY = 1;

    private FmPlaylistDbAdapter dbAdapter;

    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the preferences exist before the base class begins
        // creating the activity.
        pref = ObvizoPreferences.getInstance(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_gallery);

        // Fills the list before the listeners are attached, so playlistList is never null inside a
        // click handler.
        fillList();
        Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);
        MenuHelper helper = new MenuHelper(this, MenuHelper.EntryType.LASTRADIO);
        helper.initGallery(gallery, MenuHelper.MenuEntries.PLAYLIST);

        getListView().setTextFilterEnabled(true);

        final ListView lv = getListView();

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                onLongListItemClick(v, pos, id);
                // Returning true consumes the long press, so no other long-press handling runs
                // after the menu.
                return true;
            }
        });
    }

    /**
     * Only D_NORMAL playlists get a menu. For the fixed rows and other types, menuList stays empty
     * and no dialog opens.
     */
    protected void onLongListItemClick(View v, int position, long id) {

        ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();

        final Playlist playlist = playlistList.get(position);

        if (playlist.getType() == Playlist.Type.D_NORMAL) {
            menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_MOVEUP)));
            menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_MOVEDOWN)));
            menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.EDIT)));
            menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.DELETE)));
        }

        if (menuList.size() > 0) {
            MenuListAdapter adapter = new MenuListAdapter(this, menuList, true);

            new AlertDialog.Builder(this).setTitle(pref.getText(T.ACTION)).setAdapter(adapter, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    FmPlaylistDbAdapter fmdb = new FmPlaylistDbAdapter();
                    // which follows the order of menuList: 0 up, 1 down, 2 edit, 3 delete.
                    switch (which) {
                        case 0:
                            fmdb.open(PlaylistOverview.this);
                            // Moves the playlist itself one place in the stored order. fillList
                            // then re-reads that order.
                            fmdb.movePlaylist(playlist, BaseDbAdapter.Move.UP);
                            fmdb.close();
                            fillList();
                            break;
                        case 1:
                            fmdb.open(PlaylistOverview.this);
                            fmdb.movePlaylist(playlist, BaseDbAdapter.Move.DOWN);
                            fmdb.close();
                            fillList();
                            break;
                        case 2: {
                            Intent i = new Intent(PlaylistOverview.this, PlaylistEdit.class);
                            // PlaylistEdit looks the playlist up by this "_id" extra.
                            i.putExtra("_id", playlist.getId());
                            startActivityForResult(i, START_ACTIVITY);
                            break;
                        }
                        case 3: {
                            Helper.setDialogTheme(PlaylistOverview.this);
                            new AlertDialog.Builder(PlaylistOverview.this).setIcon(R.drawable.alert_dialog_icon).setTitle(
                                    pref.getText(T.QUESTION_ENTRY_REMOVED)).setPositiveButton(pref.getText(T.OK),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            FmPlaylistDbAdapter fmdb = new FmPlaylistDbAdapter();
                                            fmdb.open(PlaylistOverview.this);
                                            // Runs only after the user confirms. Cancel leaves the
                                            // playlist and the list unchanged.
                                            fmdb.deletePlaylist(playlist);
                                            fmdb.close();
                                            Helper.showMessage(PlaylistOverview.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
                                            fillList();
                                        }
                                    }).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    /* User clicked Cancel */
                                }
                            }).show();
                            // The dialog theme is reset right after show(), which does not wait
                            // for the user's answer.
                            pref.resetTheme();
                            break;
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        Playlist playlist = playlistList.get(position);
        Intent i;
        switch (playlist.getType()) {
            // Fixed row added by fillList: starts the edit screen with 0 under "playlistid".
            case E_NEWPLAYLIST:
                i = new Intent(this, PlaylistEdit.class);
                i.putExtra("playlistid", 0);
                startActivityForResult(i, START_ACTIVITY);
                break;
            // Fixed row added by fillList: shows a hint dialog whose OK button only dismisses it.
            case F_HELP: {
                Helper.setDialogTheme(this);
                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(pref.getText(T.MESSAGE_EDIT_DELETE))
                        .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                pref.resetTheme();
                break;
            }
            // Any stored playlist, whatever its type, opens its entry list for the stored id.
            default:
                i = new Intent(this, FavoritEntryList.class);
                i.putExtra("playlistid", playlist.getId());
                startActivityForResult(i, START_ACTIVITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Reloads on any result, so renames, deletions and changes made in the entry list show up
        // here.
        fillList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionHelper.createOptionMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionHelper.startMenuActivity(this, item.getItemId());
        return true;
    }

    private void fillList() {

        dbAdapter = new FmPlaylistDbAdapter();
        dbAdapter.open(this);
        // getAllPlaylists must return a list that accepts add, since the two fixed rows are
        // appended to it below.
        playlistList = dbAdapter.getAllPlaylists();
        dbAdapter.close();

        // Fixed entries appended after the stored playlists
        Playlist playlist = new Playlist();
        // Ids 1000 and 1001 belong only to these rows in memory and are never written to the
        // database. The click handlers choose what to do by type, not by id.
        playlist.setId(1000);
        playlist.setName(pref.getText(T.NEWPLAYLIST));
        playlist.setType(Playlist.Type.E_NEWPLAYLIST);
        playlistList.add(playlist);

        playlist = new Playlist();
        playlist.setId(1001);
        playlist.setName(pref.getText(T.HELP));
        playlist.setType(Playlist.Type.F_HELP);
        playlistList.add(playlist);

        // The adapter gets the same list instance the click handlers index, which keeps positions
        // aligned.
        PlaylistOverviewAdapter playlistAdapter = new PlaylistOverviewAdapter(this, playlistList, new Handler());

        setListAdapter(playlistAdapter);
    }

}
