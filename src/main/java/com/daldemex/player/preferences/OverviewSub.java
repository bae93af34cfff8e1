/*
 * A settings screen built as a list of four entries: language, theme, directory and home screen. A
 * tap on positions 0 to 3 opens the language screen, a theme dialog, a directory picker or a
 * home-view dialog. The theme and home-view dialogs save the choice in the preferences, finish
 * this activity and start HomeActivity. The picked directory comes back through onActivityResult
 * under CHANGE_RECORDINGDIR. There it becomes the radio folder's directory, the other local
 * folders are replaced by its direct subdirectories, and the media of every local folder is
 * updated.
 */
package com.daldemex.player.preferences;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverviewSub extends ListActivity {
	private ObvizoPreferences pref;
	private FmDbAdapter dbAdapter;
	private String recordingText = "";
	/**
	 * START_ACTIVITY is used as the id of the home menu item, while CHANGE_RECORDINGDIR is the
	 * request code that onActivityResult matches for the directory picker.
	 */
	private static final int START_ACTIVITY = 1;
	private static final int CHANGE_RECORDINGDIR = 2;
	

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// The theme and the action bar title are set each time the options menu is built, not in
    	// onCreate.
    	setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
    	getActionBar().setTitle("Settings");
        // This is a single icon-only item with an empty title; its id is the one
        // onOptionsItemSelected switches on.
        menu.add(0, START_ACTIVITY, 0, "").setIcon(R.drawable.home_white).setShowAsAction(
    		    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch(item.getItemId()) {
    	// Only the home item is handled and returns true; any other id returns false so the event
    	// goes on to other handlers.
    	case START_ACTIVITY:
    		
    		Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			
    		return true;
    	}
    	return false;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are fetched first because the list texts and every click handler below
        // read them.
        pref = ObvizoPreferences.getInstance(this);
        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        setContentView(R.layout.list_gallery);
        
    	try {
    		SyncPreference.Market market = pref.getSyncPreference().getMarket();
    		if(market == SyncPreference.Market.AMAZON || market == SyncPreference.Market.HOMEPLACE) {
    		}
    	} catch (Exception e) {
    		// A failure while reading the sync preference is reported and onCreate goes on to
    		// build the list.
    		Helper.sendException(this, e);
    	}
        
        Texte t = pref.getTexte();
        int imageid = R.drawable.settings_grey;
        // The order of these entries fixes the positions 0 to 3 that onListItemClick switches on,
        // so adding or reordering an entry needs the same change there.
        ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
        menuList.add(new MenuListEntry(imageid, t.get(T.LANGUAGE)));
        menuList.add(new MenuListEntry(imageid, "Theme"));
        menuList.add(new MenuListEntry(imageid, t.get(T.CONFIG_DIR)));
        menuList.add(new MenuListEntry(imageid, t.get(T.HOME_SCREEN)));
        setListAdapter(new MenuListAdapter(this, menuList));
        
        getListView().setTextFilterEnabled(true);
        
        
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent i;
    	
    	Texte t = pref.getTexte();
    	switch(position) {
    	case 0: // language
    		i = new Intent(this, Language.class);
    		startActivity(i);
    		break;
    	case 1: // theme
    		this.pref.resetTheme();
    		ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
    		menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.BLACK)));
    		menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.GREEN)));
    		menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.BLUE)));
    		MenuListAdapter adapter = new MenuListAdapter(this, menuList, true);
    		new AlertDialog.Builder(this)
            .setTitle("Theme")
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
        		// which is the index of the tapped row, so 0 gives the black theme, 1 green and 2
        		// blue, in the order of menuList; any other index leaves the theme as it was but
        		// still closes the screen.
        		switch(which) {
        		case 0:
                	pref.setTheme(R.style.Theme_WhiteOnBlack);
            		break;
        		case 1:
            		pref.setTheme(R.style.Theme_Green);
            		break;
        		case 2:
            		pref.setTheme(R.style.Theme_Blue);
            		break;
        		}
    			
    			// The settings screen is closed and HomeActivity started, so the user lands on the
    			// home screen right after choosing.
    			finish();
        		
        		Intent i = new Intent(OverviewSub.this, HomeActivity.class);
        		startActivity(i);
    		
                }
            }).show();  
    		break;
    	case 2: // Dir
    		FolderDbAdapter fdbAdapter = new FolderDbAdapter();
    		fdbAdapter.open(this);
    		// The radio folder is looked up by the id from getRadioFolderId, and the adapter is
    		// closed before the picker starts; getLocalFolder must return a folder here, because
    		// its directory is read on the next lines.
    		Folder radioFolder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(this));
    		fdbAdapter.close();
    		i = new Intent(this, DirectoryPicker.class);
    		// The picker opens at the current radio directory with localized header and footer
    		// texts; its result arrives in onActivityResult under CHANGE_RECORDINGDIR.
    		i.putExtra("startdir", radioFolder.getDirectory());
    		i.putExtra("headertext", t.get(T.LOCAL_DIRPICKER_HEADER));
    		i.putExtra("footertext", t.get(T.LOCAL_DIRPICKER_FOOTER));
    		startActivityForResult(i, CHANGE_RECORDINGDIR);
    		
    		break;
    	case 3: // Homeview
    		pref.resetTheme();
    		ArrayList<MenuListEntry> menuList1 = new ArrayList<MenuListEntry>();
    		menuList1.add(new MenuListEntry(R.drawable.blank_line, t.get(T.STATION_BUTTON)));
    		menuList1.add(new MenuListEntry(R.drawable.blank_line, t.get(T.STATION_BUTTON_LIST)));
    		menuList1.add(new MenuListEntry(R.drawable.blank_line, t.get(T.FAVORITS)));
    		MenuListAdapter adapter1 = new MenuListAdapter(this, menuList1, true);
    		new AlertDialog.Builder(this)
            .setTitle(t.get(T.HOME_SCREEN))
            .setAdapter(adapter1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
        		// The current sync preference is read, only its view is changed, and the whole
        		// object is written back below; rows 0, 1 and 2 map to MSAL, PLAYL and RADIO.
        		SyncPreference syncPref = pref.getSyncPreference();
        		switch(which) {
        		case 0: 
        			syncPref.setView(SyncPreference.View.MSAL);
            		break;
        		case 1:
            		syncPref.setView(SyncPreference.View.PLAYL);
            		break;
        		case 2:
            		syncPref.setView(SyncPreference.View.RADIO);
            		break;
        		}
        		
        		pref.setSyncPreference(syncPref);
        		
    			finish();
        		
        		Intent i = new Intent(OverviewSub.this, HomeActivity.class);
        		startActivity(i);
    		
                }
            }).show();
    		break;
    	}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled picks and other request codes are ignored, so data is only read when the
    	// picker returned RESULT_OK.
    	if(requestCode == CHANGE_RECORDINGDIR && resultCode == RESULT_OK) {
    	    String dir = data.getStringExtra("pickeddir");
            // A null or empty path leaves all folders and media as they are.
            if(dir != null && dir.length() > 0) {
            	FolderDbAdapter fdbAdapter = new FolderDbAdapter();
            	fdbAdapter.open(this);
            	Folder radioFolder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(this));
            	// The radio folder is saved with its new directory before the cleanup, and its id
            	// is the one the loop below keeps.
            	radioFolder.setDirectory(dir);
            	fdbAdapter.updateFolder(radioFolder);
            	List<Folder>localFolders = fdbAdapter.getLocalFolders(Folder.Type.LOCALDIR);
            	// keep only the newly chosen root folder
            	Iterator it = localFolders.iterator();
            	while(it.hasNext()) {
            		Folder localFolder = (Folder) it.next();
            		// Folders are matched by id: with local folders 3, 5 and 7 and radio folder 5,
            		// folders 3 and 7 are deleted.
            		if(localFolder.getId() != radioFolder.getId()) {
            			fdbAdapter.deleteFolder(localFolder);
            		}
            	}
            	
            	File directory = new File(dir);
            	// listFiles returns null when the path is not a readable directory, in which case
            	// no subfolders are added.
            	File[] subdirs = directory.listFiles();
            	if(subdirs != null) {
	            	for(int i = 0; i < subdirs.length; i++) {
	            		File file = subdirs[i];
	            		// Only the direct subdirectories are added, not deeper ones, and names
	            		// starting with ".cache" are skipped; each becomes a new Folder saved
	            		// through updateFolder.
	            		if(file.isDirectory() && !file.getName().startsWith(".cache")) {
	            			Folder folder = new Folder();
	            			folder.setDirectory(file.getAbsolutePath());
	            			folder.setName(file.getName());
	            			fdbAdapter.updateFolder(folder);
	            		}
	            	}
            	}
            	
            	// The list is loaded again so that it holds the subfolders just added, and the
            	// folder adapter is closed before the media adapter is opened.
            	localFolders = fdbAdapter.getLocalFolders(Folder.Type.LOCALDIR);
            	fdbAdapter.close();
            	
            	MediaDbAdapter mediaAdapter = new MediaDbAdapter();
            	mediaAdapter.open(this);
            	it = localFolders.iterator();
            	while(it.hasNext()) {
            		Folder localFolder = (Folder) it.next();
            		// The media of every local folder, the radio folder included, is updated with
            		// the current texts.
            		mediaAdapter.updateLocalMedia(localFolder, pref.getTexte());
            	}
            	mediaAdapter.close();
            }
    	}
    }
}
