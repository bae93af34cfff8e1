/*
 * Stand-in for Entity of the MusicBrainz Android API library (org.musicbrainz.android.api), which
 * no registry serves: the kind of MusicBrainz entity a rating or tag belongs to.
 */
package org.musicbrainz.android.api.webservice;

public enum Entity {
	ARTIST, RELEASE_GROUP, RELEASE, RECORDING
}
