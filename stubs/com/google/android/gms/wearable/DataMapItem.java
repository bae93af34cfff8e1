/*
 * Stand-in for DataMapItem of Google Play services (play-services-wearable): the DataMap of a data
 * item. Only the members the code calls.
 */
package com.google.android.gms.wearable;

public class DataMapItem {

	private final DataMap dataMap;

	private DataMapItem(DataMap dataMap) {
		this.dataMap = dataMap;
	}

	public static DataMapItem fromDataItem(DataItem dataItem) {
		return new DataMapItem(dataItem.getDataMap());
	}

	public DataMap getDataMap() {
		return dataMap;
	}
}
