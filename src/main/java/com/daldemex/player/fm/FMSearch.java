/*
 * Search form built in code with a headline, a one-line text field and a start button. Both the
 * keyboard's search key and the button call startSearch, which opens FMList for a result with the
 * trimmed text.
 */
package com.daldemex.player.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Station search form: the typed text goes to FMList as "filter" with the search type FULLTEXT
 * (every word must occur in the station's search text). The view is built in code.
 */
public class FMSearch extends Activity {
	private static final int START_ACTIVITY = 1;
	private ObvizoPreferences pref;
	private EditText editSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView textHeadline = new TextView(this);
		textHeadline.setText(pref.getText(T.SEARCH_FILTER));
		textHeadline.setTextSize(20);
		layout.addView(textHeadline);

		editSearch = new EditText(this);
		editSearch.setHint(pref.getText(T.HINT_FM_SEARCHTEXT));
		editSearch.setSingleLine(true);
		// With a single line, the Enter key becomes the search action named here instead of a line
		// break.
		editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other actions return false so the editor handles them itself; true marks the
				// search as consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		layout.addView(editSearch);

		Button buttonSearch = new Button(this);
		buttonSearch.setText(pref.getText(T.START));
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSearch();
			}
		});
		layout.addView(buttonSearch);

		setContentView(layout);
	}

	/**
	 * An empty text starts nothing, since FMList shows no station for an empty filter.
	 */
	private void startSearch() {
		// The text is trimmed first, so "  rock " is sent as "rock" and a text of spaces only
		// counts as empty.
		String filter = editSearch.getText().toString().trim();
		if (filter.length() == 0) {
			return;
		}
		Intent i = new Intent(this, FMList.class);
		i.putExtra("filter", filter);
		i.putExtra("searchtype", MediaDbAdapter.SearchType.FULLTEXT.toString());
		startActivityForResult(i, START_ACTIVITY);
	}
}
