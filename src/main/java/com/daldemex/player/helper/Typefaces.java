/*
 * Caches Typeface objects per asset path in a static map, so each font is read from the assets
 * once per process.
 */
package com.daldemex.player.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Fonts from the assets, each loaded once and then kept.
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Throws when the asset is missing; Helper.getTypeFace catches it.
	 */
	public static Typeface get(Context c, String assetPath) {
		// The check and the load both run under the map's lock, so concurrent calls for one path
		// create the font once. A failed load stores nothing, and the next call tries again.
		synchronized (cache) {
			Typeface t = cache.get(assetPath);
			if (t == null) {
				t = Typeface.createFromAsset(c.getAssets(), assetPath);
				cache.put(assetPath, t);
			}
			return t;
		}
	}
}
