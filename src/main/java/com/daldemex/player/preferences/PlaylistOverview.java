/*
 * Lists the normal playlists by name and opens PlaylistEdit, either for a tapped row or with id 0
 * from the new button. fillList runs the query, builds the list from the names in column 1, then
 * closes the cursor and the adapter. A tap runs the same query again and reads the id from column
 * 0 of the row at the tapped position. This works only if both queries return the rows in the same
 * order. After any return from the editor, the list is rebuilt.
 */
package com.daldemex.player.preferences;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;

public class PlaylistOverview extends ListActivity {
	private ObvizoPreferences pref;
    private PlaylistDbAdapter dbAdapter;   
	private Cursor playlistCursor;	
    /**
     * The same request code serves both creating and editing, and onActivityResult does not tell
     * them apart.
     */
    private static final int START_ACTIVITY = 1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.local_media_overview);

        
        fillList();
        
        ImageButton buttonNew = (ImageButton) findViewById(R.id.button_new);
        ImageButton buttonFinish = (ImageButton) findViewById(R.id.button_finish);
        
        
        buttonNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	   		 	Intent i = new Intent(PlaylistOverview.this, PlaylistEdit.class);
	   		 	// The id 0 is what the new button sends to PlaylistEdit.
	   		 	i.putExtra("_id", 0);
	   		 	startActivityForResult(i, START_ACTIVITY);
	       	}
        });
        
        buttonFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
	    	}
        });
    	   
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent i = new Intent(this, PlaylistEdit.class);
    	dbAdapter = new PlaylistDbAdapter();
    	dbAdapter.open(this);
    	// The query is run again and the tapped position picks the row, so the third row moves to
    	// position 2 and its column 0 becomes the "_id" extra.
    	playlistCursor = dbAdapter.getNormalPlaylistsOld();
    	playlistCursor.moveToPosition(position);
    	i.putExtra("_id", playlistCursor.getInt(0));
      	dbAdapter.close();

    	startActivityForResult(i, START_ACTIVITY);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    	
    	// The list is rebuilt whatever the request or result code, so a rename or deletion shows
    	// up at once.
    	fillList();
    }

    private void fillList() {
    	dbAdapter = new PlaylistDbAdapter();
    	dbAdapter.open(this);
    	playlistCursor = dbAdapter.getNormalPlaylistsOld();
    	ArrayAdapter<String> playlistAdapter = new ArrayAdapter<String>(this, R.layout.row_landscape, 
    			dbAdapter.getPlaylistNameArray(playlistCursor, 1, pref.getTexte()));
        setListAdapter(playlistAdapter);

        // The cursor is closed only after the name array has been built from it.
        playlistCursor.close();
        dbAdapter.close();
        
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
