/*
 * Stand-in for PutDataRequest of Google Play services (play-services-wearable): a data item to be
 * put, made by PutDataMapRequest.asPutDataRequest().
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

	private final String path;
	private final DataMap dataMap;

	PutDataRequest(String path, DataMap dataMap) {
		this.path = path;
		this.dataMap = dataMap;
	}

	String getPath() {
		return path;
	}

	DataMap getDataMap() {
		return dataMap;
	}
}
