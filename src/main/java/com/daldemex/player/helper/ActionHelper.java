/*
 * Builds a three-item options menu and carries out the chosen item: open the main screen, play the
 * shortlist, or empty it. createOptionMenu adds its item ids from the same constants that
 * startMenuActivity switches on, so the two must change together. The shortlist items open
 * PlaylistDbAdapter and close it within the same call.
 */
package com.daldemex.player.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.obvizo.library.i18n.T;
import com.daldemex.player.main;
import com.daldemex.player.media.ObvizoPlayer;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;
import java.util.List;

public class ActionHelper {

	private static final int START_ACTIVITY = 0;
	private static final int MENU_HOME = 1;
	private static final int MENU_START_QUICKLIST = 2;
	private static final int MENU_CLEAR_SHORTLIST  = 3;

	/**
	 * Each item sits in its own group (0, 1, 2) with order 0, and its title comes from the
	 * localized texts in ObvizoPreferences.
	 */
	public static void createOptionMenu(Context context, Menu menu){
		ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
		menu.add(0, MENU_HOME, 0, pref.getText(T.HOME));
		menu.add(1, MENU_START_QUICKLIST, 0, pref.getText(T.PLAY_SHORTLIST));
		menu.add(2, MENU_CLEAR_SHORTLIST, 0, pref.getText(T.CLEAR_SHORTLIST));
	}

	/**
	 * opt must be one of the MENU_ ids, and any other value does nothing. For home and shortlist
	 * play, context must be an Activity, because it is cast to start the next screen.
	 */
	public static void startMenuActivity(Context context, int opt){
		switch (opt) {
		case MENU_HOME:{
			Intent i = new Intent(context,main.class);    		
			((Activity)context).startActivityForResult(i, START_ACTIVITY);
			break;
		}
		case MENU_START_QUICKLIST:{
			Intent i = new Intent(context,ObvizoPlayer.class);
			ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
			PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
			dbAdapter.open(context);
			// The shortlist's media are copied in list order into the current playlist of type
			// MEDIA, and the database is closed before the player activity is launched.
			List<Media> mediaList = dbAdapter.getPlaylistEntries(dbAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST));
			ArrayList<PlaylistEntry> entries=new ArrayList<PlaylistEntry>(); 
			for (Media media : mediaList) {
				entries.add(new PlaylistEntry(media));				
			}		
			dbAdapter.insertCurrentPlaylist(PlaylistDbAdapter.CurrentPlaylistType.MEDIA, entries, 1);
			dbAdapter.close();
			i.putExtra("playernewstart", true);
			((Activity)context).startActivityForResult(i, START_ACTIVITY);
			break;
		}
		case MENU_CLEAR_SHORTLIST:{
			ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
			List<Media> mediaList = new ArrayList<Media>();
			PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
			dbAdapter.open(context);
			// Only the shortlist's entries are deleted, and no screen is opened.
			dbAdapter.deletePlaylistEntries(dbAdapter.getPlaylistIdByType(Playlist.Type.C_SHORTLIST));
			dbAdapter.close();
			break;
		}
		}
	}
}
