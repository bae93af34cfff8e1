/*
 * Stand-in for MessageEvent of Google Play services (play-services-wearable): a message between
 * the devices. A run creates one with new MessageEvent(path, data) (or takes one from
 * Wearable.getSentMessages()) and hands it to a WearableListenerService's onMessageReceived.
 * Only the members the code calls.
 */
package com.google.android.gms.wearable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The real MessageEvent is an interface, so it has no constructor.
 */
public class MessageEvent {

	private static final AtomicInteger nextRequestId = new AtomicInteger(1);

	private final int requestId;
	private final String path;
	private final byte[] data;

	public MessageEvent(String path, byte[] data) {
		this.requestId = nextRequestId.getAndIncrement();
		this.path = path;
		this.data = data;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getPath() {
		return path;
	}

	public byte[] getData() {
		return data;
	}
}
