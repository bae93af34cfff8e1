/*
 * Shows the media entries of one playlist and lets the user play, move or delete them. The
 * playlist comes by id from the launching intent or, for the quick list, is looked up as the
 * shortlist playlist. onCreate resolves playlistId and playlist first, because fillList switches
 * on the playlist type to read either play history or the stored entries. fillList always puts a
 * synthetic row of type 1000 at index 0, and the click handlers tell it apart from real media
 * (type below 1000) by that type. Every database access opens a fresh PlaylistDbAdapter and closes
 * it before returning, and edits end by calling fillList again to rebuild the adapter.
 */
package com.daldemex.player.media;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.ListMediaAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * PlaylistEntryList to show the entries of a play list
 */
public class PlaylistEntryList extends ListActivity {
	
	/**
	 * Reassigned by every fillList call; each use opens and closes it within one method.
	 */
	private PlaylistDbAdapter dbAdapter;
	/**
	 * Request code for the player and edit screens; no result handler in this class reads it.
	 */
	private static final int START_ACTIVITY = 0;
	
	/**
	 * Rows shown in the list, index for index: position 0 is the synthetic edit row, so database
	 * entries start at position 1.
	 */
	private List<Media> mediaList = new ArrayList<Media>();
	private int playlistId;
	private Playlist playlist;
	private ObvizoPreferences pref;
	ArrayList<String> fileList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);	
		setContentView(R.layout.list_gallery);

		Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);
		MenuHelper helper = new MenuHelper(this,MenuHelper.EntryType.LASTMEDIA);
		helper.initGallery(gallery,MenuHelper.MenuEntries.PLAYLIST);

		Intent i = getIntent();

		// load the playlist from database
		dbAdapter = new PlaylistDbAdapter();
		dbAdapter.open(this);
		// A quick-list launch ignores any passed id and resolves the playlist by its shortlist
		// type; otherwise a missing playlistid extra falls back to 0.
		boolean isQuicklist = i.getBooleanExtra("isquicklist",false);
		if(isQuicklist) {
			playlistId = dbAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);		
		} else {
			playlistId = i.getIntExtra("playlistid", 0);		
		}
		// Must run before fillList, which switches on playlist.getType().
		playlist = dbAdapter.getPlaylist(playlistId);
		dbAdapter.close();

		fillList();

		ListView lv = this.getListView();
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setTextFilterEnabled(true);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
			// The long press is consumed only on rows that get the action menu.
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) { 
				onLongListItemClick(v,pos,id);
				return mediaList.get(pos).getType() < 1000;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Media media = mediaList.get(position);
		Intent i;
		// The synthetic row at index 0 opens the edit screen for the whole playlist instead of
		// starting playback.
		if(media.getType() == 1000) {
			i = new Intent(this, PlaylistEntryEditList.class);
			i.putExtra("playlistid", playlistId);
		} else {
			i = new Intent(this, ObvizoPlayer.class);
			// The player queue is rebuilt from every real media row in list order, skipping the
			// synthetic row, and stored as the current playlist with the tapped position passed
			// unchanged before the player starts.
			ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
			for(Media m : mediaList) {
				if(m.getType() < 1000) {
					entries.add(new PlaylistEntry(m));
				}
			}
			PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
			playlistAdapter.open(this);
			playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA,entries,position);
			playlistAdapter.close();
			i.putExtra("playernewstart",true);
		}
		startActivityForResult(i, START_ACTIVITY);

	}

	protected void onLongListItemClick(View v, int position, long id) {
		ArrayList<String> actionList = new ArrayList<String>();
		final Media media = mediaList.get(position);
		// Only real media rows get the Move to / Delete menu; the synthetic row shows nothing on
		// long press, matching the false returned by the long-click listener.
		if(media.getType() < 1000) {
			actionList.add(pref.getText(T.MOVETO));
			actionList.add(pref.getText(T.DELETE));

			ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
			menuList.add(new MenuListEntry(R.drawable.blank_line,pref.getText(T.MOVETO)));
			menuList.add(new MenuListEntry(R.drawable.blank_line,pref.getText(T.DELETE)));

			MenuListAdapter adapter = new MenuListAdapter(this,menuList,true);

			new AlertDialog.Builder(this)
			.setTitle(pref.getText(T.ACTION))
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
						plAdapter.open(PlaylistEntryList.this);
						Cursor toPlaylistCursor = plAdapter.getNormalPlaylistsOld();
						// The names of the normal playlists label the target choices, and the
						// cursor is closed once they are copied into the array.
						final String[] toPlaylistArray = plAdapter.getPlaylistNameArray(toPlaylistCursor,1,pref.getTexte());
						toPlaylistCursor.close();		
						plAdapter.close();

						ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
						for(int j = 0 ; j < toPlaylistArray.length ; j++) {
							menuList.add(new MenuListEntry(R.drawable.blank_line,toPlaylistArray[j]));
						}						
						MenuListAdapter adapter = new MenuListAdapter(PlaylistEntryList.this,menuList,true);

						new AlertDialog.Builder(PlaylistEntryList.this)
						.setTitle(pref.getText(T.MOVETO))
						.setAdapter(adapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
								plAdapter.open(PlaylistEntryList.this);
								Cursor updateCursor = plAdapter.getNormalPlaylistsOld();
								// A new cursor sits before its first row, so moving which+1 steps
								// lands on row which; e.g. tapping the first name (0) moves one
								// step to row 0, and column 0 there is read as the target playlist
								// id.
								updateCursor.move(which+1);
								int newPlaylistId = updateCursor.getInt(0);
								updateCursor.close();
								// The entry is moved using the current playlist's type and the
								// chosen playlist id, then the list is rebuilt.
								plAdapter.movePlaylistEntry(playlist.getType(),newPlaylistId,media.getId());
								updateCursor.close();
								plAdapter.close();	
								Helper.showMessage(PlaylistEntryList.this, pref.getText(T.MESSAGE_TO_PLAYLIST_ADDED));
								fillList();
							}
						})
						.show();

						// Runs as soon as the chooser is shown, before any target is picked; the
						// chooser's own handler rebuilds again after the move.
						fillList();
						break;
					case 1:
						// The dialog theme is set before the confirmation is built and reset after
						// show() returns.
						Helper.setDialogTheme(PlaylistEntryList.this);
						new AlertDialog.Builder(PlaylistEntryList.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
						.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
								plAdapter.open(PlaylistEntryList.this);
								// Deletes by the current playlist's type and the media id, then
								// rebuilds the list so the row disappears.
								plAdapter.deletePlaylistEntry(playlist.getType(),media.getId());
								plAdapter.close();
								Helper.showMessage(PlaylistEntryList.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
								fillList();
							}
						})
						.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Canceled.
							}
						})
						.show();
						pref.resetTheme();
						break;

					}
				}
			})
			.show();   				
		}
	}

	private void fillList() {
		// fill list from database
		dbAdapter = new PlaylistDbAdapter();
		dbAdapter.open(this);
		// History playlists (A_LAST, B_RECENT) are read from play history rather than from stored
		// entries by id.
		switch (playlist.getType()) {
		case A_LAST:
			mediaList = dbAdapter.getLastPlayed();
			break;
		case B_RECENT:
			mediaList = dbAdapter.getRecentPlayed();
			break;
		default:
			mediaList = dbAdapter.getPlaylistEntries(playlistId);
			break;
		}
		dbAdapter.close();		

		// add dummy entry for "edit all" menu
		Media media = new Media();
		media.setId(999999);
		media.setType(1000);
		media.setName("Edit all entries");
		// Inserted at index 0, shifting every database row down one position; type 1000 marks it
		// as not playable.
		mediaList.add(0,media);

		ListMediaAdapter listAdapter = new ListMediaAdapter(this, mediaList, false, null);
		setListAdapter(listAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Building and handling the options menu are delegated to ActionHelper, so both methods
		// always return true.
		ActionHelper.createOptionMenu(this,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionHelper.startMenuActivity(this,item.getItemId());
		return true;
	}
}
