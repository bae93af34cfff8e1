/*
 * Holder for one grid card: its title, text, icon drawable id and background drawable id, set in
 * the constructor.
 */
package com.daldemex.wearable.entities;

public class PagerPage {

	 public String mTitle;
	    public String mText;
	    public int mIconId;
	    public int mBackgroundId;
	    
	    public PagerPage(String aTitle, String aText, int aIconId, int aBackgroundId) {
	    	mTitle = aTitle;
	    	mText = aText;
	    	mIconId = aIconId;
	    	mBackgroundId = aBackgroundId;
	    }
}
