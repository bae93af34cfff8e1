/*
 * Turns suggestion cursor rows into views whose type comes from the first character of column 1
 * and whose id comes from column 0. bindView drops that first character from the shown text and
 * stores the type and id in a MediaEntry on the view. A click reads that MediaEntry back. A
 * station becomes the current radio playlist, a folder opens NameList, and a file builds a media
 * playlist from a full-text search and starts the player. setSearchTerm has to be called before a
 * file suggestion is clicked, because that search uses searchTerm.
 */
package com.daldemex.player.radio.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;

import com.daldemex.player.R;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.NameList;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;

/**
 * Represents an adapter for the search suggestions.
 */
public class SearchSuggestionAdapter extends CursorAdapter implements Filterable {
	/**
	 * Used only by file clicks, as the full-text search term.
	 */
	private String searchTerm;
	
	private ObvizoPreferences pref;
	
	/**
	 * Default constructor.
	 * @param context Activity
	 * @param cursor cursor
	 */
	public SearchSuggestionAdapter(Context context, Cursor cursor, ObvizoPreferences pref) {
		super(context, cursor);
		this.pref = pref;
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final Context mContext = context;
		
		final MediaEntryView view = (MediaEntryView) LayoutInflater.from(context)
				.inflate(R.layout.suggestion_list_item, parent, false);
		// This text still holds the type character; bindView replaces it straight after.
		view.setText(cursor.getString(1));
	    
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MediaEntryView tv = (MediaEntryView) view;
				MediaEntryView.MediaEntry entry = tv.getMediaEntry();
				// The text without the type character is used to find the folder or file.
				String filter = entry.getText();
				switch (entry.getEntryTyp()) {
				case STATION:
					String station = tv.getText().toString();
					FmDbAdapter dbFmAdapter = new FmDbAdapter();
					dbFmAdapter.open(mContext);
					// get the corresponding fmstation
					FMStation fmstation = dbFmAdapter.getFMStation(entry.getId());
					dbFmAdapter.close();
					ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
					entries.add(new PlaylistEntry(fmstation));
					PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
					playlistAdapter.open(context);
					playlistAdapter.insertCurrentPlaylist(
							PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
					playlistAdapter.close();
					break;

				case FOLDER:
					MediaDbAdapter dbFolderAdapter = new MediaDbAdapter();
					dbFolderAdapter.open(context);
					// The true flag is passed for a folder lookup; the file case passes false.
					Folder folder = dbFolderAdapter.getFolderIdFromFilter(filter, true);
					dbFolderAdapter.close();
					Intent i = new Intent(mContext, NameList.class);
					i.putExtra("filter", filter);
					i.putExtra("searchtype", MediaDbAdapter.SearchType.STARTSWITH.toString());
					i.putExtra("folderid", folder.getId());
					mContext.startActivity(i);
					break;

				case FILE:
					i = new Intent(mContext, ObvizoPlayer.class);
					entries = new ArrayList<PlaylistEntry>();

					MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
				dbMediaAdapter.open(context);
					folder = dbMediaAdapter.getFolderIdFromFilter(filter, false);
				Cursor folderCursor = dbMediaAdapter.getNameCursor(folder,
						MediaDbAdapter.SearchType.FULLTEXT, searchTerm, true);
				// trackCount is raised before the comparison, so a match on the third row sets
				// position to 3. A later match overrides an earlier one, and with no match
				// position stays 0.
				int trackCount = 0;
				int position = 0;

				while (folderCursor.moveToNext()) {
					trackCount++;
					if (folderCursor.getString(1) != null) {
						if (folderCursor.getString(1).equals(filter)) {
							position = trackCount;
						}
					}
						// Every row of the search is added to the playlist, not only the clicked
						// one.
						entries.add(new PlaylistEntry(dbMediaAdapter.getMedia(folderCursor.getString(2))));
				}
				folderCursor.close();
				dbMediaAdapter.close();
				
				PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
				dbPlaylistAdapter.open(context);
				dbPlaylistAdapter.insertCurrentPlaylist(
						PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entries, position);
				dbPlaylistAdapter.close();
					
				// This extra is set on the player intent together with the new current playlist.
				i.putExtra("playernewstart", true);
				mContext.startActivity(i);
					break;

				// MEDIA_PLAYLIST entries land here and do nothing on click.
				default:
					break;
			}
				}
		});
		return view;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		// The context is cast to Activity, so the adapter must be used with one.
		Activity activity = (Activity) context;
		MediaEntryView tv = (MediaEntryView) view;
		// Station, playlist and folder rows get a 60 pixel left padding; file rows reset it to 5.
		int padding = 60;
		MediaEntryView.MediaEntry entry = new MediaEntryView.MediaEntry();
		// Example: a row "Cabc" shows "abc" and is treated as a folder; a row whose first
		// character is not A, B or C is treated as a file.
		entry.setText(cursor.getString(1).substring(1));
		entry.setId(cursor.getInt(0));
		
		tv.setPadding(padding, 0, 0, 0);

		tv.setText(cursor.getString(1).substring(1));
		tv.setTextSize(16.0f);
		
		// the first character of the suggestion marks its type
		if (cursor.getString(1).startsWith("A")) {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.STATION);
			tv.setBackgroundResource(R.drawable.bg_radio);
		} else if (cursor.getString(1).startsWith("B")) {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.MEDIA_PLAYLIST);
			tv.setBackgroundResource(R.drawable.bg_playlist);
			tv.setTextSize(16.0f);
		} else if (cursor.getString(1).startsWith("C")) {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.FOLDER);
			tv.setBackgroundResource(R.drawable.bg_directory);
		} else {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.FILE);
			tv.setPadding(5, 0, 0, 0);
			tv.setBackgroundResource(R.drawable.bg_file);
		}
		tv.setMediaEntry(entry);
	}

	public String convertToString(Cursor cursor) {
		// Returns the suggestion without its type character, the same text bindView shows.
		return cursor.getString(1).substring(1);
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}
	
}
