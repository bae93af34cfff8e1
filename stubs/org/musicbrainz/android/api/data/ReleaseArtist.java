/*
 * Stand-in for ReleaseArtist of the MusicBrainz Android API library (org.musicbrainz.android.api),
 * which no registry serves: an artist credited on a recording or release. Only the member the code
 * calls.
 */
package org.musicbrainz.android.api.data;

public class ReleaseArtist {

	private final String name;

	public ReleaseArtist(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
