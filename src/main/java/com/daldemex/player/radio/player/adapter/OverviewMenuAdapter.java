/*
 * Turns MenuEntry objects into two-line rows with an image, a bold title and an optional second
 * line. Row views are reused through a ViewHolder stored as the view's tag, so each call sets
 * every field again. An error while filling a row is sent through Helper.sendException and logged,
 * and the partly filled row is still returned.
 */
package com.daldemex.player.radio.player.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.entities.MenuEntry;
import com.daldemex.player.helper.Helper;

import java.util.List;

public class OverviewMenuAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private List<MenuEntry> entryList;
	
	public OverviewMenuAdapter(Context c, List<MenuEntry> entryList) {
		this.entryList = entryList;
		mContext = c;
	}

	public int getCount() {
		return entryList.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the MenuEntry, so callers look up the entry themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Only new rows are inflated and looked up; reused rows get their views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.row_2line_image, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			// Keeps the title to a single line.
			holder.text1.setLines(1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			// Set once when the row is made; it stays the same on reuse.
			holder.image.setBackgroundResource(R.drawable.transparent_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			MenuEntry entry = entryList.get(position);
			// An image that fails to load is reported on its own, so the texts below are still
			// filled.
			try{
			holder.image.setImageResource(entry.getImage());
			}catch(Exception e){
				Helper.sendException(mContext,e);
				Log.e("error", "Fehler", e);
			}
			holder.text1.setText(Helper.getBoldText(entry.getName()));
			// Visibility is set in both branches because a reused row may still show an old second
			// line.
			if (entry.getName2().length() > 0) {
				holder.text2.setText(entry.getName2());
				holder.text2.setVisibility(View.VISIBLE);
			} else {
				holder.text2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Helper.sendException(mContext,e);
			Log.e("error","Fehler", e);
		}

		return convertView;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView text1;
		TextView text2;
		
    }
}
