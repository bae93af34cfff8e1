/*
 * Stand-in for MediaStatus of Google Play services (play-services-cast): the state a receiver
 * reports. No receiver is reached here, so RemoteMediaPlayer holds none. Only the members the
 * code calls.
 */
package com.google.android.gms.cast;

public class MediaStatus {

	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	/**
	 * None is ever made, since no receiver reports a state.
	 */
	public int getPlayerState() {
		// Fixed here; real status returns the reported state.
		return PLAYER_STATE_IDLE;
	}
}
