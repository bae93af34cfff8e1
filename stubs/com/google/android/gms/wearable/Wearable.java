/*
 * Stand-in for Wearable of Google Play services (play-services-wearable), the data layer that
 * links the phone and the watch, which no registry serves in the GoogleApiClient generation this
 * code uses. Here the other device is one node that is always connected. Every message sent and
 * every data item put is kept, in order, and answered with success; a run reads them back through
 * getSentMessages() and getDataItems() and hands them to the other program (for a message:
 * service.onMessageReceived(event); for a data item: service.onDataChanged(new
 * DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)))). Only the members the code calls.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Wearable {

	/**
	 * Real Wearable.API takes WearableOptions, not Void.
	 */
	public static final Api<Void> API = new Api<Void>();

	public static final DataApi DataApi = new DataApi();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();

	/** The other device, connected from the start. */
	static final Node PEER = new Node("peer");

	private static final List<MessageEvent> sentMessages = Collections.synchronizedList(new ArrayList<MessageEvent>());
	private static final List<DataItem> dataItems = Collections.synchronizedList(new ArrayList<DataItem>());

	/**
	 * The messages sent so far, oldest first. The list is live: a run may clear it.
	 */
	public static List<MessageEvent> getSentMessages() {
		return sentMessages;
	}

	/**
	 * The data items put so far, oldest first (a put on the same path is kept as a further item,
	 * as each is a change the other device is told of). The list is live: a run may clear it.
	 */
	public static List<DataItem> getDataItems() {
		return dataItems;
	}
}
