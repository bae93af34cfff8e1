/*
 * Walks a directory tree depth first by calling getFileListing recursively. Every entry goes into
 * one flat list in pre-order.
 */
package com.daldemex.player.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a directory tree.
 */
public class FileListing {

	/**
	 * All files and directories below startDir, each directory followed by its content, sorted by
	 * name within a directory. Throws when startDir is not a readable directory.
	 */
	public static List<File> getFileListing(File startDir) throws FileNotFoundException {
		if (startDir == null || !startDir.isDirectory() || !startDir.canRead()) {
			throw new FileNotFoundException("No readable directory: " + startDir);
		}
		List<File> result = new ArrayList<File>();
		File[] files = startDir.listFiles();
		// listFiles returns null on an I/O error even for a readable directory. In that case this
		// level adds nothing to the list.
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				result.add(file);
				// An unreadable subdirectory is still listed itself but not entered, because the
				// recursive call would throw for it.
				if (file.isDirectory() && file.canRead()) {
					result.addAll(getFileListing(file));
				}
			}
		}
		return result;
	}
}
