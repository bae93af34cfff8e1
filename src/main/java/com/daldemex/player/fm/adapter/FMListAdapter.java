/*
 * Adapts a list of FMStation objects to one-line rows showing a country flag and HTML text. The
 * text is the bold station name plus the first non-blank of description, genre and keywords.
 * Recycled rows are reused through a ViewHolder, and no click handling is attached. getItem and
 * getItemId both return the station id.
 */
package com.daldemex.player.fm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldemex.player.R;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;

import java.util.List;

public class FMListAdapter extends BaseAdapter {

	private List<FMStation> stationList;
	private FMStation station;
	private LayoutInflater layoutInflater;
	private Context mContext;


	public FMListAdapter(Context mContext,List<FMStation> list, LayoutInflater layoutInflater) {
		this.mContext=mContext;
		this.layoutInflater=layoutInflater;
		this.stationList=list;
	}
	
	/**
	 * This constructor behaves exactly like the first one.
	 */
	public FMListAdapter(Context mContext,List<FMStation> list, Country country, LayoutInflater layoutInflater) {
		this.mContext=mContext;
		this.layoutInflater=layoutInflater;
		this.stationList=list;		
	}
	
	@Override
	public int getCount() {
		return stationList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the boxed station id, not the station object.
		station = stationList.get(position);	
		return station.getId();
	}

	@Override
	public long getItemId(int position) {
		station = stationList.get(position);	
		return station.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position,convertView,parent);
	}
	
	@Override
	public View getDropDownView(int position,View convertView,ViewGroup parent) {
		return createViewFromResource(position,convertView,parent);
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent) {
		station = stationList.get(position);
		
    	String description= station.getDescription();
    	// The text falls back from description to genre to keywords. A blank description with
    	// genre "Jazz" shows "Jazz".
    	if ((description==null) || (description.trim().length()==0)) description= station.getGenre();

    	if ((description==null) || (description.trim().length()==0)) description= station.getKeywords();
		
    	View view;
    	ViewHolder holder;
    	
    	// A row is inflated only when no recycled view arrives, and otherwise its holder is read
    	// back from the tag.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		view = layoutInflater.inflate(R.layout.row_1line_image,parent,false);
    		holder.image1=(ImageView)view.findViewById(R.id.image);
    		holder.text1 = (TextView) view.findViewById(R.id.text1);
    		view.setTag(holder);
    	} else {
    		view=convertView;
    		holder = (ViewHolder) view.getTag();
    	}
    	
    	// A failure while reading the country or its image is reported and the row still renders.
    	// A recycled row then keeps its previous flag.
    	try {
    		holder.image1.setImageResource(station.getCountry().getImageid());
		} catch (Exception e) {
			Helper.sendException(mContext, e);
		}
		String text = "<b>" + station.getName() + "</b>";
    	// The line break and description are appended only when the description is non-blank.
    	if ((description!=null) && (description.trim().length()>0)) {
    		text=text+ " <br/>"+description;
    	}
    	holder.text1.setText(Html.fromHtml(text));
    	return view;  	
	}
	
	private class ViewHolder {
	    ImageView image1;
	    TextView text1;
	}
}
