/*
 * Stand-in for Cast of Google Play services (play-services-cast), which no registry serves in the
 * GoogleApiClient generation this code uses. Cast is a device, and no cast device is ever found
 * here: each request to a receiver answers a failed status, the volume reads 0. Only the members
 * the code calls.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class Cast {

	/** Status code of every answer: there is no cast device. */
	static final int NO_DEVICE = 8;

	public static final Api<CastOptions> API = new Api<CastOptions>();

	public static final String EXTRA_APP_NO_LONGER_RUNNING = "app_no_longer_running";

	public static final CastApi CastApi = new CastApi();

	public static class Listener {
		public void onApplicationDisconnected(int statusCode) {
		}
	}

	/**
	 * No receiver sends a message here, so it has no member the code calls.
	 */
	public interface MessageReceivedCallback {
	}

	public static class ApplicationConnectionResult implements Result {
		public Status getStatus() {
			return new Status(NO_DEVICE);
		}

		/**
		 * Null: no receiver application was reached.
		 */
		public String getSessionId() {
			return null;
		}
	}

	public static final class CastOptions {
		private CastOptions() {
		}

		public static Builder builder(CastDevice castDevice, Listener castListener) {
			// Both arguments are ignored here, whereas the real builder keeps the device and
			// listener for the client it configures.
			return new Builder();
		}

		public static final class Builder {
			private Builder() {
			}

			public CastOptions build() {
				return new CastOptions();
			}
		}
	}

	public static class CastApi {
		private CastApi() {
		}

		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			return noApplication();
		}

		public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId) {
			return noApplication();
		}

		public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId) {
			return noApplication();
		}

		/**
		 * Does nothing here; the real call asks the running receiver application to stop.
		 */
		public void stopApplication(GoogleApiClient client) {
		}

		/**
		 * Registers nothing; the real call routes messages in that namespace to the callback.
		 */
		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) {
		}

		public double getVolume(GoogleApiClient client) {
			return 0.0;
		}

		public void setVolume(GoogleApiClient client, double volume) {
		}

		private PendingResult<ApplicationConnectionResult> noApplication() {
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult());
		}
	}
}
