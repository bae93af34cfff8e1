/*
 * Shows a list of stations in a Gallery, one view per station with a country image and the station
 * name split over two lines, the first in bold. getView inflates the item layout only when it gets
 * no recycled view, and stores the image and text views in a holder set as the view's tag so that
 * later calls skip the lookups. A failure while filling in a view is passed to
 * Helper.sendException, and the view keeps whatever it showed before.
 */
package com.daldemex.player.fm.adapter;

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
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;

import java.util.List;

public class RelatedStationsAdapter extends BaseAdapter
{	
	
	private List<FMStation> stationList;
	private Context mContext; 
	
	
	public RelatedStationsAdapter (Context context, List<FMStation> stationList)
	{		
		this.stationList = stationList;
		mContext = context;
	}
	

	public int getCount() {
		return stationList.size();
	}

	/**
	 * Returns the position itself, not the station, so a caller that needs the station must index
	 * the list it passed in.
	 */
	public Object getItem(int position) {		
		return position;		
	}

	public long getItemId(int position) {		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {			
            holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = inflater.inflate(R.layout.gallery_text, parent, false);			
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text1 = (TextView)convertView.findViewById(R.id.gallery_text1);
			// Runs only when the view is first inflated, so recycled views keep this background
			// from their first use.
			holder.image.setBackgroundResource(R.drawable.transparent_background);
			convertView.setTag(holder);
		} else {			
            holder = (ViewHolder) convertView.getTag();			
        }
		try
		{			
			FMStation station = stationList.get(position);
			// The inner try lets the name still be set when the country image cannot be resolved.
			try
			{				
				holder.image.setImageResource(station.getCountry().getImageid());				
			}
			catch (Exception ie)
			{
				Helper.sendException(mContext,ie);
			}
			String stationName = station.getName();
			Helper.CutResult cutResult = Helper.getCutResult(stationName);			
			// The two cut lines are parsed as HTML, so characters such as < or & in a station name
			// are read as markup.
			Spanned text = Html.fromHtml("<b>" + cutResult.getLine1() + "</b><br/>" + cutResult.getLine2()); 	
			holder.text1.setText(text);			
		}
		catch (Exception e)
		{
			Helper.sendException(mContext,e);
		}
		// Set on every call, recycled views included, so each item is sized to its content inside
		// the Gallery.
		convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return convertView;
	}	


    private class ViewHolder {        
        ImageView image;
        TextView text1;       
    }

}
