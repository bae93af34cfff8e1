/*
 * Shows the details of one FM station chosen by the first URL in the launching intent's mediaurls
 * extra. The station is looked up through FmDbAdapter, which is opened, seeded with initObvizoFM
 * and closed around the query; the labels come partly from Texte and partly from fixed strings,
 * and the menu is delegated to ActionHelper.
 */
package com.daldemex.player.fm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.ActionHelper;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;

public class FMDetail extends Activity {
	private ObvizoPreferences pref;
	private Texte t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.fm_detail);

		getWindowManager().getDefaultDisplay().getOrientation();

		// Stays as this newly built station if anything in the lookup throws, such as a missing
		// extra, an empty URL list or a database error, so the views below still have an object to
		// read.
		FMStation fmStation = new FMStation();
		try {
			// read urls from calling Intent
			final ArrayList<String> mediaUrls = getIntent().getExtras().getStringArrayList("mediaurls");
			FmDbAdapter dbAdapter = new FmDbAdapter();
			dbAdapter.open(this);
			// initObvizoFM runs before getFMStation, the same order FMList uses before its station
			// queries.
			dbAdapter.initObvizoFM(pref.getObvizoHome());
			// Only the first URL is used; FMList puts exactly one URL in this list.
			fmStation = dbAdapter.getFMStation(mediaUrls.get(0));

			dbAdapter.close();
		} catch (Exception e) {
		}

		t = pref.getTexte();

		TextView labelFMStationName = (TextView) findViewById(R.id.label_fm_name);
		// Name, homepage and program labels are fixed strings; description and keywords come from
		// Texte.
		labelFMStationName.setText("Name:");
		TextView txtFMStationName = (TextView) findViewById(R.id.text_fm_name);
		txtFMStationName.setText(fmStation.getName());

		// description
		TextView labelFMStationDescription = (TextView) findViewById(R.id.label_fm_description);
		labelFMStationDescription.setText(t.get(T.DESCRIPTION));
		TextView txtFMStationDescription = (TextView) findViewById(R.id.text_fm_description);
		txtFMStationDescription.setText(fmStation.getDescription());

		// keywords
		TextView labelFMStationKeywords = (TextView) findViewById(R.id.label_fm_keywords);
		labelFMStationKeywords.setText(t.get(T.KEYWORDS));
		TextView txtFMStationKeywords = (TextView) findViewById(R.id.text_fm_keywords);
		txtFMStationKeywords.setText(fmStation.getKeywords());

		TextView labelHome = (TextView) findViewById(R.id.label_fm_home);
		labelHome.setText("Homepage");
		TextView txtHome = (TextView) findViewById(R.id.text_fm_home);
		txtHome.setText(fmStation.getHome());

		TextView labelProgram = (TextView) findViewById(R.id.label_fm_program);
		labelProgram.setText("Program-Url");
		TextView txtProgram = (TextView) findViewById(R.id.text_fm_program);
		txtProgram.setText(fmStation.getProgram());
	}

	// Menu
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
}
