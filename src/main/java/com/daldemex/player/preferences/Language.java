/*
 * Lets the user choose between English and German. Each button stores "en" or "de" through
 * ObvizoPreferences.setLanguage and then opens the next screen. When started with the "firstrun"
 * extra, onCreate also starts and binds MediaInsertService, whose connection callback calls
 * startLokal. On first run the stored config path decides the next screen: "invalidpath" leads to
 * NoSdcard, any other value shows a background-sync message and opens HomeActivity.
 */
package com.daldemex.player.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.NoSdcard;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.IMediaInsertService;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.ui.HomeActivity;

public class Language extends ActionBarActivity {

    /**
     * Request code passed with every launch from this screen.
     */
    private static final int ACTIVITY_CREATE = 0;
    private ObvizoPreferences pref;
    private boolean isFirstrun = false;
    /**
     * Assigned when the service connects and cleared to null when it disconnects.
     */
    private IMediaInsertService insertService = null;
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called after bindService in startSync succeeds; startLokal is invoked as soon as the
        // binder arrives.
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {

                insertService = IMediaInsertService.Stub.asInterface(service);
                insertService.startLokal();


            } catch (Exception e) {
                // Any failure, including a remote call error, is reported and logged rather than
                // rethrown, so the screen keeps working without the sync.
                Helper.sendException(getApplicationContext(), e);
                Log.e("error", "Fehler", e);
            }


        }

        public void onServiceDisconnected(ComponentName className) {
            insertService = null;
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.textonly, menu);

        setTheme(R.style.Theme_AppCompat);
        ObvizoPreferences pref = ObvizoPreferences.getInstance(this);


        // The leading space keeps the title apart from the icon; the span covers the whole string,
        // space included.
        SpannableString title = new SpannableString(" " + pref.getText(T.LANGUAGE));
        title.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setIcon(R.drawable.icon_black);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

        // Forces Home to appear as an action-bar button instead of in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only menu_home is handled; other items are consumed without effect.
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
        }

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the inflated layout.
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);

        pref = ObvizoPreferences.getInstance(this);

        setContentView(R.layout.pref_language);
        // Defaults to false, so only callers that set the extra trigger the first-run path.
        isFirstrun = getIntent().getBooleanExtra("firstrun", false);

        // The sync starts before the user picks a language, so it runs while this screen is shown.
        if (isFirstrun) startSync();


        Texte texte = pref.getTexte();
        Typeface font = Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM);

        Button deutsch = (Button) findViewById(R.id.button_german);
        // The German button's typeface and listener are set further down; the order has no effect.
        deutsch.setText(texte.get(T.LANG_GERMAN));

        Button english = (Button) findViewById(R.id.button_english);
        english.setText(texte.get(T.LANG_ENGLISH));
        english.setTypeface(font);
        english.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                // Reloads the preferences if the field is null before use.
                if (pref == null)
                    pref = ObvizoPreferences.getInstance(Language.this);
                // The language is saved before navigating, so the next screen reads texts in the
                // new language.
                pref.setLanguage("en");





                if (isFirstrun) {

                    // The constant is the receiver, so a null config path goes to the else branch
                    // instead of throwing.
                    if ("invalidpath".equals(pref.getConfigPath())) {
                        Intent main1 = new Intent(Language.this, NoSdcard.class);
                        startActivityForResult(main1, ACTIVITY_CREATE);
                    } else {
                        // The message text is looked up after setLanguage, so it appears in the
                        // language just chosen.
                        Helper.showMessage(Language.this, ObvizoPreferences.getInstance(Language.this).getText(T.MESSAGE_BACKGROUND_SYNC));

                        Intent main1 = new Intent(Language.this, HomeActivity.class);
                        startActivityForResult(main1, ACTIVITY_CREATE);
                    }


                } else {
                    // Outside first run, the choice always leads to HomeActivity, with no config
                    // path check.
                    Intent main = new Intent(Language.this, HomeActivity.class);
                    startActivityForResult(main, ACTIVITY_CREATE);
                }


            }
        });

        deutsch.setTypeface(font);
        deutsch.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (pref == null)
                    pref = ObvizoPreferences.getInstance(Language.this);
                // Same flow as the English button, storing "de" instead.
                pref.setLanguage("de");






                if (isFirstrun) {

                    if ("invalidpath".equals(pref.getConfigPath())) {
                        Intent main1 = new Intent(Language.this, NoSdcard.class);
                        startActivityForResult(main1, ACTIVITY_CREATE);
                    } else {
                        Helper.showMessage(Language.this, ObvizoPreferences.getInstance(Language.this).getText(T.MESSAGE_BACKGROUND_SYNC));

                        Intent main1 = new Intent(Language.this, HomeActivity.class);
                        startActivityForResult(main1, ACTIVITY_CREATE);
                    }


                } else {
                    Intent main = new Intent(Language.this, HomeActivity.class);
                    startActivityForResult(main, ACTIVITY_CREATE);
                }
            }
        });
    }

    private void startSync() {

        Intent insertIntent = new Intent(this, MediaInsertService.class);
        // An explicit intent is built because bindService needs one; the action is set after the
        // conversion.
        insertIntent = Helper.createExplicitFromImplicitIntent(this, insertIntent);
        insertIntent.setAction("com.daldemex.player.helper.MEDIAINSERT_SERVICE");
        // The service is both started and bound, so under Android's rules it keeps running after
        // the binding ends until it is stopped; BIND_AUTO_CREATE creates it if it is not yet
        // running.
        startService(insertIntent);
        bindService(insertIntent, mConnection, Context.BIND_AUTO_CREATE);

    }


}
