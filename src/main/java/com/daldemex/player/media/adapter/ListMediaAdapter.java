/*
 * Builds the rows of a media list and runs the actions started from them. In multiple-choice mode
 * rows are checkable; otherwise they show an icon and a right-hand menu button. Entries of type
 * 1000 appear as bold rows without an icon. Tapping a row builds the current media playlist from
 * the entry's folder and then either asks the handler to play it or opens the player directly,
 * unless a schedule is running. The right-hand button opens a menu to cut, remove or rename the
 * file. Remove and rename then send SHOW_MEDIALIST to the handler so the list is rebuilt.
 */
package com.daldemex.player.media.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.ui.CutMp3;

import java.util.ArrayList;
import java.util.List;

public class ListMediaAdapter extends BaseAdapter implements View.OnClickListener{


	private Context mContext;
	private List<Media> mediaList;
	/**
	 * Overwritten by getItem and by every row build. Listeners therefore read their Media from the
	 * view tag, not from this field.
	 */
	private Media media;
	/**
	 * When true, rows are checkable text only and have no right-hand menu button.
	 */
	private boolean isMultipleChoiceList;
	private ObvizoPreferences pref;
	private Handler handler;


	public ListMediaAdapter(Context context, List<Media> mediaList, boolean isMultipleChoiceList, Handler handler) {

		mContext = context;
		pref = new ObvizoPreferences(context);
		this.mediaList = mediaList;
		this.handler = handler;
		this.isMultipleChoiceList = isMultipleChoiceList;
	}

	@Override
	public int getCount() {

		return mediaList.size();  
	}

	@Override
	public Object getItem(int position) {

		media = mediaList.get(position);
		return media;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return createViewFromResource(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		media = mediaList.get(position);
		View layout;

		if ( isMultipleChoiceList ){
			layout = mInflater.inflate(R.layout.row_multiple_choice, parent, false);
			CheckedTextView text1 = (CheckedTextView) layout.findViewById(R.id.text1);
			text1.setText(media.getName());
		}
		else{
			layout = mInflater.inflate(R.layout.row_1line_image_right, parent, false);
			TextView text1 = (TextView) layout.findViewById(R.id.text1);
			text1.setText(media.getName());
			// The shared row layout contains a station button that this list does not use. The
			// menu goes on imageRight instead.
			ImageButton imageButton = (ImageButton) layout.findViewById(R.id.buttonStationtaste);
			imageButton.setVisibility(View.GONE);
			ImageView image = (ImageView)layout.findViewById(R.id.image);
			image.setImageResource(R.drawable.media_grey);
			image.setVisibility(View.VISIBLE);

			ImageView imageRight = (ImageView)layout.findViewById(R.id.imageRight);
			imageRight.setVisibility(View.VISIBLE);
			// onClick(View) reads this tag to know which entry's menu to open.
			imageRight.setTag(media);
			imageRight.setOnClickListener(this);
		}
		// Type 1000 rows get bold text and a hidden icon. onClick also refuses to open a menu for
		// them because it requires a type below 1000.
		if ( media.getType() == 1000 ){

				TextView text1 = (TextView) layout.findViewById(R.id.text1);
				text1.setText(Helper.getBoldText(media.getName()));
				ImageView image = (ImageView)layout.findViewById(R.id.image);
				image.setVisibility(View.GONE);
			
		}
		
		// The tag lets the row listener find its own Media even after the media field has moved on
		// to a later row.
		layout.setTag(media);
		layout.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View view) {

				Timestamp timestamp = TimestampHelper.getTimestamp(mContext);
				// While a schedule is running, a tap only asks the handler to show the home
				// screen, and no playlist is built.
				if (timestamp.isScheduleRunning()) {
					//
					// Schedule is running
					//
					handler.sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());
				}
				else {
					
					Media media = (Media) view.getTag();
					Intent intent = new Intent(mContext, ObvizoPlayer.class);
					ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
					MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
					dbMediaAdapter.open(mContext);
					Folder folder = dbMediaAdapter.getLocalFolder(media.getFolderid());
					// Uses the same STARTSWITH "<Home>" query as the folder list, so the playlist
					// holds the entries of the tapped entry's folder.
					List<Media> nameList = dbMediaAdapter.getNameList(folder, MediaDbAdapter.SearchType.STARTSWITH, "<Home>");
					// The counter is incremented before the comparison, so playlistPosition is
					// 1-based. For three entries with the second one tapped, the position is 2. If
					// no id matches, it stays 0.
					int fileCounter = 0;
					int playlistPosition = 0;

					for ( Media tmpMedia : nameList ) {
						fileCounter++;
						if ( media.getId() == tmpMedia.getId() )
							playlistPosition = fileCounter;
						entryList.add(new PlaylistEntry(tmpMedia));
					}
					dbMediaAdapter.close();

					PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
					dbPlaylist.open(mContext);
					// The playlist and the tapped position are stored before the notification and
					// the play request are issued.
					dbPlaylist.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entryList, playlistPosition);
					dbPlaylist.close();

					Helper.showNotification(mContext);

					Message msg = new Message();
					Bundle data = new Bundle();
		            // The fullplayer flag travels in the message bundle to the handler's receiver.
		            data.putBoolean("fullplayer", true);            
		            msg.setData(data);
					msg.what = RadioMessage.PLAY_MEDIA.ordinal();
					// The list screens that pass no handler open the player themselves.
					if (handler != null) handler.sendMessage(msg);
					else {
						intent.putExtra("playernewstart", true);
						mContext.startActivity(intent);
					}


				}
			}

		});
		return layout;
	}

	@Override
	public void onClick(View view) {

		final Media media = (Media)view.getTag();
		// Only entries below type 1000 get the action menu, so taps on the button of type 1000
		// rows do nothing.
		if ( media.getType() < 1000 ) {

			ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.CUT_MP3)));
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.MESSAGE_REMOVE_FROM_SDCARD)));
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.RENAME)));
			MenuListAdapter adapter = new MenuListAdapter(mContext, menuList, true);
			pref.resetTheme();
			new AlertDialog.Builder(mContext)
			.setTitle(pref.getText(T.ACTION))
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Menu indexes follow the order entries were added: 0 is Cut, 1 is Remove, 2
					// is Rename.
					switch ( which ) {

					case 0:

						ArrayList<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
						MediaDbAdapter dbMediaAdapter = new MediaDbAdapter();
						dbMediaAdapter.open(mContext);
						Folder folder = dbMediaAdapter.getLocalFolder(media.getFolderid());
						List<Media> nameList = dbMediaAdapter.getNameList(folder, MediaDbAdapter.SearchType.STARTSWITH, "<Home>");

						// Only the entry whose id matches is kept, so the current media playlist
						// holds just this file at position 0 when CutMp3 starts.
						for ( Media tmpMedia : nameList ) {
							if ( media.getId() == tmpMedia.getId() ) {
								entryList.add(new PlaylistEntry(tmpMedia));
							}
						}
						dbMediaAdapter.close();

						PlaylistDbAdapter dbPlaylistAdapter = new PlaylistDbAdapter();
						dbPlaylistAdapter.open(mContext);
						dbPlaylistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entryList, 0);
						dbPlaylistAdapter.close();

						Intent intent = new Intent(mContext, CutMp3.class);
						mContext.startActivity(intent);
						break;

					case 1:
						//
						// delete media
						//
						Helper.setDialogTheme(mContext);
						new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))

						/* User clicked OK so do some stuff */
						.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								MediaDbAdapter dbAdapter = new MediaDbAdapter();
								dbAdapter.open(mContext);
								// After the delete, SHOW_MEDIALIST asks the handler to redraw the
								// list. The adapter's own mediaList is not changed here.
								dbAdapter.deleteLocalMedia(media);
								dbAdapter.close();

								Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
								handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());
							}
						})
						/* User clicked Cancel */
						.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { }
						})
						.show();
						pref.resetTheme();
						break;

					case 2:

						//
						// rename media
						//
						// An edit text view that contains the file name
						final View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.fm_new_folder_alert, null);
						TextView title = (TextView)textEntryView.findViewById(R.id.fm_new_folder_view);
						title.setText(pref.getText(T.FILENAME));

						Helper.setDialogTheme(mContext);
						new AlertDialog.Builder(mContext)

						/* Title */
						.setTitle(pref.getText(T.MESSAGE_RENAME_FILE))

						/* Set an EditText view to get user input */
						.setView(textEntryView)

						/* User clicked OK so do some stuff */
						.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								EditText titleEdit = (EditText)textEntryView.findViewById(R.id.fm_new_folder_edit);
								if ( titleEdit.getEditableText().toString() != null &&
										titleEdit.getEditableText().toString().length() != 0) {

									MediaDbAdapter dbAdapter = new MediaDbAdapter();
									String url = media.getUrl();
									dbAdapter.open(mContext);

									String name = titleEdit.getEditableText().toString();
									// A name typed without a dot keeps the old file's extension.
									// For url "/music/song.ogg" and input "track", the name
									// becomes "track.ogg". If the url has no dot, ".mp3" is used.
									// A name that already contains a dot is used as typed.
									if (name.indexOf('.') == -1) {

										//
										// Keep Extension
										//
										String extension = ".mp3";
										if ( media.getUrl().lastIndexOf('.')>-1) {
											extension = media.getUrl().substring(media.getUrl().lastIndexOf('.'));
										}
										name += extension;
									}
									media.setName(name);

									// Keeps everything up to and including the last '/' and swaps
									// in the new name: "/music/song.ogg" becomes
									// "/music/track.ogg". A url with no '/' becomes just the name.
									if ( url.indexOf('/') > -1 ) {
										int position = url.lastIndexOf('/');
										media.setUrl(url.substring(0,position+1)+name);
									}
									else {
										media.setUrl(name);
									}

									// The updated name and url are written to the database, then
									// the handler is asked to redraw the list.
									dbAdapter.updateLocalMedia(media);
									dbAdapter.close();
									handler.sendEmptyMessage(RadioMessage.SHOW_MEDIALIST.ordinal());

								}
								else {
									// An empty name shows a message asking for a title and leaves
									// the entry unchanged.
									Helper.setDialogTheme(mContext);
									new AlertDialog.Builder(mContext)
									.setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
									.setPositiveButton("SUCCESS", null)
									.show();
									pref.resetTheme();
								}
							}
						})

						/* User clicked cancel so do some stuff */
						.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { }
						})
						.show();

						pref.resetTheme();
						break;
					}
				}
			} )
			.show();
			pref.resetTheme();
		}
	}
}
