package com.daldemex.player.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.daldemex.player.R;
import com.daldemex.player.media.db.MediaDbAdapter;

public class LocalMediaRefreshService extends Service {
	private String configPath;
	NotificationManager mNM;
	/**
	 * The notification id is the string resource id, and onDestroy cancels that same id.
	 */
	private int NOTIFY_ID = R.string.remote_service_started;

	int mValue = 0;
	private static final int REPORT_MSG = 1;

	/**
	 * This is the object that receives interactions from clients such as starting a refresh.
	 */
	private final ILocalMediaRefreshService.Stub mBinder = new ILocalMediaRefreshService.Stub() {
		// Runs on a binder thread. It opens and closes the media database, then stops the service.
		public void startRefresh(String configPath) {
			MediaDbAdapter mediaAdapter = new MediaDbAdapter();
			mediaAdapter.open(getApplicationContext());
			mediaAdapter.close();
			LocalMediaRefreshService.this.stopSelf();
		}
	};

	@Override
	public void onStart(Intent in, int startId) {
		super.onStart(in, startId);

		/*
		 * Create new thread Set lowest priority
		 */
		configPath = in.getStringExtra("configpath");
		// The worker runs at the lowest thread priority. join() below makes onStart wait for it to
		// finish, so stopSelf runs only after the database has been opened and closed.
		Runnable r = new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				MediaDbAdapter mediaAdapter = new MediaDbAdapter();
				mediaAdapter.open(getApplicationContext());
				mediaAdapter.close();
			}
		};
		Thread thread = new Thread(r);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			thread.interrupt();
		}
		stopSelf();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification();
	}

	/**
	 * mNM is set here as well, so onDestroy has a manager to cancel with even if onStart never
	 * ran.
	 */
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		showNotification();
	}

	@Override
	public void onDestroy() {

		// Cancel the persistent notification.
		mNM.cancel(R.string.remote_service_started);

		// Tell the user we stopped.
		Toast.makeText(this, R.string.remote_service_stopped, Toast.LENGTH_SHORT).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Builds the notification for this service; it is not posted.
	 */
	private void showNotification() {
		CharSequence text = "Tunebox";

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.playbackstart, text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LocalMediaRefreshActivity.class), 0);
	}
}
