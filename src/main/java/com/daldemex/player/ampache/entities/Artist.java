/*
 * Simple XML maps one Ampache artist element onto these optional fields and skips unknown
 * elements. toArtist copies them into the app's Artist entity for the given user, marked as
 * Ampache and ARTIST, with the tag references turned into numeric ids by Ref.toIds.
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
 * &lt;artist id&gt; of the Ampache XML API; albums and songs are counts.
 */
@Root(name = "artist", strict = false)
public class Artist {

	@Attribute(name = "id", required = false)
	private String id;

	@Element(name = "name", required = false)
	private String name;

	/**
	 * Kept as the raw element text and passed on as a string; no number is parsed here.
	 */
	@Element(name = "albums", required = false)
	private String albums;

	@Element(name = "songs", required = false)
	private String songs;

	@ElementList(inline = true, entry = "tag", required = false)
	private List<Ref> tags;

	@Element(name = "rating", required = false)
	private String rating;

	@Element(name = "preciserating", required = false)
	private String preciserating;

	public com.daldemex.player.server.entities.Artist toArtist(String user) {
		com.daldemex.player.server.entities.Artist artist = new com.daldemex.player.server.entities.Artist();
		artist.setServer(Server.AMP);
		artist.setUser(user);
		artist.setEntryTyp(EntryType.ARTIST);
		artist.setEntryid(id);
		artist.setName(name);
		// The name fills both the name and the title of the entity.
		artist.setTitle(name);
		artist.setAlbums(albums);
		artist.setSongs(songs);
		artist.setTagids(Ref.toIds(tags));
		artist.setRating(rating);
		artist.setPreciserating(preciserating);
		artist.initSearchtext();
		return artist;
	}
}
