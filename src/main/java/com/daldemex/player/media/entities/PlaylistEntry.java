/*
 * Wraps one of three payload kinds for the current playlist and writes the whole entry, payload
 * included, to JSON with Gson; entryType tells which payload field is filled.
 */
package com.daldemex.player.media.entities;

import com.daldemex.player.fm.entities.FMStation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * One entry of the current playlist: a radio station, a local file or a server media. It is
 * stored as JSON in the table currentplaylist.
 */
public class PlaylistEntry implements Serializable {

	public enum EntryType { RADIO, FILE, SERVER }

	private int id;
	private EntryType entryType;
	private FMStation station;
	private Media fileMedia;
	private com.daldemex.player.server.entities.Media serverMedia;

	/**
	 * Leaves every field unset, entryType included, so the setters must fill the entry.
	 */
	public PlaylistEntry() {
	}

	/**
	 * Each typed constructor fills exactly one payload field and leaves the other two null, so
	 * readers should choose the getter by entryType.
	 */
	public PlaylistEntry(FMStation station) {
		this.entryType = EntryType.RADIO;
		this.station = station;
	}

	public PlaylistEntry(Media fileMedia) {
		this.entryType = EntryType.FILE;
		this.fileMedia = fileMedia;
	}

	public PlaylistEntry(com.daldemex.player.server.entities.Media serverMedia) {
		this.entryType = EntryType.SERVER;
		this.serverMedia = serverMedia;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public void setEntryType(EntryType entryType) {
		this.entryType = entryType;
	}

	public FMStation getStation() {
		return station;
	}

	public void setStation(FMStation station) {
		this.station = station;
	}

	public Media getFileMedia() {
		return fileMedia;
	}

	public void setFileMedia(Media fileMedia) {
		this.fileMedia = fileMedia;
	}

	public com.daldemex.player.server.entities.Media getServerMedia() {
		return serverMedia;
	}

	/**
	 * Same date format as PlaylistDbAdapter reads it with.
	 */
	public String toJson() {
		// A new Gson is built on each call. By Gson's default, null fields are left out, so the
		// JSON of a FILE entry holds no station or serverMedia key.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		return gson.toJson(this);
	}
}
