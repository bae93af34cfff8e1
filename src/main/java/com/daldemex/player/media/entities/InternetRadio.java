/*
 * Plain data holder for one own radio entry: an id, the name shown and the address it plays, all
 * stored without checks.
 */
package com.daldemex.player.media.entities;

/**
 * An own internet radio address of the table internetradio.
 */
public class InternetRadio {

	private int id;
	private String name;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
}
