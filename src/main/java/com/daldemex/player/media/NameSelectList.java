/*
 * Shows the media names of one folder, filtered by a search type and text taken from the launching
 * intent, in a multiple-choice list, and sends the checked rows to one of three targets. Play
 * replaces the current media playlist and starts the player; the other two buttons append to a
 * chosen normal playlist or to the shortlist. Each button handler reads the checked list positions
 * and reopens its database adapters. It then queries again with the folder, searchType and filter
 * saved in onCreate, and treats each position as a row index. Those fields must therefore stay
 * unchanged while the list is shown. The options menu is handled by ActionHelper.
 */
package com.daldemex.player.media;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class NameSelectList extends ListActivity {

	/**
	 * Request code passed to startActivityForResult when the player is launched.
	 */
	private static final int START_ACTIVITY = 0;

	/**
	 * Replaced by a new, freshly opened adapter in each button handler.
	 */
	private MediaDbAdapter dbAdapter;

	private Cursor folderCursor;

	/**
	 * Loaded once in onCreate and reused by every handler's query.
	 */
	Folder folder;

	/**
	 * searchType is later parsed with SearchType.valueOf, so it must be an enum constant name; an
	 * unknown name throws IllegalArgumentException.
	 */
	private String url = "", prefix = "", filter = "", searchType = "";
	private ObvizoPreferences pref;

	ArrayList<String> fileList = new ArrayList<String>();

	/**
	 * Playlist names in cursor order; a tap on the dialog's index N is resolved against cursor row
	 * N.
	 */
	private String[] playlistArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		
		this.pref = ObvizoPreferences.getInstance(this);
		
		setContentView(R.layout.media_name_select_list);
		pref.getTexte();
	
		// Hole Information über akuellen Ordner
		Intent i = this.getIntent();

		filter = i.getStringExtra("filter");
		searchType = i.getStringExtra("searchtype");

		// Without a "searchtype" extra the list falls back to the FULLTEXT search.
		if (searchType == null)
			this.searchType = MediaDbAdapter.SearchType.FULLTEXT.toString();

		url = i.getStringExtra("url");
		prefix = i.getStringExtra("prefix");
		// A missing "folderid" extra gives id 0.
		int folderId = i.getIntExtra("folderid", 0);
		// Datenbank öffnen
		dbAdapter = new MediaDbAdapter();
		try {
			dbAdapter.open(this);

			// Ordner anhand der Id holen
			folder = dbAdapter.getLocalFolder(folderId);

			// Filelisten
			folderCursor = dbAdapter.getNameCursor(folder, MediaDbAdapter.SearchType.valueOf(searchType), filter);

			// Column 1 of the name cursor becomes the row text, so list position N is cursor row
			// N, which every handler relies on.
			ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,
					R.layout.row_multiple_choice, dbAdapter.cursorToArray(
							folderCursor, 1));

			setListAdapter(fileList);
			// Safe to close here because the rows were already copied into the adapter's array.
			folderCursor.close();

		}
		catch (Exception e) {
			// On any failure the error is reported and no adapter is set, leaving the list empty.
			Helper.sendException(getApplicationContext(), e);
			try
			{	
			dbAdapter.close();
			}
			catch(Exception ignored) {}
		}

		
		ListView list = getListView();
		list.setItemsCanFocus(false);
		// Multiple-choice mode is what makes getCheckedItemPositions return all the ticked rows.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		ImageButton buttonPlay = (ImageButton) findViewById(R.id.button_play);
		ImageButton buttonToQuicklist = (ImageButton) findViewById(R.id.button_toquicklist);
		ImageButton buttonToPlaylist = (ImageButton) findViewById(R.id.button_toplaylist);

		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Keys are list positions; a position that was checked and then unchecked stays in
				// the array with value false.
				SparseBooleanArray sa = getListView().getCheckedItemPositions();

				if (sa.size() == 0) {
					Helper.setDialogTheme(NameSelectList.this);
					new AlertDialog.Builder(NameSelectList.this)
							.setMessage(pref.getText(T.MESSAGE_SELECT_ENTRIES))
							.setPositiveButton("SUCCESS", null).show();
					pref.resetTheme();

				} else {

					dbAdapter = new MediaDbAdapter();
					dbAdapter.open(NameSelectList.this);

					// Unsorted, like the cursor the list shows.
					List<Media> nameList = dbAdapter.getNameList(folder,
							MediaDbAdapter.SearchType.valueOf(searchType),
							filter, false);

					ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();

					// Only entries whose value is true are added, so entries keeps the on-screen
					// order of the positions.
					for (int i = 0; i < sa.size(); i++) {

						if (!sa.valueAt(i))
							continue;

						// The key is a list position, used directly as the row.
						entries.add(new PlaylistEntry(nameList.get(sa.keyAt(i))));
					}

					dbAdapter.close();

					PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
					plAdapter.open(NameSelectList.this);
					// Hands the selection to the current playlist as type MEDIA before the player
					// is started.
					plAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entries, 1);
					plAdapter.close();

					Intent i = new Intent(NameSelectList.this,
							ObvizoPlayer.class);
					
					// Passed to ObvizoPlayer as "playernewstart" = true.
					i.putExtra("playernewstart", true);

					startActivityForResult(i, START_ACTIVITY);

				}
			}
		});

		buttonToPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				getListView();

				SparseBooleanArray sa = getListView().getCheckedItemPositions();

				if (sa.size() == 0) {
					Helper.setDialogTheme(NameSelectList.this);
					new AlertDialog.Builder(NameSelectList.this)
							.setMessage(pref.getText(T.MESSAGE_SELECT_ENTRIES))
							.setPositiveButton("SUCCESS", null).show();
					pref.resetTheme();
				} else {

					PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();

					plAdapter.open(NameSelectList.this);

					// The cursor is read in column 1 to build the dialog's names and closed at
					// once; the dialog's click handler queries it again.
					Cursor playlistCursor = plAdapter.getNormalPlaylistsOld();
					playlistArray = plAdapter.getPlaylistNameArray(
							playlistCursor, 1, pref.getTexte());
					playlistCursor.close();

					plAdapter.close();

					ArrayList<MenuListEntry> listArray = new ArrayList<MenuListEntry>();

					// One menu row per playlist name, each with the same blank_line icon.
					for (int i = 0; i < playlistArray.length; i++) {
						listArray.add(new MenuListEntry(R.drawable.blank_line, playlistArray[i]));
					}

					MenuListAdapter adapter = new MenuListAdapter(NameSelectList.this, listArray, true);

					new AlertDialog.Builder(NameSelectList.this)
							.setTitle(pref.getText(T.MESSAGE_ADD_TO_PLAYLIST))
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
											plAdapter
													.open(NameSelectList.this);

											Cursor playlistCursor = plAdapter
													.getNormalPlaylistsOld();

											// A new cursor starts before the first row, so
											// move(which + 1) lands on row which; for example, a
											// tap on the first entry (which 0) gives move(1) and
											// row 0.
											playlistCursor.move(which + 1);
											// Column 0 of the playlist cursor is taken as the
											// playlist id.
											int playlistId = playlistCursor
													.getInt(0);

											playlistCursor.close();

											SparseBooleanArray sa = getListView()
													.getCheckedItemPositions();

											dbAdapter = new MediaDbAdapter();
											dbAdapter.open(NameSelectList.this);

											// Queried again with the same folder, search type and
											// filter, so the positions map onto the rows that were
											// displayed.
											folderCursor = dbAdapter
													.getNameCursor(
															folder,
															MediaDbAdapter.SearchType
																	.valueOf(searchType),
															filter);

											for (int i = 0; i < sa.size(); i++) {

												if (!sa.valueAt(i))
													continue;

												folderCursor
														.moveToPosition(sa
																.keyAt(i));

												// Column 1 is the displayed name; columns 1 and 2
												// are stored together as a playlist entry.
												plAdapter.insertPlaylistEntries(
														playlistId,
														folderCursor
																.getString(1),
														folderCursor
																.getString(2));

											}

											folderCursor.close();
											dbAdapter.close();
											plAdapter.close();

											Helper.showMessage(
													NameSelectList.this,
													pref.getText(T.MESSAGE_TO_PLAYLIST_ADDED_ENTRIES));

										}
									}).show();

				}

			}
		});

		buttonToQuicklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				getListView();

				// Only this handler catches errors, so a failing query or insert here is reported
				// instead of ending the activity.
				try {
					SparseBooleanArray sa = getListView()
							.getCheckedItemPositions();

					if (sa.size() == 0) {
						Helper.setDialogTheme(NameSelectList.this);
						new AlertDialog.Builder(NameSelectList.this)
								.setMessage(pref.getText(T.MESSAGE_SELECT_ENTRIES))
								.setPositiveButton("SUCCESS", null).show();
						pref.resetTheme();
					} else {

						PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
						plAdapter.open(NameSelectList.this);
					
						dbAdapter = new MediaDbAdapter();
						dbAdapter.open(NameSelectList.this);

						folderCursor = dbAdapter.getNameCursor(folder,
								MediaDbAdapter.SearchType.valueOf(searchType),
								filter);

						for (int i = 0; i < sa.size(); i++) {

							if (!sa.valueAt(i))
								continue;

							folderCursor.moveToPosition(sa.keyAt(i));

							// The shortlist id is looked up again for each checked row.
							plAdapter.insertPlaylistEntries(plAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST),
									folderCursor.getString(1),
									folderCursor.getString(2));

						}
						folderCursor.close();
						dbAdapter.close();

						plAdapter.close();
						
						Helper.showMessage(
								NameSelectList.this,
								pref.getText(T.MESSAGE_TO_QUICKLIST_ADDED_ENTRIES));

					}
				} catch (Exception e) {
					Helper.sendException(getApplicationContext(), e);
					Log.e("error", "Fehler", e);
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu contents come from ActionHelper; returning true makes the menu show.
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every item id is passed to ActionHelper, and the item always counts as handled.
		ActionHelper.startMenuActivity(this, menuItem.getItemId());
		return true;
	}
}
