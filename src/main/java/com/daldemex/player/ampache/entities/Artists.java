/*
 * Root of the artists reply for Simple XML. With no artist element in the reply the list stays
 * unfilled, so getartistlist may return null and callers must check for it.
 */
package com.daldemex.player.ampache.entities;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of action=artists: &lt;root&gt; with one &lt;artist&gt; per artist. An error answer has no list.
 */
@Root(name = "root", strict = false)
public class Artists {

	@ElementList(inline = true, entry = "artist", required = false)
	private ArrayList<Artist> artistlist;

	public ArrayList<Artist> getartistlist() {
		return artistlist;
	}
}
