/*
 * Plain data holder for one coverurl row; the setters store what they get without checks.
 */
package com.daldemex.player.musicbrainz.entity;

/**
 * A cover found for a search term (table coverurl): name is the term (or "so"/"al" plus the
 * entry id), url the cover address (null while none is found) and checkCount how often the
 * search has run.
 */
public class CoverUrl {

	private String name;
	private String url;
	/**
	 * A new entry starts with 0 searches run.
	 */
	private int checkCount = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCheckCount() {
		return checkCount;
	}

	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}
}
