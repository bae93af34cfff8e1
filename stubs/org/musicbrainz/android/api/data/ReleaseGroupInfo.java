/*
 * Stand-in for ReleaseGroupInfo of the MusicBrainz Android API library
 * (org.musicbrainz.android.api), which no registry serves: a release group found by a search.
 * Only the members the code calls.
 */
package org.musicbrainz.android.api.data;

import java.util.LinkedList;

public class ReleaseGroupInfo {

	private final String mbid;
	private final LinkedList<ReleaseArtist> artists;

	public ReleaseGroupInfo(String mbid, LinkedList<ReleaseArtist> artists) {
		this.mbid = mbid;
		this.artists = artists;
	}

	public String getMbid() {
		return mbid;
	}

	/**
	 * Each credited artist on its own.
	 */
	public LinkedList<ReleaseArtist> getArtists() {
		return artists;
	}
}
