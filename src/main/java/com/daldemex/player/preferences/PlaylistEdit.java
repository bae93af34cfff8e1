/*
 * Edits a single playlist chosen by the "_id" extra, which is loaded once in onCreate and shown by
 * name. Save writes a non-empty title back and closes the screen; an empty title only shows a
 * message. Delete asks for confirmation before it removes the playlist, and cancel just closes.
 * The database adapter is opened and closed around each access, so the same field is reused by
 * every handler.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Playlist;

public class PlaylistEdit extends Activity {
	private ObvizoPreferences pref;
	private PlaylistDbAdapter dbAdapter;
	private Playlist playlist;
	private EditText titleEdit;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		pref = ObvizoPreferences.getInstance(this);

        setContentView(R.layout.playlist_edit);

        dbAdapter = new PlaylistDbAdapter();
        dbAdapter.open(this);
        Bundle extras = getIntent().getExtras();
        // The starting Intent must carry extras with "_id", because getExtras is dereferenced
        // directly; getInt gives 0 when the key is absent.
        playlist = dbAdapter.getPlaylist(extras.getInt("_id"));
        dbAdapter.close();
       
        ImageButton buttonSave = (ImageButton) findViewById(R.id.button_save);
        ImageButton buttonDelete = (ImageButton) findViewById(R.id.button_delete);
        ImageButton buttonCancel = (ImageButton) findViewById(R.id.button_close);

        titleEdit = (EditText) findViewById(R.id.playl_title_edit);
		titleEdit.setText(playlist.getName());

		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The length check rejects an empty title, while a title of only spaces still
				// passes and is saved.
				if(titleEdit.getEditableText().toString() != null 
						&& titleEdit.getEditableText().toString().length() != 0) {
				
					playlist.setName(titleEdit.getEditableText().toString());
					// The adapter is reopened here because onCreate closed it right after loading
					// the playlist.
					dbAdapter.open(PlaylistEdit.this);
			        dbAdapter.updatePlaylist(playlist);
					dbAdapter.close();
					finish();
		        } else {
	        		// The dialog theme is set just before the builder runs; show does not block,
	        		// so resetTheme runs as soon as the dialog appears.
	        		Helper.setDialogTheme(PlaylistEdit.this);
		        	new AlertDialog.Builder(PlaylistEdit.this)
		        	.setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
		        	.setPositiveButton("SUCCESS", null).show();
		        	pref.resetTheme();
		        	return;
		        }
			}   	
        });
        
        buttonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Helper.setDialogTheme(PlaylistEdit.this);
	        	new AlertDialog.Builder(PlaylistEdit.this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED))
	            .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	    				// The deletion runs only from the positive button; the negative button has
	    				// no action and just dismisses the dialog.
	    				dbAdapter.open(PlaylistEdit.this);
	    				dbAdapter.deletePlaylist(playlist);
	    				dbAdapter.close();

	    				finish();
	    	        	// The confirmation is shown after finish, with this activity still passed
	    	        	// as the context.
	    	        	Helper.showMessage(PlaylistEdit.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
	                }
	            })
	            .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {

	                }
	           }).show();
				pref.resetTheme();
	    	}
        });
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
	    	}
        });
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menu methods hand off to ActionHelper and always report the event as handled.
		ActionHelper.createOptionMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionHelper.startMenuActivity(this, item.getItemId());
		return true;
	}
}
