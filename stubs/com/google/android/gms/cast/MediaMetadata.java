/*
 * Stand-in for MediaMetadata of Google Play services (play-services-cast): the title and other
 * values shown by a receiver. Only the members the code calls.
 */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {

	public static final String KEY_TITLE = "title";

	private final int mediaType;
	private final Map<String, String> values = new HashMap<String, String>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}
}
