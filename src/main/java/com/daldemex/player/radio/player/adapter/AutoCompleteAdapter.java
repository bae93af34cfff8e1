/*
 * Cursor-backed dropdown adapter: newView inflates the platform's one-line dropdown row, and
 * bindView fills that row from column 1 of the current cursor row. Any cursor given to it must
 * therefore carry the text in that column.
 */
package com.daldemex.player.radio.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Adapter of the search boxes. Its rows come from the cursor the caller's FilterQueryProvider
 * returns (column 0 the id, column 1 the text, as in SearchSuggestionAdapter); the callers'
 * providers only pass the typed text on as a filter and return no cursor, so no row shows.
 */
public class AutoCompleteAdapter extends CursorAdapter {

	public AutoCompleteAdapter(Context context) {
		// Starts with no cursor and flag 0, so no content observer is registered and no automatic
		// requery happens. Rows appear only once a cursor is swapped in.
		super(context, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The inflated root of this platform layout is a TextView, which bindView relies on when
		// it casts the view.
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(1));
	}
}
