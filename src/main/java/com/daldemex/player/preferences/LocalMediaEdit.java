/*
 * Edits one local media folder: it loads the folder whose id arrives in the "_id" extra, shows its
 * name and directory, lets the user pick a directory through DirectoryPicker, and on save writes
 * the folder back and rescans its media in the background. The folder adapter is opened only
 * around each read or write and closed right after, so no database handle stays open while the
 * screen waits for input. After a successful save, the background task closes this screen and
 * opens the media overview.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.library.helper.Helper;
import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.media.MediaOverview;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.RadioRecordingFolder;

public class LocalMediaEdit extends Activity {
  /**
   * Request code for the directory picker; onActivityResult matches on it to copy the picked path
   * into the directory field.
   */
  private static final int ACTIVITY_CHOOSE = 1;

  private FolderDbAdapter dbAdapter;
  /**
   * Folder loaded in onCreate; the save handler copies the edited fields into it, and UpdateTask
   * rescans with it.
   */
  private Folder folder;
  private EditText titleEdit; 
  private TextView directory; 
  private ProgressDialog pd;
  private Texte t;
  private ObvizoPreferences pref;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    pref = ObvizoPreferences.getInstance(this);
    
    setContentView(R.layout.local_media_edit);
    // The portrait layout replaces the default one when the device is held upright, so both
    // layouts must provide every view id looked up below.
    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
      setContentView(R.layout.local_media_edit_portrait);
    } else {
      setContentView(R.layout.local_media_edit);
    }
    
    dbAdapter = new FolderDbAdapter();
    dbAdapter.open(this);
    
    Bundle extras = getIntent().getExtras(); 
    folder = dbAdapter.getLocalFolder(extras.getInt("_id"));
    
    // An empty stored directory is replaced by the configured media directory, so both the
    // directory field and the picker's start directory begin there.
    if("".equals(folder.getDirectory())) {
      folder.setDirectory(pref.getSdcardMediaDir());
    }
    
    dbAdapter.close();
    
    t = pref.getTexte();
    
    ImageButton buttonSave = (ImageButton)findViewById(R.id.button_save);
    ImageButton buttonChoose = (ImageButton)findViewById(R.id.button_folder_choose);
    ImageButton buttonCancel = (ImageButton)findViewById(R.id.button_close);
    
    titleEdit = (EditText)findViewById(R.id.loc_title_edit);
    directory = (TextView)findViewById(R.id.loc_dir_text);
    
    // The radio recording folder is stored under a fixed name; it is shown with its localized
    // label instead, and its title field is disabled so it cannot be renamed.
    if(folder.getName()!=null && folder.getName().equals(RadioRecordingFolder.getNameInDb())) {
      titleEdit.setText(pref.getText(T.RADIOFOLDER));
      titleEdit.setEnabled(false);
    } else {
      titleEdit.setText(folder.getName());
    }
    directory.setText(folder.getDirectory());
    
    buttonChoose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent(LocalMediaEdit.this, DirectoryPicker.class);
        i.putExtra("startdir", folder.getDirectory());
        i.putExtra("headertext", t.get(T.LOCAL_DIRPICKER_HEADER));
        i.putExtra("footertext", t.get(T.LOCAL_DIRPICKER_FOOTER));
        
        startActivityForResult(i, ACTIVITY_CHOOSE);
      }
    });

    buttonSave.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Validation checks the title first, then the directory; each failure shows a themed
        // message and leaves the folder unsaved.
        if(titleEdit.getEditableText().toString()==null || titleEdit.getEditableText().toString().length()==0) {
          com.daldemex.player.helper.Helper.setDialogTheme(LocalMediaEdit.this);
          AlertDialog.Builder adb = new AlertDialog.Builder(LocalMediaEdit.this).setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD)).setPositiveButton("SUCCESS", null);
          adb.show();
          pref.resetTheme();
        } else if (directory.getText().toString()==null || directory.getText().toString().length()==0) {
          com.daldemex.player.helper.Helper.setDialogTheme(LocalMediaEdit.this);
          AlertDialog.Builder adb = new AlertDialog.Builder(LocalMediaEdit.this).setMessage(pref.getText(T.MESSAGE_FILL_DIRECTORY_FIELD)).setPositiveButton("SUCCESS", null);
          adb.show();
          pref.resetTheme();
        } else {
          folder.setName(titleEdit.getEditableText().toString());
          folder.setDirectory(directory.getText().toString());
          
          dbAdapter.open(LocalMediaEdit.this);
          // updateFolder returns an id that is stored back on the folder, so the rescan works with
          // that id rather than the one this screen was opened with.
          int folderId = dbAdapter.updateFolder(folder);
          dbAdapter.close();
          
          folder.setId(folderId);
          
          UpdateTask task = new UpdateTask();
         
          Helper.executeTask(task); 
          
          com.daldemex.player.helper.Helper.setDialogTheme(LocalMediaEdit.this);
          
          // The dialog is indeterminate and not cancelable, so the user waits until UpdateTask
          // closes the screen.
          pd = ProgressDialog.show(LocalMediaEdit.this, t.get(T.MESSAGE_PLEASE_WAIT), t.get(T.MESSAGE_REFRESH_LOCAL_MEDIA), true, false);
          pref.resetTheme();
        }
      }
    });
    
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

  }
  
  /**
   * Rescans the saved folder's media off the UI thread using the current texts, then finishes this
   * screen and starts MediaOverview in its place.
   */
  private class UpdateTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object... arg0) {
      MediaDbAdapter mediaAdapter = new MediaDbAdapter();
      mediaAdapter.open(LocalMediaEdit.this);
      
      mediaAdapter.updateLocalMedia(folder, t);
      mediaAdapter.close();
      
      finish();
      
      Intent i = new Intent(LocalMediaEdit.this, MediaOverview.class);
      startActivity(i);
      
      return null;
    }
    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
    super.onActivityResult(requestCode, resultCode, intent);  
    switch(requestCode) {
      case ACTIVITY_CHOOSE :
        // Only a confirmed pick changes the field; a cancelled picker leaves the directory as it
        // was.
        if (resultCode == RESULT_OK) {
          String pickedDir = intent.getExtras().getString("pickeddir");
          directory.setText(pickedDir);
        }
      default:
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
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
