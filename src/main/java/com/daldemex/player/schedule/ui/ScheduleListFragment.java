/*
 * Shows either the stored schedules or a help page in the list pane, chosen by the ishelp argument
 * and by whether the database holds any schedules. In list mode it builds a ScheduleListAdapter
 * from ScheduleDbAdapter's list, gives it the activity's handler, and scrolls to the row whose id
 * matches the scheduleid argument after a short delay. In help mode it fills several text views
 * from the localized texts and wires two buttons: one starts HomeActivity and the other shows an
 * information dialog.
 */
package com.daldemex.player.schedule.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.schedule.adapter.ScheduleListAdapter;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.ui.HomeActivity;

import java.util.List;

public class ScheduleListFragment extends ListFragment {
    private ScheduleActivity activity;
    private List<Schedule> scheduleList;
    /**
     * Scrolls to the row whose id equals scheduleid; if several rows match, the last one wins, and
     * if none match it stays at 0. For example, ids 3, 7, 9 with scheduleid 7 give position 1.
     */
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                int position= 0, i= 0;
                if (scheduleList!= null) {
                    for (Schedule schedule : scheduleList) {
                        if (schedule.getId() == scheduleid)
                            position= i;
                        i++;
                    }
                }
                ScheduleListFragment.this.setSelection(position);
            } catch (Exception e) {
                Helper.sendException(activity, e);
                Log.e("error", "Fehler", e);
            }
        }
    };

    private long scheduleid;

    /**
     * Both values go into the argument bundle, so they survive fragment recreation; onCreateView
     * reads them back.
     */
    public static ScheduleListFragment newInstance(long scheduleid, boolean isHelp) {
        ScheduleListFragment f = new ScheduleListFragment();

        Bundle args = new Bundle();
        args.putLong("scheduleid", scheduleid);
        args.putBoolean("ishelp", isHelp);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helper.trace(getActivity(), "on create searchlistfragment");
        activity= (ScheduleActivity)getActivity();

        View v= inflater.inflate(R.layout.fragment_schedules, container, false);

        scheduleid= 0;
        try {
            scheduleid= getArguments().getLong("scheduleid", 0);
        } catch (Exception e) {
            Helper.sendException(activity, e);
            scheduleid= 0;
        }
        // Unlike the id above, this read is not wrapped in a try, so null arguments would throw
        // here.
        boolean isHelp= getArguments().getBoolean("ishelp", false);

        ScheduleDbAdapter db= ScheduleDbAdapter.getInstance(activity);
        // size() is called on the result below without a null check, so this path needs a non-null
        // list from the adapter.
        scheduleList= db.getScheduleList();
        View layoutList= v.findViewById(R.id.layout_schedulelist);
        View layoutHelp= v.findViewById(R.id.layout_help);
        // The list shows only when the database has schedules and help was not requested; an empty
        // database shows the help page even without the help menu item.
        if ((scheduleList.size() != 0) && !isHelp) {
            layoutList.setVisibility(View.VISIBLE);
            layoutHelp.setVisibility(View.GONE);

            // The adapter gets the activity's handler so its rows can post messages to
            // ScheduleActivity, plus the current id.
            ScheduleListAdapter listAdapter = new ScheduleListAdapter(activity, scheduleList, activity.getHandler(), scheduleid);
            setListAdapter(listAdapter);

            super.onCreate(savedInstanceState);
            // ListFragment.setSelection needs the fragment's view, which exists only after
            // onCreateView returns, so the scroll is posted 50 ms later.
            handler.sendEmptyMessageDelayed(0, 50);
        } else {
            layoutList.setVisibility(View.GONE);
            layoutHelp.setVisibility(View.VISIBLE);

            // Alle Texte holen
            ObvizoPreferences pref= ObvizoPreferences.getInstance(activity);
            Texte t= pref.getTexte();

            // Hilfetexte füllen
            activity.getIntent();

            TextView textBody= (TextView) v.findViewById(R.id.text_findhelp);
            // 0xF combines all four Linkify flags (web, email, phone, map), so matching text in
            // this help section becomes tappable.
            textBody.setAutoLinkMask(0xF);
            textBody.setLinksClickable(true);
            Spanned text= Html.fromHtml(t.get(T.TEXT_SCHEDULE_FINDHELP));
            textBody.setText(text);

            textBody= (TextView) v.findViewById(R.id.text_scheduleproblems);
            text= Html.fromHtml(t.get(T.TEXT_SCHEDULE_PROBLEM));
            textBody.setAutoLinkMask(0xF);
            textBody.setLinksClickable(true);
            textBody.setText(text);

            textBody= (TextView) v.findViewById(R.id.text_newschedule);
            // The remaining three help sections are set without an auto-link mask, so only HTML
            // links inside them are styled.
            text= Html.fromHtml(t.get(T.TEXT_SCHEDULE_ADD));
            textBody.setText(text);

            textBody= (TextView) v.findViewById(R.id.text_recordings);
            text= Html.fromHtml(t.get(T.TEXT_SCHEDULE_FINDRECORDING));
            textBody.setText(text);

            textBody= (TextView) v.findViewById(R.id.text_schedule);
            text= Html.fromHtml(t.get(T.TEXT_SCHEDULE_INFO));
            textBody.setText(text);

            Button buttonOK= (Button)v.findViewById(R.id.button1);
            buttonOK.setText("SUCCESS");
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts HomeActivity without finishing the current activity, so back returns
                    // to the schedule screen.
                    Intent i = new Intent(activity, HomeActivity.class);
                    activity.startActivity(i);
                }
            });

            Button buttonCreate= (Button) v.findViewById(R.id.button2);
            buttonCreate.setText(t.get(T.CREATE_SCHEDULE));
            buttonCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
                    Helper.setDialogTheme(activity);
                    // The positive button has a null listener, so tapping it only dismisses the
                    // dialog.
                    new AlertDialog.Builder(activity).
                        setMessage(pref.getText(T.MESSAGE_CREATE_SCHEDULE)).
                        setPositiveButton("SUCCESS", null).
                        show();
                    pref.resetTheme();
                }
            });
        }

        return v;
    }
}
