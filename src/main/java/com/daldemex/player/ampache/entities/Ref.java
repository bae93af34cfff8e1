/*
 * Holder for nested id-and-text elements, shared by Album, Artist and Song; its static helpers
 * turn the ids into longs for the entity setters.
 */
package com.daldemex.player.ampache.entities;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A nested reference of the Ampache XML, e.g. &lt;artist id="7"&gt;Name&lt;/artist&gt; or
 * &lt;tag id="2" count="1"&gt;Rock&lt;/tag&gt;.
 */
@Root(strict = false)
public class Ref {

	@Attribute(name = "id", required = false)
	private String id;

	@Text(required = false)
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The id as a number, 0 when it is missing.
	 */
	static long toLong(Ref ref) {
		try {
			// A null ref, a null id and any non-numeric text all land in the catch and give 0,
			// while " 7 " gives 7.
			return Long.parseLong(ref.getId().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static ArrayList<Long> toIds(List<Ref> refs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		// A null list gives an empty list, never null; each ref adds one id, duplicates included.
		if (refs != null) {
			for (Ref ref : refs) {
				ids.add(toLong(ref));
			}
		}
		return ids;
	}
}
