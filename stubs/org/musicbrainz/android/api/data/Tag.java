/*
 * Stand-in for Tag of the MusicBrainz Android API library (org.musicbrainz.android.api), which no
 * registry serves: a tag of an entity. The code reads none of its members, and this client does
 * not look tags up.
 */
package org.musicbrainz.android.api.data;

/**
 * Declares no members; lookupTags in MusicBrainzWebClient throws before one is ever made.
 */
public class Tag {
}
