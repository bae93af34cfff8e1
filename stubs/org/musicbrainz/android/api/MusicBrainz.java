/*
 * Stand-in for the MusicBrainz client interface of the MusicBrainz Android API library
 * (org.musicbrainz.android.api), which no registry serves. Implemented by
 * webservice.MusicBrainzWebClient. Only the members the code calls.
 */
package org.musicbrainz.android.api;

import org.musicbrainz.android.api.data.RecordingInfo;
import org.musicbrainz.android.api.data.ReleaseGroupInfo;
import org.musicbrainz.android.api.data.ReleaseInfo;
import org.musicbrainz.android.api.data.Tag;
import org.musicbrainz.android.api.webservice.Entity;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface MusicBrainz {

	/**
	 * The query is put into the request as given, so it must already be URL-encoded (the
	 * callers encode their terms).
	 */
	List<ReleaseGroupInfo> searchReleaseGroup(String query) throws IOException;

	List<RecordingInfo> searchRecording(String query) throws IOException;

	List<ReleaseInfo> searchRelease(String query) throws IOException;

	void submitBarcode(String releaseMbid, String barcode) throws IOException;

	void submitRating(Entity type, String mbid, int rating) throws IOException;

	float lookupRating(Entity type, String mbid) throws IOException;

	void submitTags(Entity type, String mbid, Collection<String> tags) throws IOException;

	List<Tag> lookupTags(Entity type, String mbid) throws IOException;
}
