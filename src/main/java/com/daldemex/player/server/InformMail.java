/*
 * Asks the user for an email address and sends it to the server as a SERVER_EMAIL JSON action,
 * then closes. Pressing OK with an empty field shows an alert and keeps the screen open. Otherwise
 * the request is built with an "email" key and a 1000 timeout and sent to a path under the
 * preferences' home URL, and a confirmation toast is shown before finishing. Cancel only closes,
 * and the options menu is handed to ActionHelper.
 */
package com.daldemex.player.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

import org.json.JSONException;

public class InformMail extends Activity
{
    private static final int ACTIVITY_CHOOSE = 1;

    private EditText emailEdit;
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

        setContentView(R.layout.obvizo_server_feedback);

        getWindowManager().getDefaultDisplay().getOrientation();

        t = pref.getTexte();

        ImageButton buttonOk = (ImageButton) findViewById(R.id.button_ok);
        ImageButton buttonCancel = (ImageButton) findViewById(R.id.button_close);

        emailEdit = (EditText) findViewById(R.id.feedb_email_edit);

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty field only shows the alert; nothing is sent and the activity stays
                // open.
                if (emailEdit.getEditableText().toString() == null || emailEdit.getEditableText().toString().length() == 0)
                {
                    new AlertDialog.Builder(InformMail.this).setMessage(pref.getText(T.MESSAGE_FILL_EMAIL_FIELD))
                            .setPositiveButton("SUCCESS", null).show();
                }
                else
                {
                    JSONBaseAdapter jsonAdapter = new JSONBaseAdapter();
                    jsonAdapter.setActionId(JSONAction.SERVER_EMAIL.getAction());
                    // A JSONException from put or the request is swallowed, and the toast and
                    // finish below still run, so the user sees the confirmation either way.
                    try
                    {
                        jsonAdapter.put("email", emailEdit.getEditableText().toString());
                        jsonAdapter.setTimeout(1000);
                        // The request goes to the preferences' home URL plus a fixed controller
                        // path, with the config path as the second argument.
                        jsonAdapter.getFromUrl(pref.getObvizoHome() + "apps/controller/start.jsp", pref.getConfigPath());
                    }
                    catch (JSONException e)
                    {
                        // ignore
                    }

                    Toast.makeText(InformMail.this, pref.getText(T.MESSAGE_ANTROPIASERVER_EMAIL), Toast.LENGTH_LONG).show();

                    finish();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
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
