/*
 * Stand-in for RemoteMediaPlayer of Google Play services (play-services-cast): the media channel
 * to a cast receiver. No cast device is ever found here, so no status or media info arrives
 * (both read null, the listeners are never called) and each request answers a failed status.
 * Only the members the code calls.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public static class MediaChannelResult implements Result {
		public Status getStatus() {
			return new Status(Cast.NO_DEVICE);
		}
	}

	public String getNamespace() {
		// Differs from the real media namespace, a URN that ends in media.
		return "media";
	}

	public MediaStatus getMediaStatus() {
		return null;
	}

	public MediaInfo getMediaInfo() {
		return null;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
		return noDevice();
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return noDevice();
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return noDevice();
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		return noDevice();
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		return noDevice();
	}

	private PendingResult<MediaChannelResult> noDevice() {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult());
	}
}
