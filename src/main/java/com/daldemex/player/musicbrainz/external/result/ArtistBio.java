package com.daldemex.player.musicbrainz.external.result;

/**
 * Result of ArtistBioLoader. The loader does no lookup yet, so the class has no content.
 */
public class ArtistBio {

}
