/*
 * Shows the server introduction text from the localized texts and opens InformMail from its inform
 * button. The options menu is built and handled by ActionHelper, the same way InformMail does it.
 */
package com.daldemex.player.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

public class ServerIntro extends Activity
{
    private static final int ACTIVITY_START = 1;

    private EditText titleEdit;
    private Folder folder;
    private FolderDbAdapter dbAdapter;
    private ObvizoPreferences pref;
    private TextView directory;
    private Texte t;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pref = ObvizoPreferences.getInstance(this);

        setContentView(R.layout.obvizo_server);

        t = pref.getTexte();

        TextView textHeader = (TextView) findViewById(R.id.text_serverintro);
        // The header text is looked up in the Texte set loaded from preferences by its key.
        textHeader.setText(t.get(T.TEXT_SERVERINTRO_VIEW));

        Button buttonInform = (Button) findViewById(R.id.button_inform);
        buttonInform.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(ServerIntro.this, InformMail.class);
                // InformMail is started for a result with request code ACTIVITY_START.
                startActivityForResult(i, ACTIVITY_START);
            }
        });
    }

    // Menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ActionHelper.createOptionMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item id goes to ActionHelper and is reported as handled.
        ActionHelper.startMenuActivity(this, item.getItemId());
        return true;
    }

}
