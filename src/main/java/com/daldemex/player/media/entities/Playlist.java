/*
 * Holds one playlist row of either playlist table, and turns the placeholder names stored there
 * into the texts that the given Texte returns.
 */
package com.daldemex.player.media.entities;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;

import java.io.Serializable;

/**
 * A playlist of the tables playlist and radioplaylist. The type names are stored, and the lists
 * are ordered by them (A_LAST first).
 */
public class Playlist implements Serializable {

	/**
	 * A_LAST, B_RECENT, C_SHORTLIST and D_NORMAL are stored; E_NEWPLAYLIST and F_HELP are rows the
	 * overviews add of their own.
	 */
	public enum Type { A_LAST, B_RECENT, C_SHORTLIST, D_NORMAL, E_NEWPLAYLIST, F_HELP }

	private int id;
	private String name;
	/**
	 * A new playlist is a user playlist.
	 */
	private Type type = Type.D_NORMAL;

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

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Replaces the stored placeholder names with their texts, as FmPlaylistDbAdapter does.
	 */
	public static String replacePlaylistName(String inName, Texte t) {
		// Each placeholder is replaced wherever it occurs, one after the other, and a name with
		// none comes back unchanged; inName must not be null. Example: "SHORTLIST 2" becomes the
		// SHORTLIST text followed by " 2".
		String name = inName.replace("RECENT_PLAYED", t.get(T.RECENT_PLAYED));
		name = name.replace("LAST_PLAYED", t.get(T.LAST_PLAYED));
		name = name.replace("DEFAULT_PLAYLIST_NAME", t.get(T.DEFAULT_PLAYLIST_NAME));
		name = name.replace("SHORTLIST", t.get(T.SHORTLIST));
		return name;
	}
}
