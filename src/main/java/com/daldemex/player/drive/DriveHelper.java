/*
 * Turns a flat list of Drive files into Song objects, treating each folder as an album and the
 * folder above it as that album's artist. computeFiles makes three passes over shared state: it
 * first records each folder in aaMap under the string form of its id's hashCode, then names each
 * album's artist from the parent folder's entry, and finally builds a Song for every non-folder
 * file, linking it to its parent folder's album and artist ids. The maps and the song list persist
 * on the instance, so repeated calls add to earlier results.
 */
package com.daldemex.player.drive;

import android.content.Context;
import android.util.Log;

import com.daldemex.player.helper.Helper;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveHelper {
    private Context context;


    public DriveHelper(Context context) {
        this.context = context;
    }

    /**
     * Keyed by String.valueOf(folderId.hashCode()); parent ids are turned into keys the same way,
     * so a parent lookup finds an entry only when the parent folder was in the same list of files.
     */
    private Map<String, AlbumArtist> aaMap = new HashMap<String, AlbumArtist>();
    private List<Song> songs = new ArrayList<Song>();
    private Map<String, Album> albums = new HashMap<String, Album>();
    private Map<String, Artist> artists = new HashMap<String, Artist>();

    public void computeFiles(List<com.google.api.services.drive.model.File> files,String user) {
        for (com.google.api.services.drive.model.File file : files) {
            if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                AlbumArtist aa = new AlbumArtist();
                aa.setAlbumId(String.valueOf(file.getId().hashCode()));
                aa.setAlbumName(file.getName());
                // With several parents the loop keeps overwriting, so only the last parent becomes
                // the artist.
                for (String s : file.getParents())
                    aa.setArtistId(String.valueOf(s.hashCode()));
                Helper.log(" file id " + file.getId());
                aaMap.put(String.valueOf(file.getId().hashCode()), aa);
            }

        }
        for (AlbumArtist albumArtist : aaMap.values()) {
            if (albumArtist.getArtistId() != null && albumArtist.getArtistId().length() > 0) {
                Helper.log("artistid " + albumArtist.getArtistId());
                // If the parent folder was not among the files, get returns null and the
                // getAlbumName call throws; the catch logs it and leaves the artist name null.
                try {
                    // the artist id already is the map key of the parent folder
                    albumArtist.setArtistName(aaMap.get(albumArtist.getArtistId()).getAlbumName());
                } catch (Exception ex) {
                    Log.e("error", "Fehler", ex);
                }
            }
            Helper.log("artistname " + albumArtist.getArtistName());
            Helper.log("albumid " + albumArtist.getAlbumId());
            Helper.log("albumname " + albumArtist.getAlbumName());
        }
        for (com.google.api.services.drive.model.File file : files) {
            if (!file.getMimeType().equals("application/vnd.google-apps.folder")) {
                Song song = new Song();
                song.setEntryid(file.getId());
                song.setTitle(file.getName());
                song.setTitle(file.getName());
                song.setSize(String.valueOf(file.getSize()));
                song.setServer(Server.DRIVE);
                song.setUser(user);
                song.setUrl(file.getWebContentLink());
                try {
                    for (String s : file.getParents()) {
                        AlbumArtist aa = aaMap.get(String.valueOf(s.hashCode()));
                        if (aa != null) {
                            // Both ids are decimal strings of int hash codes, e.g. "-1234", so
                            // Integer.valueOf parses them back; an album whose folder had no
                            // parent has a null artist id, so the artist parse throws after the
                            // album id is already set, and the catch still lets the song be added.
                            song.setAlbumid(Integer.valueOf(aa.getAlbumId()));
                            song.setArtistid(Integer.valueOf(aa.getArtistId()));
                        }
                    }
                } catch (Exception ex) {
                    Log.e("error", "Fehler", ex);
                }
                songs.add(song);
            }
        }
        for (Song song : songs) {
            Helper.log("songname " + song.getTitle());
            Helper.log("albumname " + song.getAlbumid());
            Helper.log("artistname " + song.getArtistid());
        }
    }


    private class AlbumArtist {
        private String albumId;
        private String albumName;
        private String artistName;
        private String artistId;

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getArtistId() {
            return artistId;
        }

        public void setArtistId(String artistId) {
            this.artistId = artistId;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }
    }

}
