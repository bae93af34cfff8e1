/*
 * Shows the radio section's start menu as a six-entry list and opens the matching screen when an
 * entry is tapped. The entries are built in onCreate in the same order that onListItemClick's
 * switch expects, so adding or moving an entry means changing both. Preferences and the selected
 * menu entry are set before super.onCreate runs in the SearchList base class; the options menu
 * goes through ActionHelper.
 */
package com.daldemex.player.fm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.SearchList;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.NameList;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;

/**
 * Shows overview menu for internet radio and audio streams.
 */
public class FMOverview extends SearchList {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		pref = ObvizoPreferences.getInstance(this);

		// used in ActionHelper
		selectedMenuEntry = MenuHelper.MenuEntries.RADIO;
		// The layout is set before super.onCreate, so its views exist when the base class's
		// onCreate runs.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		Texte t = pref.getTexte();

		ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
		menuList.add(new MenuListEntry(R.drawable.button_search, t.get(T.ADVANCED_SEARCH)));
		menuList.add(new MenuListEntry(R.drawable.folder, t.get(T.RADIOFOLDER)));
		menuList.add(new MenuListEntry(R.drawable.playlist_grey, t.get(T.PLAYLISTS)));
		menuList.add(new MenuListEntry(R.drawable.playlist_grey, t.get(T.RECOMMENDED_STATIONS)));
		menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.REFRESH_OBVIZO_FM)));
		menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.ADD_STATION)));
		setListAdapter(new MenuListAdapter(this, menuList));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = null;

		// Position matches the menuList index: 0 search, 1 radio folder, 2 playlists, 3
		// recommended, 4 refresh, 5 add station.
		switch (position) {

		// advanced search
		case 0:
			i = new Intent(this, FMSearch.class);
			break;

		// folder select
		case 1:
			// select radio root folder
			FolderDbAdapter folderDb = new FolderDbAdapter();
			folderDb.open(this);
			Folder folder = folderDb.getLocalFolder(folderDb.getRadioFolderId(this));
			folderDb.close();

			i = new Intent(this, NameList.class);
			i.putExtra("filter", "<Home>");
			i.putExtra("searchtype", MediaDbAdapter.SearchType.STARTSWITH.toString());
			i.putExtra("folderid", folder.getId());
			break;

		// playlist
		case 2:
			i = new Intent(this, PlaylistOverview.class);
			break;

		// recommended stations
		case 3:
			i = new Intent(this, FMList.class);
			// Only isrecommended is passed; FMList then skips the filter and searchtype it would
			// otherwise need.
			i.putExtra("isrecommended", true);
			break;
		// refresh
		case 4:
			i = new Intent(this, UpdateObvizoFM.class);
			break;
		// add
		case 5:
			i = new Intent(this, FMAddStation.class);
			break;
		default:
			break;
		}
		startActivity(i);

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
