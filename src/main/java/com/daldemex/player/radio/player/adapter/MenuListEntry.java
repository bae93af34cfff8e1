/*
 * Thin subclass of MenuEntry that passes both values to its constructor and reads them back as
 * getImageid and getText.
 */
package com.daldemex.player.radio.player.adapter;

import com.daldemex.player.entities.MenuEntry;

/**
 * Row of a MenuListAdapter: an icon resource id and a text. The data is a MenuEntry; this class
 * gives it the accessor names the menu adapter reads.
 */
public class MenuListEntry extends MenuEntry {

	public MenuListEntry(int imageid, String text) {
		super(imageid, text);
	}

	public Integer getImageid() {
		return getImage();
	}

	public String getText() {
		return getName();
	}
}
