/*
 * Plays a video full screen in landscape. The path comes from the "mediaurl" extra, or a fixed
 * file path is used when that extra is missing or empty. Playback starts as soon as the activity
 * is created, and any playback error opens the CorruptVideo screen.
 */
package com.daldemex.player.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class VideoViewDemo extends Activity {
	private String path;

	private VideoView mVideoView;
	
	private Texte t;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ObvizoPreferences pref = ObvizoPreferences
				.getInstance(this);
		
		t = pref.getTexte();

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		if (this.getIntent().getExtras() != null) {
			this.path = this.getIntent().getExtras().getString("mediaurl");
		}

		// After this step path is never null or empty, because missing and empty values are both
		// replaced by the fixed path.
		if ("".equals(path) || path == null) {
			path = "/sdcard/Videos/hunger_beauty_above_all.mp4";
		}

		if ("".equals(path)) {
			// Tell the user to provide a media file URL.
			Toast.makeText(
					VideoViewDemo.this,
					"Please edit VideoViewDemo Activity, and set path"
							+ " variable to your media file URL/path",
					Toast.LENGTH_LONG).show();

		} else {
			new MediaController(this);
			try {
				new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Returning true marks the error as handled by this listener, so the only visible
			// response is the CorruptVideo screen.
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Intent i = new Intent();
					i.setClass(VideoViewDemo.this, CorruptVideo.class);
					startActivity(i);
					return true;
				}

			});
			mVideoView.setVideoPath(path);

			// The attached MediaController supplies the on-screen playback controls.
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.setMinimumHeight(480);
			mVideoView.setMinimumWidth(320);
			// Gives the view focus so it receives key events for the controller.
			mVideoView.requestFocus();

			mVideoView.start();

		}
	}
}
