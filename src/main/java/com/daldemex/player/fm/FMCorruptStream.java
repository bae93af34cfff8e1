/*
 * Shows a warning screen for a failed stream, choosing its hints from the stored app test result,
 * and can send user feedback. onCreate loads the AppTest through AppTestHelper, keeps its JSON as
 * the default feedbackText, raises and saves its show count, then reveals the space, network or
 * station hints. The OK button combines the typed text, device details and that JSON into
 * feedbackText and starts UpdateTask, which posts it with the SEND_FEEDBACK action and also
 * reports it through Helper.sendException.
 */
package com.daldemex.player.fm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.AppTestHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.entities.AppTest;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;

import org.json.JSONException;

/**
 * Show warning msgs for space or connection problem
 *
 */
public class FMCorruptStream extends ActionBarActivity {
	private ObvizoPreferences pref;
	private Texte t;

	private EditText editFeedback;
	/**
	 * Starts as the AppTest JSON and is replaced by the combined feedback message just before
	 * UpdateTask runs, which reads it on its worker thread.
	 */
	String feedbackText;

	/**
	 * Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.textonly, menu);
		setTheme(R.style.Theme_AppCompat);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(this);

		SpannableString s = new SpannableString(" " + pref.getText(T.CORRUPT_TITLE));
		s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);

		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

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
		setContentView(R.layout.fm_corrupt);

		// Get the intent that started this activity
		getIntent();

		t = pref.getTexte();
		editFeedback = (EditText) findViewById(R.id.edit_feedback);

		Typeface tf = Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);

		// noSdCard Text
		TextView textSpace = (TextView) findViewById(R.id.text_space);
		Spanned text = Html.fromHtml(t.get(T.TEXT_NOSDCARD_VIEW));
		// The auto-link mask is set before setText because TextView applies it when the text is
		// assigned; the same order is kept for every hint view below.
		textSpace.setAutoLinkMask(Linkify.ALL);
		textSpace.setLinksClickable(true);
		textSpace.setText(text);
		textSpace.setTypeface(tf);

		// station
		TextView textStation = (TextView) findViewById(R.id.text_station);
		text = Html.fromHtml(t.get(T.TEXT_FM_CORRUPT_STREAM));
		textStation.setAutoLinkMask(Linkify.ALL);
		textStation.setLinksClickable(true);
		textStation.setText(text);
		textStation.setTypeface(tf);

		// wlan
		TextView textNetwork = (TextView) findViewById(R.id.text_network);
		text = Html.fromHtml(t.get(T.TEXT_FM_CORRUPT_NETWORK));
		textNetwork.setAutoLinkMask(Linkify.ALL);
		textNetwork.setLinksClickable(true);
		textNetwork.setText(text);
		textNetwork.setTypeface(tf);

		// apptest check
		AppTestHelper appHelper = new AppTestHelper(this);
		// The JSON is read before persist and clear are called, so feedbackText already holds the
		// test data.
		feedbackText = appHelper.getJSON();
		AppTest appTest = appHelper.getAppTest();
		// The count is raised and saved on each showing, before any visibility check reads it.
		appTest.setShowCount(appTest.getShowCount() + 1);
		appHelper.persist();
		appHelper.clear();

		// Hints are only ever turned visible here; a space value below 10,000,000 shows the space
		// hint.
		if (appTest.getSpace() < 10000000L) {
			textSpace.setVisibility(View.VISIBLE);
		}
		// The network hint wins over the station hint: a failed station with zero total speed
		// shows only the network text, a failed station with some speed shows only the station
		// text, and a working station shows neither.
		if (appTest.isStationOK() == false && appTest.getSpeedTotal() == 0) {
			textNetwork.setVisibility(View.VISIBLE);
		} else //
		if (appTest.isStationOK() == false) {
			textStation.setVisibility(View.VISIBLE);
		}

		TextView textFeedback = (TextView) findViewById(R.id.text_feedback);
		text = Html.fromHtml(t.get(T.TEXT_FM_CORRUPT_FEEDBACK));
		textFeedback.setAutoLinkMask(Linkify.ALL);
		textFeedback.setLinksClickable(true);
		textFeedback.setText(text);
		textFeedback.setTypeface(tf);

		// With a stored count of 0, showings one and two give counts 1 and 2 and keep the feedback
		// field; the third gives 3 and hides it.
		if (appTest.getShowCount() > 2) {
			editFeedback.setVisibility(View.GONE);
			textFeedback.setVisibility(View.GONE);
		}

		Button buttonOK = (Button) findViewById(R.id.button1);
		buttonOK.setText("SUCCESS");
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback is sent only when the field holds text; an empty field just closes the
				// screen.
				if (editFeedback.getEditableText().toString() != null && editFeedback.getEditableText().toString().length() > 0) {
					// The typed text comes first, then device, OS build and locale lines, then the
					// previous feedbackText; it is assigned before execute, so the task reads the
					// combined message.
					feedbackText = editFeedback.getEditableText().toString() +

					"\ndevicemodel: " + android.os.Build.DEVICE + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL +

					"\nosversion: " + android.os.Build.VERSION.SDK + " " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.INCREMENTAL +

					"\n locale: " + java.util.Locale.getDefault() +

					"\n " + feedbackText;
					new UpdateTask().execute();
					Helper.showMessage(FMCorruptStream.this, t.get(T.MESSAGE_OBVIZO_FEEDBACK));
				}
				finish();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.button2);
		buttonCancel.setText(pref.getText(T.CANCEL));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class UpdateTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(FMCorruptStream.this.getApplicationContext());
			jsonAdapter.setActionId(JSONAction.SEND_FEEDBACK.getAction());
			try {
				jsonAdapter.put("feedback", feedbackText);
				jsonAdapter.setTimeout(1000);
				jsonAdapter.getFromUrl(pref.getObvizoHome() + pref.getObvizoHomeExt(), pref.getConfigPath());
			} catch (final JSONException e) {
			}
			// send exception
			Helper.sendException(getApplicationContext(), null, "corrupt stream" + feedbackText);
			finish();
			return null;
		}
	}

}
