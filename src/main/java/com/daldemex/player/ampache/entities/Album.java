/*
 * Simple XML maps one Ampache album element onto these fields. Every field is optional and
 * strict=false skips unknown elements, so a sparse reply still parses. toAlbum then copies the
 * values into the app's own Album entity for the given user, marked as Ampache, with the nested
 * artist and tag references reduced to numeric ids by Ref.
 */
package com.daldemex.player.ampache.entities;

import com.daldemex.player.server.entities.EntryType;
import com.daldemex.player.server.entities.Server;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;album id&gt; of the Ampache XML API.
 */
@Root(name = "album", strict = false)
public class Album {

	@Attribute(name = "id", required = false)
	private String id;

	@Element(name = "name", required = false)
	private String name;

	@Element(name = "artist", required = false)
	private Ref artist;

	@Element(name = "year", required = false)
	private String year;

	@Element(name = "tracks", required = false)
	private String tracks;

	@Element(name = "disk", required = false)
	private String disk;

	/**
	 * Inline means the tag elements sit directly inside album, without a wrapper element.
	 */
	@ElementList(inline = true, entry = "tag", required = false)
	private List<Ref> tags;

	@Element(name = "art", required = false)
	private String art;

	@Element(name = "rating", required = false)
	private String rating;

	@Element(name = "preciserating", required = false)
	private String preciserating;

	public com.daldemex.player.server.entities.Album toAlbum(String user) {
		com.daldemex.player.server.entities.Album album = new com.daldemex.player.server.entities.Album();
		album.setServer(Server.AMP);
		album.setUser(user);
		album.setEntryTyp(EntryType.ALBUM);
		album.setEntryid(id);
		album.setName(name);
		album.setTitle(name);
		// No artist element leaves the artist id unset; an id that cannot be parsed gives 0.
		if (artist != null)
			album.setArtistid(Ref.toLong(artist));
		album.setYear(year);
		album.setTracks(tracks);
		album.setDisk(disk);
		album.setTagids(Ref.toIds(tags));
		album.setArt(art);
		album.setRating(rating);
		album.setPreciserating(preciserating);
		album.initSearchtext();
		return album;
	}
}
