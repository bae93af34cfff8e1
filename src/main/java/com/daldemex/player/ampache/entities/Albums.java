/*
 * Root of the albums reply for Simple XML. When the reply holds no album element the list is not
 * filled, so getAlbumlist may return null and callers must check for it.
 */
package com.daldemex.player.ampache.entities;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of action=albums: &lt;root&gt; with one &lt;album&gt; per album. An error answer has no list.
 */
@Root(name = "root", strict = false)
public class Albums {

	@ElementList(inline = true, entry = "album", required = false)
	private ArrayList<Album> albumlist;

	public ArrayList<Album> getAlbumlist() {
		return albumlist;
	}
}
