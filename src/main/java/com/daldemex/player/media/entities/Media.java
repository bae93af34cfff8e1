/*
 * Carries one scanned file between the mediafolder table and the lists, and builds the text the
 * searches match: getSearchtext joins path, name and keywords, lowercases them and passes them
 * through the shared normalizer.
 */
package com.daldemex.player.media.entities;

import com.daldemex.player.helper.Helper;

import java.io.Serializable;

/**
 * A local media file as stored in the table mediafolder: the path is relative to the folder's
 * directory ("<Home>" for files at its root), the url is the absolute file path.
 */
public class Media implements Serializable {

	private int id;
	private int folderid;
	private String url;
	private String path;
	private String name;
	private String keywords;
	/**
	 * 0 is a scanned file; the lists add rows of their own (1000) on top.
	 */
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The text the searches run on: path, "/", name and keywords, normalized. The path comes first
	 * (starts-with search on a path), its parts stay separated by "/" (the search letters are the
	 * first characters of every part but the last), and the keywords go into the last part.
	 */
	public String getSearchtext() {
		// A null path or name counts as "": path "<Home>" and name "Song" give "<Home>/Song", and
		// a null path gives "/Song".
		String text = (path == null ? "" : path) + "/" + (name == null ? "" : name);
		// Empty keywords add nothing, so no trailing space is left.
		if (keywords != null && keywords.length() > 0) {
			text += " " + keywords;
		}
		// Lowercasing runs before the normalizer, so "<Home>/Song Best" reaches it as "<home>/song
		// best".
		return normalizeSearch(text.toLowerCase());
	}

	/**
	 * Delegates to Helper.normalizeSearch, so a query run through this method meets the stored
	 * text under the same rule.
	 */
	public static String normalizeSearch(String s) {
		return Helper.normalizeSearch(s);
	}
}
