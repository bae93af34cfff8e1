/*
 * Keeps one search result list untyped and hands it out through the getter that matches the stored
 * SearchType; the other getter returns null.
 */
package com.daldemex.player.musicbrainz.result;

import org.musicbrainz.android.api.data.RecordingInfo;
import org.musicbrainz.android.api.data.ReleaseGroupInfo;

import java.util.List;

/**
 * The result list of a MusicBrainz search, with the kind of search that made it.
 */
public class SearchResults {

	public enum SearchType {
		RECORDING, RELEASE_GROUP
	}

	private SearchType type;
	private List<?> results;

	public SearchResults(SearchType type, List<?> results) {
		this.type = type;
		this.results = results;
	}

	/**
	 * The recordings of a RECORDING search, else null.
	 */
	@SuppressWarnings("unchecked")
	public List<RecordingInfo> getRecordingResults() {
		// The cast is unchecked, so the elements are whatever the constructor's caller passed; a
		// RECORDING type holding other elements fails only when an element is read.
		return type == SearchType.RECORDING ? (List<RecordingInfo>) results : null;
	}

	/**
	 * The release groups of a RELEASE_GROUP search, else null.
	 */
	@SuppressWarnings("unchecked")
	public List<ReleaseGroupInfo> getReleaseGroupResults() {
		return type == SearchType.RELEASE_GROUP ? (List<ReleaseGroupInfo>) results : null;
	}
}
