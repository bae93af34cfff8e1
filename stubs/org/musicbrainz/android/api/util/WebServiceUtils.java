/*
 * Stand-in for WebServiceUtils of the MusicBrainz Android API library
 * (org.musicbrainz.android.api), which no registry serves. Only the member the code calls.
 */
package org.musicbrainz.android.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static tag cleanup; a null string gives an empty list.
 */
public final class WebServiceUtils {

	/**
	 * Splits "Rock, , Pop " into ["rock", "pop"]: trimmed, lower case, empty ones dropped.
	 */
	public static List<String> sanitiseCommaSeparatedTags(String tags) {
		List<String> result = new ArrayList<String>();
		if (tags != null) {
			for (String tag : tags.split(",")) {
				tag = tag.trim().toLowerCase(Locale.ROOT);
				if (tag.length() > 0) {
					result.add(tag);
				}
			}
		}
		return result;
	}
}
