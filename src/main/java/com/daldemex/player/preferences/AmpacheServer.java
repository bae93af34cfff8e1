/*
 * Lets the user enter a media server URL, user and password, stores them and runs a server sync.
 * Save stores a SHA-256 hex hash of the password on the ServerPreference row, clears old data, and
 * starts a RestClient that reports back through the handler. The handler dismisses the progress
 * dialog, releases any Wi-Fi lock and branches on the sync status. On success it starts and binds
 * MediaInsertService, whose connection callback calls startServer. A failed handshake triggers one
 * retry with "/server" appended to the URL. Resync resets the stored update times and media rows,
 * and Delete removes the account rows.
 */
package com.daldemex.player.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.ampache.RestClient;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.IMediaInsertService;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;
import com.daldemex.player.ui.HomeActivity;

import java.security.MessageDigest;
import java.util.Date;

public class AmpacheServer extends AppCompatActivity
{
   /**
    * Progress dialog shown while a sync runs; the handler dismisses it when any status arrives.
    */
   private ProgressDialog pd;
   private ObvizoPreferences pref;
   private Texte t;
   private EditText urlEdit;
   private EditText userEdit;
   private EditText passwordEdit;
   private WifiManager wm;
   /**
    * Lock taken only when Wi-Fi is in the enabling state at sync start; it is released by the
    * handler, or before a new lock replaces it.
    */
   private WifiManager.WifiLock wifiLock;
   /**
    * Set when the insert service binds and cleared again on disconnect.
    */
   private IMediaInsertService insertService = null;
   private int DISMISS = 999;

   /**
    * Binding callback for MediaInsertService: on connect it turns the binder into the interface
    * proxy and calls startServer at once. Failures are both reported through Helper.sendException
    * and logged, and they leave the activity running.
    */
   private ServiceConnection mConnection = new ServiceConnection()
   {

      @Override
      public void onServiceConnected(final ComponentName className, final IBinder service)
      {
         try
         {
            insertService = IMediaInsertService.Stub.asInterface(service);
            insertService.startServer();
         }
         catch (Exception e1)
         {
            Helper.sendException(getApplicationContext(), e1);
            Log.e("error", "Fehler", e1);
         }
      }

      @Override
      public void onServiceDisconnected(final ComponentName className)
      {
         // This is called when the connection with the service has been
         // unexpectedly disconnected.
         insertService = null;
      }
   };

   private Handler handler = new Handler()
   {
      // The status arrives as msg.what and is used as an index into AmpacheSyncStatus.values(), so
      // senders must post the enum ordinal. A value outside that range throws.
      @Override
      public void handleMessage(final Message msg)
      {
         // Clean-up runs for every status first, so neither the dialog nor the Wi-Fi lock outlives
         // the sync attempt.
         if ((pd != null) && (pd.isShowing()))
         {
            pd.dismiss();
         }
         if ((wifiLock != null) && (wifiLock.isHeld()))
         {
            wifiLock.release();
         }

         switch (RestClient.AmpacheSyncStatus.values()[msg.what])
         {
            case SUCCESS:
               // The service is made explicit before use, then both started and bound, so it keeps
               // running after this activity finishes; the binding delivers onServiceConnected,
               // which calls startServer.
               Intent insertIntent = new Intent(getApplicationContext(), MediaInsertService.class);
               insertIntent = Helper.createExplicitFromImplicitIntent(getApplicationContext(), insertIntent);
               insertIntent.setAction("com.daldemex.player.helper.MEDIAINSERT_SERVICE");
               getApplication().startService(insertIntent);
               getApplication().bindService(insertIntent, mConnection, Context.BIND_AUTO_CREATE);

               // Opens the home screen and finishes this activity; the toast-style message tells
               // the user that syncing continues in the background.
               Intent i = new Intent(AmpacheServer.this, HomeActivity.class);
               startActivity(i);
               finish();
               Helper.showMessage(AmpacheServer.this, pref.getText(T.MESSAGE_BACKGROUND_SYNC));

               break;

            case FAILED_HANDSHAKE:
               String url = urlEdit.getEditableText().toString();
               if ((url != null) && (!url.replaceAll("/", "").toLowerCase().endsWith("server")))
               {
                  if (url.endsWith("/"))
                  {
                     url += "server";
                  }
                  else
                  {
                     url += "/server";
                  }

                  urlEdit.setText(url);

                  final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(AmpacheServer.this);
                  // The row is looked up by server and the user typed on screen, and the corrected
                  // URL is persisted before the retry starts.
                  ServerPreference serverPref = db.getServerPreference(Server.AMP, userEdit.getEditableText().toString());
                  serverPref.setUrl(url);
                  db.persist(serverPref);

                  pd = ProgressDialog.show(AmpacheServer.this, pref.getText(T.MESSAGE_SYNC), "Please wait...", true);
                  // Passes this same handler, so the retry's status comes back to handleMessage
                  // and is cleaned up the same way.
                  new RestClient(handler, AmpacheServer.this, false, 0, 100);
               }
               else
               {
                  // Every dialog here is wrapped the same way: the dialog theme is set before
                  // building it and reset right after show().
                  Helper.setDialogTheme(AmpacheServer.this);
                  new AlertDialog.Builder(AmpacheServer.this)
                  .setMessage(pref.getText(T.MESSAGE_HANDSHAKE_FAILED))
                  .setPositiveButton("OK", null)
                  .show();
                  pref.resetTheme();
               }

               break;

            case FAILED_OTHER:
               Helper.setDialogTheme(AmpacheServer.this);
               new AlertDialog.Builder(AmpacheServer.this)
               .setMessage(pref.getText(T.MESSAGE_SERVER_FAILED))
               .setPositiveButton("OK", null)
               .show();
               pref.resetTheme();
               break;

            default:
               break;
         }
      }

   };

   /**
    * Same action-bar setup as the other preference screens, but with a fixed title text instead of
    * a localized one.
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      getMenuInflater().inflate(R.menu.textonly, menu);
      setTheme(R.style.Theme_AppCompat);
      ObvizoPreferences.getInstance(this);
      SpannableString s = new SpannableString(" Ampache Server");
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
      if (item.getItemId() == R.id.menu_home)
      {
         Intent i = new Intent(this, HomeActivity.class);
         startActivity(i);
      }

      return true;
   }

   /**
    * Fills the URL and user fields from the stored row. The password field stays empty, since only
    * its hash is stored.
    */
   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      setTheme(R.style.Theme_AppCompat);
      super.onCreate(savedInstanceState);
      pref = ObvizoPreferences.getInstance(this);
      setContentView(R.layout.ampache_server);
      t = pref.getTexte();

      Button buttonSave = (Button) findViewById(R.id.button1);
      buttonSave.setText(pref.getText(T.SAVE));
      Button buttonResync = (Button) findViewById(R.id.button2);
      Button buttonDelete = (Button) findViewById(R.id.button3);
      buttonDelete.setText(pref.getText(T.DELETE));
      Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);

      final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(this);
      ServerPreference serverPref = db.getServerPreference(Server.AMP);
      urlEdit = (EditText) findViewById(R.id.url_text_edit);
      urlEdit.setText(serverPref.getUrl());
      userEdit = (EditText) findViewById(R.id.user_text_edit);
      userEdit.setText(serverPref.getUser());
      passwordEdit = (EditText) findViewById(R.id.password_text_edit);

      buttonSave.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(final View view)
         {
            String url = urlEdit.getEditableText().toString();
            String user = userEdit.getEditableText().toString();
            String password = passwordEdit.getEditableText().toString();

            // All three fields are required; if any one is empty, an alert is shown and nothing is
            // stored or synced.
            if ((url == null) || (url.length() == 0) || (user == null) || (user.length() == 0) || (password == null) || (password.length() == 0))
            {
               Helper.setDialogTheme(AmpacheServer.this);
               new AlertDialog.Builder(AmpacheServer.this)
               .setMessage(pref.getText(T.MESSAGE_FILL_SERVER_FIELD))
               .setPositiveButton("OK", null)
               .show();
               pref.resetTheme();
               return;
            }

            // Hides the soft keyboard before the progress dialog appears; the null check covers a
            // missing input service.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
               imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }

            final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(AmpacheServer.this);
            ServerPreference serverPref = db.getServerPreference(Server.AMP);

            try
            {
               // The password is hashed as UTF-8 bytes with SHA-256 and hex-encoded by
               // Helper.bin2hex. Only this digest is set on the row, never the typed password
               // itself.
               MessageDigest digest = MessageDigest.getInstance("SHA-256");
               digest.reset();
               String newHash = Helper.bin2hex(digest.digest(password.getBytes("UTF-8")));
               serverPref.getHash();
               boolean newAccount = true;

               if (newAccount)
               {
                  // Media rows and preference rows for this server are deleted first. The
                  // in-memory serverPref, read before the delete, is then persisted again below
                  // with the new values.
                  MediaServerDbAdapter mediaDb = MediaServerDbAdapter.getInstance(AmpacheServer.this);
                  mediaDb.deleteUser(Server.AMP);
                  db.deleteUser(Server.AMP, null);

                  // All five last-update times go back to Date(0), the Java epoch, so every
                  // category counts as never updated.
                  serverPref.setLastAuthUpdate(new Date(0));
                  serverPref.setLastAlbumUpdate(new Date(0));
                  serverPref.setLastArtistUpdate(new Date(0));
                  serverPref.setLastSongUpdate(new Date(0));
                  serverPref.setLastTagUpdate(new Date(0));
               }

               serverPref.setUrl(url);
               serverPref.setUser(user);
               serverPref.setHash(newHash);
               db.persist(serverPref);

               if (newAccount)
               {
                  wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                  // A scan-only lock is taken only when Wi-Fi is still enabling. Any lock already
                  // held is released first, so at most one is held.
                  if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
                  {
                     if ((wifiLock != null) && (wifiLock.isHeld()))
                     {
                        wifiLock.release();
                     }

                     wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "examplesoft radio lock");
                     wifiLock.acquire();
                  }
                  // The dialog is shown before the RestClient is built, so the handler always
                  // finds a dialog to dismiss when the status arrives.
                  pd = ProgressDialog.show(AmpacheServer.this, pref.getText(T.MESSAGE_SYNC), "Please wait...", true);
                  new RestClient(handler, AmpacheServer.this, true, 0, 100);
               }
            }
            catch (Exception e1)
            {
               Log.e("error", "Fehler", e1);
            }
         }
      });

      buttonResync.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(final View view)
         {
            // Asks for confirmation before a full resync; Cancel does nothing.
            Helper.setDialogTheme(AmpacheServer.this);
            new AlertDialog.Builder(AmpacheServer.this)
            .setMessage(pref.getText(T.MESSAGE_RESYNC)).setTitle("Ampache Sync")
            .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int whichButton)
               {
                  // Resync keeps the URL, user and hash. It only resets the five update times to
                  // the epoch, persists them and deletes this server's media rows, then runs the
                  // same Wi-Fi lock, progress dialog and RestClient steps as Save.
                  final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(AmpacheServer.this);
                  ServerPreference serverPref = db.getServerPreference(Server.AMP);
                  serverPref.setLastAuthUpdate(new Date(0));
                  serverPref.setLastAlbumUpdate(new Date(0));
                  serverPref.setLastArtistUpdate(new Date(0));
                  serverPref.setLastSongUpdate(new Date(0));
                  serverPref.setLastTagUpdate(new Date(0));

                  db.persist(serverPref);

                  MediaServerDbAdapter mediaDb = MediaServerDbAdapter.getInstance(AmpacheServer.this);
                  mediaDb.deleteUser(Server.AMP);

                  wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                  if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
                  {
                     if ((wifiLock != null) && (wifiLock.isHeld()))
                     {
                        wifiLock.release();
                     }

                     wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "examplesoft radio lock");
                     wifiLock.acquire();
                  }
                  pd = ProgressDialog.show(AmpacheServer.this, pref.getText(T.MESSAGE_SYNC), "Please wait...", true);
                  new RestClient(handler, AmpacheServer.this, true, 0, 100);
               }
            })
            .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int whichButton)
               {
               }
            })
            .show();
            pref.resetTheme();
         }
      });

      buttonDelete.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(final View view)
         {
            // Asks for confirmation before removing the account; Cancel does nothing.
            Helper.setDialogTheme(AmpacheServer.this);
            new AlertDialog.Builder(AmpacheServer.this)
            .setMessage(pref.getText(T.MESSAGE_DELETE_ACCOUNT)).setTitle("Ampache Sync")
            .setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int whichButton)
               {
                  // The row is re-read when OK is pressed. With no stored user it returns without
                  // deleting anything or leaving the screen.
                  final ServerPreferenceDbAdapter db = ServerPreferenceDbAdapter.getInstance(AmpacheServer.this);
                  ServerPreference serverPref = db.getServerPreference(Server.AMP);
                  String user = serverPref.getUser();
                  if ((user == null) || (user.length() == 0))
                  {
                     return;
                  }

                  // Deletes the preference row for this user and all media rows for the server,
                  // then finishes and opens the home screen.
                  db.deleteUser(Server.AMP, user);
                  MediaServerDbAdapter mediaDb = MediaServerDbAdapter.getInstance(AmpacheServer.this);
                  mediaDb.deleteUser(Server.AMP);

                  finish();

                  Intent i = new Intent(AmpacheServer.this, HomeActivity.class);
                  startActivity(i);
               }
            })
            .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(final DialogInterface dialog, final int whichButton)
               {
               }
            })
            .show();
            pref.resetTheme();
         }
      });
   }
}
