/*
 * Fragment that only inflates the fragment_emptyplayer layout; it stores the preferences instance
 * and its host activity but does nothing further with them.
 */
package com.daldemex.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldemex.player.R;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.List;

public class EmptyPlayerFragment extends Fragment {

	private static final int ACTIVITY_START = 1;
	private static final int UPDATE_LIST = 2;
	private static final int UPDATE_TASK = 3;
	private static final int RELEASE_NOTES = 4;

	private String filter;
	private FragmentActivity activity;

	private List<FMStation> stationlist;
	private ObvizoPreferences pref;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		pref = ObvizoPreferences.getInstance(getActivity());
		activity = getActivity();
		
		// attachToRoot is false because the container adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_emptyplayer, container, false);

           

		return v;
	}
}
