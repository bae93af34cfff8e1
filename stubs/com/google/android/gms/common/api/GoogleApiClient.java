/*
 * Stand-in for GoogleApiClient of Google Play services (play-services-base), which no registry
 * serves in the generation this code uses. The client connects at once: connect() marks it
 * connected and calls onConnected(null) of each ConnectionCallbacks it was built with, on the
 * calling thread. A connection never fails, so OnConnectionFailedListener is never called.
 * Only the members the code calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			// The real build throws when no API was added; this one accepts none.
			return new GoogleApiClient(callbacks);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private volatile boolean connected = false;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	/**
	 * Connects at once; a client that is already connected stays as it is.
	 */
	public void connect() {
		if (!connected) {
			connected = true;
			for (ConnectionCallbacks callback : callbacks) {
				callback.onConnected(null);
			}
		}
	}

	public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
		connect();
		// The real method blocks and refuses the main thread; here it succeeds at once.
		return new ConnectionResult(ConnectionResult.SUCCESS);
	}

	public void disconnect() {
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}
}
