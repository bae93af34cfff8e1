/*
 * Stand-in for CastDevice of Google Play services (play-services-cast). No cast device is ever
 * found here, so a route's extras never hold one and getFromBundle answers null. Only the member
 * the code calls.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

	public static CastDevice getFromBundle(Bundle extras) {
		return null;
	}
}
