/*
 * Array adapter over letters that builds each row as a centred TextView in code rather than
 * inflating a layout. It reuses a recycled view only when that view is already a TextView.
 */
package com.daldemex.player.radio.player.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldemex.player.R;

import java.util.List;

/**
 * The letter index beside the station and media lists: one row per letter. Each row is a
 * TextView with the id text1 holding the letter, which the callers' click handlers read as the
 * filter. The rows are built in code.
 */
public class IndexerListAdapter extends ArrayAdapter<Character> {

	public IndexerListAdapter(Context context, List<Character> letters) {
		// Resource 0 is passed because getView never inflates, so ArrayAdapter's own view creation
		// is never used.
		super(context, 0, letters);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text1;
		// A recycled view of any other type is ignored and a new TextView is made.
		if (convertView instanceof TextView) {
			text1 = (TextView) convertView;
		} else {
			text1 = new TextView(getContext());
			text1.setId(R.id.text1);
			text1.setGravity(Gravity.CENTER);
			// Converts 4 dp to pixels, e.g. 8 px at density 2.0; the cast truncates any fraction.
			int padding = (int) (4 * getContext().getResources().getDisplayMetrics().density);
			text1.setPadding(padding, padding, padding, padding);
		}
		// A null Character item resolves to String.valueOf(Object) and shows as "null".
		text1.setText(String.valueOf(getItem(position)));
		return text1;
	}
}
