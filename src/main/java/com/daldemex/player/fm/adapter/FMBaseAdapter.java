/*
 * Adapts a list of FMStation objects to rows that show a country flag, a bold name and a fallback
 * description, and it reuses recycled rows through a ViewHolder. The right-hand image of each row
 * carries its station as a tag together with the listener given to the first constructor, so the
 * caller can tell which station was tapped. getItem and getItemId both return the station id.
 * Every lookup overwrites the shared station field.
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

public class FMBaseAdapter extends BaseAdapter {

	private View.OnClickListener onClickRechts;
	protected List<FMStation> stationList;
	protected FMStation station;
	protected LayoutInflater layoutInflater;
	protected Context mContext;


	public FMBaseAdapter(Context mContext,List<FMStation> list, LayoutInflater layoutInflater,View.OnClickListener onClickRechts) {
		this.mContext=mContext;
		this.layoutInflater=layoutInflater;
		this.stationList=list;
		this.onClickRechts=onClickRechts;
	}
	
	/**
	 * This constructor stores no listener, so the right-hand images receive a null click listener.
	 */
	public FMBaseAdapter(Context mContext,List<FMStation> list, Country country, LayoutInflater layoutInflater) {
		this.mContext=mContext;
		this.layoutInflater=layoutInflater;
		this.stationList=list;		
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the caller's changes show here once the adapter is
		// notified.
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
	
	private class ViewHolder {
	    View layoutMain;
	    ImageView imageLinks;
	    ImageView imageRechts;
	    TextView text1;
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent) {
    	View view;
    	ViewHolder holder;
    	
    	// A row is inflated only when no recycled view arrives, and a recycled row supplies its
    	// holder from the tag.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		view = layoutInflater.inflate(R.layout.row_laststation,parent,false);
    		holder.layoutMain=view.findViewById(R.id.layout_main);
    		holder.imageLinks=(ImageView)view.findViewById(R.id.image);
    		holder.imageRechts=(ImageView)view.findViewById(R.id.imageRight);
    		holder.text1 = (TextView) view.findViewById(R.id.text1);
    		view.setTag(holder);
    	} else {
    		view=convertView;
    		holder = (ViewHolder) view.getTag();
    	}
    	station = stationList.get(position);
    	
    	String description= station.getDescription();
    	// The text falls back from description to genre to keywords. A blank description with
    	// genre "Jazz" shows "Jazz".
    	if ((description==null) || (description.trim().length()==0)) description= station.getGenre();

    	if ((description==null) || (description.trim().length()==0)) description= station.getKeywords();

		
    	// A failure while reading the country or its image is reported through
    	// Helper.sendException. The row still renders, but a recycled row keeps its previous flag.
    	try {
    		holder.imageLinks.setImageResource(station.getCountry().getImageid());
    	} catch (Exception e) {
    		Helper.sendException(mContext, e);
    	}
		StringBuffer text = new StringBuffer("<b>" + station.getName() + "</b>");
    	// The description appears on a second line only when it is non-blank, so a row with all
    	// three values empty shows the bold name alone.
    	if ((description!=null) && (description.trim().length()>0)) text.append(" <br/>"+description);
    	
    	// The station is attached to the image so the shared listener can read it from the clicked
    	// view.
    	holder.imageRechts.setTag(station);
    	holder.imageRechts.setOnClickListener(onClickRechts);
    	 
		holder.text1.setTypeface(Helper.getTypeFace(mContext,Helper.TypeSize.LIGHT));
		holder.text1.setText(Html.fromHtml(text.toString()));
		return view;
	}

}
