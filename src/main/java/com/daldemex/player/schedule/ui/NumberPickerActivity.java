/*
 * Asks for a duration in minutes as typed text and returns it as the int extra "number" with
 * RESULT_OK. Cancel finishes without a result. The accepted upper bound depends on
 * Helper.isFullVersion.
 */
package com.daldemex.player.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

public class NumberPickerActivity extends Activity {
	
	private ObvizoPreferences pref;
	private EditText np;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = ObvizoPreferences.getInstance(this);
        
        setContentView(R.layout.numberpicker);
        
        TextView textHeadline = (TextView) findViewById(R.id.text_headline);
        textHeadline.setText(pref.getText(T.DURATION_IN_MINUTES));
       
        getIntent().getIntExtra("number", 1);
        
        
       np = (EditText) findViewById(R.id.np);
        
        Button buttonOK = (Button) findViewById(R.id.button1);
        buttonOK.setText("SUCCESS");
        buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent();
				// Empty or non-numeric input leaves 0, which fails the range check below.
				int number = 0;
				try {
					number = Integer.valueOf(np.getEditableText().toString());
				} catch(Exception e) {}
				
				String label = "1 - 200";
				// The bound is exclusive: 200 is accepted and 201 rejected in the free version,
				// and 600 is the largest value in the full version.
				int maxMinutes = 201;
				if (Helper.isFullVersion(NumberPickerActivity.this)) {
					label = "1 - 600";
					maxMinutes = 601;
				}
				
				
				if (number > 0 && number < maxMinutes) {
					i.putExtra("number", number);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					Helper.setDialogTheme(NumberPickerActivity.this);
					new AlertDialog.Builder(NumberPickerActivity.this)
					.setMessage(label)
					.setPositiveButton("SUCCESS", null).show();
					pref.resetTheme();
				}
			}
        });
        
        Button buttonCancel = (Button) findViewById(R.id.button2);
        buttonCancel.setText(pref.getText(T.CANCEL));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
        });
        
        
	}
	
}
