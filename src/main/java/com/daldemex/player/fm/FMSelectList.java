/*
 * Country filter screen built in code: one checkable row per Country value, in enum order,
 * pre-checked from stationcountry. Row i always stands for Country.values()[i], which both reading
 * and saving rely on. Save rewrites the table and returns RESULT_OK; Cancel returns
 * RESULT_CANCELED without writing.
 */
package com.daldemex.player.fm;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.R;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.HashSet;

/**
 * Country filter of the station list: a multiple choice over the countries. Save rewrites the
 * table stationcountry; with no country chosen the table is empty and no filter applies. The
 * view is built in code.
 */
public class FMSelectList extends Activity {
	private ObvizoPreferences pref;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = ObvizoPreferences.getInstance(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView textHeadline = new TextView(this);
		textHeadline.setText(pref.getText(T.COUNTRIES));
		textHeadline.setTextSize(20);
		layout.addView(textHeadline);

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Each row shows the Country's toString; the check state lives in the list view, not in
		// the adapter.
		listView.setAdapter(new ArrayAdapter<Country>(this, R.layout.row_multiple_choice, Country.values()));
		// Height 0 with weight 1 lets the list take the space left over, so the buttons below stay
		// on screen.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button buttonSave = new Button(this);
		buttonSave.setText(pref.getText(T.SAVE));
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCountries();
				setResult(RESULT_OK);
				finish();
			}
		});
		buttons.addView(buttonSave);

		Button buttonCancel = new Button(this);
		buttonCancel.setText(pref.getText(T.CANCEL));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(buttonCancel);
		layout.addView(buttons);

		setContentView(layout);

		// Runs after the adapter is set, because it checks rows by position.
		checkCountries();
	}

	/**
	 * Checks the countries stored in stationcountry.
	 */
	private void checkCountries() {
		FmDbAdapter dbAdapter = new FmDbAdapter();
		dbAdapter.open(this);
		HashSet<String> selected = new HashSet<String>();
		Cursor cursor = null;
		try {
			// The query runs on the application's shared database.
			cursor = ((DaldeMexApplication) getApplication()).getObvizoDb()
					.rawQuery("select country from stationcountry", null);
			while (cursor.moveToNext()) {
				selected.add(cursor.getString(0));
			}
		} catch (Exception e) {
			// no stored filter
		} finally {
			// The cursor is closed in finally, so a failed read does not leave it open. A failure
			// before any row leaves the set empty, so nothing is checked.
			if (cursor != null) {
				cursor.close();
			}
		}
		dbAdapter.close();

		Country[] countries = Country.values();
		for (int i = 0; i < countries.length; i++) {
			// Stored names are matched against Country.name(); a stored name with no matching
			// constant is ignored.
			listView.setItemChecked(i, selected.contains(countries[i].name()));
		}
	}

	/**
	 * The column stationlist.country holds Country.name(), so the same is stored here.
	 */
	private void saveCountries() {
		FmDbAdapter dbAdapter = new FmDbAdapter();
		dbAdapter.open(this);
		dbAdapter.beginTransaction();
		// All rows are removed first, so a country unchecked since the last save drops out.
		dbAdapter.deleteCountries();
		Country[] countries = Country.values();
		for (int i = 0; i < countries.length; i++) {
			// Positions match Country.values() as in checkCountries, so row i saves countries[i].
			if (listView.isItemChecked(i)) {
				dbAdapter.insertCountry(countries[i].name());
			}
		}
		dbAdapter.endTransaction();
		dbAdapter.close();
	}
}
