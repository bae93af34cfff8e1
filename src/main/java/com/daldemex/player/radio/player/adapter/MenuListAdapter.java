/*
 * Turns a list of MenuListEntry objects into one-line rows with an image and text, for both the
 * list and its drop-down. Each row is inflated anew from the same layout and convertView is never
 * reused. The image is hidden when the adapter was built with ignoreImage or when the entry's
 * image is the blank_line drawable. Item ids are the row positions.
 */
package com.daldemex.player.radio.player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.List;

/**
 * Represents a list adapter for general lists without columns.
 */
public class MenuListAdapter extends BaseAdapter {
	private Context mContext;
	private boolean ignoreImage = false;
	private ObvizoPreferences pref;
	/**
	 * Scratch field that both getItem and createViewFromResource overwrite with the entry they are
	 * handling.
	 */
	private MenuListEntry menuEntry;
	
	private List<MenuListEntry> menuList;
	/**
	 * Class constructor.
	 */
	public MenuListAdapter(Context context, List<MenuListEntry> menuList) {
		this.mContext = context;
		this.menuList = menuList;
	}

	/**
	 * Class constructor.
	 */
	public MenuListAdapter(Context context, List<MenuListEntry> menuList,
			boolean ignoreImage) {
		this.mContext = context;
		this.ignoreImage = ignoreImage;
		this.menuList = menuList;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
			// Reads the list given to the constructor each time, so later changes to that list
			// show up in the count.
			return menuList.size();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		menuEntry = menuList.get(position);
		return menuEntry;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The position is used as the id, so ids change when entries are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/** 
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Returns the view.
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		View v;

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The position has to be within menuList, as with any List.get call.
		menuEntry = menuList.get(position);
				
		// Passing parent with attachToRoot false applies the row's layout params without adding it
		// to the parent yet.
		v = mInflater.inflate(R.layout.row_1line_image, parent, false);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		image.setImageResource(menuEntry.getImageid());
		
		// Example: with ignoreImage false and an entry whose image id is R.drawable.blank_line,
		// the image is set and then hidden, so only the text shows.
		if(ignoreImage || menuEntry.getImageid().intValue() == R.drawable.blank_line){
			image.setVisibility(View.GONE);
		}
		
		TextView text = (TextView) v.findViewById(R.id.text1);
		// The medium typeface from Helper is applied to every row's text.
		Typeface tf = Helper.getTypeFace(mContext, Helper.TypeSize.MEDIUM);
		text.setText(menuEntry.getText());
		text.setTypeface(tf);

		return v;
	}
}
