/*
 * Lists the stored internet radio stations by name and opens InternetRadioEdit for a tapped row or
 * for a new entry. The list is read into a String array and the database is closed before the
 * adapter is set. Whenever the editor returns, onActivityResult reloads the list so edits and
 * deletions appear.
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
import com.daldemex.player.media.db.InternetRadioDbAdapter;

public class InternetRadioOverview extends ListActivity {

    private ObvizoPreferences pref;
    private InternetRadioDbAdapter dbAdapter;
    private Cursor radioCursor;
    /**
     * Request code for every editor launch; onActivityResult ignores it and reloads for any
     * request.
     */
    private static final int START_ACTIVITY = 1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.local_media_overview);
        fillList();

        ImageButton buttonNew = (ImageButton) findViewById(R.id.button_new);
        ImageButton buttonFinish = (ImageButton) findViewById(R.id.button_finish);

        buttonNew.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(InternetRadioOverview.this,
                        InternetRadioEdit.class);
                // 0 is the id sent for a new entry.
                i.putExtra("_id", 0);
                startActivityForResult(i, START_ACTIVITY);
            }
        });

        buttonFinish.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, InternetRadioEdit.class);

        dbAdapter = new InternetRadioDbAdapter();
        dbAdapter.open(this);
        // The stations are queried again to map the list position to a row; this works only while
        // the query returns the same order that fillList displayed.
        radioCursor = dbAdapter.getInternetRadios();

        radioCursor.moveToPosition(position);
        // Column 0 is read as the entry id, e.g. tapping the third row moves to position 2 and
        // sends that row's id.
        i.putExtra("_id", radioCursor.getInt(0));

        dbAdapter.close();

        startActivityForResult(i, START_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The list is reloaded whatever the result code, so a cancelled edit also refreshes it.
        fillList();
    }

    private void fillList() {
        dbAdapter = new InternetRadioDbAdapter();
        dbAdapter.open(this);

        radioCursor = dbAdapter.getInternetRadios();

        // column 1 holds the station name
        ArrayAdapter<String> localmedia = new ArrayAdapter<String>(this,
                R.layout.row_landscape, dbAdapter.cursorToArray(radioCursor,
                1));

        radioCursor.close();
        dbAdapter.close();

        setListAdapter(localmedia);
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
