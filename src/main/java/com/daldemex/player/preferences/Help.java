/*
 * Shows a help screen made of several localized HTML text sections, all taken from the
 * preferences' Texte and drawn in the medium typeface. onCreate fills the sections and reads two
 * intent extras: "cutmp3" scrolls the page to the recordings-editing section, and "startHome"
 * decides what the OK button does. onCreateOptionsMenu builds a styled action-bar title and a Home
 * action, and onOptionsItemSelected opens HomeActivity from it.
 */
package com.daldemex.player.preferences;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.ui.HomeActivity;

public class Help extends ActionBarActivity {

    /**
     * Set from the "startHome" extra in onCreate and read by the OK button: true opens
     * HomeActivity, false just finishes back to the caller.
     */
    private boolean startHome = false;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu must be inflated before findItem(R.id.menu_home) below, or that lookup finds no
        // item.
        getMenuInflater().inflate(R.menu.textonly, menu);

        setTheme(R.style.Theme_AppCompat);
        ObvizoPreferences pref = ObvizoPreferences.getInstance(this);


        // The leading space keeps the title text apart from the icon set below, so a title of n
        // characters becomes n+1.
        SpannableString title = new SpannableString(" " + pref.getText(T.HELP));
        // The span runs from 0 to the full length, space included; exclusive-exclusive means text
        // later inserted at either end does not take the typeface.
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


        // Only menu_home is handled; any other item still returns true, so the selection is
        // consumed without effect.
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent intent = new Intent(this, HomeActivity.class);
                // Help is not finished here, so it stays on the back stack beneath HomeActivity.
                startActivity(intent);
        }

        return true;
    }

    /**
     * Kept as a field because the Runnable posted in onCreate reads its position after onCreate
     * returns.
     */
    private TextView textEditRecordings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies to the views that setContentView
        // inflates.
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);

        ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

        setContentView(R.layout.help);

        Texte texte = pref.getTexte();

        Intent intent = getIntent();
        // Defaults to false when the caller sends no extra.
        startHome = intent.getBooleanExtra("startHome", false);

        Spanned text;
        Typeface font = Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);
        TextView textAddStation = (TextView) findViewById(R.id.text_addstation);
        // The auto-link mask is set before setText because TextView links text when it is set;
        // Linkify.ALL makes web addresses, emails, phone numbers and map addresses clickable.
        textAddStation.setAutoLinkMask(Linkify.ALL);
        textAddStation.setLinksClickable(true);
        // Html.fromHtml turns the localized markup into styled Spanned text.
        text = Html.fromHtml(texte.get(T.TEXT_ADDFAVRADIO));
        textAddStation.setTypeface(font);
        textAddStation.setText(text);


        TextView textProblems = (TextView) findViewById(R.id.text_problems);
        text = Html.fromHtml(texte.get(T.TEXT_SCHEDULE_PROBLEM));
        textProblems.setAutoLinkMask(Linkify.ALL);
        textProblems.setLinksClickable(true);
        textProblems.setTypeface(font);
        textProblems.setText(text);

        // The search, recordings, editing and missing-station sections get no auto-link mask, so
        // addresses in them stay plain text.
        TextView tSearch = (TextView) findViewById(R.id.text_searchstation);
        text = Html.fromHtml(texte.get(T.TEXT_SEARCH));
        tSearch.setTypeface(font);
        tSearch.setText(text);

        TextView tRecord = (TextView) findViewById(R.id.text_recordings);
        tRecord.setTypeface(font);
        text = Html.fromHtml(texte.get(T.TEXT_RECORDINGSRADIO));
        tRecord.setText(text);

        textEditRecordings = (TextView) findViewById(R.id.text_editrecordings);
        text = Html.fromHtml(texte.get(T.TEXT_EDIT_RECORDINGRADIO));
        textEditRecordings.setTypeface(font);
        textEditRecordings.setText(text);

        // A caller sets "cutmp3" to open this page at the recordings-editing section.
        boolean scrollCutmp3 = intent.getBooleanExtra("cutmp3",false);
        if (scrollCutmp3) {
            textEditRecordings.requestFocus();
            final ScrollView scrollView =
                    ((ScrollView)findViewById(R.id.scroll_main));

            // Posting defers the scroll until after layout; read during onCreate, getTop would
            // still be 0.
            scrollView.post(new Runnable() {
                public void run() {
                    // Scrolls vertically only, putting the section's top edge at the top of the
                    // viewport.
                    scrollView.scrollTo(0, textEditRecordings.getTop());
                }
            });
        }

        TextView problemsFileSaving =  (TextView) findViewById(R.id.text_missingstation);
        text = Html.fromHtml(texte.get(T.TEXT_MISSING_STATION));
        problemsFileSaving.setTypeface (font);
        problemsFileSaving.setText(text);

        TextView disclaimer = (TextView) findViewById(R.id.text_disclaimer);
        // A fixed heading is prepended to the localized disclaimer text before parsing.
        text = Html.fromHtml("<h1>Copyright</h1><br/>" + texte.get(T.TEXT_DISCLAIMER));
        disclaimer.setAutoLinkMask(Linkify.ALL);
        disclaimer.setLinksClickable(true);
        disclaimer.setTypeface (font);
        disclaimer.setText (text);

        Button buttonOK = (Button) findViewById(R.id.button1);
        // The label is a literal string, not read from Texte.
        buttonOK.setText("SUCCESS");
        buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (startHome) {
                    Intent intent = new Intent(Help.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

    }

}
