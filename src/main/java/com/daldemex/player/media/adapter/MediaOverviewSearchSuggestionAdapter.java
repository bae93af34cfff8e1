/*
 * Shows search suggestions from a cursor whose column 1 holds a one-character type prefix followed
 * by the display text, where "A" marks a folder and anything else a file. bindView strips the
 * prefix, styles the row by type and records each entry by its text in entryList. The click
 * listener set up in newView looks the clicked text up there, so it depends on bindView having run
 * for that row. A folder click opens NameList with a starts-with filter. A file click runs a
 * full-text query using the term stored through setSearchTerm and then starts the player.
 */
package com.daldemex.player.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.NameList;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaOverviewSearchSuggestionAdapter extends CursorAdapter implements Filterable {

	private ObvizoPreferences pref = null;
	private Context mContext = null;
	private Folder folder = null;
	private String searchTerm = null;
	/**
	 * Maps the prefix-free display text to its entry; a later row with the same text replaces the
	 * earlier one, so a file and a folder sharing a name keep whichever was bound last.
	 */
	private  HashMap<String, MediaEntryView.MediaEntry> entryList = new HashMap<String, MediaEntryView.MediaEntry>();

	public MediaOverviewSearchSuggestionAdapter(final Context context, Cursor c, ObvizoPreferences pref) {
		super(context, c);

		this.pref = pref;
		this.mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.suggestion_list_item, parent, false);

		// Keeps the context passed to newView so the click listener can start activities with it.
		final Context mContext=context;
		
		// This still includes the type prefix; bindView later replaces it with the stripped text,
		// which is the key the click listener looks up.
		view.setText(cursor.getString(1));

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView)v;
				String filter = tv.getText().toString();
				tv.getBackground();

				// ist ein Directory
				if (entryList.get(filter).getEntryTyp() == MediaEntryView.MediaEntry.EntryTyp.FOLDER) {
					Intent i = new Intent(mContext, NameList.class);
					i.putExtra("filter", filter);
					i.putExtra("searchtype", MediaDbAdapter.SearchType.STARTSWITH.toString());
					if (folder != null) {
						i.putExtra("folderid", folder.getId());
					}
					mContext.startActivity(i);
				}
				
				// ist dann ein File
				else {
					Intent i = new Intent(mContext, ObvizoPlayer.class);
					
					ArrayList<String> selectedUrlList = new ArrayList<String>();

					MediaDbAdapter dbAdapter = new MediaDbAdapter();
					dbAdapter.open(mContext);

					// Searches with the term last given to setSearchTerm, so that setter must be
					// called before a file suggestion is clicked.
					final Cursor folderCursor = dbAdapter.getNameCursor(folder, MediaDbAdapter.SearchType.FULLTEXT, getSearchTerm());
					int cntr = 0;
					while (folderCursor.moveToNext()) {
						cntr++;
						if (folderCursor.getString(1) != null && folderCursor.getString(1).equals(filter)) {
						}
						selectedUrlList.add(folderCursor.getString(2));
					}
					folderCursor.close();
					dbAdapter.close();
					
					PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
					playlistAdapter.open(mContext);

					playlistAdapter.close();
				
					i.putExtra("playernewstart", true);
					mContext.startActivity(i);
				}
			}
		});
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final Activity activity = (Activity)context;
		
		TextView tv = (TextView) view;

		int padding=60;
		MediaEntryView.MediaEntry entry = new MediaEntryView.MediaEntry();
		// Drops the one-character type prefix, for example "ARock" becomes "Rock", stored as a
		// folder.
		entry.setText(cursor.getString(1).substring(1));
		
		if (cursor.getString(1).startsWith("A")) {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.FOLDER);
			tv.setBackgroundResource(R.drawable.bg_directory);
			tv.setPadding(padding , 0, 0, 0);
			tv.setText(cursor.getString(1).substring(1));
			tv.setTextSize(16);
		}
		else {
			entry.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.FILE);
			tv.setPadding(5 , 0, 0, 0);
			tv.setBackgroundResource(R.drawable.bg_file);
			tv.setText(cursor.getString(1).substring(1));
			tv.setTextSize(14);
		}
		
		this.entryList.put(entry.getText(), entry);
	}

	@Override
	public String convertToString(Cursor cursor) {
		// Returns the prefix-free text, matching what the row shows and the key in entryList.
		return cursor.getString(1).substring(1);
	}

	/**
	 * @return the searchTerm
	 */
	public String getSearchTerm() {
		return searchTerm;
	}

	/**
	 * @param searchTerm the searchTerm to set
	 */
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

}
