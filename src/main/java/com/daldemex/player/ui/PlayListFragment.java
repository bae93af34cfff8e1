/*
 * Shows all stored playlists below a synthetic "new playlist" row and starts media playback for a
 * tapped playlist. fillList builds the list and a PlaylistOverviewAdapter that talks to
 * HomeActivity's handler. onListItemClick stops FM playback, copies the playlist into the current
 * MEDIA playlist and posts PLAY_MEDIA. Clicks that the adapter hands back with a Playlist tag
 * reach onClick, which offers deletion. A local handler turns off fast scrolling once the list
 * view exists.
 */
package com.daldemex.player.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.StationTaste;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.adapter.PlaylistOverviewAdapter;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.preferences.Help;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends ListFragment implements View.OnClickListener {

    private ObvizoPreferences pref;
    private HomeActivity activity;
    private List<Playlist> playlists;
    private OnSwipeTouchListener swipeListener;

    public static PlayListFragment newInstance() {

        return new PlayListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        activity = (HomeActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_searchlist, container, false);

        ((ListView) v.findViewById(R.id.indexer)).setVisibility(View.GONE);
        pref = ObvizoPreferences.getInstance(getActivity());

        activity = (HomeActivity) getActivity();

        fillList();

        // mHandler below handles this 1 s delayed message and keeps retrying until the list view
        // exists.
        mHandler.sendEmptyMessageDelayed(1, 1000);

        return v;
    }

    private void fillList() {

        try {

            pref = ObvizoPreferences.getInstance(activity);
             PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();

            dbAdapter.open(getActivity());
            playlists = dbAdapter.getAllPlaylists();
            dbAdapter.close();

            // The synthetic row goes in at index 0, so every playlist from getAllPlaylists sits
            // one position later in the list.
            Playlist newPlaylist = new Playlist();
            newPlaylist.setType(Playlist.Type.E_NEWPLAYLIST);
            newPlaylist.setName(pref.getText(T.NEW_PLAYLIST));
            playlists.add(0, newPlaylist);

            PlaylistOverviewAdapter listAdapter = new PlaylistOverviewAdapter(activity, playlists, activity.getHandler());

            setListAdapter(listAdapter);

        } catch (Exception e) {

            Helper.sendException(activity, e);
        }

    }

    /**
     * A row whose playlist id is not positive opens the Help screen instead of playing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Playlist playlist = playlists.get(position);

        Helper.incrStatistik(activity, SimpleRadioStatistik.TASTE);

        StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
        dbAdapter.open(getActivity());

        // The station-taste record is looked up by list position before the id check. Its only use
        // is a gate: a taste numbered above 4 needs the sync preference's isAllowed. Without it,
        // the billing screen opens and nothing plays.
        StationTaste stationTaste = dbAdapter.getStationTasteByTaste(position);
        dbAdapter.close();

        long delay = 1;

        if (playlist.getId() > 0) {

            Timestamp timestamp = TimestampHelper.getTimestamp(activity);

            if (timestamp.isScheduleRunning()) {

                activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());

            } else {

                if (stationTaste.getStationTasteid() > 4) {

                    if (!ObvizoPreferences.getInstance(activity).getSyncPreference().isAllowed(activity)) {

                        Intent i = new Intent(activity, Helper.getBillingClass(activity));
                        startActivity(i);
                        return;
                    }

                }

                // The delay ends up as 1 ms when FM is idle, HomeActivity.RADIO_DELAY when FM runs
                // and isChromecastConnected() is false, and 3000 ms when it is true.
                TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);

                if (timestamp.isFmrunning()) {

                    delay = HomeActivity.RADIO_DELAY;

                    if (activity.isChromecastConnected()) {

                        activity.stopChromecastPlayer();
                        delay = 3000;

                    }

                    Message msg = new Message();
                    Bundle data = new Bundle();

                    msg.setData(data);

                    msg.what = RadioMessage.STOP_RADIO.ordinal();
                    activity.getHandler().sendMessage(msg);

                }
                ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();

                // The same FM check also persists the mediastop and fmstop flags in the timestamp
                // record.
                if (timestamp.isFmrunning()) {

                    if (activity.isChromecastConnected()) {

                        activity.stopChromecastPlayer();
                        delay = 3000;

                    }
                    timestamp.setMediastop(true);
                    timestamp.setFmstop(true);
                    db.persistTimestamp(timestamp);
                }

                PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
                playlistAdapter.open(activity);
                // Copies every media item of the tapped playlist into a PlaylistEntry and stores
                // the list as the current MEDIA playlist.
                for (Media media : playlistAdapter.getPlaylistEntries(playlist.getId()))
                    entries.add(new PlaylistEntry(media));
                playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entries, 0);
                playlistAdapter.close();
                // PLAY_MEDIA waits for the delay (1 ms when nothing ran) so the stop is processed
                // first.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("newstart", true);
                data.putBoolean("fullplayer", true);
                msg.setData(data);
                Helper.showNotification(activity);
                msg.what = RadioMessage.PLAY_MEDIA.ordinal();
                activity.getHandler().sendMessageDelayed(msg, delay);
            }

        }
        else {

            Intent i = new Intent(activity, Help.class);
            startActivity(i);

        }

    }

    /**
     * Handles the delayed message posted by onCreateView. While getListView throws, the same
     * message is posted again every 500 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                getListView().setFastScrollEnabled(false);
            } catch (IllegalStateException e) {
                // list view not ready yet, retry later
                mHandler.sendEmptyMessageDelayed(1, 500);
            }


        }
    };

    /**
     * Offers to delete the tagged playlist; a row with id 0 or below gets no dialog.
     * Helper.setDialogTheme is applied before the dialog is built, and pref.resetTheme runs right
     * after show().
     */
    @Override
    public void onClick(View v) {

        final Playlist playlist = (Playlist) v.getTag();

        if (playlist.getId() > 0) {

            Helper.setDialogTheme(activity);

            new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setTitle(pref.getText(T.QUESTION_ENTRY_REMOVED)).setPositiveButton(pref.getText(T.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            int position = -1;
                            int counter = 0;

                            // The search compares references, so only the exact object held in
                            // playlists matches. If none matches, position stays -1 and nothing is
                            // deleted.
                            for (Playlist tmpPlaylist : playlists) {

                                if (playlist == tmpPlaylist) {

                                    position = counter;
                                }
                                counter++;
                            }

                            if (position > -1) {

                                PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
                                dbAdapter.open(getActivity());
                                dbAdapter.deletePlaylist(playlist);
                                dbAdapter.close();
                                Helper.showMessage(activity, pref.getText(T.MESSAGE_ENTRY_REMOVED));
                                // fillList is not called here. After the delete, the only
                                // follow-up is REPEAT_LAST_MESSAGE sent to HomeActivity's handler.
                                activity.getHandler().sendEmptyMessage(RadioMessage.REPEAT_LAST_MESSAGE.ordinal());
                            }

                        }
                    }).setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked Cancel */
                }
            }).show();
            pref.resetTheme();
        }
    }
}
