/*
 * Plain data holder filled by Gson: the biography reads the JSON "content" key into full, and each
 * image reads "#text".
 */
package com.daldemex.player.musicbrainz.external.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastFmArtist {

	public Bio bio;
	public String url;
	public ArrayList<Image> image;	
	
	public class Bio {

		@SerializedName(value = "content")
		public String full;
	}
	
	public class Image {
		@SerializedName(value = "#text")
		public String text;
	}
	
	

}
