/*
 * Plain data holder for one folder row, passed between the folder table and the folder lists. Its
 * getters and setters do no checks, so any value, null included, is stored as given.
 */
package com.daldemex.player.media.entities;

import java.io.Serializable;

/**
 * A local media folder as stored in the table folder. Only LOCALDIR is stored; the other types are
 * rows the folder lists add of their own.
 */
public class Folder implements Serializable {

	public enum Type { LOCALDIR, LOCALDIR_NEW, LOCALDIR_REFRESH, LOCALDIR_HELP }

	private int id;
	private String name;
	/**
	 * "" means no directory yet: updateFolder then puts the folder under the radio folder.
	 */
	private String directory = "";
	private int providerid;
	private boolean a_z_navi;
	/**
	 * Folders are inserted without a type and read back as LOCALDIR.
	 */
	private Type type = Type.LOCALDIR;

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

	public String getDirectory() {
		return directory;
	}

	/**
	 * Passing null replaces the "" default, so code that tests for "" to find a folder without a
	 * directory will not match this folder.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public int getProviderid() {
		return providerid;
	}

	public void setProviderid(int providerid) {
		this.providerid = providerid;
	}

	public boolean isA_z_navi() {
		return a_z_navi;
	}

	public void setA_z_navi(boolean a_z_navi) {
		this.a_z_navi = a_z_navi;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
