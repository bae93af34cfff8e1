/*
 * Stand-in for DataEventBuffer of Google Play services (play-services-wearable): the data events
 * handed to onDataChanged, iterable. A run creates one with new DataEventBuffer(event, ...).
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

	private final List<DataEvent> events;

	public DataEventBuffer(DataEvent... events) {
		this.events = new ArrayList<DataEvent>(Arrays.asList(events));
	}

	@Override
	public Iterator<DataEvent> iterator() {
		return events.iterator();
	}
}
