/*
 * Rebuilds the stored catalogue of audio on the device. refreshLocalMedia runs UpdateTask off the
 * calling thread. The task reads every external-storage audio row from MediaStore into songs,
 * albums and artists, and makes sure a LOCAL server preference with user "local" exists. It then
 * deletes the LOCAL entries in the media database and inserts artists, albums and songs. Albums
 * and artists are keyed by their MediaStore id, so each distinct album or artist is stored once,
 * although every song row builds one.
 */
package com.daldemex.player.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.db.ServerPreferenceDbAdapter;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.EntryType;
import com.daldemex.player.server.entities.Media;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;
import com.daldemex.player.server.entities.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileHelper {

    private Context context;
    /**
     * Songs are kept in cursor order, sorted by title ascending.
     */
    private List<Media> songs = new ArrayList();
    /**
     * Keyed by album id; a later row for the same album replaces the object built for an earlier
     * row.
     */
    private Map<Long, Media> albums = new HashMap();
    /**
     * Keyed by artist id, with the same replacement rule as albums.
     */
    private Map<Long, Media> artists = new HashMap();

    public LocalFileHelper(Context context) {
        this.context = context;
    }

    public void refreshLocalMedia() {
        ObvizoPreferences.getInstance(context);
        final UpdateTask updateTask = new UpdateTask();
        com.obvizo.library.helper.Helper.executeTask(updateTask);
    }


    private void getAllSongs() {

        ContentResolver contentResolver = context.getContentResolver();
        Uri songUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sort = android.provider.MediaStore.Audio.Media.TITLE + " ASC";
        // A null projection returns all columns.
        Cursor songCursor = contentResolver.query(songUri, null, null, null, sort);
        // A null or empty cursor leaves all three collections empty. The task then still deletes
        // the LOCAL entries, which leaves the local catalogue empty.
        if (songCursor != null && songCursor.moveToFirst()) {
            int songid = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
            int songTitle = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int size = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE);
            int duration = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
            int songAlbum = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumid = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int songArtist = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int artistid = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            int data = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            do {
                Album album = new Album();
                album.setServer(Server.LOCAL);
                album.setEntryTyp(EntryType.ALBUM);
                album.setUser("local");
                album.setEntryid(String.valueOf(songCursor.getLong(albumid)));
                String name = songCursor.getString(songAlbum);
                // Album ids below 2, or a missing name, give the name "unknown" while the real id
                // is kept as the entry id. For example, a row with album id 1 is stored as
                // "unknown".
                if (songCursor.getLong(albumid) < 2 || name == null || name.length() == 0) name = "unknown";
                album.setName(name);
                album.setTitle(name);
                album.setArtistid(songCursor.getLong(artistid));
                album.initSearchtext();
                albums.put(songCursor.getLong(albumid), album);
                Artist artist = new Artist();
                artist.setServer(Server.LOCAL);
                artist.setEntryTyp(EntryType.ARTIST);
                artist.setUser("local");
                artist.setEntryid(String.valueOf(songCursor.getLong(artistid)));
                name = songCursor.getString(songArtist);
                // Same rule for artists: an id below 2 or an empty name gives "unknown".
                if (songCursor.getLong(artistid) < 2 || name == null || name.length() == 0) name = "unknown";
                artist.setName(name);
                artist.setTitle(name);
                artist.initSearchtext();
                artists.put(songCursor.getLong(artistid), artist);
                // Only building the song is guarded. A row that fails here is logged and skipped,
                // while its album and artist are already recorded.
                try {
                    Song song = new Song();
                    song.setServer(Server.LOCAL);
                    song.setEntryTyp(EntryType.SONG);
                    song.setUser("local");
                    song.setEntryid(String.valueOf(songCursor.getLong(songid)));
                    song.setTitle(songCursor.getString(songTitle));
                    song.setSize(String.valueOf(songCursor.getLong(size)));
                    // MediaStore duration is in milliseconds and is stored as whole seconds, so
                    // 215400 becomes "215".
                    song.setTime(String.valueOf(songCursor.getLong(duration) / 1000));
                    song.setArtistid(songCursor.getLong(artistid));
                    song.setAlbumid(songCursor.getLong(albumid));
                    // The DATA column, the media file's path, is used as the song's URL.
                    song.setUrl(songCursor.getString(data));
                    song.initSearchtext();
                    songs.add(song);
                } catch (Exception ex) {
                    Log.e("error", "Fehler", ex);
                }

            }
            while (songCursor.moveToNext());
        }
        if (songCursor != null) {
            songCursor.close();
        }

    }

    private class UpdateTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            getAllSongs();
            ServerPreferenceDbAdapter prefDb = ServerPreferenceDbAdapter.getInstance(context);
            // Writes a LOCAL preference only when the stored one does not already carry the user
            // "local".
            if (!"local".equals(prefDb.getServerPreference(Server.LOCAL).getUser())) {
                ServerPreference serverPref = new ServerPreference();
                serverPref.setServer(Server.LOCAL);
                serverPref.setUser("local");
                prefDb.persist(serverPref);
            }
            MediaServerDbAdapter db = MediaServerDbAdapter.getInstance(context);
            // Deleting first means that files no longer on the device disappear from the
            // catalogue. Artists and albums are inserted before the songs.
            db.deleteUser(Server.LOCAL);
            db.insert(artists.values());
            db.insert(albums.values());
            db.insert(songs);

            return null;
        }
    }
}
