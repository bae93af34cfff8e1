/*
 * Builds a vertical layout in code with a fixed headline, an intro text and a button; the two
 * texts come from ObvizoPreferences.getText by key. A click starts the AmpacheServer activity. The
 * fragment keeps no state, so recreating it rebuilds the same view.
 */
package com.daldemex.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.preferences.AmpacheServer;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * Shown in place of the server list while no media server is set up: a short intro and a button
 * that opens AmpacheServer to enter one. The view is built in code.
 */
public class AmpacheIntroFragment extends Fragment {

	/**
	 * No arguments are set, as the view needs none.
	 */
	public static AmpacheIntroFragment newInstance() {
		return new AmpacheIntroFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(getActivity());

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels, e.g. 48 px at density 3.0.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView textHeadline = new TextView(getActivity());
		textHeadline.setText("Ampache");
		// setTextSize(float) takes the 20 as sp.
		textHeadline.setTextSize(20);
		layout.addView(textHeadline);

		TextView textIntro = new TextView(getActivity());
		// The text comes in the current language through ObvizoPreferences.
		textIntro.setText(pref.getText(T.TEXT_SERVERINTRO_VIEW));
		layout.addView(textIntro);

		Button buttonServer = new Button(getActivity());
		buttonServer.setText(pref.getText(T.MESSAGE_SYNC));
		buttonServer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Explicit intent; getActivity is read at click time, while the fragment is
				// attached.
				Intent i = new Intent(getActivity(), AmpacheServer.class);
				startActivity(i);
			}
		});
		layout.addView(buttonServer);

		return layout;
	}
}
