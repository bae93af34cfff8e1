/*
 * Shows the media entries of one local folder that match a filter and search type taken from the
 * starting intent, with an extra first row that opens NameSelectList to edit all entries. Tapping
 * any other row starts ObvizoPlayer, and a long press opens an action menu to delete, rename, add
 * to the quick list or add to a playlist. Delete and rename open a fresh MediaDbAdapter, change
 * the entry, close the adapter and call fillList, so list positions always index the current
 * mediaList.
 */
package com.daldemex.player.media;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.ListMediaAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class NameList extends ListActivity {
	private static final int START_ACTIVITY = 0;

	private MediaDbAdapter dbAdapter;
	Folder folder;
	private Cursor folderCursor;
	private ObvizoPreferences pref;
	/**
	 * These four values come from the intent extras and may be null; fillList treats a null
	 * searchType as FULLTEXT, and url supplies the directory used when renaming.
	 */
	private String url = "";
	private String prefix = "";
	private String filter = "";
	private String searchType = "";

	ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Index 0 always holds the marker row of type 1000 added by fillList; real media rows have
	 * types below 1000.
	 */
	private List<Media> mediaList = new ArrayList<Media>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.list_gallery);

		Intent i = getIntent();
		filter = i.getStringExtra("filter");
		searchType = i.getStringExtra("searchtype");
		url = i.getStringExtra("url");
		prefix = i.getStringExtra("prefix");
		// A missing folderid extra falls back to 0.
		int folderId = i.getIntExtra("folderid", 0);
		dbAdapter = new MediaDbAdapter();
		// Any exception during setup is reported through Helper.sendException, and the setup steps
		// after the failing one are skipped.
		try {
			dbAdapter.open(this);
			folder = dbAdapter.getLocalFolder(folderId);
			dbAdapter.close();

			fillList();

			ListView listView = getListView();
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);

			MenuHelper helper = new MenuHelper(this, MenuHelper.EntryType.LASTMEDIA);
			helper.initGallery(gallery, MenuHelper.MenuEntries.MEDIA);
			ListView lv = getListView();
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
					onLongListItemClick(v, pos, id);
					// Only real media rows consume the long press; for the marker row it returns
					// false, and onLongListItemClick does nothing for it.
					return mediaList.get(pos).getType() < 1000;
				}
			});
		} catch (Exception e) {
			Helper.sendException(getApplicationContext(), e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Media media = mediaList.get(position);
		// The marker row forwards the same filter, search type, url, prefix and folder id, so
		// NameSelectList can load the same set of entries.
		if (media.getType() == 1000) {
			Intent i = new Intent(this, NameSelectList.class);
			i.putExtra("filter", filter);
			i.putExtra("searchtype", searchType);
			i.putExtra("url", url);
			i.putExtra("prefix", prefix);
			i.putExtra("folderid", folder.getId());
			startActivityForResult(i, START_ACTIVITY);
		} else {
			Intent i = new Intent(this, ObvizoPlayer.class);

			ArrayList<String> selectedUrlList = new ArrayList<String>();

			for (Media m : mediaList) {
				if (m.getType() < 1000) {
					selectedUrlList.add(m.getUrl());
				}
			}

			PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
			playlistAdapter.open(this);

			playlistAdapter.close();

			// When the player returns, onActivityResult rebuilds the list.
			i.putExtra("playernewstart", true);

			startActivityForResult(i, START_ACTIVITY);
		}
	}

	/**
	 * The menu rows are added in the order remove, rename, quick list, playlist, and the switch
	 * below maps which 0 to 3 to that same order, so both must change together.
	 */
	protected void onLongListItemClick(View v, int position, long id) {
		final Media media = mediaList.get(position);
		if (media.getType() < 1000) {
			ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_REMOVE_FROM_SDCARD)));
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.RENAME)));
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_ADD_TO_QUICKLIST)));
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_ADD_TO_PLAYLIST)));

			MenuListAdapter adapter = new MenuListAdapter(this, menuList, true);

			new AlertDialog.Builder(this).setTitle(pref.getText(T.ACTION)).setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // remove
						// The dialog theme is set before the confirmation dialog is built and
						// reset right after it is shown.
						Helper.setDialogTheme(NameList.this);
						new AlertDialog.Builder(NameList.this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
								.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The dbAdapter field is replaced with a new adapter for
										// the delete, and fillList then rebuilds the list without
										// the removed entry.
										dbAdapter = new MediaDbAdapter();
										dbAdapter.open(NameList.this);
										dbAdapter.deleteLocalMedia(media);
										dbAdapter.close();
										Helper.showMessage(NameList.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
										fillList();
									}
								}).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										/* User clicked Cancel */
									}
								}).show();
						pref.resetTheme();
						break;
					case 1: // rename
						LayoutInflater factory = LayoutInflater.from(NameList.this);
						final View textEntryView = factory.inflate(R.layout.fm_new_folder_alert, null);

						TextView title = (TextView) textEntryView.findViewById(R.id.fm_new_folder_view);
						title.setText(pref.getText(T.FILENAME));

						Helper.setDialogTheme(NameList.this);
						new AlertDialog.Builder(NameList.this)
								.setTitle(pref.getText(T.MESSAGE_RENAME_FILE))
								.setView(textEntryView)
								.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										EditText titleEdit = (EditText) textEntryView.findViewById(R.id.fm_new_folder_edit);

										// An empty name only shows a message and leaves the entry
										// unchanged.
										if (titleEdit.getEditableText().toString() == null || titleEdit.getEditableText().toString().length() == 0) {
											Helper.setDialogTheme(NameList.this);
											new AlertDialog.Builder(NameList.this).setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD)).setPositiveButton(
													"SUCCESS", null).show();
											pref.resetTheme();
										} else {
											dbAdapter = new MediaDbAdapter();
											dbAdapter.open(NameList.this);
											String name = titleEdit.getEditableText().toString();
											// A name without a dot gets the extension of the media
											// URL, or ".mp3" if that URL has no dot; for example
											// "song" with URL "/sdcard/music/a.ogg" becomes
											// "song.ogg". Names that already contain a dot are
											// kept as typed.
											if(name.indexOf('.') == -1){
												String extension = ".mp3";
												if(media.getUrl().lastIndexOf('.') > -1){
													extension = media.getUrl().substring(media.getUrl().lastIndexOf('.'));
												}
												name +=  extension;
											}
											media.setName(name);
											// The new URL uses the directory of the activity's url
											// extra, not of the media URL: url "/sdcard/music/x"
											// and name "song.ogg" give "/sdcard/music/song.ogg"; a
											// url with no slash gives the bare name.
											if (url.indexOf('/') > -1) {
												media.setUrl(url.substring(0, url.lastIndexOf('/') + 1) + name);
											} else {
												media.setUrl(name);
											}
											dbAdapter.updateLocalMedia(media);
											dbAdapter.close();
											fillList();
										}
									}
								}).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										/* User clicked Cancel */
									}
								}).show();
						pref.resetTheme();
						break;
					case 2: // add to quicklist
						try {
							PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
							plAdapter.open(NameList.this);
							// Looks up the playlist of type C_SHORTLIST and appends the entry's
							// name and URL to it; any failure is reported instead of shown.
							int playlistId = plAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);
							plAdapter.insertPlaylistEntries(playlistId, media.getName(), media.getUrl());
							
							plAdapter.close();
							
							Helper.showMessage(NameList.this,pref.getText(T.MESSAGE_TO_QUICKLIST_ADDED));							
						} catch (Exception e) {
							Helper.sendException(getApplicationContext(), e);
						}
						break;
					case 3: // add to playlist
						try {
							PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();
							String[] playlistArray = null;
							Cursor playlistCursor = null;
							// Each close runs in its own try, so a failure closing the cursor
							// still lets the adapter close; both errors are reported.
							try {
								plAdapter.open(NameList.this);
								playlistCursor = plAdapter.getNormalPlaylistsOld();
								playlistArray = plAdapter.getPlaylistNameArray(playlistCursor, 1, pref.getTexte());
							} finally {
								try {
									playlistCursor.close();
								} catch (Exception e) {
									Helper.sendException(getApplicationContext(), e);
								}
								try {
									plAdapter.close();
								} catch (Exception e) {
									Helper.sendException(getApplicationContext(), e);
								}
							}

							// The playlist names become rows of a second dialog, in the same order
							// as the cursor rows read again below.
							ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
							for (int j = 0; j < playlistArray.length; j++) {
								menuList.add(new MenuListEntry(R.drawable.blank_line, playlistArray[j]));
							}

							MenuListAdapter adapter = new MenuListAdapter(NameList.this, menuList, true);

							new AlertDialog.Builder(NameList.this).setTitle(pref.getText(T.MESSAGE_ADD_TO_PLAYLIST)).setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												PlaylistDbAdapter plAdapter = new PlaylistDbAdapter();

												plAdapter.open(NameList.this);
												// The playlists are queried again when the user
												// picks one; move(which + 1) starts from before the
												// first row, so which 0 lands on row 0, and column 0
												// of that row is used as the playlist id.
												Cursor playlistCursor = plAdapter.getNormalPlaylistsOld();
												playlistCursor.move(which + 1);
												plAdapter.insertPlaylistEntries(playlistCursor.getInt(0), media.getName(), media.getUrl());
												playlistCursor.close();
												plAdapter.close();

												Helper.showMessage(NameList.this,pref.getText(T.MESSAGE_TO_PLAYLIST_ADDED));
											} catch (Exception e) {
												Helper.sendException(getApplicationContext(), e);
												Log.e("error", String.valueOf(e.getMessage()));
											}

										}
									}).show();
						} catch (Exception e) {
							Helper.sendException(getApplicationContext(), e);
							Log.e("error", String.valueOf(e.getMessage()));
						}
						break;
					default:
						break;
					}
				}
			}).show();
		}
	}

	private void fillList() {
		// The dbAdapter field is replaced with a new adapter for each rebuild and closed once the
		// list is loaded.
		dbAdapter = new MediaDbAdapter();
		dbAdapter.open(this);

		MediaDbAdapter.SearchType st;
		// A null search type means full-text search; otherwise the string must be the exact name
		// of a SearchType constant, or valueOf throws.
		if (searchType == null) {
			st = MediaDbAdapter.SearchType.FULLTEXT;
		} else {
			st = MediaDbAdapter.SearchType.valueOf(searchType);
		}
		
		mediaList = dbAdapter.getNameList(folder, st, filter);
		
		// The marker row has id 999999 and type 1000 and is inserted at index 0, which shifts
		// every real entry down by one position.
		Media media = new Media();
		media.setId(999999);
		media.setType(1000);
		media.setName("Edit all entries");
		
		mediaList.add(0, media);
		dbAdapter.close();
		
		// A new adapter is set on every call, so the view always shows the list just loaded.
		ListMediaAdapter listAdapter = new ListMediaAdapter(this, mediaList, false, null);

		setListAdapter(listAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Runs after NameSelectList or the player returns, whatever the result, so edits made
		// there are shown.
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
}
