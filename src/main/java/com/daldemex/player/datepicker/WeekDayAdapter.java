/*
 * Supplies the seven weekday headings for the month grid, Monday to Sunday, matching the
 * Monday-first columns that CalendarAdapter builds. The texts are read once from the preferences
 * in the constructor. getView reuses a recycled view when it gets one, otherwise it inflates the
 * headline layout, and it makes the label neither clickable nor focusable.
 */
package com.daldemex.player.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.daldemex.player.R;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;

public class WeekDayAdapter extends BaseAdapter {

    static final int FIRST_DAY_OF_WEEK = 0;
    private Context mContext;

    private ArrayList<String> items;

    public WeekDayAdapter(Context c) {
        mContext = c;
        // Order matters: position 0 must be Monday for the headings to line up with the day cells.
        items = new ArrayList<String>();
        ObvizoPreferences pref = ObvizoPreferences.getInstance(c);
        items.add(new String(pref.getText(T.S_MONDAY)));
        items.add(new String(pref.getText(T.S_TUESDAY)));
        items.add(new String(pref.getText(T.S_WEDNESDAY)));
        items.add(new String(pref.getText(T.S_THURSDAY)));
        items.add(new String(pref.getText(T.S_FRIDAY)));
        items.add(new String(pref.getText(T.S_SATURDAY)));
        items.add(new String(pref.getText(T.S_SUNDAY)));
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
        View v = convertView;

        // A recycled heading is reused as is; only its text is set again for the new position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.calendar_headline, null);
        }

        TextView textDay = (TextView)v.findViewById(R.id.daytext);
        textDay.setClickable(false);
        textDay.setFocusable(false);
        textDay.setText(items.get(position));
        return v;
    }

}
