/*
 * Stand-in for DataEvent of Google Play services (play-services-wearable): a change of a data
 * item, as the other device is told of it. A run creates one with
 * new DataEvent(DataEvent.TYPE_CHANGED, item). Only the members the code calls.
 */
package com.google.android.gms.wearable;

/**
 * The real DataEvent is an interface, with no constructor.
 */
public class DataEvent {

	public static final int TYPE_CHANGED = 1;

	private final int type;
	private final DataItem dataItem;

	public DataEvent(int type, DataItem dataItem) {
		this.type = type;
		this.dataItem = dataItem;
	}

	public int getType() {
		return type;
	}

	public DataItem getDataItem() {
		return dataItem;
	}
}
