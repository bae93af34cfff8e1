/*
 * Stand-in for RecordingInfo of the MusicBrainz Android API library (org.musicbrainz.android.api),
 * which no registry serves: a recording found by a search. Only the members the code calls.
 */
package org.musicbrainz.android.api.data;

import java.util.LinkedList;

public class RecordingInfo {

	private final ReleaseArtist artist;
	private final LinkedList<String> releaseMbids;

	public RecordingInfo(ReleaseArtist artist, LinkedList<String> releaseMbids) {
		this.artist = artist;
		this.releaseMbids = releaseMbids;
	}

	/**
	 * The whole artist credit as printed, for example "A & B".
	 */
	public ReleaseArtist getArtist() {
		return artist;
	}

	/**
	 * The ids of the releases that hold the recording.
	 */
	public LinkedList<String> getReleaseMbids() {
		return releaseMbids;
	}
}
