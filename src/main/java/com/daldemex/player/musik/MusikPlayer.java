/*
 * Builds a title, a play/pause button and a stop button in code, then prepares a MediaPlayer on
 * the given address asynchronously. onPrepared starts playback, and onDestroy releases the player.
 */
package com.daldemex.player.musik;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plays the MP3 file given as "mediaurl" from the musik server. Play/pause toggles the player,
 * stop ends it and closes the screen. The view is built in code.
 */
public class MusikPlayer extends Activity {

	private MediaPlayer mediaPlayer;
	/**
	 * Set only by onPrepared; until then play/pause clicks are ignored, since the player must not
	 * be started or paused before it is prepared.
	 */
	private boolean isPrepared = false;
	private Button buttonPlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mediaUrl = getIntent().getStringExtra("mediaurl");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// With no slash in the address, lastIndexOf gives -1 and the whole string is used. Percent
		// escapes are decoded, so ".../My%20Song.mp3" shows "My Song.mp3".
		TextView textTitle = new TextView(this);
		// Shows the file name, the text after the last slash.
		textTitle.setText(mediaUrl == null ? "" : Uri.decode(mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1)));
		layout.addView(textTitle);

		buttonPlay = new Button(this);
		// Starts as "Pause" because playback begins by itself once preparation ends.
		buttonPlay.setText("Pause");
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isPrepared) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					buttonPlay.setText("Play");
				} else {
					mediaPlayer.start();
					buttonPlay.setText("Pause");
				}
			}
		});
		layout.addView(buttonPlay);

		Button buttonStop = new Button(this);
		buttonStop.setText("Stop");
		buttonStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(buttonStop);

		setContentView(layout);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Resets the label so that the next click takes the start branch.
				buttonPlay.setText("Play");
			}
		});
		// If setDataSource or prepareAsync throws, the error is only logged; isPrepared stays
		// false, and only the stop button has an effect.
		try {
			mediaPlayer.setDataSource(mediaUrl);
			// The stream is prepared off the main thread; onPrepared starts playing.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("error", "Fehler", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
