/*
 * Stand-in for Entity of the MusicBrainz Android API library (org.musicbrainz.android.api), which
 * no registry serves: the kind of MusicBrainz entity a rating or tag belongs to. The code names no
 * kind of its own, so none is listed.
 */
package org.musicbrainz.android.api.webservice;

/**
 * Has no constants, so an Entity argument can only be null.
 */
public enum Entity {
}
