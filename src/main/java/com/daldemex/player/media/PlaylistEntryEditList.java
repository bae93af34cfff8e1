/*
 * Shows the entries of one playlist in a multiple-choice list and lets the user delete the checked
 * entries, move them to another normal playlist, clear the playlist, or start playback of the
 * whole list from a tapped row. The playlist comes from the intent: the shortlist when isquicklist
 * is set, else the playlistid extra. fillList reloads mediaList from the database after every
 * change, and checked positions are mapped back into mediaList by index. Each database access
 * opens its own PlaylistDbAdapter and closes it afterwards.
 */
package com.daldemex.player.media;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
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

public class PlaylistEntryEditList extends ListActivity {
	   private static final int START_ACTIVITY = 0;
	   private ObvizoPreferences pref;
	   private PlaylistDbAdapter dbAdapter;
	   private int playlistId;
	   private Playlist playlist;
	   private Cursor playlistCursor;
	   ArrayList<String> fileList=new ArrayList<String>();
	   /**
	    * Rows shown in the list, in display order; list positions index into it.
	    */
	   private List<Media> mediaList = new ArrayList<Media>();
      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         pref = ObvizoPreferences.getInstance(this);
         setContentView(R.layout.media_playlistentry_edit_list);
 		
         final Intent i = getIntent();
		 dbAdapter = new PlaylistDbAdapter();
		 dbAdapter.open(PlaylistEntryEditList.this);
		 // Without isquicklist and without playlistid the id defaults to 0.
		 final boolean isQuicklist = i.getBooleanExtra("isquicklist", false);
		 if(isQuicklist)
			 playlistId = dbAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);
		 else
		 {
			 playlistId = i.getIntExtra("playlistid", 0);
		 }
		 playlist = dbAdapter.getPlaylist(playlistId);
		 dbAdapter.close();
		 fillList();
		 ImageButton buttonMoveTo = (ImageButton) findViewById(R.id.button_toplaylist);
		 ImageButton buttonDelete = (ImageButton) findViewById(R.id.button_delete);
		 ImageButton buttonDeleteAll = (ImageButton) findViewById(R.id.button_delete_all);
		 buttonDelete.setOnClickListener(new View.OnClickListener()
		 {
 		@Override
			public void onClick(View v) {
 			Helper.setDialogTheme(PlaylistEntryEditList.this);
	        new AlertDialog.Builder(PlaylistEntryEditList.this)
	        .setIcon(R.drawable.alert_dialog_icon)
	        .setTitle(pref.getText(T.QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED))
	        .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
				plAdapter.open(PlaylistEntryEditList.this);
				// Keys are list positions, which match indexes in mediaList because fillList built
				// the adapter from that list.
				SparseBooleanArray sa = PlaylistEntryEditList.this.getListView().getCheckedItemPositions();
				for (int j=0; j<sa.size(); j++)
				{
					// unchecked items stay in the array with a false value
					if (!sa.valueAt(j))
						continue;
					Media media = mediaList.get(sa.keyAt(j));
					// Entries are removed by media id within the playlist's type.
					plAdapter.deletePlaylistEntry(playlist.getType(), media.getId());
				}
	    		plAdapter.close();
	    		// Reloads so that the list and mediaList no longer contain the removed rows.
	    		fillList();
				Helper.showMessage(PlaylistEntryEditList.this,  pref.getText(T.MESSAGE_PLAYLIST_REMOVED_ENTRIES_SELECTED));
	        	}
	        })
	        .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        })
	       .show();
	       // show() does not block, so the theme set before building the dialog is reset as soon
	       // as the dialog is displayed.
	       pref.resetTheme();
		}});
      
		 buttonMoveTo.setOnClickListener(new View.OnClickListener()
		 {
			@Override
	    public void onClick(View buttonView) {
				PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
				plAdapter.open(PlaylistEntryEditList.this);
				// The names in the dialog come from the same query that is read again on
				// selection, so both must list the playlists in the same order.
				Cursor toPlaylistCursor = plAdapter.getNormalPlaylistsOld();
				String[] toPlaylistArray = plAdapter.getPlaylistNameArray(toPlaylistCursor, 1, pref.getTexte());
				toPlaylistCursor.close();
	        	plAdapter.close();
	        	ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
	        	for(int j = 0; j < toPlaylistArray.length; j++)
	        	{
	        		menuList.add(new MenuListEntry(R.drawable.blank_line, toPlaylistArray[j]));
	        	}
	 		   	MenuListAdapter adapter = new MenuListAdapter(PlaylistEntryEditList.this, menuList, true);
		        new AlertDialog.Builder(PlaylistEntryEditList.this)
		        .setTitle(pref.getText(T.MOVETO))
		        .setAdapter(adapter, new DialogInterface.OnClickListener() 
		        {
		        	public void onClick(DialogInterface dialog, int which) 
		        	{
		        		PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
	    				plAdapter.open(PlaylistEntryEditList.this);
	    				Cursor updateCursor = plAdapter.getNormalPlaylistsOld();
	    				// the cursor starts before the first row
	    				updateCursor.move(which + 1);
	    				// Column 0 of the chosen row is taken as the target playlist id; with
	    				// which 0 that is the first playlist in the query.
	    				int newPlaylistId = updateCursor.getInt(0);
	    				updateCursor.close();
	    				SparseBooleanArray sa = PlaylistEntryEditList.this.getListView().getCheckedItemPositions();
	    				for (int j=0; j<sa.size(); j++)
	    				{
	    					// unchecked items stay in the array with a false value
	    					if (!sa.valueAt(j))
	    						continue;
	    					Media media = mediaList.get(sa.keyAt(j));
	    					// Each checked entry is moved from this playlist's type to the chosen
	    					// playlist by media id.
	    					plAdapter.movePlaylistEntry(playlist.getType(), newPlaylistId, media.getId());
	    				}
	    				updateCursor.close();
	    	        	plAdapter.close();
	    				Helper.showMessage(PlaylistEntryEditList.this,  pref.getText(T.MESSAGE_TO_PLAYLIST_MOVED_ENTRIES));
	    				fillList();
		        	}
		        })
		        .show();
			}});
		 
			buttonDeleteAll.setOnClickListener(new View.OnClickListener()
			 {
	 		@Override
				public void onClick(View v) {
	 			Helper.setDialogTheme(PlaylistEntryEditList.this);
		        new AlertDialog.Builder(PlaylistEntryEditList.this)
		        .setIcon(R.drawable.alert_dialog_icon)
		        .setTitle(pref.getText(T.QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL))
		        .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
					plAdapter.open(PlaylistEntryEditList.this);
					// Clears by playlist id, whereas the single deletes above go by playlist type.
					plAdapter.deletePlaylistEntries(playlistId);
		    		plAdapter.close();
		    		fillList();
					Helper.showMessage(PlaylistEntryEditList.this,  pref.getText(T.MESSAGE_PLAYLIST_REMOVED_ENTRIES_ALL));
		        	}
		        })
		        .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	}
		        })
		       .show();
		       pref.resetTheme();
		 }});
      }
		 
		 @Override
		 protected void onListItemClick(ListView l, View v, int position, long id) 
	     {
	          // Tapping a row queues the whole list, not only the tapped entry, as the current
	          // media playlist.
	          Intent i = new Intent(this, ObvizoPlayer.class);
	          ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
			  for (Media media :  mediaList)
				  entries.add(new PlaylistEntry(media));
		      PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
		      playlistAdapter.open(this);
		      // The start position is passed one higher than the list index: tapping the third row
		      // (position 2) passes 3.
		      playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entries, position + 1);
		      playlistAdapter.close();
	          i.putExtra("playernewstart", true);
	          startActivityForResult(i, START_ACTIVITY);
	      }
		 
		 private void fillList()
		 {
			dbAdapter = new PlaylistDbAdapter();
			dbAdapter.open(PlaylistEntryEditList.this);
			// A_LAST and B_RECENT read from the play history queries instead of stored entries, so
			// the same screen serves those lists.
			switch (playlist.getType())
			{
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
			ListMediaAdapter listAdapter = new ListMediaAdapter(this, mediaList, true, null);
			dbAdapter.close();
			this.setListAdapter(listAdapter);
			ListView listView = getListView();
		    // Rows take no focus, so taps reach the list and toggle the check state in
		    // multiple-choice mode.
		    listView.setItemsCanFocus(false);
		    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 }
		 
		 @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
			 // Menu creation and item handling are delegated to ActionHelper, and both methods
			 // return true to mark the event as handled.
			 ActionHelper.createOptionMenu(this, menu);
			 return true;
		 }
		 
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
			 ActionHelper.startMenuActivity(this, item.getItemId());
			 return true;
		 }
		 
}
