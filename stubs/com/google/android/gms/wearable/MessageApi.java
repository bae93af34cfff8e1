/*
 * Stand-in for MessageApi of Google Play services (play-services-wearable). sendMessage keeps the
 * message in Wearable.getSentMessages() and answers success. Messages from the other device reach
 * this program through its WearableListenerService, handed over by a run, so listeners added here
 * are not called. Only the members the code calls.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class MessageApi {

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static class SendMessageResult implements Result {
	}

	MessageApi() {
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		// The node id is ignored, so any id succeeds, unlike a real send to an unknown node.
		Wearable.getSentMessages().add(new MessageEvent(path, data));
		return new PendingResult<SendMessageResult>(new SendMessageResult());
	}

	public void addListener(GoogleApiClient client, MessageListener listener) {
	}
}
