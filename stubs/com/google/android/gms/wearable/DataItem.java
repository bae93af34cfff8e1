/*
 * Stand-in for DataItem of Google Play services (play-services-wearable): a put data item, with
 * the address wear://<node>/<path>. Only the member the code calls, plus the DataMap that
 * DataMapItem reads.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * The real DataItem is an interface.
 */
public class DataItem {

	private final Uri uri;
	private final DataMap dataMap;

	DataItem(String nodeId, String path, DataMap dataMap) {
		this.uri = new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}

	DataMap getDataMap() {
		return dataMap;
	}
}
