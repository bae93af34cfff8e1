/*
 * Lists the local media folders by name and opens LocalMediaEdit either for a tapped row or, with
 * id 0, from the new button. The list is rebuilt from the database whenever an edit screen
 * returns, whatever its result, so saved changes show up. A row click re-queries the same folder
 * type and takes the id at the clicked position, which relies on both queries returning their rows
 * in the same order.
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
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;

public class LocalMediaOverview extends ListActivity {
  private static final int START_ACTIVITY = 1;
  
  private FolderDbAdapter dbAdapter;
  private Cursor folderCursor;
  private ObvizoPreferences pref;
  
  @Override
  public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      
      pref = ObvizoPreferences.getInstance(this);
      
      setContentView(R.layout.local_media_overview);
      
      pref.getTexte();
      
      fillList();
      
      ImageButton buttonNew = (ImageButton)findViewById(R.id.button_new);
      ImageButton buttonFinish = (ImageButton)findViewById(R.id.button_finish);
      
      buttonNew.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent i = new Intent(LocalMediaOverview.this, LocalMediaEdit.class);
          i.putExtra("_id", 0);
          startActivityForResult(i, START_ACTIVITY);
        }
      });
      
      buttonFinish.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          finish();
        }
      });
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Intent i = new Intent(this, LocalMediaEdit.class);
    
    dbAdapter = new FolderDbAdapter();
    dbAdapter.open(this);
    folderCursor = dbAdapter.getFolders(Folder.Type.LOCALDIR);
    folderCursor.moveToPosition(position);
    
    // Column 0 of the folder cursor holds the id passed to the edit screen; column 1 holds the
    // name shown in the list.
    i.putExtra("_id", folderCursor.getInt(0));
    dbAdapter.close();
    
    startActivityForResult(i, START_ACTIVITY);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
    super.onActivityResult(requestCode, resultCode, intent);
    fillList();
  }
  
  private void fillList() {
    dbAdapter = new FolderDbAdapter();
    dbAdapter.open(this);
    folderCursor = dbAdapter.getFolders(Folder.Type.LOCALDIR);
    // The names are copied into an array first, so the cursor and the adapter can be closed right
    // after without emptying the list.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_landscape, dbAdapter.cursorToArray(folderCursor, 1));
    setListAdapter(adapter);
    folderCursor.close();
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
