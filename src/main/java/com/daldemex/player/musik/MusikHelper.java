/*
 * Fetches the music lists from the server. Each public call builds a JSON request holding the
 * action id and the filter, extendedfilter and prefix fields, fetches the reply from the given
 * url, and copies at most the first 60 strings of one array. getFilelist reads "fileList" and
 * trims each entry to its last path segment. getFileAndDirlist reads the same array but leaves the
 * entries whole. getDirlist reads "dirList". JSON errors are printed, and the method returns
 * whatever was collected up to that point, which may be an empty list.
 */
package com.daldemex.player.musik;

import com.daldemex.player.json.JSONBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MusikHelper {

	public static List<String> getFilelist(int actionId, String url, String prefix, String filter, String extendedFilter) {
		return getFilelist(actionId, url, prefix, filter, extendedFilter, true);
	}
	
	public static List<String> getFileAndDirlist(int actionId, String url, String prefix, String filter, String extendedFilter) {
		return getFilelist(actionId, url, prefix, filter, extendedFilter, false);
	}	
	
	/**
	 * Shared body of both public file-list calls; onlyFile alone decides whether entries are
	 * trimmed to their last path segment.
	 */
	private static List<String> getFilelist(int actionId, String url, String prefix, String filter, String extendedFilter, boolean onlyFile) {
		ArrayList<String> returnList = new ArrayList<String>();
		JSONBaseAdapter admObj = new JSONBaseAdapter();
		admObj.setActionId(actionId);
		try {
			// A failure while setting these fields is only printed, and the request is still sent
			// with whatever fields were set.
			admObj.put("filter", filter);
			admObj.put("extendedfilter", extendedFilter);
			admObj.put("prefix", prefix);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONBaseAdapter o = admObj.getFromUrl(url, "xx");
		try {
			JSONArray arr = o.getJSONArray("fileList");
			for (int i=0; i < arr.length(); i++)
			{
				// Entries from index 60 on are skipped, so a 100-entry array yields 60 strings;
				// the loop still walks the whole array.
				if (i < 60) 
				{
					String filename = arr.getString(i);
					if (onlyFile) {
						try {
							// Keeps only the text after the last slash, for example
							// "/mp3/a/song.mp3" becomes "song.mp3"; with no slash the whole name
							// is kept.
							filename = filename.substring(filename.lastIndexOf("/") + 1);
	        			} catch (Exception e) {}
					}
					returnList.add(filename);
				}
			}
		} catch (JSONException e) {
			// A missing "fileList" key or a bad entry stops the copy; the entries already added
			// are still returned.
			e.printStackTrace();
		}
		return returnList;
	}
	
	/**
	 * Same request and the same 60-entry cap as getFilelist, but it reads the "dirList" array and
	 * never trims the entries.
	 */
	public static List<String> getDirlist(int actionId, String url, String prefix, String filter, String extendedFilter) {
		ArrayList<String> returnList = new ArrayList<String>();
		JSONBaseAdapter admObj = new JSONBaseAdapter();
		admObj.setActionId(actionId);
		try {
			admObj.put("filter", filter);
			admObj.put("extendedfilter", extendedFilter);
			admObj.put("prefix", prefix);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONBaseAdapter o = admObj.getFromUrl(url, "");
		try {
			JSONArray arr = o.getJSONArray("dirList");
			for (int i=0; i < arr.length(); i++)
			{
				if (i < 60) 
				{
					String s = arr.getString(i);
					returnList.add(s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnList;
	}
}
