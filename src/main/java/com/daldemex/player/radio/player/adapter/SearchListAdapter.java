/*
 * Builds the rows of a search-result list and wires every click on them. getView inflates a new
 * row per position, picks the icon, text and visible buttons from the entry's EntryTyp, and
 * attaches up to three click listeners: one on the row, one on the right image button and one on
 * the second button. Clicks read, change or delete data through the database adapters and write
 * the current playlist before playback. They then signal the host by sending Messages to handler,
 * with what set to a RadioMessage ordinal and extras such as "folderid", "filter", "fullplayer",
 * "newstart", "showall" or "hidekeyboard" in a Bundle. Dialog builders are wrapped between
 * Helper.setDialogTheme or pref.resetTheme and a later pref.resetTheme call.
 */
package com.daldemex.player.radio.player.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.fm.FavoritEntryList;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StreamFormat;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.Helper.TypeSize;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.PlaylistEntryList;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter.SearchType;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter.CurrentPlaylistType;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry.EntryTyp;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.Song;
import com.daldemex.player.ui.CutMp3;
import com.daldemex.player.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter for search results of media entries. This class takes care
 * of adding all the needed listeners for each media entry in order to
 * ensure a correct user input handling of the application.
 */
public class SearchListAdapter extends BaseAdapter implements Filterable {

	private static final int START_ACTIVITY = 0;
	/**
	 * Backs getCount and every row. A click on a SERVER_SONG row also walks the whole list to
	 * build the server playlist, so a swap through setEntryList changes what later clicks queue.
	 */
	private List<MediaEntry> entryList;

	private Context mContext;
	/**
	 * Written only by getItem. Row binding and all listeners use their own local entry or the one
	 * stored in a view tag, never this field.
	 */
	private MediaEntry entry;
	/**
	 * Read by the SERVER_SONG row click to spot an "AL…AL" or "AR…AR" term, and passed unchanged
	 * as the "filter" extra when the MORE row is clicked.
	 */
	private String searchTerm;
	private ObvizoPreferences pref;

	/**
	 * Target of every navigation and playback Message the rows send. Only the five-argument
	 * constructor sets it, so a host whose rows send messages needs that constructor.
	 */
	private Handler handler ;

	/**
	 * Passes straight to BaseAdapter, so registered observers query getCount and getView again.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// #####################################
	// # CONSTRUCTOR #
	// #####################################
	public SearchListAdapter(Context context, List<MediaEntry> entryList,
			ObvizoPreferences pref, String searchTerm) {
		// Sets no handler. Use it only where no row click reaches a handler.sendMessage or
		// sendEmptyMessage call.
		mContext = context;
		this.entryList = entryList;
		this.pref = pref;
		this.searchTerm = searchTerm;
	}

	/**
	 * Replaces the backing list without notifying observers. The caller must call
	 * notifyDataSetChanged afterwards so the list view re-reads the new size and rows.
	 */
	public void setEntryList(List<MediaEntry> entryList) {
		this.entryList = entryList;
	}

	/**
	 * Full constructor. The handler given here receives every RadioMessage the rows and their
	 * dialogs send.
	 */
	public SearchListAdapter(Context context, List<MediaEntry> entryList,
			ObvizoPreferences pref, String searchTerm, Handler handler) {
		mContext = context;
		this.entryList = entryList;
		this.pref = pref;
		this.searchTerm = searchTerm;
		this.handler = handler ;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The row count is the current list size. An empty list gives zero rows, and a null list
		// throws here.
		return entryList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Also stores the looked-up entry in the entry field. Positions outside the list throw
		// IndexOutOfBoundsException from List.get.
		entry = entryList.get(position);
		return entry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a setEntryList swap.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a fresh row and attaches fresh listeners.
		return createViewFromResource(position, convertView, parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getDropDownView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Drop-down rows use the same binding as normal rows.
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Returns a newly inflated row for the entry at position. The text, icon and button visibility
	 * depend on its EntryTyp, and the listeners capture the entry through view tags. Any exception
	 * while binding leaves the row with what was set so far, hides both right-hand buttons and is
	 * logged.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		LayoutInflater inflate = LayoutInflater.from(mContext) ;

		// Passing parent with attachToRoot false applies the parent's layout params without adding
		// the row. The list view adds it itself after getView returns.
		RelativeLayout r1 = (RelativeLayout) inflate.inflate(R.layout.row_1line_overflow, parent,
				false);
		TextView text = (TextView) r1.findViewById(R.id.text1);
		final ImageView iv = (ImageView) r1.findViewById(R.id.image);
		final ImageView ib = (ImageView) r1.findViewById(R.id.imageRight);
		final ImageView ib2 = (ImageView) r1.findViewById(R.id.imageRight2);
		// This final local shadows the field and is the entry every tag below refers to.
		final MediaEntry entry = entryList.get(position);
		// These are defaults only. The bold text set next and the per-type cases below overwrite
		// the text, and the album icon is kept only by types that set no icon of their own, such
		// as MORE.
		text.setText(Html.fromHtml(entry.getText()));
		iv.setImageResource(R.drawable.ic_album);
		// bind String with your item list (text1)
		try {
			// Wenn Back-button dann ... mit # tags
			if ("<Home>".equals(entry.getText()))
				text.setText("...");
			else
				text.setText(Helper.getBoldText(entry.getText()));

			// ib starts visible for every row; each case hides what it does not use. ib2 is hidden
			// by every case except SERVER_SONG, which keeps the layout's visibility.
			iv.setVisibility(View.VISIBLE);
			ib.setVisibility(View.VISIBLE);
			// Listeners read the entry back from the clicked view's tag rather than from a
			// captured variable.
			ib.setTag(entry);
			// Je nach Typ die entsprechende Icon setzen
			switch (entry.getEntryTyp()) {
			// The only case that leaves ib2 visible, so the quick-list button below can be reached
			// only on server song rows.
			case SERVER_SONG:
				iv.setImageResource(R.drawable.note);
				text.setText(Html.fromHtml(entry.getText()));
				break;
			case SERVER_ALBUM:
				iv.setImageResource(R.drawable.ic_album);
				ib2.setVisibility(View.GONE);
				ib.setVisibility(View.GONE);
				text.setText(Html.fromHtml(entry.getText()));
				break;
			case SERVER_ARTIST:
				iv.setImageResource(R.drawable.ic_artist);
				ib2.setVisibility(View.GONE);
				ib.setVisibility(View.GONE);
				break;
			case STATION:
				// Each STATION row opens the FM database, reads its station and closes it before
				// using the station country's image as the icon.
				FmDbAdapter dbFmAdapter = new FmDbAdapter();
				dbFmAdapter.open(mContext);
				FMStation station = dbFmAdapter.getFMStation(entry.getId());
				dbFmAdapter.close();
				iv.setImageResource(station.getCountry().getImageid());
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case RADIO_PLAYLIST:
				iv.setImageResource(R.drawable.button_playlist);
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case MEDIA_PLAYLIST:
				iv.setImageResource(R.drawable.button_playlist);
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case BACK:
				// BACK and NEW_FOLDER rows show localized text from pref instead of the entry's
				// own text.
				text.setText(Helper.getBoldText(pref.getText(T.BACK)));
				iv.setImageResource(R.drawable.back);
				iv.setVisibility(View.VISIBLE);
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case MORE:
				// MORE keeps the default album icon set before the switch.
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case NEW_FOLDER:
				text.setText(Helper.getBoldText(pref.getText(T.MESSAGE_NEW_RADIOFOLDER)));
				iv.setImageResource(R.drawable.folder_add);
				iv.setVisibility(View.VISIBLE);
				ib.setVisibility(View.GONE);
				ib2.setVisibility(View.GONE);
				break;
			case FOLDER:
				iv.setImageResource(R.drawable.folder_blue);
				iv.setVisibility(View.VISIBLE);
				ib.setVisibility(View.VISIBLE);
				ib2.setVisibility(View.GONE);
				ib.setTag(entry);
				// Folder rows get their own overflow menu with rename and remove. The generic
				// listener further down skips FOLDER and FILE, so this one stays attached.
				ib.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						final MediaEntry entry = (MediaEntry) v.getTag();
						Intent i = new Intent(mContext, ObvizoPlayer.class);
						List<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
						FolderDbAdapter dbFolderAdapter = new FolderDbAdapter();
						dbFolderAdapter.open(mContext);
						final Folder folder = dbFolderAdapter
								.getLocalFolder(entry.getId());

						// The order of these two entries fixes the which values below: 0 renames,
						// 1 removes.
						ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
						menuList.add(new MenuListEntry(R.drawable.blank_line, pref
								.getText(T.RENAME)));
						menuList.add(new MenuListEntry(R.drawable.blank_line, pref
								.getText(T.MESSAGE_REMOVE_FROM_SDCARD)));

						MenuListAdapter menuAdapter = new MenuListAdapter(
								mContext, menuList, true);
						// Reset before building so the action menu uses the normal theme. The
						// inner dialogs switch to the dialog theme themselves.
						pref.resetTheme();
						new AlertDialog.Builder(mContext)
								.setTitle(pref.getText(T.ACTION))
								.setAdapter(menuAdapter,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// The 'which' argument
												// contains the index
												// position
												// of the selected item
												switch (which) {
												case 0:
													// Rename: shows an input dialog prefilled with the
													// folder's current name, built from the same layout
													// as the new-folder dialog.
													LayoutInflater factory = LayoutInflater
															.from(mContext);
													final View textEntryView = factory
															.inflate(
																	R.layout.fm_new_folder_alert,
																	null);
													TextView title = (TextView) textEntryView
															.findViewById(
																	R.id.fm_new_folder_view);
													EditText titleEdit = (EditText) textEntryView
															.findViewById(R.id.fm_new_folder_edit);
													titleEdit.setText(folder
															.getName());
													title.setText(pref.getText(T.FOLDERNAME));
													Helper.setDialogTheme(mContext);
													new AlertDialog.Builder(
															mContext)
															.setTitle(
																	pref.getText(T.MESSAGE_RENAME_FOLDER))
															.setView(
																	textEntryView)
															.setPositiveButton(
																	pref.getText(T.OK),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																			EditText titleEdit = (EditText) textEntryView
																					.findViewById(R.id.fm_new_folder_edit);
																			// Empty input does not rename anything. It opens a
																			// message dialog asking for a title instead.
																			if (titleEdit
																					.getEditableText()
																					.toString() != null
																					&& !titleEdit
																							.getEditableText()
																							.toString()
																							.equals(
																									"")) {
																				File fileFolder = new File(
																						folder.getDirectory());
																				if (fileFolder != null
																						&& fileFolder
																								.isDirectory()) {
																					// The new path sits beside the old one. Characters
																					// in ?\/:|<>* become spaces, and then every
																					// whitespace becomes an underscore. For example,
																					// "My/Songs: A" gives "My Songs  A" and then
																					// "My_Songs__A", so the path becomes parent +
																					// "/My_Songs__A".
																					String newDirectory = fileFolder
																							.getParent()
																							+ "/"
																							+ titleEdit
																									.getEditableText()
																									.toString()
																									.replaceAll(
																											"[\\?\\\\/:|<>\\*]",
																											" ")
																									.replaceAll(
																											"\\s",
																											"_");
																					fileFolder
																							.renameTo(new File(
																									newDirectory));
																					// The record keeps the sanitized path as its
																					// directory but the raw typed text as its name. Both
																					// are then saved with updateFolder.
																					folder
																							.setDirectory(newDirectory);
																					folder
																							.setName(titleEdit
																									.getEditableText()
																									.toString());

																					FolderDbAdapter folderDb = new FolderDbAdapter();
																					folderDb
																							.open(mContext);
																					folderDb
																							.updateFolder(folder);
																					folderDb
																							.close();

																				}
																				// The list refresh is requested whenever the input
																				// was non-empty, even when folder.getDirectory() was
																				// not an existing directory and nothing was renamed.
																				handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST
																						.ordinal());
																			} else {
																				Helper.setDialogTheme(mContext);
																				new AlertDialog.Builder(
																						mContext)
																						.setMessage(
																								pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
																						.setPositiveButton(
																								"SUCCESS",
																								null)
																						.show();
																				pref.resetTheme();
																			}
																		}
																	})
															.setNegativeButton(
																	pref.getText(T.CANCEL),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																		}
																	})
															.show();
													// Once show() has returned, the theme goes back to
													// normal. Any later dialog must set its own theme
													// again.
													pref.resetTheme();
													break;
												case 1:
													Helper.setDialogTheme(mContext);
													new AlertDialog.Builder(
															mContext)
															.setIcon(
																	R.drawable.alert_dialog_icon)
															.setTitle(
																	pref.getText(T.QUESTION_FOLDER_REMOVED))
															.setPositiveButton(
																	pref.getText(T.OK),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																			// Removal deletes only the direct children returned
																			// by listFiles and then the folder itself. listFiles
																			// may return null, which skips the loop.
																			File fileFolder = new File(
																					folder
																							.getDirectory());
																			if (fileFolder != null
																					&& fileFolder
																							.isDirectory()) {
																				File[] files = fileFolder
																						.listFiles();
																				if (files != null)
																					for (int i = 0; i < files.length; i++) {
																						files[i]
																								.delete();
																					}
																				fileFolder
																						.delete();
																			}
																			// The database row is deleted even when the
																			// directory was missing on disk. The user is then
																			// told and the media list is refreshed.
																			FolderDbAdapter folderDb = new FolderDbAdapter();
																			folderDb.open(mContext);
																			folderDb.deleteFolder(folder);
																			folderDb.close();

																			Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
																			handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
																		}
																	})
															.setNegativeButton(
																	pref.getText(T.CANCEL),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																		}
																	})
															.show();
													pref.resetTheme();
													break;
												}
											}
										}).show();
						pref.resetTheme();
					}
				});
				break;
			case FILE:
				// File rows get an overflow menu for cut, remove, rename and move. It is built
				// inside the click only after the media record has been loaded.
				iv.setImageResource(R.drawable.note);
				iv.setVisibility(View.VISIBLE);
				ib.setVisibility(View.VISIBLE);
				ib2.setVisibility(View.GONE);
				ib.setTag(entry);

				ib.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						final MediaEntry entry = (MediaEntry) v.getTag();
						Intent i = new Intent(mContext, ObvizoPlayer.class);
						List<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
						MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
						dbMediaAdapter.open(mContext);
						final Media media = dbMediaAdapter.getMedia(entry
								.getId());

						// The menu opens only when the media type is below 1000. For other types
						// the click loads the record and shows nothing.
						if (media.getType() < 1000) {
							// The list order fixes the which values: 0 cut, 1 remove, 2 rename, 3
							// move to another folder.
							ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
							menuList.add(new MenuListEntry(R.drawable.blank_line, pref
									.getText(T.CUT_MP3)));
							menuList.add(new MenuListEntry(R.drawable.blank_line, pref
									.getText(T.MESSAGE_REMOVE_FROM_SDCARD)));
							menuList.add(new MenuListEntry(R.drawable.blank_line, pref
									.getText(T.RENAME)));
							menuList.add(new MenuListEntry(R.drawable.blank_line, pref
									.getText(T.MOVETO)));

							MenuListAdapter menuAdapter = new MenuListAdapter(
									mContext, menuList, true);
							pref.resetTheme();
							new AlertDialog.Builder(mContext)
									.setTitle(pref.getText(T.ACTION))
									.setAdapter(menuAdapter,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// The 'which' argument
													// contains the index
													// position
													// of the selected item
													switch (which) {
													case 0:
														// The cut action reads every media in the file's
														// folder, but only the clicked one passes the id
														// check. It becomes the sole entry of the current
														// MEDIA playlist at position 0, and then the cutting
														// activity is started.
														ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
														MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
														dbMediaAdapter
																.open(mContext);
														Folder folder = dbMediaAdapter
																.getLocalFolder(media
																		.getFolderid());
														List<Media> mediaList = dbMediaAdapter
																.getNameList(
																		folder,
																		SearchType.STARTSWITH,
																		"<Home>");
														// Playlist aktualisieren
														for (Media tmpMedia : mediaList)
															if (media.getId() == tmpMedia
																	.getId()) {
																entryList
																		.add(new PlaylistEntry(
																				tmpMedia));
															}
														dbMediaAdapter.close();
														PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
														dbPlaylistAdapter
																.open(mContext);
														dbPlaylistAdapter
																.insertCurrentPlaylist(
																		CurrentPlaylistType.MEDIA,
																		entryList,
																		0);
														dbPlaylistAdapter
																.close();
														Intent i = new Intent(
																mContext,
																CutMp3.class);
														mContext.startActivity(i);

														break;
													case 1:
														Helper.setDialogTheme(mContext);

														new AlertDialog.Builder(
																mContext)
																.setIcon(
																		R.drawable.alert_dialog_icon)
																.setTitle(
																		pref.getText(T.QUESTION_ENTRY_REMOVED))
																.setPositiveButton(
																		pref.getText(T.OK),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																				// Deletion runs only after the confirming OK, and it
																				// is followed by a toast-style message and a media
																				// list refresh.
																				MediaDbAdapter dbAdapter = new MediaDbAdapter();
																				dbAdapter.open(mContext);
																				dbAdapter.deleteLocalMedia(media);
																				dbAdapter.close();
																				Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
																				handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
																			}
																		})
																.setNegativeButton(
																		pref.getText(T.CANCEL),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																			}
																		})
																.show();
														pref.resetTheme();
														break;
													case 2:
														// Rename file: same input layout as the folder
														// dialogs but with a file-name label, and no
														// prefilled text.
														LayoutInflater factory = LayoutInflater
																.from(mContext);
														final View textEntryView = factory
																.inflate(
																		R.layout.fm_new_folder_alert,
																		null);
														TextView title = (TextView) textEntryView
																.findViewById(R.id.fm_new_folder_view);
														title.setText(pref.getText(T.FILENAME));
														Helper
																.setDialogTheme(mContext);
														new AlertDialog.Builder(
																mContext)
																.setTitle(
																		pref.getText(T.MESSAGE_RENAME_FILE))
																.setView(
																		textEntryView)
																.setPositiveButton(
																		pref.getText(T.OK),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																				EditText titleEdit = (EditText) textEntryView
																						.findViewById(R.id.fm_new_folder_edit);
																				if (titleEdit
																						.getEditableText()
																						.toString() != null
																						&& !titleEdit
																								.getEditableText()
																								.toString()
																								.equals(
																										"")) {
																					MediaDbAdapter dbAdapter = new MediaDbAdapter();
																					String oldFilename = media
																							.getUrl();
																					dbAdapter
																							.open(mContext);
																					String filename = titleEdit
																							.getEditableText()
																							.toString();
																					// A name without a dot gets the old URL's extension,
																					// or ".mp3" if the URL has no dot. For example, url
																					// "/sd/m/a.ogg" and input "b" give "b.ogg", while
																					// input "b.wav" stays as typed.
																					if (filename
																							.indexOf('.') == -1) {
																						String extension = ".mp3";
																						if (media
																								.getUrl()
																								.lastIndexOf(
																										'.') > -1)
																							extension = media
																									.getUrl()
																									.substring(
																											media
																													.getUrl()
																													.lastIndexOf(
																															'.'));
																						filename = filename
																								+ extension;
																					}
																					media
																							.setName(filename);
																					// The directory part up to and including the last
																					// '/' is kept. For example, "/sd/m/a.ogg" renamed to
																					// "b.ogg" becomes "/sd/m/b.ogg". A URL without '/'
																					// becomes the bare file name.
																					if (oldFilename
																							.indexOf('/') > -1)
																						media
																								.setUrl(oldFilename
																										.substring(
																												0,
																												oldFilename
																														.lastIndexOf('/') + 1)
																										+ filename);
																					else
																						media
																								.setUrl(filename);
																					// The updated name and url are written through
																					// updateLocalMedia before the list refresh is
																					// requested.
																					dbAdapter
																							.updateLocalMedia(media);
																					dbAdapter
																							.close();
																					handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST
																							.ordinal());
																				} else {
																					Helper.setDialogTheme(mContext);
																					new AlertDialog.Builder(
																							mContext)
																							.setMessage(
																									pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
																							.setPositiveButton(
																									"SUCCESS",
																									null)
																							.show();
																					pref.resetTheme();
																				}
																			}
																		})
																.setNegativeButton(
																		pref.getText(T.CANCEL),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																			}
																		})
																.show();
														pref.resetTheme();
														break;
													case 3:
														// Move: lists the local folders of type LOCALDIR,
														// closing the adapter before the picker opens.
														FolderDbAdapter fdbAdapter = new FolderDbAdapter();
														fdbAdapter.open(mContext);
														final List<Folder> folderList = fdbAdapter
																.getLocalFolders(Folder.Type.LOCALDIR);
														fdbAdapter.close();
														pref.resetTheme();

														ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
														// Menu positions match folderList indexes one to
														// one, so which selects the target folder directly.
														for (Folder tmpFolder : folderList) {
															menuList.add(new MenuListEntry(
																	R.drawable.blank_line,
																	tmpFolder
																			.getName()));
														}

														MenuListAdapter menuAdapter = new MenuListAdapter(
																mContext,
																menuList, true);
														new AlertDialog.Builder(mContext)
																.setTitle(pref.getText(T.DIRECTORY))
																.setAdapter(menuAdapter,
																		new DialogInterface.OnClickListener() {

																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				// The
																				// 'which'
																				// argument
																				// contains
																				// the
																				// index
																				// position
																				// of
																				// the
																				// selected
																				// item
																				Folder tmpFolder = folderList
																						.get(which);
																				media
																						.setFolderid(tmpFolder
																								.getId());
																				// The substring starts at the last "/", so it keeps
																				// the slash. For example, url "/a/b/x.mp3" moved to
																				// directory "/c" becomes "/c/x.mp3".
																				String filename = media
																						.getUrl()
																						.substring(
																								media
																										.getUrl()
																										.lastIndexOf(
																												"/"));
																				media
																						.setUrl(tmpFolder
																								.getDirectory()
																								+ filename);

																				MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
																				dbMediaAdapter
																						.open(mContext);
																				dbMediaAdapter
																						.updateLocalMedia(media);
																				dbMediaAdapter
																						.close();
																				// The refresh carries the target folder's id under
																				// "folderid", so the host can show the folder the
																				// file was moved into.
																				Message m = new Message();
																				Bundle bb = new Bundle();
																				bb
																						.putInt(
																								"folderid",
																								tmpFolder
																										.getId());
																				m
																						.setData(bb);
																				m.what = RadioMessage.SHOW_MEDIALIST
																						.ordinal();
																				handler.sendMessage(m);
																			}
																		})
																.show();
														break;
													}
												}
											}).show();
							pref.resetTheme();

						}
					}
				});

			}

			// Applied after the switch so that every row type, including text set by BACK or
			// NEW_FOLDER, uses the light typeface.
			text.setTypeface(Helper.getTypeFace(mContext, TypeSize.LIGHT));
			// The row's own tag lets its click listener get the entry without capturing it.
			r1.setTag(entry);
			// Row click handles the main action for each entry type. Any exception inside it is
			// caught and logged, and the rest of that click's steps are skipped.
			r1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final MediaEntry entry = (MediaEntry) v.getTag();

					try {

						switch (entry.getEntryTyp()) {
						case SERVER_SONG : {
							// Plays the clicked server song within a playlist of every SERVER_SONG
							// entry in the list. It also records the album or artist the search
							// came from.
							com.daldemex.player.server.entities.Media media;
								
							int playlistid = 0;

							ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
							int i = 0;

							MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter
									.getInstance(mContext);
							media = serverDbAdapter.getMedia(entry.getId());

							MediaEntry mediaEntry = new MediaEntry();
							// A term that starts and ends with "AL" holds an album id. replaceAll
							// keeps only digits and dots from the whole term, so "ALsrv42AL" gives
							// 42. A dot or non-numeric leftover makes Integer.valueOf throw into
							// the catch below.
							if (searchTerm != null
									&& searchTerm.startsWith("AL")
									&& searchTerm.endsWith("AL")) {
								int albumid = Integer.valueOf(searchTerm
										.replaceAll("[^\\d.]", ""));

								Album album = serverDbAdapter
										.getAlbum(media.getServer(), media
												.getUser(), albumid);

								mediaEntry.setEntryTyp(EntryTyp.SERVER_ALBUM);
								mediaEntry.setId((int) album.getId());
								mediaEntry.setText(album.getTitle());
								// Records the album as the last search. The next branch does the
								// same for an artist term.
								serverDbAdapter.persistLastSearch(mediaEntry);
							} else if (searchTerm != null
									&& searchTerm.startsWith("AR")
									&& searchTerm.endsWith("AR")) {
								int artistid = Integer.valueOf(searchTerm
										.replaceAll("[^\\d.]", ""));

								Artist artist = serverDbAdapter
										.getArtist(media.getServer(), media
												.getUser(), artistid);

								mediaEntry.setEntryTyp(EntryTyp.SERVER_ARTIST);
								mediaEntry.setId((int) artist.getId());
								mediaEntry.setText(artist.getTitle());
								serverDbAdapter.persistLastSearch(mediaEntry);
							}
							// All song ids are collected first so one getMediaMap call loads every
							// server media at once, instead of one lookup per row.
							List<Integer> idList = new ArrayList<Integer>();
							for (MediaEntry tempMedia : SearchListAdapter.this.entryList) {
								if (tempMedia.getEntryTyp() == EntryTyp.SERVER_SONG) {
									idList.add(tempMedia.getId());
								}
							}
							Map<Integer, com.daldemex.player.server.entities.Media> mediaMap = serverDbAdapter
									.getMediaMap(idList);

							// The counter runs before the compare, so the position is 1-based
							// among songs only. With rows song 5, album, song 7 and song 9,
							// clicking 7 gives playlistid 2. It stays 0 if the id is not found.
							for (MediaEntry tempMedia : SearchListAdapter.this.entryList) {
								if (tempMedia.getEntryTyp() == EntryTyp.SERVER_SONG) {
									i++;
									if (entry.getId() == tempMedia.getId())
										playlistid = i;
									com.daldemex.player.server.entities.Media serverMedia = mediaMap
											.get(tempMedia.getId());
									entryList.add(new PlaylistEntry(
											serverMedia));
								}
							}

							// Playlist in DB aktualisieren.
							PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
							dbPlaylistAdapter.open(mContext);
							// Replaces the current SERVER playlist with the songs in list order,
							// using that 1-based position.
							dbPlaylistAdapter.insertCurrentPlaylist(
									CurrentPlaylistType.SERVER, entryList,
									playlistid);
							dbPlaylistAdapter.close();

							Helper.showNotification(mContext);

							// Requires mContext to be a HomeActivity. This first PLAY_MEDIA goes
							// straight to it with "newstart" false, and then a second one goes
							// through handler with "newstart" true.
							Message msg = new Message() ;
							Bundle b = new Bundle() ;
							b.putBoolean("fullplayer", true);
							b.putBoolean("newstart", false);
							msg.setData(b);
							msg.what = RadioMessage.PLAY_MEDIA.ordinal();
							((HomeActivity) mContext).popMessage(msg);
												
							Bundle b2 = new Bundle() ;
							b2.putBoolean("fullplayer", true);
							b2.putBoolean("newstart", true);
							Message msg2 = new Message() ;
							msg2.setData(b2);
							msg2.what = RadioMessage.PLAY_MEDIA.ordinal();
							handler.sendMessage(msg2);
							break ;
						}
							
						case SERVER_ALBUM	: {
							// Album and artist rows do not play anything. They ask the host to
							// show the server list filtered by an "AL…AL" or "AR…AR" term and to
							// hide the keyboard.
							MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(
									mContext);
							com.daldemex.player.server.entities.Media media = serverDbAdapter.getMedia(entry.getId());
							Message m = new Message();
							Bundle b = new Bundle();
							// The filter is "AL", the server short name, the media's entry id and
							// "AL" again. The SERVER_SONG branch parses this same shape back into
							// an album id.
							b.putString("filter", "AL"
									+ media.getServer().getShortname()
									+ media.getEntryid() + "AL");
							b.putBoolean("hidekeyboard", true);
							m.setData(b);
							m.what = RadioMessage.SHOW_SERVERLIST.ordinal();
							handler.sendMessage(m);
							break ;
						}
							
						case SERVER_ARTIST	: {
							MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter.getInstance(
									mContext);
							com.daldemex.player.server.entities.Media media = serverDbAdapter.getMedia(entry.getId());
							Message m1 = new Message();
							Bundle b1 = new Bundle();
							b1
									.putString("filter", "AR"
											+ media.getServer().getShortname()
											+ media.getEntryid()
											+ "AR");
							b1.putBoolean("hidekeyboard", true);
							m1.setData(b1);
							m1.what = RadioMessage.SHOW_SERVERLIST.ordinal();
							handler.sendMessage(m1);
							break ;
						}
						case STATION : {
							// A station click first checks the schedule. If a schedule is running,
							// the host is only asked to show the radio list.
							FmDbAdapter dbFmAdapter = new FmDbAdapter();
							dbFmAdapter.open(mContext);
							FMStation station = dbFmAdapter.getFMStation(entry
									.getId());
							dbFmAdapter.close();
							Timestamp timestamp = TimestampHelper
									.getTimestamp(mContext);
							if (timestamp.isScheduleRunning())  {
								handler.sendEmptyMessage(RadioMessage.SHOW_RADIOLIST.ordinal());
								// Wenn TV benutzt und In App billing noch nicht verwendet
								// Dann Fenster zum freischalten anzeigen.
							} else if (station.getFormat() == StreamFormat.TV && !pref.getSyncPreference().isAllowed(mContext)) {
								Intent i = new Intent(mContext, Helper.getBillingClass(mContext));
								mContext.startActivity(i);
							} else {
								// Otherwise the station alone becomes the current RADIO playlist
								// at position 0, the notification is shown and PLAY_RADIO is sent
								// with "fullplayer" set.
								ArrayList<PlaylistEntry> entryListRadio = new ArrayList<PlaylistEntry>();
								entryListRadio.add(new PlaylistEntry(station));

								// Playlist in DB aktualisieren.
								PlaylistDbAdapter dbPlaylistAdapter1 = new PlaylistDbAdapter();
								dbPlaylistAdapter1.open(mContext);
								dbPlaylistAdapter1.insertCurrentPlaylist(
										CurrentPlaylistType.RADIO, entryListRadio, 0);
								dbPlaylistAdapter1.close();

								Helper.showNotification(mContext);
								Bundle b2 = new Bundle() ;
								b2.putBoolean("fullplayer", true);
								Message msg2 = new Message() ;
								msg2.setData(b2);
								msg2.what = RadioMessage.PLAY_RADIO.ordinal();
								handler.sendMessage(msg2);
							}

							break ;
						}
						case RADIO_PLAYLIST : {
							// Both playlist types open their entry-list activity with the entry id
							// as the "playlistid" extra.
							Intent i = new Intent(mContext, FavoritEntryList.class);
							i.putExtra("playlistid", entry.getId());
							mContext.startActivity(i);
							break ;
						}
						case MEDIA_PLAYLIST : {
							Intent i = new Intent(mContext, PlaylistEntryList.class);
							i.putExtra("playlistid", entry.getId());
							mContext.startActivity(i);
							break ;
						}
						case BACK	:
							// Back asks the host to show the media list without a "folderid",
							// unlike a FOLDER click.
							handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
							break ;
						case NEW_FOLDER	: {
							// Creates a folder from a typed name. Empty input only shows the
							// fill-in prompt.
							LayoutInflater factory = LayoutInflater.from(mContext);
							final View textEntryView = factory.inflate(
									R.layout.fm_new_folder_alert, null);
							TextView title1 = (TextView) textEntryView.findViewById(R.id.fm_new_folder_view);
							title1.setText(pref.getTexte().get(T.FOLDERNAME));

							Helper.setDialogTheme(mContext);
							new AlertDialog.Builder(mContext).setTitle(
									pref.getText(T.MESSAGE_ADD_RADIOFOLDER))
									.setView(textEntryView)
									.setPositiveButton(pref.getText(T.OK),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													EditText titleEdit = (EditText) textEntryView
															.findViewById(R.id.fm_new_folder_edit);
													if (titleEdit
															.getEditableText()
															.toString() != null
															&& !titleEdit
																	.getEditableText()
																	.toString()
																	.equals("")) {
														// The new Folder carries just the typed name when it
														// is passed to updateFolder. The media update then
														// receives the folder together with pref's text map.
														Folder folder = new Folder();
														folder
																.setName(titleEdit
																		.getEditableText()
																		.toString());
														FolderDbAdapter db = new FolderDbAdapter();
														db.open(mContext);
														db.updateFolder(folder);
														db.close();
														MediaDbAdapter mediaDb = new MediaDbAdapter();
														mediaDb.open(mContext);
														mediaDb
																.updateLocalMedia(
																		folder,pref.getTexte());
														mediaDb.close();

														handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
													} else {
														Helper.setDialogTheme(mContext);
														new AlertDialog.Builder(mContext).setMessage(
																pref.getText(T.MESSAGE_FILL_TITLE_FIELD)).setPositiveButton("SUCCESS",
																	null).show();
														pref.resetTheme();
													}
												}
											}).setNegativeButton(pref.getText(T.CANCEL),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
							pref.resetTheme();
							break ;
						}
						case FOLDER	: {
							// Opening a folder sends SHOW_MEDIALIST with the folder id under
							// "folderid".
							Message message = new Message() ;
							Bundle data = new Bundle() ;
							data.putInt("folderid", entry.getId());
							message.setData(data);
							message.what = RadioMessage.SHOW_MEDIALIST.ordinal();

							handler.sendMessage(message);
							break ;
						}
						case FILE	: 
							// While a schedule runs, a file click only refreshes the media list
							// instead of starting playback.
							if (TimestampHelper.getTimestamp(mContext)
									.isScheduleRunning())
								handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
							else {
								Intent i1 = new Intent(mContext, ObvizoPlayer.class);
								ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
								MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
								dbMediaAdapter.open(mContext);
								Media media1 = dbMediaAdapter.getMedia(entry
										.getId());
								Folder folder = dbMediaAdapter
										.getLocalFolder(media1.getFolderid());
								FolderDbAdapter dbFolder = new FolderDbAdapter();
								dbFolder.open(mContext);
								Folder folder1 = dbFolder.getLocalFolder(media1.getFolderid());
								dbFolder.close();
								// Every media in the file's folder is queued in list order. The
								// position is 1-based, as for server songs: the third media in the
								// folder gives playlistid1 3.
								List<Media> mediaList = dbMediaAdapter.getNameList(
										folder1, SearchType.STARTSWITH, "<Home>");
								int i = 0;
								int playlistid1 = 0;
								// Playlist aktualisieren
								for (Media tmpMedia : mediaList) {
									i++;
									if (media1.getId() == tmpMedia
											.getId()) {
										playlistid1 = i;

									}
									entryList
											.add(new PlaylistEntry(tmpMedia));
								}
								dbMediaAdapter.close();
								PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
								dbPlaylistAdapter.open(mContext);
								// Replaces the current MEDIA playlist with the folder's files,
								// then shows the notification and sends PLAY_MEDIA with "newstart"
								// and "fullplayer" set.
								dbPlaylistAdapter
										.insertCurrentPlaylist(
												CurrentPlaylistType.MEDIA,
												entryList, playlistid1);
								dbPlaylistAdapter.close();
								Helper.showNotification(mContext);
								Bundle b3 = new Bundle() ;
								b3.putBoolean("newstart", true);
								b3.putBoolean("fullplayer", true);
								Message msg3 = new Message() ;
								msg3.setData(b3);
								msg3.what = RadioMessage.PLAY_MEDIA.ordinal();
								handler.sendMessage(msg3);
							}
							break ;
						case MORE	: {
							// MORE asks for the radio list with "showall" set and the adapter's
							// search term as the filter.
							Message msg = new Message() ;
							Bundle b = new Bundle() ;
							b.putBoolean("showall", true);
							b.putString("filter", searchTerm);
							msg.setData(b);
							msg.what = RadioMessage.SHOW_RADIOLIST.ordinal() ;
							handler.sendMessage(msg);
							break ;
						}
						}
					} catch (Exception e) {
						// Any failure in the click is only logged, and nothing already written to
						// the database is undone.
						Log.e("error", "Fehler", e);

					}

				}
			});

			// The quick-list button is wired on every row but is visible only on SERVER_SONG rows.
			// It adds the song to the playlist of type C_SHORTLIST.
			ib2.setTag(entry);
			ib2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final MediaEntry entry = (MediaEntry) v.getTag();
					MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter
							.getInstance(mContext);

					com.daldemex.player.server.entities.Media media = null;
					try {
						media = serverDbAdapter.getMedia(entry.getId());
					} catch (Exception e) {
						Log.e("error", "Fehler", e);
					}
					// The cast assumes the server media is a Song, as on song rows where this
					// button shows.
					Artist playlistArtist = serverDbAdapter.getArtist(media
							.getServer(), media.getUser(),
							((Song) media).getArtistid());
					// The stored text is the bold title, followed by a line break and the artist
					// name when the artist is found. For example, "<b>Intro</b><br/>Band", or just
					// "<b>Intro</b>" when it is not.
					String entryText = "<b>" + media.getTitle() + "</b>";
					if (playlistArtist != null)
						entryText += "<br/>" + playlistArtist.getName();
					PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
					playlistDbAdapter.open(mContext);
					int playlistId = playlistDbAdapter
							.getPlaylistIdByType(Playlist.Type.C_SHORTLIST);
					// The entry key is the server short name followed by the media's entry id, the
					// same key the playlist menu below stores.
					playlistDbAdapter.insertPlaylistEntries(playlistId, entryText,
							media.getServer().getShortname()
									+ media.getEntryid());
					Toast.makeText(mContext, pref.getText(T.MESSAGE_ADDED_TO_QUICKLIST), Toast.LENGTH_SHORT).show();

				}

			});

			// Re-tagged so the listener below reads the same entry. FILE and FOLDER rows keep the
			// listener their case set.
			ib.setTag(entry);
			// FILE and FOLDER rows keep the menu their case set above.
			if (entry.getEntryTyp() != EntryTyp.FILE && entry.getEntryTyp() != EntryTyp.FOLDER)
			ib.setOnClickListener(new OnClickListener() {
				// Generic overflow menu: go to the song's album or artist, or add the song to one
				// of the normal playlists.
				public void onClick(View v) {
					final MediaEntry entry = (MediaEntry) v.getTag();
					MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter
							.getInstance(mContext);

					com.daldemex.player.server.entities.Media tmpMedia = null;
					try {
						tmpMedia = serverDbAdapter.getMedia(entry.getId());
					} catch (Exception e) {
						Log.e("error", "Fehler", e);
					}

					PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
					playlistDbAdapter.open(mContext);
					final List<Playlist> playlistList = playlistDbAdapter
							.getNormalPlaylists();

					// Fixed layout: 0 Album, 1 Artist, 2 an insert-into heading, then one indented
					// row per playlist starting at index 3.
					ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
					menuList.add(new MenuListEntry(R.drawable.blank_line, "Album"));
					menuList.add(new MenuListEntry(R.drawable.blank_line, "Artist"));
					menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.INSERT_TO)));

					for (Playlist playlist : playlistList) {
						menuList.add(new MenuListEntry(R.drawable.blank_line,
								"    " + playlist.getName()));
					}
					// Copied into a final local so the dialog callback can use the media that was
					// loaded.
					final com.daldemex.player.server.entities.Media media = tmpMedia;

					MenuListAdapter menuAdapter = new MenuListAdapter(mContext, menuList,
							true);
					pref.resetTheme();
					new AlertDialog.Builder(mContext).setTitle(pref.getText(T.ACTION))
							.setAdapter(menuAdapter,
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											// The 'which' argument contains the
											// index
											// position of the selected item
											switch (which) {
											// Records the song's album as the last search and
											// shows the server list with an "AL…AL" filter built
											// from the song's album id.
											case 0:
												MediaServerDbAdapter serverDbAdapter = MediaServerDbAdapter
														.getInstance(mContext);
												Album album = serverDbAdapter
														.getAlbum(media.getServer(),
																media.getUser(),
																((Song) media).getAlbumid());
												MediaEntry mediaEntry = new MediaEntry();
												mediaEntry
														.setEntryTyp(EntryTyp.SERVER_ALBUM);
												mediaEntry.setId((int) album.getId());
												mediaEntry.setText(album.getTitle());
												serverDbAdapter
														.persistLastSearch(mediaEntry);
												Message msg = new Message();
												Bundle b = new Bundle();
												b.putString("filter", "AL"
														+ media.getServer()
																.getShortname()
														+ ((Song) media).getAlbumid()
														+ "AL");
												msg.setData(b);
												msg.what = RadioMessage.SHOW_SERVERLIST
														.ordinal();
												handler.sendMessage(msg);
												break;
											// Same as the album case, but for the song's artist,
											// with an "AR…AR" filter.
											case 1:
												serverDbAdapter = MediaServerDbAdapter
														.getInstance(mContext);
												Artist artist = serverDbAdapter
														.getArtist(media.getServer(),
																media.getUser(),
																((Song) media).getArtistid());
												mediaEntry = new MediaEntry();
												mediaEntry
														.setEntryTyp(EntryTyp.SERVER_ARTIST);
												mediaEntry.setId((int) artist.getId());
												mediaEntry.setText(artist.getTitle());
												serverDbAdapter
														.persistLastSearch(mediaEntry);
												msg = new Message();
												b = new Bundle();
												b.putString("filter", "AR"
														+ media.getServer()
																.getShortname()
														+ ((Song) media)
																.getArtistid()
														+ "AR");
												msg.setData(b);
												msg.what = RadioMessage.SHOW_SERVERLIST
														.ordinal();
												handler.sendMessage(msg);

												break;
											// The heading row is selectable but intentionally does
											// nothing.
											case 2:
												// Do nothing
												break;
											default:

												// Playlist rows start at index 3, so which 4 selects
												// playlistList.get(1).
												Playlist playlist = playlistList
														.get(which - 3);
												serverDbAdapter = MediaServerDbAdapter
														.getInstance(mContext);
												Artist playlistArtist = serverDbAdapter
														.getArtist(media.getServer(),
																media.getUser(),
																((Song) media)
																		.getArtistid());
												String entryText = "<b>"
														+ media.getTitle() + "</b>";
												if (playlistArtist != null)
													entryText += "<br/>"
															+ playlistArtist
																	.getName();
												PlaylistDbAdapter playlistDbAdapter = new PlaylistDbAdapter();
												playlistDbAdapter.open(mContext);
												// Stores the same title and artist text and
												// short-name key as the quick-list button, but in
												// the chosen playlist.
												playlistDbAdapter
														.insertPlaylistEntries(
																playlist.getId(),
																entryText,
																media.getServer()
																		.getShortname()
																		+ media
																				.getEntryid());

												Helper.showMessage(mContext,pref.getText(T.MESSAGE_ADDED_TO_PLAYLIST));
											}
										}
									}).show();
					// Reset after show() so later dialogs start from the normal theme.
					pref.resetTheme();
				}
			});

		} catch (Exception ex) {
			// On any binding failure both right-hand buttons are hidden, so a partly bound row
			// offers no actions on them.
			ib2.setVisibility(View.GONE);
			ib.setVisibility(View.GONE);
			Log.e("error", "Fehler", ex);
		}
		// Every path returns the freshly inflated row, even after a caught exception.
		return r1;
	}

	/**
	 * Filterable is declared without a Filter: callers get null and must not call filter on the
	 * result.
	 */
	@Override
	public Filter getFilter() {
		return null;
	}

}
