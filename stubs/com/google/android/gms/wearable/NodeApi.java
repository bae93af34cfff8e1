/*
 * Stand-in for NodeApi of Google Play services (play-services-wearable). It reports one connected
 * node, the other device, which never leaves. Only the members the code calls.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

	public interface NodeListener {
		void onPeerConnected(Node peer);

		void onPeerDisconnected(Node peer);
	}

	public static class GetConnectedNodesResult implements Result {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}

	NodeApi() {
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(Wearable.PEER);
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
	}

	/**
	 * The one node is connected before any listener is added and never disconnects, so a listener
	 * is never called.
	 */
	public void addListener(GoogleApiClient client, NodeListener listener) {
	}
}
