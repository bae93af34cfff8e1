/*
 * Shows an explanatory text and a Start button that rescans local media into the media database.
 * When launched with the "firstrun" extra set to true, it first creates the default media and
 * radio-recording folders. Start shows a progress dialog that cannot be cancelled and runs
 * UpdateTask. The task performs the update, closes the dialog, opens the main screen on first run
 * only, and finishes this activity.
 */
package com.daldemex.player.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.main;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

public class UpdateLocalMedia extends Activity {
	/**
	 * Used only for the first-run folder setup in onCreate.
	 */
	private FolderDbAdapter dbAdapter;

	private TextView directory = null;

	private ObvizoPreferences pref;

	/**
	 * Set from the intent in onCreate and read by UpdateTask after the update to decide whether
	 * main is opened.
	 */
	private boolean isFirstrun = false;

	private static final int ACTIVITY_START = 1;

	private Folder folder;
	/**
	 * Kept as a field because UpdateTask passes it to updateAllLocalMedia.
	 */
	private Texte t;

	private EditText titleEdit;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pref = ObvizoPreferences.getInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_1button);

		Bundle extras = getIntent().getExtras();
		t = pref.getTexte();

		Spanned text = Html.fromHtml(t
				.get(T.TEXT_FIRSTUPDATE_VIEW));

		TextView textHeader = (TextView) findViewById(R.id.text_body);
		textHeader.setText(text);
		findViewById(R.id.layout_header).setVisibility(View.GONE);

		// Any exception during setup is logged. Code after the failing step is then skipped, which
		// can leave the Start button without a listener.
		try {
			if (extras != null) {
				isFirstrun = extras.getBoolean("firstrun", false);
				if (isFirstrun) {
					// Beim ersten Start die Default-Ordner anlegen
					dbAdapter = new FolderDbAdapter();
					dbAdapter.open(this);
					dbAdapter.initMediaFolder(this);
					dbAdapter.initRadioRecording(this);
					dbAdapter.close();
				}
			}

			Button buttonAdd = (Button) findViewById(R.id.button1);
			buttonAdd.setText("Start");
			buttonAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog theme is set just before the dialog is created and reset right
					// after, so only the progress dialog uses it.
					Helper.setDialogTheme(UpdateLocalMedia.this);

					// Indeterminate (true) and not cancelable (false), so the user cannot close
					// the dialog while the task runs.
					pd = ProgressDialog.show(UpdateLocalMedia.this, t
									.get(T.MESSAGE_PLEASE_WAIT),
							t.get(T.MESSAGE_REFRESH_LOCAL_MEDIA),
							true, false);

					pref.resetTheme();

					new UpdateTask().execute();
				}
			});

		} catch (Exception e) {
			Log.e("error", "fehler", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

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

	/**
	 * Raw AsyncTask with no progress or result handling; everything happens in doInBackground.
	 */
	private class UpdateTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			MediaDbAdapter mediaAdapter = new MediaDbAdapter();
			mediaAdapter.open(UpdateLocalMedia.this);

			// Must run between open and close of the same adapter.
			mediaAdapter.updateAllLocalMedia(t, getContentResolver());

			mediaAdapter.close();

			pd.dismiss();

			if (isFirstrun) {
				Intent i = new Intent(UpdateLocalMedia.this,
						main.class);
				startActivityForResult(i, ACTIVITY_START);
			}

			// Runs on every path, so this screen closes after the update whether or not main was
			// opened.
			finish();

			return null;
		}

	}
}
