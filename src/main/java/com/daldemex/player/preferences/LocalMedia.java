/*
 * Shows the local media screen with two actions: OK returns to the home screen, and refresh asks
 * `LocalFileHelper` to rescan local media. A handler turns a sync status delivered as `msg.what`
 * into UI. It first dismisses any progress dialog, then on success opens the home screen and
 * finishes, and on a handshake or other failure shows a localised alert.
 */
package com.daldemex.player.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.ampache.RestClient;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.LocalFileHelper;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.ui.HomeActivity;

public class LocalMedia extends AppCompatActivity {
  private ObvizoPreferences pref;
  private Texte t;
  private ProgressDialog pd;
  
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      if (pd != null && pd.isShowing())
      {
        pd.dismiss();
      }

      // `msg.what` is used as an ordinal into `AmpacheSyncStatus.values()`, so it must be a valid
      // index or the lookup throws. Statuses without a case here only dismiss the dialog.
      switch (RestClient.AmpacheSyncStatus.values()[msg.what])
      {
        case SUCCESS:
          /*
           * Alles Ok, Home-Seite laden...
           */
          Intent i = new Intent(LocalMedia.this, HomeActivity.class);
          startActivity(i);
          finish();
          break;
        case FAILED_HANDSHAKE:
          // The dialog theme is applied before the alert is built and reset afterwards, so later
          // screens keep their normal theme.
          Helper.setDialogTheme(LocalMedia.this);
          new AlertDialog.Builder(LocalMedia.this).setMessage(
              pref.getText(T.MESSAGE_HANDSHAKE_FAILED)).
              setPositiveButton("OK", null).show();
          pref.resetTheme();
          break;
        case FAILED_OTHER:
          Helper.setDialogTheme(LocalMedia.this);
          new AlertDialog.Builder(LocalMedia.this).setMessage(
              pref.getText(T.MESSAGE_SERVER_FAILED)).setPositiveButton("OK", null).show();
          pref.resetTheme();
          break;
      }
    }
  };

  
  /**
   * The action bar title is the localised local-media text, set in the medium typeface, and the
   * home item is kept always visible.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.textonly, menu);
    setTheme(R.style.Theme_AppCompat);
    ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

    SpannableString s = new SpannableString(pref
        .getText(T.LOCAL_MEDIA_FILES));
    s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0,
        s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    getSupportActionBar().setTitle(s);
    getSupportActionBar().setIcon(R.drawable.icon_black);
    getSupportActionBar().setBackgroundDrawable(
        getResources().getDrawable(R.drawable.transparent_background));

    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home),
        MenuItem.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  /**
   * Only the home item navigates, but every item is reported as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_home) {
      Intent i = new Intent(this, HomeActivity.class);
      startActivity(i);
    }
    return true;
  }

  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.Theme_AppCompat);
    super.onCreate(savedInstanceState);
    
    pref = ObvizoPreferences.getInstance(this);
    setContentView(R.layout.local_media);
    
    t = pref.getTexte();
    Button buttonOk = (Button) findViewById(R.id.button1);
    Button buttonRefresh = (Button)findViewById(R.id.button2);
    
    Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);
    ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(this);
    db.getServerPreference(Server.AMP);
    
    buttonOk.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        // The activity is finished before home is opened, so back from home does not return here.
        finish();
        Intent i = new Intent(LocalMedia.this, HomeActivity.class);
        startActivity(i);
      }
    });
    buttonRefresh.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        // A new helper bound to this activity is created on each press to run the rescan.
        LocalFileHelper fh = new LocalFileHelper(LocalMedia.this);
        fh.refreshLocalMedia();
      }
    });
  }
}
