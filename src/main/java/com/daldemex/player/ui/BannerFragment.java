/*
 * Builds the banner view in code. It registers the view with a hosting HomeActivity when the view
 * is created and clears it when the view is destroyed, so the activity never keeps a layout whose
 * view is gone. The clicks-left line appears only when ObvizoPreferences has a Banner.
 */
package com.daldemex.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.entities.Banner;
import com.daldemex.player.preferences.ObvizoPreferences;

/**
 * The banner slot in layout_ads of the unpaid version. Its layout is handed to HomeActivity,
 * which counts the clicks inside it (tag false: not the player banner). No ad service is built
 * in, so it shows the advertising label and the clicks left. The view is built in code.
 */
public class BannerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(getActivity());

		LinearLayout bannerLayout = new LinearLayout(getActivity());
		bannerLayout.setOrientation(LinearLayout.VERTICAL);
		bannerLayout.setGravity(Gravity.CENTER);
		// The tag is set before the layout is handed to the activity below.
		bannerLayout.setTag(Boolean.FALSE);

		TextView textAdvertising = new TextView(getActivity());
		textAdvertising.setText(pref.getText(T.ADVERTISING));
		bannerLayout.addView(textAdvertising);

		Banner banner = pref.getBanner();
		if (banner != null) {
			TextView textClicks = new TextView(getActivity());
			// Banner.clicksLeftString builds the line from the localized message.
			textClicks.setText(banner.clicksLeftString(pref.getText(T.MESSAGE_BANNER_LEFT)));
			bannerLayout.addView(textClicks);
		}

		// The instanceof check lets the fragment run in other activities too, where no
		// registration happens.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setBannerlayout(bannerLayout);
		}
		return bannerLayout;
	}

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView, while getActivity still returns the host.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setBannerlayout(null);
		}
		super.onDestroyView();
	}
}
