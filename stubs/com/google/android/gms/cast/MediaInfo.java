/*
 * Stand-in for MediaInfo of Google Play services (play-services-cast): what a receiver is asked
 * to play. Only the members the code calls.
 */
package com.google.android.gms.cast;

public class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private String contentType;
	private int streamType;
	private MediaMetadata metadata;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
