/*
 * A suggestion row view that carries the MediaEntry it shows, together with that entry type: an id
 * whose meaning follows the entry type, a display text, and for stations a Country parsed from its
 * stored name.
 */
package com.daldemex.player.media.entities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daldemex.player.fm.entities.Country;

import java.io.Serializable;

/**
 * A row of the search suggestions that carries the entry it shows.
 */
public class MediaEntryView extends TextView {

	/**
	 * Null until setMediaEntry is called; the view never draws from it and only carries it for
	 * whoever handles the row.
	 */
	private MediaEntry mediaEntry;

	/**
	 * The two-argument constructor is the one layout inflation calls, so the view can be declared
	 * in XML.
	 */
	public MediaEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaEntry getMediaEntry() {
		return mediaEntry;
	}

	public void setMediaEntry(MediaEntry mediaEntry) {
		this.mediaEntry = mediaEntry;
	}

	/**
	 * An entry of the search and media lists. What the id means depends on the type: the
	 * stationlist id for STATION, the mediafolder id for FILE and FOLDER, the playlist id for the
	 * playlists and the mediaserver id for the SERVER types. The text may be HTML. The recent
	 * searches are stored as JSON of these entries.
	 */
	public static class MediaEntry implements Serializable {

		public enum EntryTyp { STATION, MEDIA_PLAYLIST, RADIO_PLAYLIST, FOLDER, FILE, SERVER_SONG, SERVER_ALBUM, SERVER_ARTIST, MORE, BACK, NEW_FOLDER }

		private int id;
		/**
		 * Starts as "" rather than null, so getText only returns null after setText(null).
		 */
		private String text = "";
		private EntryTyp entryTyp;
		private Country country;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public EntryTyp getEntryTyp() {
			return entryTyp;
		}

		public void setEntryTyp(EntryTyp entryTyp) {
			this.entryTyp = entryTyp;
		}

		public void setCountry(Country country) {
			this.country = country;
		}

		/**
		 * The country column of stationlist holds the name of the Country; an unknown one is OTH.
		 */
		public void setCountry(String country) {
			// valueOf throws for an unknown name and for null, so both "XYZ" and a missing column
			// value end up as Country.OTH.
			try {
				this.country = Country.valueOf(country);
			} catch (Exception e) {
				this.country = Country.OTH;
			}
		}
	}
}
