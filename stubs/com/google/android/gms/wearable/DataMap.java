/*
 * Stand-in for DataMap of Google Play services (play-services-wearable): the keyed values of a
 * data item. The code reads back assets only, so only they are kept. Only the members the code
 * calls.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {

	private final Map<String, Asset> assets = new HashMap<String, Asset>();

	public void putString(String key, String value) {
	}

	public void putAsset(String key, Asset value) {
		assets.put(key, value);
	}

	/**
	 * Returns null when the key holds no asset.
	 */
	public Asset getAsset(String key) {
		return assets.get(key);
	}
}
