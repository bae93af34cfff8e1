/*
 * Builds front-cover addresses by joining the base address, a path kind and the MusicBrainz id.
 */
package com.daldemex.player.musicbrainz.util;

/**
 * Addresses of the front covers in the Cover Art Archive for a release group or a release,
 * by MusicBrainz id. The base address, without a trailing "/", is http://coverartarchive.org unless
 * the system property coverart.baseurl names another.
 */
public class CoverArt {

    public static final String BASE_URL_PROPERTY = "coverart.baseurl";

    private static String getBaseUrl() {
        // The property is read on every call, so a change affects the next address. With id "x",
        // the group address is the base followed by "/release-group/x/front".
        return System.getProperty(BASE_URL_PROPERTY, "http://coverartarchive.org");
    }

    public static String getGroupFront(String mbid) {
        return getBaseUrl() + "/release-group/" + mbid + "/front";
    }

    public static String getReleaseFront(String mbid) {
        return getBaseUrl() + "/release/" + mbid + "/front";
    }
}
