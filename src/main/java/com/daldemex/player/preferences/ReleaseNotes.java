/*
 * Shows the release notes as a screen with a headline and a single button. The body is localized
 * text from the preferences' Texte, rendered as HTML with clickable links. Pressing the button
 * closes this screen and opens the main activity.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.main;

public class ReleaseNotes extends Activity {
    private Texte t;
    private ObvizoPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.text_1button);
        this.t = this.pref.getTexte();

        TextView textHeadline = (TextView)findViewById(R.id.text_headline);
        textHeadline.setText("Releasenotes");
        
        TextView textBody = (TextView)findViewById(R.id.text_body);
        Spanned text = Html.fromHtml(t.get(T.TEXT_RELEASE_NOTES_VIEW));
        // The auto-link mask is applied when text is set, so it has to come before setText for the
        // links to appear.
        textBody.setAutoLinkMask(Linkify.ALL);
        textBody.setLinksClickable(true);
        textBody.setText(text);


        Button buttonOK = (Button)findViewById(R.id.button1);
        buttonOK.setText("SUCCESS");
        buttonOK.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish() only marks this activity as finishing, so the startActivity call below
                // still runs and opens main.
                finish();
                Intent i = new Intent(ReleaseNotes.this, main.class);
                startActivity(i);
            }
        });
    }
    
}
