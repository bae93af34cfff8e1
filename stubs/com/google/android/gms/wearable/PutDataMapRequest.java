/*
 * Stand-in for PutDataMapRequest of Google Play services (play-services-wearable). Only the
 * members the code calls.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest {

	private final String path;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(String path) {
		this.path = path;
	}

	/**
	 * Real create requires the path start with a slash.
	 */
	public static PutDataMapRequest create(String path) {
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(path, dataMap);
	}
}
