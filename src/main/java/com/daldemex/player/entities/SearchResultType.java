/*
 * Six named kinds of search result, with ALL listed first.
 */
package com.daldemex.player.entities;

public enum SearchResultType {
    ALL,
    MEDIA,
    MEDIA_FOLDER,
    RADIO,
    PLAYLIST,
    SERVER
}
