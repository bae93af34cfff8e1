/*
 * Lists every stored playlist followed by two synthetic rows, one to create a playlist and one
 * showing help, and routes taps and long presses on them. fillList reads all playlists, appends
 * the two rows and installs a fresh adapter. It runs at start, after any delete, and whenever a
 * launched screen returns. A tap opens the entry list for a real playlist, the editor for the
 * create row, or a message dialog for the help row; a long press offers Edit and Delete only for
 * normal playlists.
 */
package com.daldemex.player.media;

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
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.PlaylistOverviewAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.PlaylistEdit;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class PlaylistOverview extends ListActivity {

	private PlaylistDbAdapter dbAdapter;	
	@SuppressWarnings("unused")
	private List<Folder> folderList;
	/**
	 * Request code for every launched screen; onActivityResult refills without checking it.
	 */
	private static final int START_ACTIVITY = 1;
	/**
	 * Rebuilt on each fillList; its last two elements are always the create and help rows.
	 */
	private List<Playlist> playlistList;
	private ObvizoPreferences pref;
	private ArrayList<String> selectedUrlList;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before fillList, which uses pref for the texts of the synthetic rows.
		pref = ObvizoPreferences.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_gallery);
		fillList();

		Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);
		MenuHelper helper = new MenuHelper(this,MenuHelper.EntryType.LASTMEDIA);
		helper.initGallery(gallery,MenuHelper.MenuEntries.PLAYLIST);

		getListView().setTextFilterEnabled(true);
		ListView lv = this.getListView();

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) { 
				onLongListItemClick(v,pos,id);
				// The press counts as handled only when the row is a normal playlist, the only
				// type given a menu.
				return playlistList.get(pos).getType() == Playlist.Type.D_NORMAL;
			}
		});        
	}

	protected void onLongListItemClick(View v, int position, long id) {
		ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
		final Playlist playlist = playlistList.get(position);		
		// Playlists of other types, including the synthetic rows, leave the menu list empty and so
		// get no dialog.
		if(playlist.getType() == Playlist.Type.D_NORMAL) {
    		menuList.add(new MenuListEntry(R.drawable.blank_line,pref.getText(T.EDIT)));
    		menuList.add(new MenuListEntry(R.drawable.blank_line,pref.getText(T.DELETE)));						
		}
    	
    	if(menuList.size() > 0) {
    		MenuListAdapter adapter = new MenuListAdapter(this,menuList,true);
    		new AlertDialog.Builder(this)
    		.setTitle(pref.getText(T.ACTION))
    		.setAdapter(adapter, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				switch (which) {
    				case 0:
    		   			Intent i = new Intent(PlaylistOverview.this, PlaylistEdit.class);
    					// Edit passes the id under _id, while the create row starts the same
    					// screen with playlistid set to 0.
    					i.putExtra("_id",playlist.getId());
    					startActivityForResult(i, START_ACTIVITY);
    					break;
    				case 1:
    					// The dialog theme is set before the confirmation is built and reset once
    					// show() returns.
    					Helper.setDialogTheme(PlaylistOverview.this);
    	    			new AlertDialog.Builder(PlaylistOverview.this)
    	    	    	.setIcon(R.drawable.alert_dialog_icon)
    	    	    	.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
    	    	    	.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
    	    	    		public void onClick(DialogInterface dialog, int whichButton) {
    	    	    			PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
    	    	    			dbPlaylist.open(PlaylistOverview.this);
    	    	    			// After the delete the list is reread so the removed playlist
    	    	    			// drops out.
    	    	    			dbPlaylist.deletePlaylist(playlist);
    	    	    			dbPlaylist.close();	
    	    	    			Helper.showMessage(PlaylistOverview.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
    	    	                fillList();
    	    	    		}
    	    	    	})
    	    	    	.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
    	    	    		public void onClick(DialogInterface dialog, int whichButton) {
    	    					// canceled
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Playlist playlist = playlistList.get(position);

		Intent i;
		switch (playlist.getType()) {
		// The synthetic rows are dispatched by type; every other playlist, including history
		// types, opens its entry list.
		case E_NEWPLAYLIST:
			i = new Intent(this, PlaylistEdit.class);
			i.putExtra("playlistid", 0);
			startActivityForResult(i, START_ACTIVITY);
			break;
		case F_HELP:
			Helper.setDialogTheme(this);
			new AlertDialog.Builder(this)
	    	.setIcon(R.drawable.alert_dialog_icon)
	    	.setTitle(pref.getText(T.MESSAGE_EDIT_DELETE))
	    	.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// do nothing
	    		}
	    	})
	    	.show();
			pref.resetTheme();
			break;
		default:
			i = new Intent(this, PlaylistEntryList.class);
			i.putExtra("playlistid", playlist.getId());
			startActivityForResult(i, START_ACTIVITY);
			break;
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// Refilled for any request or result code, so edits and deletions made in child screens
		// show on return.
		fillList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionHelper.createOptionMenu(this,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionHelper.startMenuActivity(this,item.getItemId());
		return true;
	}


	/**
	 * Fill the list with all playlists
	 */
	private void fillList() {

		// fill list from database
		dbAdapter = new PlaylistDbAdapter();
		dbAdapter.open(this);
		// The database rows come first in list order; the synthetic rows below are appended after
		// them.
		playlistList = dbAdapter.getAllPlaylists();		
		dbAdapter.close();

		Playlist playlist = new Playlist();
		// Ids 1000 and 1001 tag the two synthetic rows, but click handling goes by type, not id.
		playlist.setId(1000);
		playlist.setName(pref.getText(T.NEWPLAYLIST));
		playlist.setType(Playlist.Type.E_NEWPLAYLIST);
		playlistList.add(playlist);

		Playlist playlist2 = new Playlist();
		playlist2.setId(1001);
		playlist2.setName(pref.getText(T.HELP));
		playlist2.setType(Playlist.Type.F_HELP);
		playlistList.add(playlist2);


		// A new Handler bound to the calling thread is given to the adapter on each refill.
		PlaylistOverviewAdapter playlistAdapter = new PlaylistOverviewAdapter(this, playlistList, new Handler());

		setListAdapter(playlistAdapter);
	}
}
