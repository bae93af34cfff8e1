/*
 * Shows on/off switches for the local server entry and the remote server entry, so the user can
 * choose whether each is shown. onCreate reads both ServerPreference rows through the
 * ServerPreferenceDbAdapter singleton. A switch is visible only when its stored row has a suitable
 * user; otherwise it is hidden with GONE. Each switch listener writes the toggled show flag
 * straight back to the database. The action bar carries a home item that opens HomeActivity.
 */
package com.daldemex.player.preferences;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;
import com.daldemex.player.ui.HomeActivity;

public class Activate extends AppCompatActivity
{
   private ObvizoPreferences pref;
   private Texte t;
   private EditText urlEdit;
   private EditText userEdit;
   private EditText passwordEdit;
   private WifiManager wm;
   private WifiManager.WifiLock wifiLock;

   /**
    * Inflates the text-only menu and builds the action bar title as a span over the localized
    * search-filter text. The home item is forced to show as an action so it never ends up in the
    * overflow.
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      getMenuInflater().inflate(R.menu.textonly, menu);
      setTheme(R.style.Theme_AppCompat);
      ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
      SpannableString s = new SpannableString(pref.getText(T.SEARCH_FILTER));
      // The span covers the whole string, from 0 to s.length(); for a title of 13 characters that
      // is the range 0 to 13.
      s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSupportActionBar().setTitle(s);
      getSupportActionBar().setIcon(R.drawable.icon_black);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
      MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItem.SHOW_AS_ACTION_ALWAYS);

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      // Every item returns true, whether or not it matched, so no item is passed on to the default
      // handling.
      if (item.getItemId() == R.id.menu_home)
      {
         Intent i = new Intent(this, HomeActivity.class);
         startActivity(i);
      }

      return true;
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      // The theme is set before super.onCreate and setContentView so that the views inflated below
      // use it.
      setTheme(R.style.Theme_AppCompat);
      super.onCreate(savedInstanceState);
      pref = ObvizoPreferences.getInstance(this);
      setContentView(R.layout.activate);

      SwitchCompat switchLocal = (SwitchCompat) findViewById(R.id.switchLocal);
      final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(this);
      ServerPreference serverPref = db.getServerPreference(Server.LOCAL);
      // The local switch appears only when the stored user is exactly "local"; a null user fails
      // equals and hides the switch.
      if ("local".equals(serverPref.getUser()))
      {
         switchLocal.setVisibility(View.VISIBLE);
         switchLocal.setChecked(serverPref.isShow());

         switchLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
               // Re-reads the row at click time, so the inversion starts from the value currently
               // in the database rather than the one read in onCreate.
               ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(Activate.this);
               ServerPreference serverPref = db.getServerPreference(Server.LOCAL);

               serverPref.setShow(!serverPref.isShow());
               db.persist(serverPref);
            }
         });
      }
      else
      {
         switchLocal.setVisibility(View.GONE);
      }

      SwitchCompat switchAmpache = (SwitchCompat) findViewById(R.id.switchAmpache);
      serverPref = db.getServerPreference(Server.AMP);
      // Any non-empty user name makes the remote switch visible; a null or empty user hides it.
      if ((serverPref.getUser() != null) && (serverPref.getUser().length() > 0))
      {
         switchAmpache.setVisibility(View.VISIBLE);
         switchAmpache.setChecked(serverPref.isShow());

         switchAmpache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
               ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(Activate.this);
               ServerPreference serverPref = db.getServerPreference(Server.AMP);

               serverPref.setShow(!serverPref.isShow());
               db.persist(serverPref);
            }
         });
      }
      else
      {
         switchAmpache.setVisibility(View.GONE);
      }
   }
}
