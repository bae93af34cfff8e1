/*
 * Stand-in for WearableListenerService of Google Play services (play-services-wearable): the
 * service that receives what the other device sends. Nothing binds to it here; a run hands it a
 * message or data change by calling onMessageReceived / onDataChanged on the service it started.
 * Only the members the code overrides.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener,
		MessageApi.MessageListener, NodeApi.NodeListener {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, whereas the real service binds so the data layer can deliver events.
		return null;
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
	}

	@Override
	public void onPeerConnected(Node peer) {
	}

	@Override
	public void onPeerDisconnected(Node peer) {
	}
}
