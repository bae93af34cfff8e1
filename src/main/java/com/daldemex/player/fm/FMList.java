/*
 * Lists FM stations either as a search result, using the filter and searchtype extras, or as
 * recommended stations when isrecommended is set. fillList loads stationList through FmDbAdapter
 * and binds it with FMListAdapter; a long press builds a three-item dialog whose entries open
 * FMDetail for the station URL or view its home or program address. Returning from FMDetail
 * triggers onActivityResult, which reloads the list. The fields selectedUrlList, home and program
 * carry the pressed station from onLongListItemClick to the dialog's click handler.
 */
package com.daldemex.player.fm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.fm.adapter.FMListAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class FMList extends ListActivity {
	/**
	 * Request code for FMDetail; onActivityResult reloads the list for any code and result.
	 */
	private static final int START_ACTIVITY = 1;
	private ObvizoPreferences pref;
	private FmDbAdapter dbAdapter;
	/**
	 * Rows currently bound to the list; positions from list clicks index into it.
	 */
	private List<FMStation> stationList;
	private String filter = "";
	private String searchType = "";
	private String home;
	private String program;

	private boolean isRecommended = false;

	private Intent service;
	private IInternetRadioService mService = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.list_gallery);

		// read filter and search type from calling Intent
		Intent i = getIntent();

		// When started from the overview's recommended entry only isrecommended is passed, so
		// filter and searchType are null; the code reads searchType only when isRecommended is
		// false.
		filter = i.getStringExtra("filter");
		searchType = i.getStringExtra("searchtype");
		isRecommended = i.getBooleanExtra("isrecommended", false);

		Gallery gallery = (Gallery) findViewById(R.id.gallery_footer);
		MenuHelper helper = new MenuHelper(this, MenuHelper.EntryType.LASTRADIO);
		helper.initGallery(gallery, MenuHelper.MenuEntries.PLAYLIST);

		fillList();

		getListView().setTextFilterEnabled(true);

		ListView lv = getListView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				onLongListItemClick(v, pos, id);
				return false;
			}

		});

	}

	/**
	 * Kept as a field because the dialog's click handler reads it after onLongListItemClick
	 * returns.
	 */
	private ArrayList<String> selectedUrlList;
	/**
	 * Outside the recommended list, rows are read again with the current search type and filter
	 * and indexed by position; the recommended list uses the loaded stationList. The position must
	 * match that list's order.
	 */
	protected void onLongListItemClick(View v, int position, long id) {
		selectedUrlList = new ArrayList<String>();
		Crypt crypt = Crypt.getInstance();
		crypt.init();

		dbAdapter = new FmDbAdapter();

		dbAdapter.open(this);
		dbAdapter.initObvizoFM(pref.getObvizoHome());
		// Outside recommended mode SearchType.valueOf needs a searchType matching an enum name; a
		// null or unknown value throws here.
		List<FMStation> stationList = isRecommended ? this.stationList
				: dbAdapter.getFMStationList(MediaDbAdapter.SearchType.valueOf(searchType), filter);
		dbAdapter.close();

		FMStation station = stationList.get(position);
		selectedUrlList.add(station.getUrl());

		// home and program are copied to fields so the dialog handler opens the pressed station
		// even though it runs later.
		home = station.getHome();
		program = station.getProgram();
		// menu
		ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
		menuList.add(new MenuListEntry(R.drawable.blank_line, "Details"));
		menuList.add(new MenuListEntry(R.drawable.blank_line, "Home"));
		menuList.add(new MenuListEntry(R.drawable.blank_line, "Program"));
		MenuListAdapter adapter = new MenuListAdapter(this, menuList, true);
		// The handler's which index follows menuList order: 0 opens FMDetail with the one-URL
		// list, 1 views the home address, 2 views the program address; failures to start an
		// activity are logged, not shown.
		new AlertDialog.Builder(this).setTitle(pref.getText(T.ACTION)).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					try {
						Intent i = new Intent(FMList.this, FMDetail.class);
						i.putExtra("mediaurls", selectedUrlList);

						startActivityForResult(i, START_ACTIVITY);
					} catch (Exception e) {
						Log.e("error", e.getMessage());
					}
					break;

				// home
				case 1:
					try {

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(home));
						startActivity(i);
					} catch (Exception e) {
						Log.e("error", e.getMessage());
					}
					break;

				// program
				case 2:
					try {

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(program));
						startActivity(i);
					} catch (Exception e) {
						Log.e("error", e.getMessage());
					}
					break;

				}
			}
		}).show();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ArrayList<String> selectedUrlList = new ArrayList<String>();

		Crypt crypt = Crypt.getInstance();
		crypt.init();

		// Uses the loaded stationList directly, in both modes.
		FMStation station = stationList.get(position);
		selectedUrlList.add(station.getUrl());

		PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
		playlistAdapter.open(this);
		playlistAdapter.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Rebuilds stationList and the adapter from the database whenever a started activity
		// returns.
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
	 * Each query opens and closes the adapter. initObvizoFM always runs before the station
	 * queries.
	 */
	private void fillList() {
		// pref fm list
		dbAdapter = new FmDbAdapter();
		dbAdapter.open(this);
		dbAdapter.initObvizoFM(pref.getObvizoHome());
		dbAdapter.close();

		// recommended list
		if (isRecommended) {
			// first add
			dbAdapter.open(this);
			// With true the first related query is bound at once; the second query below, with
			// false, then replaces both stationList and the adapter, so the list and later clicks
			// use the false result.
			stationList = dbAdapter.getFMStationListRelatedLast(pref.getObvizoHome(), true);
			dbAdapter.close();
			FMListAdapter stationAdapter = new FMListAdapter(this, stationList, getLayoutInflater());
			setListAdapter(stationAdapter);

			dbAdapter.open(this);
			stationList = dbAdapter.getFMStationListRelatedLast(pref.getObvizoHome(), false);
			dbAdapter.close();
		} else {
			dbAdapter.open(this);
			stationList = dbAdapter.getFMStationList(MediaDbAdapter.SearchType.valueOf(searchType), filter);
			dbAdapter.close();
		}
		FMListAdapter stationAdapter = new FMListAdapter(this, stationList, getLayoutInflater());
		setListAdapter(stationAdapter);
	}
}
