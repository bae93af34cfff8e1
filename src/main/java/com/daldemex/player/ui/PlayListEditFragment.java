/*
 * Lists the media of one playlist for editing. onCreateView reads the playlist id from the
 * arguments and loads its entries through PlaylistDbAdapter into a PlaylistEditAdapter that
 * reports to HomeActivity's handler. One second later it turns off fast scrolling on the list.
 */
package com.daldemex.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.adapter.PlaylistEditAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.List;

public class PlayListEditFragment extends ListFragment {

	private ObvizoPreferences pref;
	private HomeActivity activity;
	private int playlistid;
	private List<Media> playlistEntries;
	private OnSwipeTouchListener swipeListener;

	public static PlayListEditFragment newInstance(int playlistid) {

		PlayListEditFragment f = new PlayListEditFragment();

		Bundle args = new Bundle();
		args.putInt("playlistid", playlistid);
		f.setArguments(args);

		return f;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_searchlist, container, false);

		((ListView) v.findViewById(R.id.indexer)).setVisibility(View.GONE);
		pref = ObvizoPreferences.getInstance(getActivity());

		activity = (HomeActivity) getActivity();
		// Falls back to 0 when there is no "playlistid" argument.
		playlistid = getArguments().getInt("playlistid", 0);
		fillList();
		// mHandler is a field initializer, so it already exists at this point. The 1 s delay gives
		// the list view time to exist before fast scroll is changed.
		mHandler.sendEmptyMessageDelayed(1, 1000);
		return v;
	}

	/**
	 * Any database or adapter failure goes to Helper.sendException, and no new adapter is set.
	 */
	private void fillList() {

		try {
			pref = ObvizoPreferences.getInstance(activity);
			PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();

			dbAdapter.open(getActivity());
			playlistEntries = dbAdapter.getPlaylistEntries(playlistid);
			dbAdapter.close();
                        
                        PlaylistEditAdapter listAdapter = new PlaylistEditAdapter(activity, playlistEntries, playlistid,
			activity.getHandler());                        

			setListAdapter(listAdapter);

		} catch (Exception e) {

			Helper.sendException(activity, e);
		}

	}
                        
        private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips the change when the fragment's view is already gone, since getListView throws
			// if the content view is missing.
			if (getView() == null) {
				return;
			}
			getListView().setFastScrollEnabled(false);
		}
	};
                        
}
