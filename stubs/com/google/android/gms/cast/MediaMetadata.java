/*
 * Stand-in for MediaMetadata of Google Play services (play-services-cast): the title and other
 * values shown by a receiver. No receiver is ever reached here, so it keeps nothing. Only the
 * members the code calls.
 */
package com.google.android.gms.cast;

public class MediaMetadata {

	public static final String KEY_TITLE = "title";

	public MediaMetadata(int mediaType) {
	}

	public void putString(String key, String value) {
	}
}
