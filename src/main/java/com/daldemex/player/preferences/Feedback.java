/*
 * Builds a headline, a text with clickable links, an input field and OK/Cancel buttons in code,
 * all inside a ScrollView. OK checks that the field holds more than whitespace, adds device and
 * locale details to feedbackText, starts UpdateTask to post it, shows a message and closes.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;

import org.json.JSONException;

/**
 * Feedback screen: a text field whose content is sent to the server with action SEND_FEEDBACK,
 * the same way FMCorruptStream sends its report. The view is built in code.
 */
public class Feedback extends Activity {
	/**
	 * Set in onCreate before any text is looked up, and read again by UpdateTask for the server
	 * address.
	 */
	private ObvizoPreferences pref;
	private Texte t;

	private EditText editFeedback;
	/**
	 * The typed text plus device details, sent by UpdateTask.
	 */
	String feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);
		t = pref.getTexte();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Sixteen density-independent pixels converted to pixels: with density 2.0, the padding is
		// 32 px on each side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		TextView textHeadline = new TextView(this);
		textHeadline.setText(t.get(T.FEEDBACK));
		textHeadline.setTextSize(20);
		layout.addView(textHeadline);

		TextView textFeedback = new TextView(this);
		// The link mask is set before setText because links are detected when the text is
		// assigned.
		textFeedback.setAutoLinkMask(Linkify.ALL);
		textFeedback.setLinksClickable(true);
		textFeedback.setText(Html.fromHtml(t.get(T.TEXT_FEEDBACK_DALDEMEX)));
		layout.addView(textFeedback);

		editFeedback = new EditText(this);
		editFeedback.setMinLines(4);
		layout.addView(editFeedback);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button buttonOK = new Button(this);
		buttonOK.setText(t.get(T.OK));
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editFeedback.getEditableText().toString();
				// An empty field is not sent; the screen stays open.
				if (text.trim().length() == 0) {
					Helper.showMessage(Feedback.this, t.get(T.MESSAGE_FILL_FEEDBACK_FIELD));
					return;
				}
				// Written on the main thread before execute and read by the background task
				// afterwards. The text ends with "\ndevicemodel: <device> <product>
				// <model>\nosversion: <sdk> <release> <incremental>\n locale: <locale>".
				feedbackText = text +

				"\ndevicemodel: " + android.os.Build.DEVICE + " " + android.os.Build.PRODUCT + " " + android.os.Build.MODEL +

				"\nosversion: " + android.os.Build.VERSION.SDK + " " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.INCREMENTAL +

				"\n locale: " + java.util.Locale.getDefault();
				// The task runs in the background. The finish() below does not wait for it.
				new UpdateTask().execute();
				Helper.showMessage(Feedback.this, t.get(T.MESSAGE_OBVIZO_FEEDBACK));
				finish();
			}
		});
		buttons.addView(buttonOK);

		Button buttonCancel = new Button(this);
		buttonCancel.setText(t.get(T.CANCEL));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttons.addView(buttonCancel);
		layout.addView(buttons);

		// The scroll view wraps the whole layout, so the buttons stay reachable when the keyboard
		// or a long text fills the screen.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	/**
	 * Sends feedbackText as "feedback" with action SEND_FEEDBACK and a timeout of 1000.
	 */
	private class UpdateTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(getApplicationContext());
			jsonAdapter.setActionId(JSONAction.SEND_FEEDBACK.getAction());
			try {
				jsonAdapter.put("feedback", feedbackText);
				jsonAdapter.setTimeout(1000);
				// The address is the two preference parts joined; the reply of getFromUrl is not
				// read.
				jsonAdapter.getFromUrl(pref.getObvizoHome() + pref.getObvizoHomeExt(), pref.getConfigPath());
			} catch (final JSONException e) {
			}
			// A JSONException from put or from the request ends the task without a message, and
			// the task always returns null, so the screen gets no word on whether the send worked.
			return null;
		}
	}
}
