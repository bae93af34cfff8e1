/*
 * Stand-in for MediaInfo of Google Play services (play-services-cast): what a receiver is asked
 * to play. No receiver is ever reached here, so it keeps nothing. Only the members the code calls.
 */
package com.google.android.gms.cast;

public class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	public static class Builder {
		public Builder(String contentId) {
		}

		public Builder setContentType(String contentType) {
			return this;
		}

		public Builder setStreamType(int streamType) {
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			return this;
		}

		/**
		 * Unlike the real build, a missing content type passes here.
		 */
		public MediaInfo build() {
			return new MediaInfo();
		}
	}
}
