/*
 * Stand-in for CastMediaControlIntent of Google Play services (play-services-cast): names the
 * route category of a cast receiver application. Only the members the code calls.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

	public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "DEFAULT_MEDIA_RECEIVER";

	public static String categoryForCast(String applicationId) {
		// The real method uses a different, longer prefix.
		return "cast/" + applicationId;
	}
}
