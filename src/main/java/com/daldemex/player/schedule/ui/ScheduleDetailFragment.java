/*
 * Inflates a calendar detail view whose date changes pop up a toast of day/month/year, and reads
 * the schedule id passed in through newInstance's arguments.
 */
package com.daldemex.player.schedule.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.Toast;

import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;

public class ScheduleDetailFragment extends Fragment {
    private ScheduleActivity activity;
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };
    private long scheduleid;

    /**
     * The id is stored in the argument bundle, which the framework keeps when it recreates the
     * fragment, unlike a plain field.
     */
    public static ScheduleDetailFragment newInstance(long scheduleid) {
        ScheduleDetailFragment f = new ScheduleDetailFragment();

        Bundle args = new Bundle();
        args.putLong("scheduleid", scheduleid);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Helper.trace(getActivity(), "on create searchlistfragment");
        activity= (ScheduleActivity)getActivity();

        View v= inflater.inflate(R.layout.fragment_schedule_detail, container, false);
        CalendarView cv = ((CalendarView) v.findViewById(R.id.calendar));
        cv.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // The three values are joined with slashes as CalendarView delivers them, in
                // day/month/year order.
                String Date = dayOfMonth + "/" + month + "/" + year;
                Toast.makeText(activity, Date, Toast.LENGTH_LONG).show();
            }
        });

        scheduleid= 0;
        try {
            // A missing key gives 0; if the fragment was created without newInstance,
            // getArguments() is null and the exception path also leaves 0.
            scheduleid= getArguments().getLong("scheduleid", 0);
        } catch (Exception e) {
            Helper.sendException(activity, e);
            scheduleid= 0;
        }

        super.onCreate(savedInstanceState);
        // Posts an empty message to the local handler after 50 ms.
        handler.sendEmptyMessageDelayed(0, 50);
        return v;
    }
}
