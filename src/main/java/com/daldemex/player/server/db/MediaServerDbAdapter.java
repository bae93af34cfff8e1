/*
 * Stores media-server entries (songs, tags, playlists, albums and artists) as JSON in one SQLite
 * table, `mediaserver`, keyed by server, user, type and entry id, with a searchtext column that
 * the readers match with LIKE. It also keeps up to ten recent search entries as a single JSON
 * array row in a `searchtext` table. The writers insert and persist choose `_id` values themselves
 * from max(_id). The readers turn each row back into an entity through jsonToMedia, which appends
 * the matching server's auth parameter to song URLs and blanks the auth value inside art links.
 * The server preferences loaded at construction are state shared by all of these: they decide
 * which server and user pairs a search covers and which auth parameter gets appended. Most methods
 * catch and log their own exceptions and return what they built so far, often an empty collection
 * or a default entity, while checkTables recreates a table whenever a probe over its expected
 * columns fails.
 */
package com.daldemex.player.server.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.MediaEntryView;
import com.daldemex.player.server.entities.Album;
import com.daldemex.player.server.entities.Artist;
import com.daldemex.player.server.entities.EntryType;
import com.daldemex.player.server.entities.Media;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;
import com.daldemex.player.server.entities.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database access for media-server rows; obvizoDB and context are not declared here and come from
 * BaseDbAdapter, so the database must be opened through that class before any query runs.
 */
public class MediaServerDbAdapter extends BaseDbAdapter {

    /**
     * Snapshot of the server preferences taken once in the constructor; getServerSql and
     * getAuthParameter read it, and this instance never reloads it.
     */
    private List<ServerPreference> preferences;
    /**
     * One Gson shared by every instance, created lazily in getGson with a date pattern that
     * includes a zone offset.
     */
    private static Gson gson;

    /**
     * Builds a new adapter on every call rather than reusing one, then opens the database through
     * the inherited open before handing it back, so the caller owns this instance.
     */
    public static MediaServerDbAdapter getInstance(Context context) {
        MediaServerDbAdapter mediaServerDbAdapter = new MediaServerDbAdapter(context);
        mediaServerDbAdapter.open(context);
        return mediaServerDbAdapter;
    }

    /**
     * Loads the preference list only and does not open the database; queries need open(context)
     * first, which getInstance does.
     */
    public MediaServerDbAdapter(Context context) {
        ServerPreferenceDbAdapter preferenceDbAdapter = ServerPreferenceDbAdapter.getInstance(context);
        preferences = preferenceDbAdapter.getServerPreferences();
    }

    /**
     * Counts all rows regardless of server or user; if the query fails, anzahl stays 0 and the
     * result is false.
     */
    public boolean existEntries() {
        String sqlString;
        Cursor cursor = null;
        int anzahl = 0;
        try {
            sqlString = "select count(*)  from  mediaserver ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, null);
                cursor.moveToFirst();
                anzahl = cursor.getInt(0);
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    // Close sits in its own try because cursor is still null when rawQuery threw,
                    // and the NullPointerException that follows is swallowed here.
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
        }

        return anzahl > 0;
    }

    /**
     * Loads one row by its `_id` and rebuilds the entity from its type column; with no matching
     * row, getString throws, type stays null, and jsonToMedia then returns null.
     */
    public Media getMedia(long id) {
        Media result = null;
        try {
            String sqlString;
            Cursor cursor = null;
            EntryType type = null;
            String json = null;
            // id is a long, so the concatenated text can only be digits and a sign.
            sqlString = "select type,json  from  mediaserver  where _id = " + id;
            try {
                cursor = obvizoDB.rawQuery(sqlString, null);
                cursor.moveToFirst();
                type = EntryType.valueOf(cursor.getString(0));
                json = cursor.getString(1);
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
            result = jsonToMedia(type, json);
        } catch (Exception e) {
            Helper.sendException(context, e);
        }
        return result;
    }

    /**
     * Returns only rows whose type is SONG, keyed by their `_id` read as an int; ids that match
     * rows of other types, or no row, are simply absent from the map.
     */
    public Map<Integer, Media> getMediaMap(List<Integer> idList) {
        String sqlString;
        Map<Integer, Media> mediaMap = new HashMap<Integer, Media>();
        Cursor cursor = null;
        EntryType type;
        String json;
        StringBuffer inStatement = new StringBuffer("(");
        for (Integer id : idList) {
            inStatement.append(id + ",");
        }
        // The trailing value closes the last comma and keeps the list non-empty: ids [3, 7] give
        // "(3,7,-1000)" and an empty list gives "(-1000)".
        inStatement.append(-1000 + ")");
        try {
            sqlString = "select _id,json,type  from  mediaserver  where _id in " + inStatement.toString();

            try {
                cursor = obvizoDB.rawQuery(sqlString, null);

                while (cursor.moveToNext()) {
                    type = EntryType.valueOf(cursor.getString(2));
                    json = cursor.getString(1);
                    if (type == EntryType.SONG) {
                        mediaMap.put(cursor.getInt(0), jsonToMedia(type, json));
                    }
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
        }

        return mediaMap;
    }

    /**
     * Finds the album by a token inside searchtext built from "al", the lower-cased server short
     * name and the id, e.g. short name "Xy" and id 42 give the pattern '%alxy42al%'. With no match
     * the fresh Album created above is returned; only the first matching row is used.
     */
    public Album getAlbum(Server server, String user, long id) {
        String sqlString;
        Cursor cursor = null;
        Album album = new Album();
        try {
            sqlString = "select json, _id " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and user = ? " +
                    "  and type = '" + EntryType.ALBUM.name() + "' " +
                    "  and searchtext like '%al" + server.getShortname().toLowerCase() + String.valueOf(id) + "al%' ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, new String[]{user});
                if (cursor.moveToNext()) {
                    album = (Album) jsonToMedia(EntryType.ALBUM, cursor.getString(0));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            // Failures while building the query, such as a null server, are logged at info level
            // and leave the default album in place.
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        // When the album points to an artist that can be found, " - " and the artist's name and
        // title are appended to the album's name and title, so the returned entity differs from
        // the stored JSON.
        if (album.getArtistid() > 0) {
            Artist artist = getArtist(server, user, album.getArtistid());
            if (artist != null && artist.getId() > 0) {
                album.setName(album.getName() + " - " + artist.getName());
                album.setTitle(album.getTitle() + " - " + artist.getTitle());
            }
        }

        return album;
    }

    /**
     * Same lookup as getAlbum but with the "ar" token, e.g. short name "Xy" and id 7 give
     * '%arxy7ar%'; an Artist with default fields is returned when nothing matches.
     */
    public Artist getArtist(Server server, String user, long id) {
        String sqlString;
        Cursor cursor = null;
        Artist artist = new Artist();
        try {
            sqlString = "select json, _id " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and user = ? " +
                    "  and type = '" + EntryType.ARTIST.name() + "' " +
                    "  and searchtext like '%ar" + server.getShortname().toLowerCase() + String.valueOf(id) + "ar%' ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, new String[]{user});
                if (cursor.moveToNext()) {
                    artist = (Artist) jsonToMedia(EntryType.ARTIST, cursor.getString(0));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return artist;
    }

    /**
     * Collects the entryid of every album row of this server across all users; the set is empty
     * when the query fails.
     */
    public Set<String> getAlbumIds(Server server) {
        String sqlString;
        Cursor cursor = null;
        Set<String> ids = new HashSet<String>();
        try {
            sqlString = "select entryid " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and type = '" + EntryType.ALBUM + "' ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, null);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return ids;
    }

    /**
     * Same as getAlbumIds for artist rows: every user of the server, entryids only.
     */
    public Set<String> getArtistIds(Server server) {
        String sqlString;
        Cursor cursor = null;
        Set<String> ids = new HashSet<String>();
        try {
            sqlString = "select entryid " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and type = '" + EntryType.ARTIST + "' ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, null);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return ids;
    }

    /**
     * Loads entities of one type for a server and user whose entryid is in the given list; each id
     * is quoted by sqlEscapeString, and the row order comes from the database, not from entryIds.
     */
    public ArrayList<Media> getMediaEntries(Server server, String user, EntryType type, ArrayList<String> entryIds) {
        ArrayList<Media> mediaList = new ArrayList<Media>();
        String sqlString;
        Cursor cursor = null;
        StringBuffer inStatement = new StringBuffer("(");
        for (String entry : entryIds) {
            inStatement.append(DatabaseUtils.sqlEscapeString(entry) + ",");
        }
        // The sentinel keeps the IN list valid after the last comma, also when entryIds is empty.
        inStatement.append(addQuotes("-1000") + ")");
        try {
            sqlString = "select json " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and type = '" + type.name() + "' " +
                    "  and user = ? " +
                    "  and entryid in " + inStatement.toString();
            try {
                cursor = obvizoDB.rawQuery(sqlString, new String[]{user});
                while (cursor.moveToNext()) {
                    mediaList.add(jsonToMedia(type, cursor.getString(0)));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return mediaList;
    }

    /**
     * Maps playlist entries to stored entities by their URL: one query ORs a searchtext LIKE per
     * entry, then each entry is paired with a fetched entity whose searchtext contains "sg" + url
     * + "sg". No server or user filter applies, and the result keeps the playlist order but skips
     * entries with no match.
     */
    public List<MediaEntryView.MediaEntry> getMediaEntries(EntryType entryType,
            List<com.daldemex.player.media.entities.Media> playlistEntries) {
        List<MediaEntryView.MediaEntry> result = new ArrayList<MediaEntryView.MediaEntry>();

        ArrayList<Media> mediaList = new ArrayList<Media>();
        String sqlString;
        Cursor cursor = null;

        // Starting with the always-false 1=2 lets every entry add " or ..." uniformly, and an
        // empty playlist matches no row.
        StringBuffer orString = new StringBuffer(" and (1=2 ");
        for (com.daldemex.player.media.entities.Media playlistEntry : playlistEntries) {
            orString.append(" or searchtext like " + DatabaseUtils.sqlEscapeString("%sg" + playlistEntry.getUrl() + "sg%") + " ");
        }
        orString.append(")");

        try {
            sqlString = "select json " +
                    " from mediaserver " +
                    "  where type = '" + entryType.name() + "' " +
                    orString.toString();
            try {
                cursor = obvizoDB.rawQuery(sqlString, null);
                Media tmpMedia;
                while (cursor.moveToNext()) {
                    tmpMedia = jsonToMedia(entryType, cursor.getString(0));
                    mediaList.add(tmpMedia);
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        MediaEntryView.MediaEntry mediaEntry;
        Media tmpMedia;
        // The inner loop does not stop at the first hit, so when several entities contain the
        // token the last one in mediaList is used.
        for (com.daldemex.player.media.entities.Media playlistEntry : playlistEntries) {
            tmpMedia = null;
            for (Media media : mediaList) {
                // Lower-casing both sides mirrors the LIKE in the query, which in SQLite ignores
                // ASCII case by default.
                if (media.getSearchText().toLowerCase().contains(("sg" + playlistEntry.getUrl() + "sg").toLowerCase())) {
                    tmpMedia = media;
                }
            }
            if (tmpMedia != null) {
                mediaEntry = tmpMedia.toMediaEntry();
                // The entry's text is replaced by the playlist entry's name, so the displayed
                // label comes from the playlist, not from the stored entity.
                mediaEntry.setText(playlistEntry.getName());
                result.add(mediaEntry);
            }
        }

        return result;
    }

    /**
     * Returns every entity of one type for the given server and user, in database order; empty
     * when the query fails.
     */
    public ArrayList<Media> getMediaEntries(Server server, String user, EntryType entryType) {
        ArrayList<Media> mediaList = new ArrayList<Media>();
        String sqlString;
        Cursor cursor = null;
        try {
            sqlString = "select json " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and user = ? " +
                    "  and type = '" + entryType.name() + "' ";
            try {
                cursor = obvizoDB.rawQuery(sqlString, new String[]{user});
                while (cursor.moveToNext()) {
                    mediaList.add(jsonToMedia(entryType, cursor.getString(0)));
                }
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return mediaList;
    }

    /**
     * Deletes every row of the given server for all users at once, with no error handling, so
     * failures reach the caller.
     */
    public void deleteUser(Server server) {
        obvizoDB.execSQL("delete " +
                "   from mediaserver " +
                "  where server = '" + server.name() + "' ");
    }

    /**
     * Loads up to 15 entries of one type (or all with showAll) whose entryid is in ids; null or
     * empty ids return an empty list without a query.
     */
    public ArrayList<MediaEntryView.MediaEntry> getMediaEntries(Server server, String user, EntryType entryType, List<Long> ids, boolean showAll) {
        ArrayList<MediaEntryView.MediaEntry> mediaList = new ArrayList<MediaEntryView.MediaEntry>();

        if (ids == null || ids.size() == 0) {
            return mediaList;
        }

        StringBuffer inStatement = new StringBuffer("(");
        for (Long id : ids) {
            // Each id is written in single quotes to match the text column entryid, e.g. [12, 30]
            // gives "('12','30','-1')".
            inStatement.append("'" + id + "',");
        }
        inStatement.append("'-1')");

        String sqlString;
        Cursor cursor = null;
        try {
            sqlString = "select json, _id " +
                    " from mediaserver " +
                    "  where server = '" + server.name() + "' " +
                    "  and user = ? " +
                    "  and type = '" + entryType.name() + "' " +
                    "  and entryid in " + inStatement.toString();
            // Without showAll the query is capped at 15 rows in database order, not in the order
            // of ids.
            if (!showAll) {
                sqlString += " limit 15 ";
            }
            try {
                cursor = obvizoDB.rawQuery(sqlString, new String[]{user});
                Media tmpMedia;
                while (cursor.moveToNext()) {
                    tmpMedia = jsonToMedia(entryType, cursor.getString(0));
                    mediaList.add(tmpMedia.toMediaEntry());
                }

            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            Log.i("info", "to Ignore:" + e.getMessage());
        }

        return mediaList;
    }

    /**
     * Runs the single-type search once per type and appends the results, so limit applies per
     * type: three types with limit 20 can return up to 60 entries.
     */
    public ArrayList<MediaEntryView.MediaEntry> getSearchEntries(List<EntryType> typeList, String filter, int limit) {
        ArrayList<MediaEntryView.MediaEntry> mediaList = new ArrayList<MediaEntryView.MediaEntry>();

        for (EntryType type : typeList) {
            mediaList.addAll(getSearchEntries(Server.AMP, "xxxx", type, filter, limit));
        }

        return mediaList;
    }

    /**
     * For SEARCH returns the stored recent searches; otherwise queries one type over the visible
     * server and user pairs, optionally narrowed by filter, and labels songs and albums as
     * "<b>title</b><br/>artist name" after loading their artists with a second query.
     */
    public ArrayList<MediaEntryView.MediaEntry> getSearchEntries(Server server, String user, EntryType type, String filter, int limit) {
        ArrayList<MediaEntryView.MediaEntry> mediaList = new ArrayList<MediaEntryView.MediaEntry>();
        ArrayList<Media> mediaEntries = new ArrayList<Media>();
        String sqlString;
        Cursor cursor = null;

        if (filter == null) {
            filter = "";
        }

        if (type == EntryType.SEARCH) {
            mediaList = getLastSearchs();
        } else {
            StringBuffer inArtist = new StringBuffer("(");
            Map<Long, Artist> artistMap = new HashMap<Long, Artist>();

            try {
                String orderField = "_id";
                // Albums and artists are ordered by searchtext; other types keep `_id` order,
                // which is insertion order for rows written by insert.
                if (type == EntryType.ALBUM || type == EntryType.ARTIST) {
                    orderField = "searchtext";
                }
                sqlString = "select json, _id " +
                        " from mediaserver " +
                        "  where type = '" + type.name() + "' " +
                        getServerSql();
                // the search text is bound as a parameter
                String[] selectionArgs = null;
                // An empty or null filter adds no LIKE, so the first limit rows of the type are
                // returned.
                if (!"".equals(filter)) {
                    sqlString += "  and searchtext like ? ";
                    // The filter is normalized by Helper.normalizeSearch before matching and bound
                    // as an argument, wrapped in % for a substring match.
                    selectionArgs = new String[]{"%" + Helper.normalizeSearch(filter) + "%"};
                }
                sqlString += " order by " + orderField + "  limit " + limit;
                try {
                    cursor = obvizoDB.rawQuery(sqlString, selectionArgs);
                    Media tmpMedia;
                    while (cursor.moveToNext()) {
                        tmpMedia = jsonToMedia(type, cursor.getString(0));
                        if (tmpMedia instanceof Song) {
                            Song song = (Song) tmpMedia;
                            // The artist id is put with a null placeholder and added to the IN
                            // list; duplicates in the list do not change the query result.
                            artistMap.put(song.getArtistid(), null);
                            inArtist.append(song.getArtistid() + ",");
                        } else if (tmpMedia instanceof Album) {
                            Album album = (Album) tmpMedia;
                            artistMap.put(album.getArtistid(), null);
                            inArtist.append(album.getArtistid() + ",");
                        }
                        mediaEntries.add(tmpMedia);
                    }
                    // The first cursor is closed here because the variable is reused for the
                    // artist query; the finally block closes only the second one.
                    cursor.close();

                    // The sentinel closes the list, e.g. songs with artist ids 5 and 9 give
                    // "(5,9,-1)"; with no songs or albums it is "(-1)".
                    inArtist.append("-1)");
                    sqlString = "  select json, entryid  " +
                            " from mediaserver " +
                            "  where type = '" + EntryType.ARTIST.name() + "' " +
                            "  and entryid in " + inArtist.toString() +
                            getServerSql();

                    cursor = obvizoDB.rawQuery(sqlString, null);
                    while (cursor.moveToNext()) {
                        try {
                            tmpMedia = jsonToMedia(EntryType.ARTIST, cursor.getString(0));
                            // entryid is parsed as a Long so the key matches getArtistid; a row
                            // whose entryid is not numeric throws here and is only logged, leaving
                            // its placeholder null.
                            artistMap.put(Long.valueOf(cursor.getString(1)), (Artist) tmpMedia);
                        } catch (Exception e) {
                            Log.e("error", "Fehler", e);
                        }
                    }

                    MediaEntryView.MediaEntry mediaEntry;
                    for (Media media : mediaEntries) {
                        mediaEntry = media.toMediaEntry();
                        try {
                            if (media instanceof Song) {
                                // When the artist was not loaded, get returns null and the call
                                // throws; the catch below leaves the plain title in place.
                                mediaEntry.setText("<b>" + mediaEntry.getText() + "</b><br/>" + artistMap.get(((Song) media).getArtistid()).getName());
                            } else if (media instanceof Album) {
                                mediaEntry.setText("<b>" + mediaEntry.getText() + "</b><br/>" + artistMap.get(((Album) media).getArtistid()).getName());
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                        mediaList.add(mediaEntry);
                    }
                } catch (Exception e) {
                    Log.e("error", "Fehler", e);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            } catch (Exception e) {
                Log.i("info", "to Ignore:" + e.getMessage());
            }
        }
        return mediaList;
    }

    /**
     * Builds an SQL tail limiting rows to the server and user pairs whose preference is shown,
     * e.g. two shown pairs give " and ( (server = 'A' and user = 'u1') or (server = 'B' and user =
     * 'u2') )". With none shown it returns " and 1 = 2 ", so the search returns no rows.
     */
    private String getServerSql() {
        String sql = "";
        for (ServerPreference preference : preferences) {
            if (preference.isShow()) {
                if ("".equals(sql)) {
                    sql = " and (";
                } else {
                    sql += " or ";
                }
                sql += " (server = '" + preference.getServer().name() + "'" +
                        " and user = '" + preference.getUser() + "') ";
            }
        }
        if (!"".equals(sql)) {
            sql += " )";
        } else {
            sql = " and 1 = 2 ";
        }
        return sql;
    }

    /**
     * Creates the shared Gson on first use and reuses it afterwards.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        }
        return gson;
    }

    /**
     * Parses the JSON by the row's type: SONG, TAG and PLAYLIST become Song with the auth
     * parameter appended to the URL, SONG and ALBUM also get their art link rewritten by getArt,
     * and ARTIST is parsed as is. A null type returns null, and any type without a case here
     * leaves the result null.
     */
    private Media jsonToMedia(EntryType type, String json) {
        Media result = null;
        Song song;
        Album album;
        Artist artist;

        if (type == null) {
            return null;
        }

        switch (type) {
            case SONG:
                song = getGson().fromJson(json, Song.class);
                // auth hinzufuegen
                song.setUrl(song.getUrl() + getAuthParameter(song.getServer(), song.getUser()));
                song.setArt(getArt(song.getArt()));
                result = song;
                break;
            case TAG:
                song = getGson().fromJson(json, Song.class);
                song.setUrl(song.getUrl() + getAuthParameter(song.getServer(), song.getUser()));
                result = song;
                break;

            case ALBUM:
                album = getGson().fromJson(json, Album.class);
                album.setArt(getArt(album.getArt()));
                result = album;
                break;
            case ARTIST:
                artist = getGson().fromJson(json, Artist.class);
                result = artist;
                break;
            case PLAYLIST:
                song = getGson().fromJson(json, Song.class);
                song.setUrl(song.getUrl() + getAuthParameter(song.getServer(), song.getUser()));
                result = song;
                break;
        }
        return result;
    }

    /**
     * Returns "&" plus the auth parameter of the first preference with the same server and user,
     * e.g. a URL ending in "?id=5" then gets "&" and that parameter appended. LOCAL, no matching
     * preference, or an exception all give an empty string.
     */
    private String getAuthParameter(Server server, String user) {
        if (server == Server.LOCAL) {
            return "";
        }
        try {
            for (ServerPreference preference : preferences) {
                if (preference.getServer() == server &&
                        preference.getUser().equals(user)) {
                    return "&" + preference.getAuthParameter();
                }
            }
        } catch (Exception ex) {
            Log.e("error", "Fehler", ex);
        }
        return "";
    }

    /**
     * Keeps the link up to and including "auth=" and drops the value up to the next '&':
     * "h/art?auth=abc&id=7" becomes "h/art?auth=&id=7" and "h/art?auth=abc" becomes "h/art?auth=".
     * Links without "auth=" and null or empty links come back unchanged, and any exception yields
     * null.
     */
    private String getArt(String art) {
        if (art == null || art.length() == 0) {
            return art;
        }
        try {
            if (art.indexOf("auth=") < 0) {
                return art;
            }
            String prefix = art.substring(0, art.indexOf("auth=") + 5);
            String extension = art.substring(art.indexOf("auth=") + 5);
            // The check is > 0, so an empty value such as "a?auth=&id=7" finds '&' at index 0,
            // takes the else branch, and becomes "a?auth=".
            if (extension.indexOf('&') > 0) {
                extension = extension.substring(extension.indexOf('&'));
            } else {
                extension = "";
            }
            art = prefix + extension;
        } catch (Exception e) {
            art = null;
        }
        return art;
    }

    /**
     * Bulk-inserts entities with ids counted up from the current max(_id), writing each id back
     * into its entity through setId. The same compiled statement is rebound for every row, and a
     * row that fails to bind or execute is logged and skipped while the rest continue.
     */
    public void insert(Collection<Media> mediaList) {
        long idCounter = 0;

        // Up to 600 entities go into one transaction; larger collections run each insert on its
        // own in SQLite's autocommit mode.
        boolean withTransaction = mediaList.size() <= 600;

        try {

            String sqlString;
            Cursor cursor = null;
            try {
                sqlString = "select max(_id)  from mediaserver ";
                cursor = obvizoDB.rawQuery(sqlString, null);
                cursor.moveToFirst();
                // If this read fails, idCounter stays 0 and the first entity gets id 1; with max
                // 41 the entities get 42, 43 and so on.
                idCounter = cursor.getLong(0);
            } catch (Exception e) {

            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //do nothing
                }
            }

            String sql = "insert into mediaserver ( entryid,user,server,type,json,searchtext,_id ) values (?,?,?,?,?,?,?)";
            SQLiteStatement stmt = obvizoDB.compileStatement(sql);

            try {
                if (withTransaction) {
                    obvizoDB.beginTransaction();
                }

                for (Media media : mediaList) {
                    // The counter is raised before the try, so a row that fails still uses up its
                    // id and later rows keep distinct ids.
                    idCounter++;
                    try {
                        media.setId(idCounter);

                        stmt.bindString(1, media.getEntryid());
                        stmt.bindString(2, media.getUser());
                        stmt.bindString(3, media.getServer().name());
                        stmt.bindString(4, media.getEntryTyp().name());
                        stmt.bindString(5, media.toJson());
                        stmt.bindString(6, media.getSearchText());
                        stmt.bindLong(7, media.getId());
                        stmt.execute();
                    } catch (Exception ex) {
                        Log.e("error", "Fehler", ex);
                    }
                }

                // Marked successful only when the loop finishes; endTransaction below then
                // commits, otherwise it rolls back everything in the batch.
                if (withTransaction) {
                    obvizoDB.setTransactionSuccessful();
                }
            } catch (Exception ex) {
                Log.e("error", "Fehler", ex);
            } finally {
                if (withTransaction) {
                    obvizoDB.endTransaction();
                }
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
            // Fehler isoliert abfangen
            Log.e("error", "Fehler", e);
        }
    }

    /**
     * Inserts or updates one entity. Without an id (below 1) it first looks up an existing row
     * with the same server, type and entryid, whatever its user. If one is found its `_id` is
     * reused and the row is updated; otherwise the entity gets max(_id) + 1 and is inserted.
     */
    public void persist(Media media) {
        try {
            String sql;
            String sqlString;
            Cursor cursor = null;
            if (media.getId() < 1) {
                try {
                    sqlString = "select _id  from mediaserver " +
                            "  where server = '" + media.getServer().name() + "' " +
                            "  and type = '" + media.getEntryTyp().name() + "' " +
                            "  and entryid = ?  ";
                    cursor = obvizoDB.rawQuery(sqlString, new String[]{media.getEntryid()});
                    cursor.moveToFirst();
                    // With no matching row, moveToFirst is false and getLong throws; the empty
                    // catch leaves the id below 1, so the insert branch follows.
                    media.setId(cursor.getLong(0));
                } catch (Exception e) {

                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
            if (media.getId() < 1) {
                try {
                    sqlString = "select max(_id)  from mediaserver ";
                    cursor = obvizoDB.rawQuery(sqlString, null);
                    cursor.moveToFirst();
                    // E.g. max(_id) 41 gives the new entity id 42; setId changes the caller's
                    // object as well.
                    media.setId(cursor.getLong(0) + 1);
                } catch (Exception e) {

                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                sql = "insert into mediaserver ( entryid,user,server,type,json,searchtext,_id ) values (?,?,?,?,?,?,?)";
            } else {
                // Every column is rewritten, `_id` included, bound to the same value that the
                // where clause selects.
                sql = "update mediaserver " +
                        "  set entryid = ? , " +
                        "      user = ?, " +
                        "       server = ?, " +
                        "       type = ?, " +
                        "       json = ?, " +
                        "       searchtext = ?," +
                        " _id = ? " +
                        "  where _id = " + media.getId();
            }
            // Parameter order 1 to 7 fits both the insert column list and the update set list, so
            // one binding sequence serves both statements.
            SQLiteStatement stmt = obvizoDB.compileStatement(sql);
            stmt.bindString(1, media.getEntryid());
            stmt.bindString(2, media.getUser());
            stmt.bindString(3, media.getServer().name());
            stmt.bindString(4, media.getEntryTyp().name());
            stmt.bindString(5, media.toJson());
            stmt.bindString(6, media.getSearchText());
            stmt.bindLong(7, media.getId());
            stmt.execute();
        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.e("error", "Fehler", e);
        }
    }

    /**
     * Reads the JSON array in the first row of searchtext, which persistLastSearch always writes
     * as `_id` 1. A missing table, missing row or bad JSON is logged and gives an empty list.
     */
    public ArrayList<MediaEntryView.MediaEntry> getLastSearchs() {
        String sqlString;
        ArrayList<MediaEntryView.MediaEntry> searchList = new ArrayList<MediaEntryView.MediaEntry>();
        MediaEntryView.MediaEntry searchListEntries[];
        String searchString;

        new Timestamp();

        Cursor cursor = null;
        sqlString = "select json  from searchtext ";
        try {
            cursor = obvizoDB.rawQuery(sqlString, null);
            cursor.moveToFirst();
            searchString = cursor.getString(0);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            searchListEntries = gson.fromJson(searchString, MediaEntryView.MediaEntry[].class);

            searchList = new ArrayList<MediaEntryView.MediaEntry>(Arrays.asList(searchListEntries));

        } catch (Exception e) {
            Log.e("error", "Fehler ", e);
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            }
        }

        return searchList;
    }

    /**
     * Puts the new entry first, followed by the stored ones, removes later entries whose text was
     * already seen, keeps at most ten, and writes them back as row 1. E.g. stored [B, A, C] plus
     * new A gives [A, B, C]. A null entry writes nothing.
     */
    public void persistLastSearch(MediaEntryView.MediaEntry mediaEntry) {
        try {
            if (mediaEntry != null) {
                // Ensures both tables exist before reading and writing the search row.
                checkTables();
                final List<MediaEntryView.MediaEntry> searchList = new ArrayList<MediaEntryView.MediaEntry>();
                searchList.add(mediaEntry);
                searchList.addAll(getLastSearchs());

                List<MediaEntryView.MediaEntry> tmpList;
                Set entrySet = new HashSet(); // löscht Dubletten
                tmpList = new ArrayList<MediaEntryView.MediaEntry>(); // wird der Array sein
                for (MediaEntryView.MediaEntry entry : searchList) {
                    if (entrySet.add(entry.getText())) {
                        tmpList.add(entry);
                    }
                }

                // subList keeps the ten newest entries, since the new entry sits at index 0.
                if (tmpList.size() > 10) {
                    tmpList = tmpList.subList(0, 10);
                }

                // insert or replace on fixed `_id` 1 keeps exactly one row that holds the whole
                // list.
                String sql = "insert or replace into searchtext ( _id, json )values (1, ?)";
                SQLiteStatement stmt = obvizoDB.compileStatement(sql);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                stmt.bindString(1, gson.toJson(tmpList.toArray()));
                stmt.execute();
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.i("error", "Fehler", e);
        }
    }

    /**
     * Drops the mediaserver table with all its rows; an error, such as the table not existing, is
     * ignored.
     */
    public void dropTable() {
        try {
            obvizoDB.execSQL("drop table mediaserver");
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Probes each table with a query over its expected columns. If the probe fails, the table is
     * dropped and recreated empty, so all stored rows are lost.
     */
    @Override
    protected void checkTables() {
        String sqlString;
        Cursor cursor = null;
        try {
            try {
                // Naming each column in the subquery makes the probe fail both for a missing table
                // and for a table missing a column.
                sqlString = "select count(*) from  (select _id,entryid,user,server,type,json,searchtext from mediaserver) ";
                cursor = obvizoDB.rawQuery(sqlString, null);
                cursor.moveToFirst();
                cursor.getInt(0);
            } catch (Exception ex) {
                Helper.sendException(context, ex);
                try {
                    // The old table goes first so the create below does not fail on an existing
                    // table.
                    dropTable();
                    // OK, nu anlegen
                    obvizoDB.execSQL("create table mediaserver " +
                            " ( _id integer primary key, " +
                            "    entryid text not null," +
                            "    user text not null," +
                            "    server text not null," +
                            "    type text not null," +
                            "    json text, " +
                            "    searchtext text )");
                    obvizoDB.execSQL("create index i_mediaserver_id on mediaserver (_id) ");
                    obvizoDB.execSQL("create index i_mediaserver_entryid on mediaserver (entryid) ");
                    obvizoDB.execSQL("create index i_mediaserver_type on mediaserver (type) ");
                    obvizoDB.execSQL("create index i_mediaserver_searchtext on mediaserver (searchtext) ");
                } catch (Exception e) {
                    Log.e("error", "error", e);
                }
            }
        } finally {
            try {
                // cursor is null when the probe threw before returning, and the resulting
                // exception is ignored here.
                cursor.close();
            } catch (Exception e) {
                //do nothing
            }
        }
        // searchtext is checked even when mediaserver had to be rebuilt; the cursor variable is
        // reused after the close above.
        try {
            try {
                // falls es die Tabellen noch nicht gibt, diese halt erzeugen
                sqlString = "select count(*) from  (select _id,json from searchtext) ";
                cursor = obvizoDB.rawQuery(sqlString, null);
                cursor.moveToFirst();
                cursor.getInt(0);

            } catch (Exception ex) {
                Helper.sendException(context, ex);
                try {
                    // The drop is attempted separately so a failing drop, e.g. when no table
                    // exists, still lets the create run.
                    obvizoDB.execSQL("drop table searchtext");
                } catch (Exception e) {
                    Log.e("error", "error", e);
                }

                try {
                    obvizoDB.execSQL("create table searchtext " +
                            " ( _id integer primary key , " +
                            "   json text" +
                            " )");
                } catch (Exception e) {
                    Log.e("error", "error", e);
                }
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * A MediaEntry that also carries artist and album ids; being a non-static inner class, each
     * instance holds a reference to its enclosing adapter.
     */
    private class ServerMediaEntry extends MediaEntryView.MediaEntry {
        private long artistid;
        private long albumid;
    }

}
