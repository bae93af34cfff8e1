package com.daldemex.player.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Show Dialog to show progress fro refreshing
 * 
 * 
 */
public class LocalMediaRefreshActivity extends Activity {
	/**
	 * Starts the stop button handler. It builds an intent that carries only the refresh-service
	 * action and stops whatever service that intent resolves to.
	 */
	private static final int START_ACTIVITY = 1;

	private FolderDbAdapter dbAdapter;
	private Cursor folderCursor;
	private ObvizoPreferences pref;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.local_media_refresh_service);
		pref.getTexte();
		
		ImageButton buttonStop = (ImageButton)findViewById(R.id.button_stop);
		// The intent is rebuilt on every click, and the service field keeps the last one.
		buttonStop.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View view) {
				 service = new Intent(LocalMediaRefreshActivity.this, LocalMediaRefreshService.class);
				 service.setAction("com.simpleradio.media.LOCAL_MEDIA_REFRESH_SERVICE");
					 stopService(service);
				 }});
		
		return;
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

	private ILocalMediaRefreshService mService = null;
	
	
	private Intent service;
	
	
    /**
     * As soon as the binding is established, this asks the service to refresh using the config
     * path from preferences. pref is assigned in onCreate, before any binding can happen. A
     * RemoteException is only logged, so the activity stays bound and no refresh runs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
// Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
// Gets an instance of the remote interface, which we can use to call on the service
            mService = ILocalMediaRefreshService.Stub.asInterface(service);
            try {
				mService.startRefresh(pref.getConfigPath());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
// Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // The field is cleared so no later code calls into a dead binder.
            mService = null;
        }
    };

    private View.OnClickListener mBindListener = new View.OnClickListener() {
        public void onClick(View v) {
// Bind to the service by its interface name
            bindService(new Intent(IPlayerService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
        }
    };


	
	
}
