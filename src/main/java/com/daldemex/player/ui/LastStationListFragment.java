/*
 * Shows the stations from the FM database in a list, reloads them on a timer, starts radio
 * playback for a tapped row and lets the user save a station to a favourite slot. onCreateView
 * creates a Handler: UPDATE rebuilds the adapter, and UPDATE_SYNC runs a database sync and then
 * reschedules both messages. onDestroy clears that handler field, which stops UPDATE_SYNC from
 * posting again. Row taps, and the clicks the adapter hands back with an FMStation tag, pass their
 * work to HomeActivity as messages on its handler.
 */
package com.daldemex.player.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.adapter.FMBaseAdapter;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.StationDbSync;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StationTaste;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;

import java.util.ArrayList;
import java.util.List;

public class LastStationListFragment extends ListFragment implements View.OnClickListener {

    private static final int UPDATE = 6;
    private static final int UPDATE_SYNC = 7;
    private static final int SET_LISTENER = 5;
    boolean firstVersionCall = false;
    private HomeActivity activity;
    private ObvizoPreferences pref;
    private List<FMStation> stationlist;
    private Handler mHandler;
    /**
     * Counts how often UPDATE_SYNC has rescheduled itself. It is reset to 0 in onCreateView and
     * capped at 7.
     */
    private int updateCounter;

    /**
     * Packs showHeader into the fragment arguments under the "showheader" key.
     */
    public static LastStationListFragment newInstance(boolean showHeader) {

        LastStationListFragment f = new LastStationListFragment();

        Bundle args = new Bundle();
        args.putBoolean("showheader", showHeader);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The handler is created here, not as a field initializer, so the null checks below and
        // the clearing in onDestroy decide whether timed work goes on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {


                switch (msg.what) {

                    case UPDATE:
                        fillList();
                        break;

                    case UPDATE_SYNC:

                        // Each sync is followed 15 s later by an UPDATE, so the list reloads from
                        // the database after the sync. Once onDestroy has nulled mHandler, nothing
                        // more is scheduled.
                        StationDbSync dbSync = new StationDbSync(activity, false);
                        dbSync.performDbSync();

                        if (mHandler != null) {

                            mHandler.sendEmptyMessageDelayed(UPDATE, 15000);

                            // resync a limited number of times
                            if (updateCounter < 7) {
                                // The counter goes from 0 to 7 here. With the first post from
                                // onCreateView, the sync runs at most 8 times, each 121000 ms (2
                                // min 1 s) after the one before.
                                updateCounter++;
                                mHandler.sendEmptyMessageDelayed(UPDATE_SYNC, 2 * 60 * 1000 + 1000);
                            }
                        }
                        break;

                }
            }
        };

        updateCounter = 0;
        Helper.trace(getActivity(), "on create searchlistfragment");
        pref = ObvizoPreferences.getInstance(getActivity());
        activity = (HomeActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_lastsstationlist, container, false);

        // Starts the timers: a reload after 15 s and the first sync after 121 s. fillList then
        // fills the list at once.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE, 15000);
            mHandler.sendEmptyMessageDelayed(UPDATE_SYNC, 2 * 60 * 1000 + 1000);
        }
        fillList();


        super.onCreate(savedInstanceState);


        return v;
    }

    /**
     * Reloads stationlist from FmDbAdapter, filtered by the sync preference's getRl() value, and
     * installs a new FMBaseAdapter. If the query fails, an empty list is used so an adapter is
     * still set. Any other failure goes to Helper.sendException and leaves the previous adapter in
     * place.
     */
    private void fillList() {


        try {
            pref = ObvizoPreferences.getInstance(activity);

            FmDbAdapter dbAdapter = new FmDbAdapter();
            dbAdapter.open(activity);
            stationlist = new ArrayList<FMStation>();
            try {

                stationlist = dbAdapter.getFMStationList(pref.getSyncPreference().getRl());

            } catch (Exception e) {

                Helper.sendException(activity, e);
                stationlist = new ArrayList<FMStation>();
            }

            // Passing this as the listener sends the adapter's clicks to onClick, which casts the
            // clicked view's tag to FMStation.
            FMBaseAdapter listAdapter = new FMBaseAdapter(activity, stationlist, activity.getLayoutInflater(), this);
            setListAdapter(listAdapter);
        } catch (Exception e) {
            Helper.sendException(activity, e);
        }


    }


    /**
     * If a schedule is running, a tap only shows home. Otherwise it stops whatever is playing,
     * replaces the current RADIO playlist with this one station and posts PLAY_RADIO after a
     * delay. The delay is 1 ms when nothing ran, HomeActivity.RADIO_DELAY after isFfmpegRunning(),
     * 3000 ms when FM ran and isChromecastConnected() was true, and 1 ms when FM ran without it.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
        long delay = 1;
        TimestampDbAdapter db = TimestampDbAdapter.getInstance(activity);
        Timestamp timestamp = db.getTimestamp();

        if (timestamp.isScheduleRunning()) {

            activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());

        } else {

            // This stream is stopped through a STOP_RADIO message, so PLAY_RADIO waits for
            // RADIO_DELAY to let that message be handled first.
            if (timestamp.isFfmpegRunning()) {

                if (activity.isChromecastConnected()) {

                    activity.stopChromecastPlayer();

                }

                delay = HomeActivity.RADIO_DELAY;
                Message msg = new Message();
                Bundle data = new Bundle();
                msg.setData(data);
                msg.what = RadioMessage.STOP_RADIO.ordinal();
                activity.getHandler().sendMessage(msg);


            } else if (timestamp.isFmrunning()) {

                if (activity.isChromecastConnected()) {

                    activity.stopChromecastPlayer();
                    delay = 3000;

                }

                // FM playback is stopped by persisting stop flags in the timestamp record, not by
                // sending a message.
                timestamp.setFmstop(true);
                timestamp.setMediastop(true);
                db.persistTimestamp(timestamp);
            }


            // position indexes stationlist directly, the same list the adapter was built from in
            // fillList.
            entries.add(new PlaylistEntry(stationlist.get(position)));
            PlaylistDbAdapter playlistAdapter = new PlaylistDbAdapter();
            playlistAdapter.open(activity);

            playlistAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.RADIO, entries, 0);
            playlistAdapter.close();
            Helper.incrStatistik(activity, SimpleRadioStatistik.CURRENTUSER);


            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("newstart", true);
            data.putBoolean("fullplayer", true);
            msg.setData(data);
            Helper.showNotification(activity);
            msg.what = RadioMessage.PLAY_RADIO.ordinal();
            activity.getHandler().sendMessageDelayed(msg, delay);

        }

    }

    @Override
    public void onDestroy() {

        mHandler = null;
        super.onDestroy();

    }

    /**
     * Asks which favourite slot should hold the tagged station. A slot with a station is listed by
     * that station's name, cut to 20 characters plus ".." (a 25-character name shows its first 20
     * and ".."). A slot whose station id is below 0 is listed as the favourite label plus its
     * 1-based number, e.g. the label followed by " 3" for the third.
     */
    @Override
    public void onClick(View v) {
        FMStation fmStation = (FMStation) v.getTag();

        ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);

        String label = pref.getText(T.FAVORIT);
        ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
        StationTasteDbAdapter db = new StationTasteDbAdapter();
        db.open(activity);
        List<FMStation> sender = db.getStationTastenSender();
        db.close();

        int counter = 1;
        String text = "";

        for (FMStation favStation : sender) {

            if (favStation.getId() > -1) {

                if (favStation.getName().length() > 20) {

                    text = text + favStation.getName().substring(0, 20) + "..";

                } else {

                    text = text + favStation.getName();
                }

            } else {

                text = label + " " + counter;
            }
            menuList.add(new MenuListEntry(R.drawable.blank_line, text));

            // text is cleared on each pass, so the concatenation above starts from an empty string
            // every time.
            text = "";
            counter++;


        }

        MenuListAdapter adapter = new MenuListAdapter(activity, menuList, true);

        new AlertDialog.Builder(activity).setTitle(pref.getText(T.SAVEON)).setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {


                // Dialog row which (0-based) maps to slot which + 1. For row 2 the slot is 3, and
                // its speak text is the favourite label followed by " 3". A station with id 0 or
                // below is not saved.
                if (fmStation.getId() > 0) {

                    StationTasteDbAdapter dbAdapter = new StationTasteDbAdapter();
                    dbAdapter.open(activity);

                    StationTaste stationTaste = dbAdapter.getStationTasteByTaste(which + 1);
                    stationTaste.setStationid(fmStation.getId());
                    stationTaste.setStationTasteid(which + 1);
                    stationTaste.setSpeaktext(pref.getText(T.FAVORIT) + " " + String.valueOf(which + 1));
                    dbAdapter.persistStationTaste(stationTaste);
                    dbAdapter.close();

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);


                    // Goes back to the home screen once the slot is stored.
                    activity.getHandler().sendEmptyMessage(RadioMessage.SHOW_HOME.ordinal());

                }
            }
        }).show();
    }
}
