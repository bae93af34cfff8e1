package com.daldemex.player.fm.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.Playlist.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasse f√ºr das Zugreifen auf die Datenbank Tabelle Playlist
 * 
 * 
 */
public class FmPlaylistDbAdapter extends BaseDbAdapter {

    @Override
    protected void checkTables() {
        // wird in initPlaylist() ausgef√ºhrt
    }

    /**
     * Pr√ºfung, ob notwendige Tabellen existieren, ansonsten Anlegen
     */
    public void initPlaylist() {
        // Reused for both probe queries and stays null if the first rawQuery throws; the finally
        // block wraps close() in its own try so that case does not escape.
        Cursor anzLines = null;

        try {
            // Naming the columns makes the query throw when the table or any of these columns is
            // missing, and that throw is what starts the rebuild in the catch block; the count
            // itself is never used.
            String sqlString = "select count(*) from  (select name, type, sortid from radioplaylist) ";
            /*
              Pruefung, ob Tabelle radioplaylist existiert
            */
            anzLines = obvizoDB.rawQuery(sqlString, null);
            anzLines.moveToFirst();
            // Anzahl gefundene Zeilen
            int i = anzLines.getInt(0);

            // Closed here because the variable is reassigned to the second cursor, and the finally
            // block only sees whichever cursor is held last.
            anzLines.close();


            // Same probe for the entry table; a failure here also lands in the catch block and
            // rebuilds radioplaylist.
            sqlString = "select count(*) from  (select playlistid,name,url,sortid from radioplaylistentry) ";
            /*
              Pr√ºfung, ob notwendige Tabelle radioplaylistentry existiert
            */
            anzLines = obvizoDB.rawQuery(sqlString, null);
            anzLines.moveToFirst();
            // Anzahl gefundene Zeilen
            i = anzLines.getInt(0);

            anzLines.close();


        } catch (Exception e) {
            // Only radioplaylist is dropped. radioplaylistentry is only created, so if it already
            // exists its create fails, the message is logged and its rows stay.
            Helper.sendException(context, e);


            // Drop errors, such as the table not existing yet, are ignored so that the create
            // below still runs.
            try {
                /*
                  Tabelle l√∂schen
                */
                obvizoDB.execSQL("drop table radioplaylist");
            } catch (Exception e1) {
            }

            // The new table is seeded with one playlist named LAST_PLAYED of type A_LAST and
            // sortid 1. getLastPlaylist and getPlaylistIdByType(A_LAST) find it by that type, and
            // replacePlaylistName swaps the name for translated text.
            try {
                /*
                  Tabelle neu anlegen
                */
                obvizoDB.execSQL("create table radioplaylist  ( _id integer primary key autoincrement,    name text not null, type text not null,sortid integer )");

                /*
                  Standard LASTPLAYED anlegen
                */
                obvizoDB.execSQL("insert into radioplaylist  (name, type,sortid )    values    ('LAST_PLAYED', '" + Playlist.Type.A_LAST.toString() + "',1 )");


            } catch (Exception e2) {
            }


            // Entries link to a playlist only by the playlistid value, with no foreign key, so
            // removing a radioplaylist row does not remove its entries.
            try {
                /*
                  Tabelle neu anlegen
                */
                obvizoDB.execSQL("create table radioplaylistentry  ( _id integer primary key autoincrement,    playlistid integer not null,    name text not null,    url text not null,   sortid integer) ");

            } catch (Exception e2) {
                Log.i("info", e2.getMessage());
            }
        } finally {
            try {
                anzLines.close();
            } catch (Exception e2) {
            }
        }


    }

    /**
     * Pr√ºfung, ob notwendige Tabellen existieren, ansonsten Anlegen
     */
    public void initPlaylistHistory() {
        Cursor anzLines = null;

        try {
            // Probe for the history table: it throws if the table or any of the named columns is
            // missing.
            String sqlString = "select count(*) from  (select createtime,name, url from radioplayhistory) ";
            /*
              Pruefung, ob Tabelle radioplayhistory existiert
            */
            anzLines = obvizoDB.rawQuery(sqlString, null);
            anzLines.moveToFirst();
            // Anzahl gefundene Zeilen
            int i = anzLines.getInt(0);

            anzLines.close();

        } catch (Exception e) {
            // Unlike initPlaylist, this path drops and rebuilds the history table, so any rows it
            // held are gone afterwards.
            Helper.sendException(context, e);

            try {
                /*
                  Tabelle l√∂schen
                */
                obvizoDB.execSQL("drop table radioplayhistory");
            } catch (Exception e1) {
            }

            try {
                /*
                  Tabelle neu anlegen
                */
                obvizoDB.execSQL("create table radioplayhistory  ( _id integer primary key autoincrement,    createtime DATE,    name text not null,    url text not null) ");

                // The createtime index serves the 30-day purge in insertPlayHistory and the
                // max(createtime) ordering; the url index serves the joins with stationlist and
                // the deletes by url.
                obvizoDB.execSQL("create index i_radioplayhistory_createtime on radioplayhistory (createtime) ");

                obvizoDB.execSQL("create index i_radioplayhistory_url on radioplayhistory (url) ");

            } catch (Exception e2) {
                Log.i("info", e2.getMessage());
            }
        } finally {
            try {
                anzLines.close();
            } catch (Exception e2) {
            }
        }

    }

    /**
     * Nun kann die Reihenfolge der Playlist auf oben oder unten gesetzt werden. Die Playlistdaten werden dabei mit den
     * Zeilenummern neu geschrieben oder ergaenzt.
     *
     * @param upDown      gibt an, ob ein Eintrag nach oben oder unten verschoben wird
     * @param playlistgew der Eintrag, der bewegt wurde
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void movePlaylist(Playlist playlistgew, BaseDbAdapter.Move upDown) throws SQLException {
        // Runs before the transaction starts, because initPlaylist may itself drop and create
        // tables.
        initPlaylist();

        obvizoDB.beginTransaction();
        try {
            Crypt cryptObj = Crypt.getInstance();
            cryptObj.init();


            // Ids are collected in the current sortid order as strings, because moveUpDown takes
            // and returns lists of strings.
            String nativeSQL = "select  _id from radioplaylist  order by sortid ";
            ArrayList<String> idStringList = new ArrayList<>();
            ArrayList<String> idStringSortList = new ArrayList<>();
            String idString;

            Cursor curs = obvizoDB.rawQuery(nativeSQL, null);
            try {

                // When the cursor is null, idStringSortList stays the empty list and no row is
                // rewritten.
                if (curs != null) {
                    while (curs.moveToNext()) {

                        int id = curs.getInt(0);

                        idString = String.valueOf(id);

                        idStringList.add(idString);
                    }

                    //
                    //	Funktion aufrufen
                    //
                    idStringSortList = moveUpDown(idStringList, String.valueOf(playlistgew.getId()), upDown);
                }


                //
                // Jetzt die Zeilen neu speichern
                // 
                nativeSQL = "update radioplaylist    set sortid =  ?  where _id =  ? ";

                // One compiled statement is rebound for each row. sortid becomes a dense 1..n in
                // the order moveUpDown returned: for example, ids [4,7,9] reordered to [4,9,7]
                // give 4→1, 9→2, 7→3.
                SQLiteStatement write = obvizoDB.compileStatement(nativeSQL);

                int sort = 0;
                for (String tok1 : idStringSortList) {
                    sort = sort + 1;
                    write.bindLong(1, sort);
                    write.bindLong(2, Integer.valueOf(tok1).intValue());
                    write.execute();

                }

            } catch (Exception e) {
            } finally {
                try {
                    curs.close();
                } catch (Exception e2) {
                }

            }

            // Reached even when the inner block threw, since that exception is caught above;
            // updates executed before the failure are committed.
            obvizoDB.setTransactionSuccessful();
        } finally {
            obvizoDB.endTransaction();
        }

    }

    /**
     * Liefert den Cursor auf alle Playlisten.
     *
     */
    public Cursor getAllPlaylistsCursor() throws SQLException {
        // The caller owns the returned cursor and must close it. Its columns are _id, name,
        // sortid, type in that order, and getAllPlaylists reads them by position.
        initPlaylist();

        String nativeSQL = "select _id, name,sortid,type from radioplaylist order by sortid ";
        return obvizoDB.rawQuery(nativeSQL, null);
    }

    /**
     * Liest alle Playlisten.
     *
     */
    public List<Playlist> getAllPlaylists() throws SQLException {
        Cursor curs = null;

        // On any error this list is returned with the playlists read so far, never null.
        List<Playlist> plList = new ArrayList<>();
        try {


            curs = getAllPlaylistsCursor();

            while (curs.moveToNext()) {
                Playlist pl = new Playlist();
                pl.setId(curs.getInt(0));

                pl.setName(curs.getString(1));

                // Type.valueOf throws for a stored type string that is not an enum constant; that
                // ends the loop, the exception is reported, and the earlier rows are still
                // returned. sortid is not copied.
                Type type2 = Playlist.Type.valueOf(curs.getString(3));
                pl.setType(type2);

                plList.add(pl);


            }

        } catch (Exception e) {
            Helper.sendException(context, e);

        } finally {
            try {
                curs.close();
            } catch (Exception e2) {
            }

        }


        return plList;
    }

    /**
     * Liefert die LastPlaylist.
     *
     */
    public Playlist getLastPlaylist() throws SQLException {
        List<Playlist> allPlaylists = getAllPlaylists();

        Playlist plreturn = null;

        // If several rows have type A_LAST, the last one in sortid order wins; the result is null
        // when there is none.
        for (Playlist pl : allPlaylists) {
            if (pl.getType() == Type.A_LAST) {
                plreturn = pl;
            }
        }


        return plreturn;
    }


    /**
     * Liefert den Cursor auf alle normalen Playlisten (NORMAL)
     *
     * 
     */
    public Cursor getNormalPlaylistsCursor() throws SQLException {
        initPlaylist();

        // Only D_NORMAL playlists are returned. There is no order by, so row order is whatever
        // SQLite yields.
        String nativeSQL = "select _id, name from radioplaylist " + "where type = '" + Playlist.Type.D_NORMAL.toString() + "' ";

        return obvizoDB.rawQuery(nativeSQL, null);
    }

    /**
     * Liefert alle Eintraege einer Playlist.
     *
     * @param playlistId
     *            der Playlist
     */
    public ArrayList<FMPlaylistEntry> getPlaylistEntries(int playlistId) {
        initPlaylist();

        ArrayList<FMPlaylistEntry> plList = new ArrayList<>();

        // Inner join with stationlist on the stored url, so an entry whose url has no stationlist
        // row is left out. country comes from stationlist.
        String nativeSQL = "select a._id as _id ,a.name as name,a.url as url, b.country as country  from radioplaylistentry a, stationlist b " + "where a.url = b.url  and a.playlistid = " + playlistId + " order by a.sortid ";

        Cursor curs = obvizoDB.rawQuery(nativeSQL, null);

        Crypt cryptObj = Crypt.getInstance();
        cryptObj.init();


        try {


            while (curs.moveToNext()) {
                FMPlaylistEntry pl = new FMPlaylistEntry();
                pl.setId(curs.getInt(0));

                pl.setName(curs.getString(1));

                // On a decrypt failure the exception is reported, Crypt is initialised again and
                // decrypt is tried once more. A second failure escapes to the outer catch, which
                // stops reading and returns the entries collected so far.
                try {
                    pl.setUrl(cryptObj.decrypt(curs.getString(2)));
                } catch (Exception e) {

                    Helper.sendException(context, e);

                    cryptObj.init();
                    pl.setUrl(cryptObj.decrypt(curs.getString(2)));
                }

                pl.setUrl(cryptObj.decrypt(curs.getString(2)));

                pl.setCountry(curs.getString(3));


                plList.add(pl);

            }

        } catch (Exception e) {
            Helper.sendException(context, e);

        } finally {
            curs.close();
        }


        return plList;
    }

    /**
     * F√ºgt einen Eintrag in eine Playlist ein.
     *
     * @param playlistId         die id der Playlist
     * @param name               des Playlisteneintrags
     * @param url                des Playlisteneintrags
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void insertPlaylistEntry(int playlistId, String name, String url) throws SQLException {

        initPlaylist();

        // anzCount counts rows in this playlist with the same name and url; any nonzero count
        // skips the insert further down.
        String nativeSQL = "select  count(*) from radioplaylistentry  " + "where name = '" + quoteSql(name) + "' and url =  '" + quoteSql(url) + "' and playlistid =  " + playlistId;

        Cursor curs = obvizoDB.rawQuery(nativeSQL, null);
        curs.moveToFirst();
        int anzCount = curs.getInt(0);
        curs.close();

        // max(sortid) is NULL for an empty playlist, and Android's SQLite cursor returns 0 for it,
        // so the first entry gets sortid 1. Later entries get max+1, for example max 5 gives 6.
        nativeSQL = "select  max(sortid) from radioplaylistentry  " + "where playlistid =  " + playlistId;

        curs = obvizoDB.rawQuery(nativeSQL, null);
        int i = 1;
        try {
            curs.moveToFirst();
            i = curs.getInt(0);
            i = i + 1;

        } catch (Exception e) {
        } finally {
            try {
                curs.close();
            } catch (Exception e2) {
            }

        }

        if (anzCount == 0) {
            obvizoDB.beginTransaction();
            try {

                Crypt cryptObj = Crypt.getInstance();
                cryptObj.init();

                /*
                 * verschlüsselte url muss mit AA anfangen.
                 */
                nativeSQL = "insert into radioplaylistentry  (playlistid,name,url,sortid) values  (" + playlistId + ",'" + quoteSql(name) + "','AA" + cryptObj.obfuscate(url) + "'," + i + ")";

                obvizoDB.execSQL(nativeSQL);

                obvizoDB.setTransactionSuccessful();
            } finally {
                obvizoDB.endTransaction();
            }
        }
    }

    /**
     * Nun kann die Reihenfolge eines Playlist Eintrags auf oben oder unten gesetzt werden. Die Playlistdaten werden dabei mit den
     * Zeilenummern neu geschrieben oder ergaenzt.
     *
     * @param upDown      gibt an, ob der Eintrag nach oben oder unten verschoben wird
     * @param objgew      der Eintrag, der bewegt wurde
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void movePlaylistEntry(FMStation objgew, BaseDbAdapter.Move upDown, int playlistId) throws SQLException {
        initPlaylist();
        obvizoDB.beginTransaction();
        try {
            Crypt cryptObj = Crypt.getInstance();
            cryptObj.init();


            //
            // Zeilenummer entsprechend entweder up oder down
            // bestimmen
            //
            String nativeSQL = "select  url from radioplaylistentry  " + "where playlistId =  " + playlistId + " order by sortid ";
            ArrayList<String> idStringList = new ArrayList<>();
            ArrayList<String> idStringSortList = new ArrayList<>();
            String idString;

            Cursor curs = obvizoDB.rawQuery(nativeSQL, null);
            try {

                // The moved entry is found by rebuilding its stored form from objgew.getUrl(), so
                // that url must encode to exactly the value insertPlaylistEntry saved.
                if (curs != null) {
                    while (curs.moveToNext()) {

                        idString = curs.getString(0);


                        idStringList.add(idString);
                    }

                    //
                    //	Funktion aufrufen
                    //
                    /*
                     * verschlüsselte url muss mit AA beginnen
                     */
                    idStringSortList = moveUpDown(idStringList, "AA" + cryptObj.obfuscate(objgew.getUrl()), upDown);
                }


                //
                // Jetzt die Zeilen neu speichern
                // 
                nativeSQL = "update radioplaylistentry    set sortid =  ?  where url =  ?  and playlistid =  ? ";

                // The update matches on url within this playlist only, so other playlists keep their
                // own sortid for the same station.
                SQLiteStatement write = obvizoDB.compileStatement(nativeSQL);

                // sortid becomes 1..n in the returned order. If the same url appears twice in this
                // playlist, both rows end with the sortid of the later position, because each
                // update matches every row with that url.
                int sort = 0;
                for (String tok1 : idStringSortList) {
                    sort = sort + 1;
                    write.bindLong(1, sort);
                    write.bindString(2, tok1);
                    write.bindLong(3, playlistId);
                    write.execute();

                }

            } catch (Exception e) {
            } finally {
                try {
                    curs.close();
                } catch (Exception e2) {
                }

            }

            obvizoDB.setTransactionSuccessful();
        } finally {
            obvizoDB.endTransaction();
        }

    }


    /**
     * L√∂scht einen Eintrag aus einer Playlist.
     *
     * @param plType     der Playlisttyp
     * @param playlistid die id der Playlist
     * @param mediaurl   des Playlisteneintrags
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void deletePlaylistEntry(Type plType, int playlistid, String mediaurl) throws SQLException {
        initPlaylist();


        Crypt cryptObj = Crypt.getInstance();
        cryptObj.init();


        String nativeSQL;


        switch (plType) {
            case A_LAST:
            case B_RECENT:
                nativeSQL = "delete from radioplayhistory where  url = '" + quoteSql(mediaurl) + "'";
                obvizoDB.execSQL(nativeSQL);

                break;
            case D_NORMAL:
                nativeSQL = "delete from radioplaylistentry where playlistid = " + playlistid + " and url in ('" + cryptObj.encrypt(mediaurl) + "','AA" + cryptObj.obfuscate(mediaurl) + "')";
                obvizoDB.execSQL(nativeSQL);
                break;
            default:
                break;


        }

    }

    /**
     * L√∂scht alle Eintr√§ge aus einer Playlist.
     *
     * @param playlistId die id der Playlist
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void deletePlaylistEntries(int playlistId) throws SQLException {
        initPlaylist();
        // A second adapter is opened only to read the playlist type, and it is closed before this
        // adapter's transaction begins.
        FmPlaylistDbAdapter pladb = new FmPlaylistDbAdapter();
        pladb.open(context);
        Playlist pl = pladb.getPlaylist(playlistId);
        pladb.close();
        obvizoDB.beginTransaction();
        try {

            String nativeSQL;

            // For A_LAST and B_RECENT the whole history table is emptied, not one playlist. Every
            // other type deletes only this playlist's entry rows.
            switch (pl.getType()) {

                case A_LAST:
                case B_RECENT:
                    nativeSQL = "delete from radioplayhistory";
                    obvizoDB.execSQL(nativeSQL);
                    break;
                case D_NORMAL:
                default:
                    nativeSQL = "delete from radioplaylistentry where playlistid = " + playlistId;
                    obvizoDB.execSQL(nativeSQL);
                    break;
            }


            obvizoDB.setTransactionSuccessful();
        } finally {
            obvizoDB.endTransaction();
        }

    }


    /**
     * Liest eine Playlist.
     *
     * @param plId
     *            des Playlist
     * @return Playlist
     * @throws SQLException
     *             bei Fehlererkennung in der Datenbank
     */
    public Playlist getPlaylist(int plId) throws SQLException {
        initPlaylist();

        Playlist pl = new Playlist();
        Cursor curs = null;
        // For plId <= 0 no query runs and a new, unfilled Playlist is returned. When no row
        // matches, getInt on the empty cursor throws, the error is only logged, and the object is
        // returned as filled so far.
        if (plId > 0) {
            try {
                curs = obvizoDB.query(true, "radioplaylist", new String[] { "_id", "name", "type" }, "_id=" + plId, null, null, null, null,
                    null);
                if (curs != null) {
                    curs.moveToFirst();
                    pl.setId(curs.getInt(0)); // id
                    pl.setName(curs.getString(1)); // name
                    Type type = Playlist.Type.valueOf(curs.getString(2));
                    pl.setType(type); // Type
                    curs.close();
                }
            } catch (Exception e) {
                Log.i("error", "Fehler", e);

            } finally {
                try {
                    curs.close();
                } catch (Exception e2) {
                    Log.i("error", "Fehler", e2);
                }

            }

        }

        return pl;
    }


    /**
     * Liest Id einer Playlist ueber den Typ.
     *
     * @param plType
     *            der Playlist
     * @return playlistid
     * @throws SQLException
     *             bei Fehlererkennung in der Datenbank
     */
    public int getPlaylistIdByType(Type plType) throws SQLException {
        initPlaylist();

        // Returns the _id of the first row with this type, or 0 when none exists; in that case
        // getInt on the empty cursor throws and the exception is reported.
        String nativeSQL = "select  _id from radioplaylist  " + "where type = '" + plType.toString() + "'";
        int plid = 0;


        Cursor curs = null;
        try {
            curs = obvizoDB.rawQuery(nativeSQL, null);
            curs.moveToFirst();
            plid = curs.getInt(0);
        } catch (Exception e) {
            Helper.sendException(context, e);

        }
        if (curs != null) curs.close();
        return plid;
    }

    /**
     * Speichert eine Playlist.
     *
     * @param pl der Playlist
     * @throws SQLException
     *             bei Fehlererkennung in der Datenbank
     */
    public int updatePlaylist(Playlist pl) {
        initPlaylist();


        String nativeSQL;
        int id = 0;
        // A positive id updates name and type in place and keeps sortid; any other id appends a
        // new row.
        if (pl.getId() > 0) {
            nativeSQL = "update radioplaylist   set name = '" + quoteSql(pl.getName()) + "',       type = '" + pl.getType().toString() + "'  where _id = " + pl.getId();

            obvizoDB.execSQL(nativeSQL);
            id = pl.getId();
        } else {
            nativeSQL = "select  max(sortid) from radioplaylist";

            Cursor curs = obvizoDB.rawQuery(nativeSQL, null);
            // The initial 2 only survives if the query throws. Otherwise i is max(sortid)+1, for
            // example 4 when the highest sortid is 3, or 1 on an empty table.
            int i = 2;
            try {
                curs.moveToFirst();
                i = curs.getInt(0);
                i = i + 1;

            } catch (Exception e) {
            } finally {
                try {
                    curs.close();
                } catch (Exception e2) {
                }

            }


            obvizoDB.beginTransaction();
            try {


                nativeSQL = "insert into radioplaylist  (name,type,sortid) values  ('" + quoteSql(pl.getName()) + "','" + pl.getType().toString() + "'," + i + ")";


                obvizoDB.execSQL(nativeSQL);

                obvizoDB.setTransactionSuccessful();
            } finally {
                obvizoDB.endTransaction();
            }


            // The new id is read back by name. If several playlists share that name, the newest row
            // (highest _id) is used.
            nativeSQL = "select  _id from radioplaylist  where name = '" + quoteSql(pl.getName()) + "' order by _id desc";
            curs = obvizoDB.rawQuery(nativeSQL, null);


            // If no row is found, id stays 0, the same value the caller gets for a failed insert.
            try {
                curs.moveToFirst();
                id = curs.getInt(0);
            } catch (Exception e) {
            } finally {
                try {
                    curs.close();
                } catch (Exception e) {
                }
            }

        }

        return id;

    }

    /**
     * L√∂scht eine Playlist.
     *
     * @param pl
     *            die Playlist
     * @throws SQLException
     *             bei Fehlererkennung in der Datenbank
     */
    public void deletePlaylist(Playlist pl) {
        initPlaylist();
        // Only the radioplaylist row is removed; its radioplaylistentry rows stay.
        // deletePlaylistEntries reads the playlist's type, so it has to run before this method to
        // clear them.
        if (pl.getId() > 0) {


            obvizoDB.beginTransaction();
            try {

                String s1 = "delete from radioplaylist  where _id = " + pl.getId();

                obvizoDB.execSQL(s1);

                obvizoDB.setTransactionSuccessful();
            } finally {
                obvizoDB.endTransaction();
            }

        }

    }

    /**
     * Speichert einen gespielten Sender in der History Datenbank und entfernt Eintr√§ge, die √§lter als 30 Tage sind.
     *
     * @param url               die url des Senders
     * @param name              der Name des Senders
     */
    public void insertPlayHistory(String url, String name) {

        Crypt cryptObj = Crypt.getInstance();

        // Encoded the same way as insertPlaylistEntry, so history urls and entry urls share one
        // stored form.
        String url2 = "AA" + cryptObj.obfuscate(url);


        initPlaylistHistory();

        
        obvizoDB.beginTransaction();
        try {


            // DATETIME('NOW') stores UTC text as 'YYYY-MM-DD HH:MM:SS', so comparing it as text
            // against datetime('now','-30 days') orders correctly.
            String nativeSQL = "insert into radioplayhistory  (createtime,name,url) values  (DATETIME('NOW'),  '" + quoteSql(name) + "',  '" + url2 + "')";


            obvizoDB.execSQL(nativeSQL);


            // Pruning runs on every insert, inside the same transaction. For example, a row played
            // 31 days ago is removed the next time any station is played.
            nativeSQL = "delete from radioplayhistory where createtime < datetime('now','-30 days')";

            obvizoDB.execSQL(nativeSQL);


            obvizoDB.setTransactionSuccessful();
        } finally {
            obvizoDB.endTransaction();
        }


    }

    /**
     * L√∂scht alle Eintr√§ge aus der History.
     *
     * @throws SQLException bei Fehlererkennung in der Datenbank
     */
    public void clearPlayHistory() throws SQLException {
        // Rows only; the table and its indexes stay in place.
        initPlaylistHistory();

        String nativeSQL = "delete from radioplayhistory ";
        obvizoDB.execSQL(nativeSQL);

    }

    /**
     * Liefert die ids der zuletzt geh√∂rten Sender (h√∂chstens 20) als kommagetrennte Liste.
     * 
     **/
    public String getHistoryIds() {

        String allIds = "";

        // Calls initPlaylist rather than initPlaylistHistory. If radioplayhistory does not exist,
        // the query fails and an empty string is returned.
        initPlaylist();

        // The ids are stationlist _id values, not history ids. Each station appears once with its
        // latest play time, newest first, and at most 20 are returned.
        String nativeSQL = " select _id from  (select b._id as _id, max(a.createtime) as lastplayed from radioplayhistory a,  stationlist b " + " where a.url = b.url  group by b._id " + " ) " + " order by lastplayed desc  limit 20 ";

        Cursor curs = null;


        try {
            curs = obvizoDB.rawQuery(nativeSQL, null);


            while (curs.moveToNext()) {

                Integer id = curs.getInt(0);

                // Every id is followed by a comma, so three stations give for example '12,5,40,',
                // and no rows give the empty string.
                allIds = allIds + String.valueOf(id) + ",";
            }
        } catch (Exception e) {
            Log.e("error", "Fehler", e);
            allIds = "";
        } finally {
            if (curs != null) curs.close();
        }


        return allIds;

    }

    /**
     * Liefert die zuletzt gespielten Sender.
     * 
     * @return Liste der Eintr√§ge
     */
    public ArrayList<FMPlaylistEntry> getLastPlayed() {
        // Default auf die letzten 30 Eintr√§ge setzen
        return getLastPlayed(30);

    }

    /**
     * Liefert die zuletzt gespielten Sender.
     *
     * @param howmuch
     *            letzte Eintr√§ge
     * @return Liste der Eintr√§ge
     */
    public ArrayList<FMPlaylistEntry> getLastPlayed(int howmuch) {

        initPlaylistHistory();

        ArrayList<FMPlaylistEntry> plList = new ArrayList<>();

        // Grouping by name, url and country keeps one row per station and name. By SQLite's
        // bare-column rule for max(), _id comes from the row with the latest createtime. howmuch
        // caps the count, and a negative value means no limit in SQLite.
        String nativeSQL = "select _id, name,url,country from" + " (select * from" + " (select a._id as _id, a.name as name ,a.url as url,max(createtime) as createtime,b.country as country"

        + " from radioplayhistory a, stationlist b" + " where a.url = b.url"

        + " group by name,url,country" + " ) order by createtime desc) limit " + howmuch;


        Crypt cryptObj = Crypt.getInstance();
        cryptObj.init();

        Cursor curs = null;


        try {
            curs = obvizoDB.rawQuery(nativeSQL, null);


            while (curs.moveToNext()) {
                FMPlaylistEntry pl = new FMPlaylistEntry();
                pl.setId(curs.getInt(0));

                pl.setName(curs.getString(1));

                // Same decrypt retry as in getPlaylistEntries: the exception is reported, Crypt is
                // initialised again, and a second failure ends the loop with the entries read so
                // far.
                try {
                    pl.setUrl(cryptObj.decrypt(curs.getString(2)));
                } catch (Exception e) {

                    Helper.sendException(context, e);

                    cryptObj.init();
                    pl.setUrl(cryptObj.decrypt(curs.getString(2)));
                }

                pl.setCountry(curs.getString(3));

                plList.add(pl);

            }

        } catch (Exception e) {
            Helper.sendException(context, e);

        } finally {
            try {
                curs.close();
            } catch (Exception e2) {
            }

        }


        return plList;
    }

    /**
     * Liefert die am h√§ufigsten gespielten Sender (h√∂chstens 30), absteigend nach H√§ufigkeit sortiert.
     *
     */
    public ArrayList<FMPlaylistEntry> getRecentPlayed() {

        ArrayList<FMPlaylistEntry> plList = new ArrayList<>();

        // Counts plays per url and name over the history, which holds at most 30 days because of
        // the purge, and returns the 30 most played. _id is the newest history row of each group.
        // There is no stationlist join and no table check, the url stays in stored form, and
        // country is not set.
        String nativeSQL = "select  _id, name, url , count from " + " (select max(a._id) as _id,  a.name as name, a.url as url, count(*) as count" + " from radioplayhistory a " + "   group by a.url,name) " +

        " order by count desc" + " limit 30";


        Cursor curs = null;


        try {
            curs = obvizoDB.rawQuery(nativeSQL, null);


            while (curs.moveToNext()) {
                FMPlaylistEntry pl = new FMPlaylistEntry();
                pl.setId(curs.getInt(0));

                pl.setName(curs.getString(1));

                pl.setUrl(curs.getString(2));

                plList.add(pl);

            }

        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.i("error", "error", e);

        } finally {
            try {
                curs.close();
            } catch (Exception e2) {
            }

        }


        return plList;
    }

    /**
     * Builds one translated name for each element cursorToArray returns for column 1, keeping the
     * order. Column 1 holds the name in both getAllPlaylistsCursor and getNormalPlaylistsCursor.
     */
    public String [] getPlaylistNameArray(Cursor localData,int rowToChange,Texte t) throws SQLException {
        ArrayList<String> plnameList = new ArrayList<>();

        String[] playlistArray = this.cursorToArray(localData, 1);

        for (int i = 0; i < playlistArray.length; i++) {

            String plname = playlistArray[i];
            plname = replacePlaylistName(plname,t);
            plnameList.add(plname);
        }

        return plnameList.toArray(new String[plnameList.size()]);
    }

    /**
     * Funktion zum ‹ersetzen der Playlist Namen
     *
     * @param inName
     * @return outName
     */
    public String replacePlaylistName(String inName,Texte t) {


        // These are substring replacements applied in order, so a token anywhere in a name is
        // swapped: for example, 'My LAST_PLAYED' becomes 'My ' plus the translated text. A
        // translation that contains a later token is replaced again by the next step.
        String name = inName.replace("RECENT_PLAYED", t.get(T.RECENT_PLAYED));
        name = name.replace("LAST_PLAYED", t.get(T.LAST_PLAYED));
        name = name.replace("DEFAULT_PLAYLIST_NAME", t.get(T.DEFAULT_PLAYLIST_NAME));
        name = name.replace("SHORTLIST", t.get(T.SHORTLIST));


        return name;
    }

    public enum CurrentPlaylistType {
        MEDIA, MAX, POS, RADIO
    }

    public enum CurrentPlaylistPosition {
        NEXT, PREV, CURRENT
    }

}
