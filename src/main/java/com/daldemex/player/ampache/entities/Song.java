/*
 * Simple XML maps one Ampache song element onto these optional fields. toSong builds the app's
 * Song entity from all of them. toAlbum and toArtist build the album and artist entities the song
 * points at, using only its nested references, so each of those holds just the type, user, id,
 * name and, for albums, the artist id.
 */
package com.daldemex.player.ampache.entities;

import com.daldemex.player.ampache.AmpacheHelper;
import com.daldemex.player.server.entities.EntryType;
import com.daldemex.player.server.entities.Server;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;song id&gt; of the Ampache XML API.
 */
@Root(name = "song", strict = false)
public class Song {

	@Attribute(name = "id", required = false)
	private String id;

	@Element(name = "title", required = false)
	private String title;

	@Element(name = "artist", required = false)
	private Ref artist;

	@Element(name = "album", required = false)
	private Ref album;

	@ElementList(inline = true, entry = "tag", required = false)
	private List<Ref> tags;

	@Element(name = "time", required = false)
	private String time;

	@Element(name = "url", required = false)
	private String url;

	@Element(name = "size", required = false)
	private String size;

	@Element(name = "art", required = false)
	private String art;

	@Element(name = "rating", required = false)
	private String rating;

	/**
	 * The url is stored without the session token; it is added again when the song is read.
	 */
	public com.daldemex.player.server.entities.Song toSong(String user) {
		com.daldemex.player.server.entities.Song song = new com.daldemex.player.server.entities.Song();
		song.setServer(Server.AMP);
		song.setUser(user);
		song.setEntryTyp(EntryType.SONG);
		song.setEntryid(id);
		song.setTitle(title);
		song.setUrl(AmpacheHelper.cleanUrl(url));
		// Album and artist ids are parsed to numbers; a missing element leaves the id unset, and
		// an id that cannot be parsed gives 0.
		if (album != null)
			song.setAlbumid(Ref.toLong(album));
		if (artist != null)
			song.setArtistid(Ref.toLong(artist));
		song.setTagids(Ref.toIds(tags));
		song.setArt(art);
		song.setRating(rating);
		// Time and size are passed on as the element text, without parsing.
		song.setTime(time);
		song.setSize(size);
		song.initSearchtext();
		return song;
	}

	/**
	 * The album the song is on, its entryid the album id.
	 */
	public com.daldemex.player.server.entities.Album toAlbum(String user) {
		com.daldemex.player.server.entities.Album result = new com.daldemex.player.server.entities.Album();
		result.setServer(Server.AMP);
		result.setUser(user);
		result.setEntryTyp(EntryType.ALBUM);
		// Without an album element the entity is still returned, typed ALBUM but with no entryid
		// or name.
		if (album != null) {
			// The entryid keeps the id as a string, while artistid below goes through Ref.toLong.
			result.setEntryid(album.getId());
			result.setName(album.getName());
			result.setTitle(album.getName());
		}
		if (artist != null)
			result.setArtistid(Ref.toLong(artist));
		result.initSearchtext();
		return result;
	}

	/**
	 * The artist of the song, its entryid the artist id.
	 */
	public com.daldemex.player.server.entities.Artist toArtist(String user) {
		com.daldemex.player.server.entities.Artist result = new com.daldemex.player.server.entities.Artist();
		result.setServer(Server.AMP);
		result.setUser(user);
		result.setEntryTyp(EntryType.ARTIST);
		// Without an artist element the result is an ARTIST entry with no entryid or name.
		if (artist != null) {
			result.setEntryid(artist.getId());
			result.setName(artist.getName());
			result.setTitle(artist.getName());
		}
		result.initSearchtext();
		return result;
	}
}
