/*
 * Shows a two-button screen: a localized text, one button that launches the intent from
 * Helper.getSimplerunIntent and closes this screen, and a cancel button that just closes it.
 */
package com.daldemex.player.schedule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

public class ScheduleSimpleRun extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One preference instance supplies every localized string used below.
        ObvizoPreferences pref= ObvizoPreferences.getInstance(this);

        // Layout setzen
        setContentView(R.layout.text_2button);

        // Intent holen
        getIntent();

        // Headline setzen
        TextView textHeadline= (TextView) findViewById(R.id.text_headline);
        textHeadline.setText("Problem");

        // Body setzen
        TextView textBody= (TextView) findViewById(R.id.text_body);
        Spanned text= Html.fromHtml(pref.getText(T.TEXT_INSTALL_SIMPLERUN));
        // 0xF enables all Linkify patterns (web, email, phone, map) on the body text, and
        // setLinksClickable lets those links be tapped.
        textBody.setAutoLinkMask(0xF);
        textBody.setLinksClickable(true);
        textBody.setText(text);

        // Button OK
        Button buttonOK= (Button)findViewById(R.id.button1);
        buttonOK.setText(pref.getText(T.INSTALL_SIMPLERUN));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		// Helper builds the intent to launch; finish() afterwards removes this prompt, so
        		// back from the launched screen does not show it again.
        		Intent i= Helper.getSimplerunIntent(ScheduleSimpleRun.this);
        		startActivity(i);
                finish();
            }
        });

        // Button Abbrechen
        Button buttonCancel= (Button)findViewById(R.id.button2);
        buttonCancel.setText(pref.getText(T.CANCEL));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the screen, returning to whatever activity started it.
                finish();
            }
        });
    }
}
