/*
 * Root of one songs reply for Simple XML, which is one page as set by offset and limit in
 * ApiService.getSongs. getSonglist may return null when the page holds no song.
 */
package com.daldemex.player.ampache.entities;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of action=songs: &lt;root&gt; with one &lt;song&gt; per song. An error answer has no list.
 */
@Root(name = "root", strict = false)
public class Songs {

	@ElementList(inline = true, entry = "song", required = false)
	private ArrayList<Song> songlist;

	public ArrayList<Song> getSonglist() {
		return songlist;
	}
}
