/*
 * Two-valued outcome of a load: it either succeeded or ended in an exception.
 */
package com.daldemex.player.musicbrainz.result;

public enum LoaderStatus {

	SUCCESS,
	EXCEPTION
	
}
