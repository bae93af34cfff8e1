/*
 * Lists search results of one kind, chosen by intent extras, next to an alphabetical index whose
 * clicked entry becomes the new name filter. onCreate reads the extras, loads the folder and the
 * index entries through a MediaDbAdapter, and closes that adapter right away. It then calls
 * fillList, which opens its own adapter every time it runs. fillList runs again after each index
 * click and whenever a launched activity returns.
 */
package com.daldemex.player.media;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.entities.SearchResultType;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.MenuHelper;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.IndexerListAdapter;
import com.daldemex.player.radio.player.adapter.SearchListAdapter;

public class DirList extends ListActivity {

	private static final int ACTIVITY_START = 1;
	private Folder folder;
	private MediaDbAdapter dbAdapter;
	private Texte t;
	/**
	 * This is the result kind used when the intent has no searchresulttype extra.
	 */
	private SearchResultType searchResultType = SearchResultType.MEDIA_FOLDER;
	private String listFilter = "";
	private ObvizoPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.list_alpha_index);
		this.t = pref.getTexte();
		
        // Fetch the info passed from the parent activity
        Intent intent = this.getIntent( );
        
        // If the filter extra is missing, the empty default is replaced by null, and null is then
        // passed to the list queries.
        this.listFilter = intent.getStringExtra("filter");
        final String resultString = intent.getStringExtra("searchresulttype");
        if(resultString != null){
        	// The extra must be an exact SearchResultType constant name. valueOf throws for any
        	// other string, and onCreate throws with it.
        	this.searchResultType = SearchResultType.valueOf(resultString);
        }
        // This defaults to 0 when the extra is absent. The folder loaded with it feeds both the
        // index list and the MEDIA_FOLDER query.
        int folderItemId = intent.getIntExtra("folderid", 0);
        this.dbAdapter = new MediaDbAdapter();
        this.dbAdapter.open(DirList.this);
        
    	this.folder = dbAdapter.getLocalFolder(folderItemId);
    	IndexerListAdapter adapter =  new IndexerListAdapter(DirList.this, dbAdapter.getAlphaIndexList(folder));
    	this.dbAdapter.close();
    	
        // Fill the dir list
        this.fillList();
		ListView indexView = (ListView)this.findViewById(R.id.indexer);
		indexView.setAdapter(adapter);
		// Clicking an index row takes the text of its text1 view as the new filter. Rows that lack
		// that view or its text are ignored.
		indexView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				TextView text = (TextView)v.findViewById(R.id.text1);
				if(text != null && text.getText() != null){
	        		DirList.this.listFilter = text.getText().toString();
	        		DirList.this.fillList();
	        	}
			}
			
		});
		
		Gallery gallery = (Gallery)findViewById(R.id.gallery_footer);
		MenuHelper menuHelper = new MenuHelper(this, MenuHelper.EntryType.LASTRADIO);
		menuHelper.initGallery(gallery, MenuHelper.MenuEntries.HOME);
		
	}
	
	/**
	 * Each case opens a fresh MediaDbAdapter, builds the rows for the current filter, and closes
	 * the adapter before the list is shown. Only MEDIA_FOLDER narrows the rows by folder; the
	 * other four cases query by filter with the localized texts. For a type outside these five
	 * cases, listAdapter stays null and the list is cleared.
	 */
	private void fillList(){
        ListAdapter listAdapter = null;
        switch (this.searchResultType) {
	        case MEDIA_FOLDER: {
	        	MediaDbAdapter dbAdapter = new MediaDbAdapter();
	        	dbAdapter.open(DirList.this);
	        	listAdapter =  new SearchListAdapter(DirList.this, dbAdapter.getDirList(this.folder,        			listFilter), this.pref, listFilter);
	        	dbAdapter.close();
	            break;
	        }
	        case MEDIA: {
	        	MediaDbAdapter dbAdapter = new MediaDbAdapter();
	        	dbAdapter.open(DirList.this);
	        	 listAdapter =  new SearchListAdapter(DirList.this, dbAdapter.getDirNameList(listFilter, this.t), this.pref, listFilter);
	        	dbAdapter.close();
	            break;
	        }
	        case RADIO: {
	        	MediaDbAdapter dbAdapter = new MediaDbAdapter();
	        	dbAdapter.open(DirList.this);
	        	listAdapter =  new SearchListAdapter(DirList.this, dbAdapter.getStationList(listFilter, this.t), this.pref, listFilter);
	        	dbAdapter.close();
	            break;
	        }
	        case PLAYLIST: {
	        	MediaDbAdapter dbAdapter = new MediaDbAdapter();
	        	dbAdapter.open(DirList.this);
	        	 listAdapter =  new SearchListAdapter(DirList.this, dbAdapter.getPlaylistList(listFilter, this.t), this.pref, listFilter);
	        	dbAdapter.close();
	            break;
	        }
	        case ALL: {
	        	MediaDbAdapter dbAdapter = new MediaDbAdapter();
	        	dbAdapter.open(DirList.this);
	        	listAdapter =  new SearchListAdapter(DirList.this, dbAdapter.getDirNameStationPlayList(listFilter, this.t), this.pref, listFilter);
	        	dbAdapter.close();
	            break;
	        }
	       
	        
        }
       
        this.setListAdapter(listAdapter);
        
	}
	
	/**
	 * The list is refreshed after any activity returns, whatever its request or result code, so
	 * changes made there appear.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.fillList();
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
