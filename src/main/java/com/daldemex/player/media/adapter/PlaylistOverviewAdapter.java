/*
 * Renders each Playlist in the list as a one-line row with an icon, the display name and an
 * overflow image, and turns taps into Handler messages or dialogs. A row tap on a shortlist or
 * normal playlist asks the Handler to show its stations. A row tap on the new-playlist entry opens
 * a name dialog that stores a D_NORMAL playlist. A tap on the overflow image opens a four-item
 * action menu: clear, edit, rename and delete. Each dialog sets the theme with
 * Helper.setDialogTheme before it is built and calls pref.resetTheme after it is shown, and each
 * change is followed by SHOW_PLAYLIST so the owner can reload the overview.
 */
package com.daldemex.player.media.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * PlaylistOverview adapter.
 */
public class PlaylistOverviewAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows, build dialogs and open the playlist database.
	 */
	private Context mContext;
	/**
	 * Receives every navigation and refresh request as a Message whose what is a RadioMessage
	 * ordinal.
	 */
	private Handler handler;
	/**
	 * The caller's list itself, so changes the caller makes to it are seen by the next getCount or
	 * getView.
	 */
	private List<Playlist> playlistList;
	/**
	 * Supplies the localised texts and resets the dialog theme.
	 */
	private ObvizoPreferences pref;
	/**
	 * Overwritten by getItem and by every row that is built, so it only holds the playlist most
	 * recently touched.
	 */
	private Playlist playlist;

	/**
	 * All three arguments are stored without checks; a null list fails on the first getCount.
	 */
	public PlaylistOverviewAdapter(Context context, List<Playlist> list, Handler handler)
	{
		this.mContext = context;
		this.pref = new ObvizoPreferences(context);
		this.playlistList = list;
		this.handler = handler;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		// A count of zero shows an empty overview.
		return playlistList.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position)
	{
		// Besides returning the item, this replaces the shared playlist field.
		playlist = playlistList.get(position);
		return playlist;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position)
	{
		// The row position is used as the id, not the playlist's database id.
		return position;
	}

	/**
	 * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		//create the line view
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Drop-down and normal rows come from the same builder, so both look and behave alike.
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Inflates a new row on every call and ignores convertView, then wires the row and its
	 * overflow image to the playlist at position.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent)
	{
		TextView text1;
		ImageView image;
		ImageView imageRight;
		ImageView imageRight2;

		//create lineview from layout
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.row_1line_overflow, parent, false);
		text1 = (TextView) layout.findViewById(R.id.text1);

		// icon and right image
		image = (ImageView) layout.findViewById(R.id.image);
		imageRight = (ImageView) layout.findViewById(R.id.imageRight);
		// The listeners below do not read this field, because it changes with every row built;
		// each listener reads the playlist from its view's tag.
		this.playlist = playlistList.get(position);

		imageRight2 = (ImageView) layout.findViewById(R.id.imageRight2);
		// The second right image is hidden on every row.
		imageRight2.setVisibility(View.GONE);
		// set playlist name
		text1.setText(Playlist.replacePlaylistName(playlist.getName(), pref.getTexte()));

		// The new-playlist entry gets an add icon and loses its overflow image, so the action menu
		// can never be opened for it.
		if (playlist.getType() == Playlist.Type.E_NEWPLAYLIST)
		{
			image.setImageResource(R.drawable.ic_menu_add_field_holo_light);
			imageRight.setVisibility(View.GONE);
		}
		else
			image.setImageResource(R.drawable.ic_mp_current_playlist_btn);

		// on click, show the playlist or create a new one
		layout.setTag(playlist);
		// Tapping the row acts on the playlist stored in the row's tag.
		layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final Playlist entry = (Playlist) v.getTag();
				Message msg;
				Bundle data;

				// Playlist types other than the three handled here do nothing on tap.
				switch (entry.getType())
				{
					case C_SHORTLIST:
					case D_NORMAL:
						data = new Bundle();
						msg = new Message();
						// The playlist id is sent as a string under "filter", and the result type
						// tells the receiver that the filter is a playlist id; e.g. id 7 is sent
						// as "7".
						data.putString("filter", String.valueOf(entry.getId()));
						data.putString("searchresulttype", SearchResultType.PLAYLIST.name());
						msg.setData(data);
						// The receiver has to map this ordinal back to SHOW_SERVERLIST, so the
						// order of the RadioMessage constants must stay the same.
						msg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
						handler.sendMessage(msg);
						break;
					case E_NEWPLAYLIST:
						// The theme is set before the builder is created so the dialog picks it
						// up.
						Helper.setDialogTheme(mContext);
						AlertDialog.Builder alert;
						final EditText playlistName = new EditText(mContext);
						alert = new AlertDialog.Builder(mContext)
							.setView(playlistName)
							.setTitle("Playlist Name")
							.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									String nameString = playlistName.getEditableText().toString();
									// An empty name closes the dialog without saving anything.
									if (nameString != null && nameString.length()>0)
									{
										// The new Playlist carries only a type and a name, and the
										// database is closed once it is written.
										PlaylistDbAdapter db = new PlaylistDbAdapter();
										db.open(mContext);
										Playlist playlist = new Playlist();
										playlist.setType(Playlist.Type.D_NORMAL);
										playlist.setName(nameString);
										db.updatePlaylist(playlist);
										db.close();
										// Asks the owner to rebuild the overview so that the new
										// playlist appears.
										PlaylistOverviewAdapter.this.handler.sendEmptyMessage(RadioMessage.SHOW_PLAYLIST.ordinal());
									}
								}
							})
							.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Canceled.
								}
							});
						alert.show();
						// The theme is reset right after show, since show does not wait for the
						// user's answer.
						pref.resetTheme();
						break;
					default:
						break;
				}
			}
		});

		imageRight.setTag(playlist);
		// The overflow image carries the same playlist in its own tag, and its menu is built when
		// it is tapped.
		imageRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Playlist playlist = (Playlist) v.getTag();

				// Build the action menu
				ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();

				// The menu order matters: the switch below maps index 0 to clear, 1 to edit, 2 to
				// rename and 3 to delete, and only the label of item 0 depends on the type.
				if (playlist.getType() == Playlist.Type.C_SHORTLIST)
				{
					menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.CLEAR_SHORTLIST)));
					menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.EDIT_ENTRIES)));
				}
				else
				{
					menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.CLEAR_PLAYLIST)));
					menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.EDIT_ENTRIES)));
				}
				menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.RENAME_PLAYLIST)));
				menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.DELETE_PLAYLIST)));

				// The menu rows come from MenuListAdapter over the four entries.
				MenuListAdapter menuAdapter = new MenuListAdapter(mContext, menuList, true);

				pref.resetTheme();

				// show the action menu and handle the selected entry
				new AlertDialog.Builder(mContext)
					.setTitle(pref.getText(T.ACTION))
					.setAdapter(menuAdapter, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Message msg;
								Bundle data;
								// The database is opened before the switch so the confirmation
								// callbacks can use the same adapter later.
								PlaylistDbAdapter db = new PlaylistDbAdapter();
								db.open(mContext);

								// touched item
								switch (which)
								{
								// Clearing empties the playlist's entries only after a second
								// confirmation, and the playlist itself stays.
								case 0: // clear contents
									Helper.setDialogTheme(mContext);

									new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.alert_dialog_icon)
									.setTitle(pref.getText(T.QUESTION_ENTRIES_REMOVED))
									.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// The entries are removed by playlist id.
											db.deletePlaylistEntries(playlist.getId());
											Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRIES_REMOVED));
											PlaylistOverviewAdapter.this.handler.sendEmptyMessage(RadioMessage.SHOW_PLAYLIST.ordinal());
										}
									})
									.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Canceled.
										}
									}).show();

									pref.resetTheme();
									break;
								// Unlike "filter", the id is sent here as an int under
								// "playlistid".
								case 1: // edit entries
									msg = new Message();
									data = new Bundle();
									data.putInt("playlistid", playlist.getId());
									msg.setData(data);
									msg.what = RadioMessage.EDIT_PLAYLIST.ordinal();
									handler.sendMessage(msg);
									break;
								case 2: // rename
									Helper.setDialogTheme(mContext);
									AlertDialog.Builder alert;
									final EditText playlistName = new EditText(mContext);
									// The text field starts with the current name so the user can
									// edit it.
									playlistName.setText(playlist.getName());
									alert = new AlertDialog.Builder(mContext)
										.setView(playlistName)
										.setTitle("Playlist Name")
										.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												String nameString = playlistName.getEditableText().toString();

												// An empty name leaves the playlist unchanged.
												if (nameString != null && nameString.length()>0)
												{
													// Renaming stores the type as D_NORMAL, except that a
													// C_SHORTLIST keeps its type.
													if (playlist.getType() != Playlist.Type.C_SHORTLIST)
														playlist.setType(Playlist.Type.D_NORMAL);
													playlist.setName(nameString);
													// The same Playlist object, with its id and new
													// name, is written back.
													db.updatePlaylist(playlist);
													PlaylistOverviewAdapter.this.handler.sendEmptyMessage(RadioMessage.SHOW_PLAYLIST.ordinal());
												}
											}
										})
										.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												// Canceled.
											}
										});
									alert.show();

									pref.resetTheme();
									break;
								// Deletes the whole playlist after confirmation.
								case 3:	// delete
									Helper.setDialogTheme(mContext);
									new AlertDialog.Builder(mContext)
									.setIcon(R.drawable.alert_dialog_icon)
									.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
									.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// The whole Playlist object is passed, not only its
											// id.
											db.deletePlaylist(playlist);
											Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
											PlaylistOverviewAdapter.this.handler.sendEmptyMessage(RadioMessage.SHOW_PLAYLIST.ordinal());
										}
									})
									.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Canceled.
										}
									}).show();

									pref.resetTheme();
									break;
								default:
									break;
								}
							}
						}
					).show();

				// The theme is reset once the menu is shown, matching the reset before the menu
				// was built.
				pref.resetTheme();

			}
		});

		return layout;
	}

}
