/*
 * Supplies gallery cells for a list of media: each call inflates a new cell and shows the media
 * name as two lines. The name goes through regex replacements for the mp3 suffix, underscores
 * become spaces, and Helper.getCutResult splits it; the two parts are joined with an HTML line
 * break.
 */
package com.daldemex.player.media.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Media;

import java.util.List;

public class PlayerGalleryAdapter extends BaseAdapter {
	private List<Media> mediaList;
	public PlayerGalleryAdapter(Context c, List<Media> mediaList) {
		this.mediaList = mediaList;
		mContext = c;
	}
	private Context mContext;
	public int getCount() {
		return mediaList.size();
	}

	/**
	 * Returns the position itself rather than the Media at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = 
			(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = mInflater.inflate(R.layout.gallery_text, parent, false);

		TextView text1 = (TextView) layout.findViewById(R.id.gallery_text1);
		ImageView image = (ImageView) layout.findViewById(R.id.image);

		image.setBackgroundResource(R.drawable.transparent_background);
		Media media = mediaList.get(position);

		String entry = media.getName();
		if (entry != null) {
			entry = entry.replaceAll(".mp3", "").replaceAll(".MP3", "");
			entry = entry.replaceAll("_", " ");
		}
		// A null name becomes empty, so getCutResult always receives a string.
		if (entry == null) entry = "";

		Helper.CutResult cutResult = Helper.getCutResult(entry);
		Spanned entryText = Html.fromHtml(cutResult.getLine1() + "<br/>" +cutResult.getLine2());
		text1.setText(entryText);
		
		// The cell needs Gallery layout params because its parent is a Gallery; both dimensions
		// wrap their content.
		layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));

		return layout;
	}
}
