/*
 * Stand-in for Asset of Google Play services (play-services-wearable): binary content (an image)
 * carried in a data item. Only the member the code calls, plus the bytes DataApi reads back.
 */
package com.google.android.gms.wearable;

public class Asset {

	private final byte[] data;

	private Asset(byte[] data) {
		this.data = data;
	}

	public static Asset createFromBytes(byte[] data) {
		return new Asset(data);
	}

	byte[] getData() {
		return data;
	}
}
