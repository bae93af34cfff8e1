/*
 * Shows the update text from the current language's table, with a button that opens a store search
 * through an ACTION_VIEW intent. onCreate sets a theme and loads preferences before
 * super.onCreate. The constructor applies the stored theme to this activity, so the stored theme
 * is the one in effect. The options menu adds a home entry, always shown in the action bar, that
 * starts HomeActivity.
 */
package com.daldemex.player.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.ui.HomeActivity;

public class ObvizoUpdate extends ActionBarActivity {

    private ObvizoPreferences pref;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.textonly, menu);

        setTheme(R.style.Theme_AppCompat);

        // The result is discarded. Constructing the preferences calls setTheme on this activity
        // with the stored theme, after the line above.
        ObvizoPreferences.getInstance(this);

        SpannableString s = new SpannableString(
                " Radio Ampache Update");
        s.setSpan(Helper.getTypeFace(getApplicationContext(),
                Helper.TypeSize.MEDIUM), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(R.drawable.icon_black);

        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.transparent_background));

        MenuItem item;

        item = menu.findItem(R.id.menu_home);

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones it does not handle.
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                break;

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.Theme_AppCompat);

        // Loaded before super.onCreate, so the stored theme the constructor applies replaces
        // Theme_AppCompat set just above.
        pref = ObvizoPreferences.getInstance(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_1button);

        t = pref.getTexte();

        TextView textData = (TextView) findViewById(R.id.text_body);

        Spanned text = Html.fromHtml(t.get(T.TEXT_OBVIZO_UPDATE));

        // The mask is set before setText, so links are detected in the text when it is assigned.
        textData.setAutoLinkMask(Linkify.ALL);
        textData.setLinksClickable(true);
        textData.setText(text);
        Button button = (Button) findViewById(R.id.button1);
        button.setText("Update");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:SamplePublisher")));
            }
        });

    }

    private Texte t;
}
