/*
 * Data holder for a biography split into a list of sections, each carrying its text.
 */
package com.daldemex.player.musicbrainz.external.result;

import java.util.List;

public class WikipediaBio {

	public List<Section> sections;

	
	public class Section {
		public String text;
	}
}
