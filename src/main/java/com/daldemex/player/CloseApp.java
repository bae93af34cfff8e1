/*
 * Ends the app in one pass: onCreate shows the localized please-wait text, stops playback only
 * when the intent has isclose=true, and finishes at the end in every case.
 */
package com.daldemex.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.FFMpegService;
import com.daldemex.player.media.InternetRadioService;
import com.daldemex.player.media.PlayerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Closes the app: started by HomeActivity's close menu in a cleared new task with the extra
 * "isclose". It marks radio and media as stopped in the stored timestamp, stops the player
 * services and finishes, so no screen of the app is left.
 */
public class CloseApp extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

		setContentView(R.layout.closeapp);

		TextView text1 = (TextView) findViewById(R.id.text1);
		text1.setText(pref.getText(T.MESSAGE_PLEASE_WAIT));

		// A launch without the extra, or with it set to false, stops nothing and only finishes.
		if (getIntent().getBooleanExtra("isclose", false)) {
			try {
				// The services read these flags and end their play loops.
				Timestamp timestamp = TimestampHelper.getTimestamp(this);
				timestamp.setFmstop(true);
				timestamp.setMediastop(true);
				// The flags are written before any service is stopped, so they are already stored
				// when the services wind down.
				TimestampHelper.persistTimestamp(this, timestamp);

				stopService(new Intent(this, InternetRadioService.class));
				stopService(new Intent(this, FFMpegService.class));
				stopService(new Intent(this, PlayerService.class));
				stopService(new Intent(this, ServerService.class));
			} catch (Exception ex) {
				// An exception from any step skips the rest of the block; for example, a failing
				// timestamp read means no service is stopped. The exception is reported, and
				// finish still runs.
				Helper.sendException(getApplicationContext(), ex);
			}
		}

		finish();
	}
}
