/*
 * Stand-in for DataMap of Google Play services (play-services-wearable): the keyed values of a
 * data item. Only the members the code calls.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putAsset(String key, Asset value) {
		values.put(key, value);
	}

	/**
	 * Returns null when the key holds no asset.
	 */
	public Asset getAsset(String key) {
		Object value = values.get(key);
		return value instanceof Asset ? (Asset) value : null;
	}
}
