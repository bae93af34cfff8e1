/*
 * Lays out one month as a Monday-first grid of 35 or 42 cells for a GridView and colours each
 * cell. refreshDays fills the grid and pads the cells before and after the month with Calendars
 * set to epoch 0, which getView treats as empty. The constructor calls refreshDays, so items
 * exists before getCount or getView run. getView paints padding grey, days white, the current day
 * yellow and days with a schedule entry start blue, in that order, so the later colour wins.
 */
package com.daldemex.player.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.schedule.entities.ScheduleEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    static final int FIRST_DAY_OF_WEEK = 0;
    private Context mContext;

    private Calendar month;
    private Calendar selectedDate;

    private ArrayList<Calendar> items;
    /**
     * Start dates of the constructor's schedule entries; a cell turns blue when it shares year and
     * day of year with any of them.
     */
    private ArrayList<Calendar> selectedItems;
    private int todayPosition = 0;

    public CalendarAdapter(Context c, Calendar monthCalendar, List<ScheduleEntry> scheduleEntries) {
        selectedDate = (Calendar) monthCalendar.clone();
        mContext = c;

        selectedItems = new ArrayList<Calendar>();
        for(ScheduleEntry scheduleEntry : scheduleEntries) {
            Calendar scheduleDate = Calendar.getInstance();
            scheduleDate.setTime(scheduleEntry.getStart());
            selectedItems.add(scheduleDate);
        }

        refreshDays(monthCalendar);
    }

    public void setItems(ArrayList<String> items) {

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridView view = (GridView) parent;
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.calendar_item, null);
        }

        TextView textDay = (TextView)v.findViewById(R.id.text_date);
        LinearLayout layoutDay = (LinearLayout)v.findViewById(R.id.layout_date);

        Calendar datum = items.get(position);

        String dayString = "";
        // Epoch 0 marks a padding cell, which shows no number and is made not clickable.
        if (datum.getTimeInMillis() == 0) {
            textDay.setClickable(false);
            textDay.setFocusable(false);
            layoutDay.setBackgroundResource(R.color.solid_light_grey);
        }
        else {
            dayString = String.valueOf(items.get(position).get(Calendar.DAY_OF_MONTH));
            layoutDay.setBackgroundResource(R.color.solid_white);
        }

        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) == datum.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == datum.get(Calendar.DAY_OF_YEAR)) {
            layoutDay.setBackgroundResource(R.color.bg_light_yellow);
        }

        // Checked after the today colour, so a scheduled day that is today shows blue.
        if (datum.getTimeInMillis() != 0) {
            dayString = String.valueOf(items.get(position).get(Calendar.DAY_OF_MONTH));
            for(Calendar calendar : selectedItems) {
                if (calendar.get(Calendar.YEAR) == datum.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == datum.get(Calendar.DAY_OF_YEAR)) {
                    layoutDay.setBackgroundResource(R.color.bg_light_blue);
                }
            }
        }

        textDay.setText(dayString);
        // The tag carries the cell's Calendar, which is at epoch 0 for padding cells.
        textDay.setTag(items.get(position));

        return v;
    }

    public void refreshDays(Calendar startDate) {

        // save current date
        month = (Calendar) startDate.clone();

        // Day 1 of the month keeps startDate's time of day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = month.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; this maps it to Monday=1 through Sunday=7,
        // so firstDay - 1 is the index of day 1.
        if (firstDay == 1) {
            firstDay = 7;
        } else {
            firstDay--;
        }

        // A 31-day month starting on Saturday has firstDay 6 and needs 6 + 31 - 1 = 36 cells, more
        // than five rows, so it gets 42. A 31-day month starting on Monday needs 31 and gets 35.
        int gridCount = firstDay + lastDay - 1 > 35 ?  42 : 35;

        items = new ArrayList<Calendar>();
        for (int i = 0; i < gridCount; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            items.add(calendar);
        }

        Calendar tmpDate = Calendar.getInstance();
        tmpDate.setTime(month.getTime());
        for(int i = firstDay - 1; i < lastDay + firstDay - 1; i++) {
            // Records the cell of startDate itself; comparing only day of year is enough because
            // tmpDate stays within startDate's month.
            if (startDate.get(Calendar.DAY_OF_YEAR) == tmpDate.get(Calendar.DAY_OF_YEAR)) {
                todayPosition = i;
            }
            Calendar calendar = Calendar.getInstance();
            // Each cell gets its own Calendar, because tmpDate keeps advancing.
            calendar.setTimeInMillis(tmpDate.getTimeInMillis());
            items.set(i, calendar);
            tmpDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    public void setTodayPosition(int todayPosition) {
        this.todayPosition = todayPosition;
    }
}
