/*
 * Stand-in for ReleaseInfo of the MusicBrainz Android API library (org.musicbrainz.android.api),
 * which no registry serves: a release found by a search. The code reads none of its members.
 */
package org.musicbrainz.android.api.data;

/**
 * Declares no members: searchRelease makes one per hit, so a hit carries nothing but being
 * counted.
 */
public class ReleaseInfo {
}
