/*
 * Settings start screen: it builds a menu list whose length depends on the store market read from
 * the sync preference, then maps a tapped position to the matching screen or external app. The
 * list order in onCreate and the position cases in onListItemClick must stay in step, since
 * entries are identified only by index. The action bar carries a single home item. A directory
 * picked for radio recordings is written to the radio folder and rescanned here.
 */
package com.daldemex.player.preferences;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.Carfinder;
import com.daldemex.player.R;
import com.daldemex.player.Shopping;
import com.daldemex.player.SimpleRun;
import com.daldemex.player.TextOnly;
import com.daldemex.player.entities.MenuEntry;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.radio.player.adapter.OverviewMenuAdapter;
import com.daldemex.player.ui.HomeActivity;

import java.util.ArrayList;

public class Overview extends ListActivity {
  private static final int START_ACTIVITY   = 1;
  /**
   * Request code for a recording directory pick; onActivityResult updates the radio folder when a
   * result with this code returns.
   */
  private static final int CHANGE_RECORDINGDIR = 2;
  
  private ObvizoPreferences pref;
  private FmDbAdapter dbAdapter;

  private String recordingText = "";

  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	 setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
	  ActionBar ab = getActionBar(); 
      ab.setTitle("Settings");
	  // The home item reuses START_ACTIVITY as its menu id, which onOptionsItemSelected checks.
	  menu.add(0, START_ACTIVITY, 0, "").setIcon(R.drawable.home_white).setShowAsAction(
              MenuItem.SHOW_AS_ACTION_IF_ROOM);
      return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case (START_ACTIVITY):
          	Intent i = new Intent(Overview.this, HomeActivity.class);
			startActivity(i);
              return true;
      }
      // Returning false for any other item leaves it to the default menu handling.
      return false;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    pref = ObvizoPreferences.getInstance(this);
    
    setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
    setContentView(R.layout.list_gallery);
    
    SyncPreference.Market m;
    // The defaults give the full menu without the link checker entry; they also apply if reading
    // the market throws.
    boolean isCompleteMenu = true;
    boolean isHome = false; 
    try {
      SyncPreference pref1 = pref.getSyncPreference();
      m = pref1.getMarket();
      // The AMAZON market gets only the first four entries, so positions 4 to 8 do not occur
      // there; the HOMEPLACE market adds the link checker as position 8.
      if(m == SyncPreference.Market.AMAZON) {
        isCompleteMenu = false;
      } else if (m==SyncPreference.Market.HOMEPLACE){
        isHome = true;
      }
    } catch (Exception e) {
      Helper.sendException(getApplicationContext(), e);
      isCompleteMenu = true;
      isHome = false;
    }
    
    Texte t = pref.getTexte();
    int imageid = R.drawable.settings_grey;
    ArrayList<MenuEntry> menuList = new ArrayList<MenuEntry>();
    menuList.add(new MenuEntry(imageid,t.get(T.HELP)));
    menuList.add(new MenuEntry(imageid,t.get(T.PREFERENCES),t.get(T.LANGUAGE) + ", Theme"+", "+ t.get(T.HOME_SCREEN) ));
    menuList.add(new MenuEntry(imageid,t.get(T.UPGRADE_FULLVERSION)));
    menuList.add(new MenuEntry(imageid,t.get(T.FEEDBACK)));
    
    // The entries from here on line up with cases 4 to 7 below, and the link checker with case 8.
    if(isCompleteMenu) {
      menuList.add(new MenuEntry(imageid,"Simple Run",t.get(T.MESSAGE_SIMPLERUN)));
      menuList.add(new MenuEntry(imageid,"Carfinder"));
      menuList.add(new MenuEntry(imageid,t.get(T.SHOP_NAVIGATOR),t.get(T.MESSAGE_SHOP_NAVIGATOR)));    
      
      menuList.add(new MenuEntry(imageid,t.get(T.MORE_APPS)));
    
      if(isHome) {
        menuList.add(new MenuEntry(imageid,"LinkChecker"));
      }
    }
    
    setListAdapter(new OverviewMenuAdapter(this,menuList));

    getListView().setTextFilterEnabled(true);

  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    
    pref.getTexte();
    
    Intent i;
    
    switch(position) {
      case 0:
        i = new Intent(this, Help.class);
        startActivity(i);
        break;
        
      case 1:
        i = new Intent(this, OverviewSub.class);
        startActivity(i);
        break;
        
      case 2:
        // Users who already have the full version see an explanatory text page; others go to the
        // billing screen chosen by Helper.
        if(Helper.isFullVersion(this)) {
          i = new Intent(this, TextOnly.class);
          i.putExtra("headline", "Full Version");
          i.putExtra("body", pref.getText(T.TEXT_FULL_VERSION));
        } else {
          i = new Intent(this, Helper.getBillingClass(this));
        }
        startActivity(i);
        break;        
            
      case 3:
        i = new Intent(this, Feedback.class);
        startActivity(i);
        break;
     
      case 4:
        
        // If the separate app is installed, a usage statistic is counted and that app is launched;
        // otherwise the built-in screen opens. Cases 5 and 6 follow the same pattern.
        if(Helper.isSimplerunInstalled(this)) {
          Helper.incrStatistik(this, SimpleRadioStatistik.SIMPLETRACKER);
          i = Helper.getSimplerunIntent(this);
        } else {
          i = new Intent(this, SimpleRun.class);
        }
        startActivity(i);
        break;
      
      case 5:
        if(Helper.isCarfinderInstalled(this)) {
          Helper.incrStatistik(this, SimpleRadioStatistik.FINDER);
          i = Helper.getCarfinderIntent(this);
        } else {
          i = new Intent(this, Carfinder.class);
        }
        startActivity(i);
        break;
      
      case 6:
        if(Helper.isShoppingInstalled(this)) {
          Helper.incrStatistik(this, SimpleRadioStatistik.SHOP);
          i = Helper.getShoppingIntent(this);
        } else {
          i = new Intent(this, Shopping.class);
        }
        startActivity(i);
        break;
      
      case 7:
        // Opens a store search for the publisher's other apps in whatever app handles market
        // links.
        i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
        startActivity(i);
        break;
        
      case 8:
        i = new Intent(this, LinkCheck.class);
        startActivity(i);
        break;
        
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
    
    super.onActivityResult(requestCode, resultCode, intent); 
    switch(requestCode) {
      case CHANGE_RECORDINGDIR:
        if(resultCode==RESULT_OK) {
          String dir = intent.getStringExtra("pickeddir");
          
          // A missing or empty path is ignored, leaving the radio folder unchanged.
          if(dir!=null && dir.length()>0) {
            FolderDbAdapter fdbAdapter = new FolderDbAdapter();
            fdbAdapter.open(this);
            // The radio folder is looked up by its id, given the new directory and saved before
            // its media is rescanned, so the rescan uses the new path.
            Folder radioFolder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(this));
            radioFolder.setDirectory(dir);
            fdbAdapter.updateFolder(radioFolder);
            fdbAdapter.close();
            
            MediaDbAdapter mediaAdapter = new MediaDbAdapter();
            mediaAdapter.open(this);
            // This rescan runs directly in onActivityResult, on the UI thread, before the screen
            // resumes.
            mediaAdapter.updateLocalMedia(radioFolder, pref.getTexte());
            mediaAdapter.close();
          }
        }
        break;
      default:
        break;
    }
  }
  

}
