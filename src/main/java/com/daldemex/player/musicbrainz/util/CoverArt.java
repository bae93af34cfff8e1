package com.daldemex.player.musicbrainz.util;

/**
 * Addresses of the front covers in the Cover Art Archive for a release group or a release,
 * by MusicBrainz id. The base address is http://coverartarchive.org unless the system property
 * coverart.baseurl names another.
 */
public class CoverArt {

    public static final String DEFAULT_BASE_URL = "http://coverartarchive.org";
    public static final String BASE_URL_PROPERTY = "coverart.baseurl";

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getGroupFront(String mbid) {
        return getBaseUrl() + "/release-group/" + mbid + "/front";
    }

    public static String getReleaseFront(String mbid) {
        return getBaseUrl() + "/release/" + mbid + "/front";
    }
}
