/*
 * Builds the rows of a folder list and handles taps and long presses on them. Local directory
 * folders get a text row with a search button and an image. Other folder types get a bold
 * single-line row whose whole layout is the click target. A tap acts on the folder's type: it
 * shows a help dialog, opens the edit screen, starts the media update, or opens a listing of the
 * folder. A long press on a local directory offers Edit and, except for the radio recording
 * folder, Delete. Each view's tag carries its Folder so the shared listeners can tell which row
 * was touched.
 */
package com.daldemex.player.media.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.DirList;
import com.daldemex.player.media.NameList;
import com.daldemex.player.media.Search;
import com.daldemex.player.media.UpdateLocalMedia;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.RadioRecordingFolder;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.LocalMediaEdit;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter implements Filterable, View.OnClickListener, View.OnLongClickListener{

	/**
	 * START_ACTIVITY is the request code for the edit screen opened from the long-press menu.
	 * FILL_LIST is the message code sent to the handler after a folder is deleted.
	 */
	private static final int START_ACTIVITY = 1;
	private static final int FILL_LIST = 2;


	/**
	 * Used to inflate rows, show dialogs and start activities. The Edit action casts it to
	 * Activity, so it must be one when that menu is used.
	 */
	private Context mContext;
	private List<Folder> folderList;
	private MediaFilter mediaFilter = new MediaFilter();
	private Handler handler;
	private ObvizoPreferences pref;

	public FolderListAdapter(Context context, List<Folder> folderList, Handler handler) {

		mContext = context;
		pref = new ObvizoPreferences(context);
		this.folderList = folderList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {

		return folderList.get(position);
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
		final Folder folder = folderList.get(position);
		String folderName = folder.getName();

		final View layout;
		// The radio recording folder is stored under a fixed database name, and this row shows the
		// localized radio folder text in its place.
		if (RadioRecordingFolder.getNameInDb().equals(folderName)){
			folderName = pref.getText(T.RADIOFOLDER);
		}
		if (folder.getType() == Folder.Type.LOCALDIR){
			layout = mInflater.inflate(R.layout.row_1line_image_right, parent, false);
			TextView text1 = (TextView) layout.findViewById(R.id.text1);
			// The Folder stored as the tag is read back by onClick and onLongClick, which are
			// shared by every row.
			text1.setTag(folder);
			text1.setOnClickListener(this);
			text1.setOnLongClickListener(this);
			//
			// Button
			//
			ImageView image = (ImageView)layout.findViewById(R.id.buttonSearch);
			image.setTag(folder);
			// The search button opens the Search screen limited to this folder's id instead of
			// using the shared click handler.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ImageView image = (ImageView)view;
					Folder localFolder = (Folder) image.getTag();
					Intent i = new Intent(mContext, Search.class);
					i.putExtra("folderid", localFolder.getId());
					mContext.startActivity(i);
				}
			});
			image.setOnLongClickListener(this);
			image = (ImageView)layout.findViewById(R.id.image);
			image.setTag(folder);
			image.setOnClickListener(this);
			image.setOnLongClickListener(this);

			text1.setText(folderName);
		}
		else{
			// Non-directory folders attach a click listener to the whole row but no long-press
			// listener, so they never show the Edit/Delete menu.
			layout = mInflater.inflate(R.layout.row_1line_image, parent, false);	
			layout.setTag(folder);
			layout.setOnClickListener(this);
			ImageView image = (ImageView)layout.findViewById(R.id.image);
			image.setVisibility(View.GONE);
			TextView text1 = (TextView) layout.findViewById(R.id.text1);
			text1.setText(Helper.getBoldText(folderName));
		}

		return layout;
	}	

	class MediaFilter extends Filter{


		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			return new FilterResults();
		}

		@Override
		protected void publishResults(CharSequence constraint,	FilterResults results) {
		}

	}

	@Override
	public Filter getFilter() {
		return mediaFilter;
	}

	@Override
	public void onClick(View v) {

		final Folder folder = (Folder)v.getTag();

		// The folder type picks the action, and types with no case here ignore the tap.
		switch (folder.getType()){
		case LOCALDIR_HELP:
			Helper.setDialogTheme(mContext);
			new AlertDialog.Builder(mContext)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(pref.getText(T.MESSAGE_EDIT_DELETE))

			/* User clicked OK so do some stuff */
			.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) { }
			})
			.show();
			// Restores the theme changed by setDialogTheme once the dialog has been built and
			// shown.
			pref.resetTheme();
			break;
		case LOCALDIR_NEW:
			Intent i = new Intent(mContext, LocalMediaEdit.class);
			// Passes id 0, whereas the long-press Edit action passes the folder's own id.
			i.putExtra("_id", 0);
			mContext.startActivity(i);
			break;
		case LOCALDIR_REFRESH:
			Intent intent = new Intent(mContext, UpdateLocalMedia.class);
			mContext.startActivity(intent);
			break;

		case LOCALDIR:
			// The UpdateLocalMedia class set here is always replaced by setClass in one of the two
			// branches below.
			intent = new Intent(mContext, UpdateLocalMedia.class);
			FolderDbAdapter dbFolder = new FolderDbAdapter();
			dbFolder.open(mContext);
			// A folder that holds only its home directory opens straight into a name list filtered
			// to entries starting with "<Home>". Any other folder opens the directory list.
			if(dbFolder.isOnlyHomeDir(folder.getId())){
				intent.setClass(mContext, NameList.class);
				intent.putExtra("filter", "<Home>");
				intent.putExtra("searchtype", MediaDbAdapter.SearchType.STARTSWITH.toString());
			}
			else{
				intent.setClass(mContext, DirList.class);
			}
			// The database is closed before the activity starts, and the folder id is added in
			// both branches.
			dbFolder.close();
			intent.putExtra("folderid", folder.getId());
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {

		ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
		final Folder folder = (Folder)v.getTag();
		menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.EDIT)));
		// The radio recording folder can be edited but not deleted. For it the menu has only Edit,
		// so index 1 is never chosen.
		if ( !folder.getName().equals(RadioRecordingFolder.getNameInDb()))
			menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.DELETE)));
		if ( menuList.size()>0 ){
			MenuListAdapter adapter = new MenuListAdapter(mContext, menuList, true);
			new AlertDialog.Builder(mContext)
			.setTitle(pref.getText(T.ACTION))
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Menu indexes follow the order entries were added: 0 is Edit, 1 is Delete.
					switch ( which ) {

					case 0:
						//
						// Edit
						//
						Intent i = new Intent(mContext, LocalMediaEdit.class);
						i.putExtra("_id", folder.getId());
						((Activity) mContext).startActivityForResult(i, START_ACTIVITY);
						break;

					case 1:
						//
						// Delete folder
						//
						Helper.setDialogTheme(mContext);
						new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))

						/* User clicked OK so do some stuff */
						.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								FolderDbAdapter dbFolder = new FolderDbAdapter();
								dbFolder.open(mContext);
								dbFolder.deleteFolder(folder);
								dbFolder.close();

								Helper.showMessage(mContext, pref.getText(T.MESSAGE_ENTRY_REMOVED));
								// This adapter does not remove the folder from folderList.
								// FILL_LIST asks the handler's owner to reload the list.
								Message message = new Message();
								message.what = FILL_LIST;
								handler.sendMessage(message);
							}
						})
						/* User clicked Cancel */
						.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
						break;
					}

				}
			} )
			.show();
			pref.resetTheme();
		}

		return true;
	}

}
