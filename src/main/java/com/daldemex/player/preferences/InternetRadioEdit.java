/*
 * Edits one internet radio entry stored through InternetRadioDbAdapter. onCreate loads the entry
 * named by the "_id" extra and fills the title and URL fields. Save rejects an empty title or URL
 * with a dialog and otherwise updates the entry; delete asks for confirmation first. Each database
 * operation opens and closes the adapter around it instead of holding it open.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.daldemex.player.media.db.InternetRadioDbAdapter;
import com.daldemex.player.media.entities.InternetRadio;

public class InternetRadioEdit extends Activity {

    private ObvizoPreferences pref;
    private EditText titleEdit;
    private EditText urlEdit;
    /**
     * Reused for the load, save and delete; each use opens and closes it.
     */
    private InternetRadioDbAdapter dbAdapter;
    /**
     * The entry loaded in onCreate and then changed in place, so it keeps its id for the update or
     * delete.
     */
    private InternetRadio radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = ObvizoPreferences.getInstance(this);

        int orientation = getResources().getConfiguration().orientation;
        // Either layout must define the same view IDs, since the lookups below do not depend on
        // orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.internetradio_edit_portrait);
        } else {
            setContentView(R.layout.internetradio_edit);
        }

        dbAdapter = new InternetRadioDbAdapter();
        dbAdapter.open(this);

        Bundle bundle = getIntent().getExtras();

        // InternetRadioOverview sends 0 from its new button and a row's id otherwise; radio is
        // used below without a null check, so getInternetRadio must return an object for each id
        // sent here.
        radio = dbAdapter.getInternetRadio(bundle
                .getInt("_id"));

        // Closed right after loading; the save and delete handlers reopen it.
        dbAdapter.close();

        ImageButton buttonSave = (ImageButton) findViewById(R.id.button_save);
        ImageButton buttonDelete = (ImageButton) findViewById(R.id.button_delete);
        ImageButton buttonCancel = (ImageButton) findViewById(R.id.button_close);

        titleEdit = (EditText) findViewById(R.id.iradio_title_edit);
        titleEdit.setText(radio.getName());

        urlEdit = (EditText) findViewById(R.id.iradio_url_edit);
        urlEdit.setText(radio.getUrl());

        buttonSave.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The title is checked before the URL, so when both are empty only the title
                // message appears.
                if (titleEdit.getEditableText().toString() == null
                        || titleEdit.getEditableText().toString().length() == 0) {
                    // setDialogTheme is applied just for building the dialog; resetTheme runs as
                    // soon as show() returns, without waiting for the dialog to close.
                    Helper.setDialogTheme(InternetRadioEdit.this);
                    new AlertDialog.Builder(
                            InternetRadioEdit.this)
                            .setMessage(
                                    pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
                            .setPositiveButton("SUCCESS", null).show();
                    pref.resetTheme();
                } else if (urlEdit.getEditableText().toString() == null
                        || urlEdit.getEditableText().toString().length() == 0) {
                    Helper.setDialogTheme(InternetRadioEdit.this);
                    new AlertDialog.Builder(InternetRadioEdit.this)
                            .setMessage(
                                    pref.getText(T.MESSAGE_FILL_URL_FIELD))
                            .setPositiveButton("SUCCESS", null).show();
                    pref.resetTheme();
                } else {
                    // Only reached when both fields are non-empty.
                    radio.setName(titleEdit.getEditableText().toString());
                    radio.setUrl(urlEdit.getEditableText().toString());
                    dbAdapter.open(InternetRadioEdit.this);
                    dbAdapter.updateInternetRadio(radio);

                    dbAdapter.close();
                    // No result is set; InternetRadioOverview reloads its list on any result code.
                    finish();
                }

            }
        });

        buttonDelete.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Helper.setDialogTheme(InternetRadioEdit.this);
                new AlertDialog.Builder(InternetRadioEdit.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(
                                pref.getText(
                                        T.QUESTION_ENTRY_REMOVED))
                        .setPositiveButton(
                                pref.getText(T.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        // Runs only from the confirm button; the adapter is
                                        // reopened because onCreate closed it.
                                        dbAdapter.open(InternetRadioEdit.this);
                                        dbAdapter.deleteInternetRadio(radio);
                                        dbAdapter.close();
                                        // The toast is shown after finish() is called, still using
                                        // this activity as its context.
                                        finish();
                                        Helper.showMessage(
                                                InternetRadioEdit.this,
                                                pref.getText(T.MESSAGE_ENTRY_REMOVED));
                                    }
                                })
                        .setNegativeButton(pref.getText(T.CANCEL),
                                new DialogInterface.OnClickListener() {
                                    // Cancel does nothing beyond the dialog's own dismissal, which
                                    // leaves the entry unchanged.
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).show();
                pref.resetTheme();
            }
        });

        buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation and handling are delegated to ActionHelper.
        ActionHelper.createOptionMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionHelper.startMenuActivity(this, item.getItemId());
        return true;
    }

}
