/*
 * Shows a localized notice that a feature belongs to the full version, with an OK button that only
 * closes the screen. The options menu is built and handled by ActionHelper.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;

public class OnlyInFullVersion extends Activity  {
  private ObvizoPreferences pref;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    pref = ObvizoPreferences.getInstance(this);
    
    setContentView(R.layout.only_in_fullversion);
    
    // Both the notice and the button label come from the current language texts, so nothing shown
    // here is hard-coded.
    Texte t = pref.getTexte();
    
    TextView textOnlyIn = (TextView)findViewById(R.id.text_onlyinfullversion);
    textOnlyIn.setText(t.get(T.ONLY_IN_FULLVERSION));
    
    Button buttonOK = (Button)findViewById(R.id.button_ok);
    buttonOK.setText(t.get(T.OK));
    buttonOK.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    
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
