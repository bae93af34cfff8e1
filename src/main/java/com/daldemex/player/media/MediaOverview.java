/*
 * Lists the local folders stored in the folder database, followed by three fixed rows for a new
 * folder, help and refreshing local media. The list is rebuilt by fillList when the screen is
 * created, after any started activity returns a result, and whenever the list adapter posts a
 * FILL_LIST message to the handler it receives.
 */
package com.daldemex.player.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.SearchList;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.adapter.FolderListAdapter;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.List;

public class MediaOverview extends SearchList {
	private static final int START_ACTIVITY = 1;
	private static final int FILL_LIST = 2;

	private List<Folder> folderList;

	
	/**
	 * Handler given to FolderListAdapter so the adapter can ask for a rebuild; only FILL_LIST
	 * triggers fillList, and every message is then passed on to the base handler.
	 */
	private Handler handler = new Handler() { 
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FILL_LIST:
            	fillList();
            }
            super.handleMessage(msg);
        }
    };
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		// The preferences and the selected menu entry are assigned before super.onCreate runs.
		pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.main);
		selectedMenuEntry = MenuHelper.MenuEntries.MEDIA;
		super.onCreate(savedInstanceState);

		fillList();

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv = getListView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Rebuilds the list whatever the request or result code, so changes made in the returning
		// activity show up.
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

	/**
	 * Each call builds a new list from the database, so rows never pile up across refreshes; the
	 * three fixed rows always come after the stored LOCALDIR folders.
	 */
	private void fillList() {
		Texte t = pref.getTexte();
		FolderDbAdapter folderDb = new FolderDbAdapter();

		folderDb.open(this);
		folderList = folderDb.getLocalFolders(Folder.Type.LOCALDIR);
		folderDb.close();

		// The fixed rows get ids 1000, 1001 and 1001, and their names come from the localized text
		// table.
		Folder folder = new Folder();
		folder.setId(1000);
		folder.setType(Folder.Type.LOCALDIR_NEW);
		folder.setName(t.get(T.NEW_FOLDER));
		folderList.add(folder);
		
		folder = new Folder();
		folder.setId(1001);
		folder.setType(Folder.Type.LOCALDIR_HELP);
		folder.setName(t.get(T.HELP));
		folderList.add(folder);
		
		folder = new Folder();
		folder.setId(1001);
		folder.setType(Folder.Type.LOCALDIR_REFRESH);
		folder.setName(t.get(T.REFRESH_LOCAL_MEDIA));
		folderList.add(folder);
		

		FolderListAdapter folderAdapter = new FolderListAdapter(this, folderList,handler);
		setListAdapter(folderAdapter);
	}
}
