/*
 * Edit screen for a single stored radio playlist: rename it, delete it after a confirmation, or
 * close without changes. The playlist is loaded once in onCreate by the "_id" intent extra, and
 * the save and delete handlers write that same object back. One adapter field is reused, opened
 * just before each write and closed just after. Saving and deleting both finish the activity, so
 * the caller's onActivityResult can refresh its list.
 */
package com.daldemex.player.fm;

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
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.preferences.ObvizoPreferences;

public class PlaylistEdit extends Activity {

    /**
     * Loaded once in onCreate. Save changes its name in memory and then writes the whole object
     * back.
     */
    private Playlist playlist;

    /**
     * Kept as a field so the click handlers can reopen it. It stays closed between uses.
     */
    private FmPlaylistDbAdapter dbAdapter;

    private EditText titleEdit;

    private ObvizoPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.playlist_edit);

        dbAdapter = new FmPlaylistDbAdapter();
        dbAdapter.open(this);
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the bundle has no "_id" key, so the lookup then runs with id 0.
        playlist = dbAdapter.getPlaylist(extras.getInt("_id"));
        dbAdapter.close();

        ImageButton buttonSave = (ImageButton) findViewById(R.id.button_save);
        ImageButton buttonDelete = (ImageButton) findViewById(R.id.button_delete);
        ImageButton buttonCancel = (ImageButton) findViewById(R.id.button_close);

        titleEdit = (EditText) findViewById(R.id.playl_title_edit);
        // Prefills the field with the stored name, so saving without an edit writes the same name
        // back.
        titleEdit.setText(playlist.getName());

        buttonSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // An empty title blocks the save and shows a prompt, and the screen stays open for
                // another try.
                if (titleEdit.getEditableText().toString() == null || titleEdit.getEditableText().toString().length() == 0) {

                    Helper.setDialogTheme(PlaylistEdit.this);

                    new AlertDialog.Builder(PlaylistEdit.this).setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD)).setPositiveButton("SUCCESS",
                            null).show();
                    // show() does not block, so the theme set for this dialog is reset as soon as
                    // the dialog is up.
                    pref.resetTheme();
                } else {
                    // Only the name is changed before updatePlaylist writes the playlist back.
                    playlist.setName(titleEdit.getEditableText().toString());
                    dbAdapter.open(PlaylistEdit.this);
                    dbAdapter.updatePlaylist(playlist);
                    dbAdapter.close();

                    finish();
                }

            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Helper.setDialogTheme(PlaylistEdit.this);
                new AlertDialog.Builder(PlaylistEdit.this).setIcon(R.drawable.alert_dialog_icon).setTitle(
                        pref.getText(T.QUESTION_ENTRY_REMOVED)).setPositiveButton(pref.getText(T.OK),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dbAdapter.open(PlaylistEdit.this);
                                dbAdapter.deletePlaylist(playlist);
                                dbAdapter.close();
                                // The confirmation message is shown after finish() is called, on
                                // this activity's context.
                                finish();
                                Helper.showMessage(PlaylistEdit.this, pref.getText(T.MESSAGE_ENTRY_REMOVED));
                            }
                        }).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                }).show();
                pref.resetTheme();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Closes without writing anything. A rename that was typed but not saved is
                // dropped.
                finish();
            }
        });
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
