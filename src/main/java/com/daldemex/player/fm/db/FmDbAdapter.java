/*
 * Maintains the local station catalogue in the stationlist table, plus a stationcountry table that
 * filters it, and keeps radio playlist and history rows in line with it. initObvizoFM checks the
 * schema and upgrades or rebuilds it. updateObvizoFM, persistStation and updateFMStationUrl write
 * stations, and two of them store URLs with an "AA" prefix plus Crypt's encoded form. The
 * getFMStation readers build FMStation objects from rows; two of them first ask the server for an
 * ordered id list and then fill in each station from local rows in that order. Once stationcountry
 * holds rows, letter and word searches are limited to those countries. Most errors go to
 * Helper.sendException and come back as empty or partial results rather than being thrown.
 */
package com.daldemex.player.fm.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.SyncDB;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Media;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the obvizoDB database handle and the context field through inheritance, since neither is
 * declared here.
 */
public class FmDbAdapter extends BaseDbAdapter {

	/**
	 * Minimum row count for a usable stationlist; isInsert and initObvizoFM treat a table with
	 * fewer rows as one that needs filling or rebuilding.
	 */
	private final int anzStations = 100;

	public FmDbAdapter() {
		super();
	}

	public boolean isInsert(boolean hasInternet) {
		boolean returnValue = false;
		Cursor databaseRecords = null;
		try {

			String sqlString;

			// Naming the columns inside the subquery makes the count fail when any of them is
			// missing, so an older schema counts as a failed check.
			sqlString = "select count(*) from " + "(select _id,url,name, "
					+ "        description , isprotected, home, program, format from stationlist) ";

			databaseRecords = obvizoDB.rawQuery(sqlString, null);

			databaseRecords.moveToFirst();
			int anzCount = databaseRecords.getInt(0);

			if (anzCount < anzStations) {
				throw new IOException();
			}

			databaseRecords.close();

			// Counts rows whose URL is still plain text rather than the prefixed encoded form
			// written elsewhere in this class.
			sqlString = "select count(*) " + " from stationlist "
					+ " where url like 'http://%' ";

			databaseRecords = obvizoDB.rawQuery(sqlString, null);

			databaseRecords.moveToFirst();
			anzCount = databaseRecords.getInt(0);

			if (anzCount > 0 || hasInternet) {
				throw new IOException();
			}
		} catch (Exception ex) {
			Helper.sendException(context, ex);
			returnValue = true;
		} finally {
			// The cursor may be null when rawQuery failed, or it may already be closed; either
			// error is swallowed here.
			try {
				databaseRecords.close();
			} catch (Exception ex) {
			}
		}

		return returnValue;
	}

	/*
	 * checks the station tables and recreates them when they are missing or outdated
	 */
	public void initObvizoFM(String fmServer) {

		Cursor databaseRecords = null;
		try {

			String sqlString;

			// The first probe includes format; if it fails, a second probe without format decides
			// whether an older table can be upgraded in place.
			sqlString = "select count(*) from " + "(select _id,url,name, "
					+ "        description , isprotected, home, program,lastupdate,syncstate,syncid, format from stationlist) ";

			int anzCount = 0;
			boolean isException = false;
			try {

				databaseRecords = obvizoDB.rawQuery(sqlString, null);

				databaseRecords.moveToFirst();
				anzCount = databaseRecords.getInt(0);

			} catch (Exception ex) {

				Helper.sendException(context, ex);

				// Fallback for a table without the format column. If the other columns exist,
				// format is added, every row gets 'MP3', and lastupdate is reset to the Unix
				// epoch, which lowers the max(lastupdate) that getSynchronizeDate reads.
				sqlString = "select count(*) from "
						+ "(select _id,url,name, "
						+ "        description , isprotected, home, program,lastupdate,syncstate,syncid from stationlist) ";

				anzCount = 0;
				isException = false;

				try {

					databaseRecords = obvizoDB.rawQuery(sqlString, null);

					databaseRecords.moveToFirst();
					anzCount = databaseRecords.getInt(0);

					obvizoDB
							.execSQL("alter table stationlist add format text ");

					obvizoDB
							.execSQL("update stationlist set format = 'MP3', lastupdate = datetime(1, 'unixepoch') ");

				} catch (Exception ex2) {
					// Any failure here, including a table missing syncid or syncstate, ends in the
					// drop-and-recreate branch below.
					isException = true;
					throw new IOException();
				}

			} finally {
				try {
					databaseRecords.close();
				} catch (Exception ex) {
				}
			}

			// An upgraded table still needs at least anzStations rows, otherwise it is rebuilt as
			// well.
			if (anzCount < anzStations || isException) {
				throw new IOException();
			}

			sqlString = "select count(*) " + " from stationlist "
					+ " where url like 'http://%' ";

			anzCount = 0;
			isException = false;

			try {

				databaseRecords = obvizoDB.rawQuery(sqlString, null);

				databaseRecords.moveToFirst();
				anzCount = databaseRecords.getInt(0);

			} catch (Exception ex) {

				Helper.sendException(context, ex);

				isException = true;

			} finally {
				try {
					databaseRecords.close();
				} catch (Exception ex) {
				}
			}

			if (anzCount > 0 || isException) {
				throw new IOException();
			}

		} catch (Exception ex) {
			// Rebuild path. A failed drop is ignored because the table may not exist, and the new
			// table starts empty. Indexes cover the columns that the lookups in this class filter
			// or sort on: _id, lastupdate, searchletter, country, url and syncid.
			Helper.sendException(context, ex);
			try {
				obvizoDB.execSQL("drop table stationlist");
			} catch (Exception ex2) {
			}
			try {
				String sqlString = "create table stationlist  (_id integer , "
						+ "   syncid integer , " + "   syncstate text,"
						+ "url text, "
						+ "name text, description text, keywords text, "
						+ "imageurl  text, country  text, genre  text, "
						+ "stationstatus  text, lastupdate date, deleted boolean, "
						+ "isprotected boolean, searchtext  text, "
						+ "searchletter  text, home  text, format  text, program  text ) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_id on stationlist (_id) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_lu on stationlist (lastupdate) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_searchletter on stationlist (searchletter) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_country on stationlist (country) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_url on stationlist (url) ";
				obvizoDB.execSQL(sqlString);

				sqlString = "create index i_stationlist_syncid on stationlist (syncid) ";
				obvizoDB.execSQL(sqlString);

			} catch (Exception ex2) {
				// Creation errors are only logged, so callers carry on with whatever schema
				// exists.
				Log.e("info", "update", ex2);
			}

		} finally {
			try {
				databaseRecords.close();
			} catch (Exception ex) {
			}
		}

		databaseRecords = null;

		try {

			String sqlString;

			// stationcountry is probed on its own. If the count fails, the table is created with
			// an index on country; it starts empty, so no country filter applies.
			sqlString = "select count(*) from " + "stationcountry ";

			databaseRecords = obvizoDB.rawQuery(sqlString, null);

			databaseRecords.moveToFirst();
			databaseRecords.getInt(0);

		} catch (Exception ex) {
			Helper.sendException(context, ex);
			try {
				obvizoDB
						.execSQL("create table stationcountry  (country  text )");

				obvizoDB
						.execSQL("create index i_stationcountry_country on stationcountry (country) ");

			} catch (Exception ex2) {
			}

		} finally {
			try {
				databaseRecords.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Bulk-loads stations from text rows whose fields are separated by "xaax", using one compiled
	 * statement inside one transaction. Field positions are: 0 id, 1 URL, 2 name, 3 keywords, 4
	 * country, 5 home, 6 program, 7 date as yyyy-MM-dd, 8 syncid, 9 sync state, 10 format. Bind
	 * indexes follow the insert's column list, not this field order.
	 */
	private void insertStations(List<String> list) {

		String sqlString = "insert into stationlist (_id,url,name,keywords,country,searchtext,searchletter,home,program,lastupdate,syncid,syncstate, format) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

		obvizoDB.beginTransaction();

		SQLiteStatement sqlStat = obvizoDB.compileStatement(sqlString);

		// Holds at most 12 fields per row, and the same array is reused for every row.
		String[] vArray = new String[12];

		Crypt objCrypt = Crypt.getInstance();

		SimpleDateFormat TS_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

		for (String zeile : list) {
			String[] tmpArray = zeile.split("xaax");

			for (int i = 0; i < tmpArray.length; i++) {
				vArray[i] = tmpArray[i];
			}

			sqlStat.bindLong(1, Integer.valueOf(vArray[0]));

			String url = "";

			try {
				// The URL is stored as "AA" plus Crypt's encoded form. A failure gets one
				// identical retry, and if both attempts throw, the empty string is bound.
				url = "AA" + objCrypt.obfuscate(vArray[1]);
			} catch (Exception ex) {

				try {
					url = "AA" + objCrypt.obfuscate(vArray[1]);
				} catch (Exception ex2) {

				}

			}
			sqlStat.bindString(2, url);
			sqlStat.bindString(3, vArray[2]);
			sqlStat.bindString(4, vArray[3]);
			sqlStat.bindString(5, vArray[4]);
			sqlStat.bindString(8, vArray[5]);
			sqlStat.bindString(9, vArray[6]);

			Date date;

			// The date parses to local midnight of that day, stored as epoch milliseconds; a date
			// that cannot be parsed falls back to the current time.
			try {
				date = TS_FORMAT.parse(vArray[7]);
			} catch (ParseException e) {
				Calendar cal = Calendar.getInstance();
				date = cal.getTime();
			}

			sqlStat.bindLong(10, date.getTime());
			sqlStat.bindLong(11, Long.parseLong(vArray[8]));
			sqlStat.bindString(12, vArray[9]);
			sqlStat.bindString(13, vArray[10]);

			// Search text is name, keywords and the plain URL joined together, lower-cased, then
			// passed through Media.normalizeSearch.
			String searchString = vArray[2] + vArray[3] + vArray[1];

			if (searchString != null && searchString.length() > 0) {
				searchString = Media.normalizeSearch(searchString
						.toLowerCase());
			} else {
				searchString = "";
			}

			sqlStat.bindString(6, searchString);

			// searchletter is the first character of the name, lower-cased, or "0" when that
			// character is not an ASCII letter. For example "Radio One" gives "r", "99 Hits" gives
			// "0", and an empty name gives "".
			String searchLetterString = "";

			if (vArray[2] != null && vArray[2].length() > 0) {
				searchLetterString = vArray[2].substring(0, 1);

				if (!searchLetterString.matches("[a-zA-Z]")) {
					searchLetterString = "0";
				}
			}

			sqlStat.bindString(7, searchLetterString.toLowerCase());

			sqlStat.execute();
		}

		obvizoDB.setTransactionSuccessful();

		obvizoDB.endTransaction();

	}

	/*
	 * updateTable
	 */
	public void updateObvizoFM(String fmServer) {

		// The schema check runs first so the insert below finds stationlist with its columns.
		initObvizoFM(fmServer);

		JSONBaseAdapter objBaseAdapt = new JSONBaseAdapter(context);

		objBaseAdapt.setActionId(JSONAction.GET_STATIONLIST.getAction());

		// The delete and all inserts share this transaction. Any exception skips
		// setTransactionSuccessful, so endTransaction rolls everything back and the old rows stay.
		obvizoDB.beginTransaction();

		try {

			// NO_CACHE forces a fresh download of the full list.
			objBaseAdapt = objBaseAdapt.getFromUrl(fmServer, "",
					JSONBaseAdapter.ResultType.NO_CACHE);

			JSONArray jsoArray = new JSONArray();

			jsoArray = objBaseAdapt.getJSONArray("stationList");

			// A reply with two or fewer entries leaves the table untouched, so an empty or
			// near-empty reply never clears the catalogue.
			if (jsoArray.length() > 2) {

				String sqlString;

				// This insert leaves format, syncid and syncstate NULL. It stores lastupdate as
				// SQLite datetime text rather than the millisecond numbers written by
				// persistStation.
				sqlString = "insert into stationlist (_id,url,name,description,keywords,imageurl,country,genre,lastupdate,deleted,searchtext,searchletter,home,program) values (?,?,?,?,?,?,?,?,datetime(?),?,?,?,?,?)";

				SQLiteStatement sqlStat = obvizoDB.compileStatement(sqlString);

				Crypt objCrypt = Crypt.getInstance();

				obvizoDB.execSQL("delete from stationlist");

				for (int i = 0; i < jsoArray.length(); i++) {

					JSONObject jsoObj = jsoArray.getJSONObject(i);

					sqlStat.bindLong(1, jsoObj.getInt("id"));
					sqlStat.bindString(2,
							"AA" + objCrypt.obfuscate(jsoObj.getString("url")));
					sqlStat.bindString(3, jsoObj.getString("name"));
					sqlStat.bindString(4, jsoObj.getString("description"));
					sqlStat.bindString(5, jsoObj.getString("keywords"));
					sqlStat.bindString(6, jsoObj.getString("imageurl"));
					sqlStat.bindString(7, jsoObj.getString("country"));
					sqlStat.bindString(8, jsoObj.getString("genre"));
					sqlStat.bindString(9, jsoObj.getString("lastupdate"));
					sqlStat.bindLong(10, jsoObj.getInt("deleted"));

					// Here the search text adds the description to name, keywords and the plain
					// URL.
					String searchString = jsoObj.getString("name")
							+ jsoObj.getString("description")
							+ jsoObj.getString("keywords")
							+ jsoObj.getString("url");

					if (searchString != null && searchString.length() > 0) {

						searchString = Media.normalizeSearch(searchString
								.toLowerCase());

					} else {
						searchString = "";
					}

					sqlStat.bindString(11, searchString);

					String searchLetterString = "";

					if (jsoObj.getString("name") != null
							&& jsoObj.getString("name").length() > 0) {

						searchLetterString = jsoObj.getString("name")
								.substring(0, 1);

						if (!searchLetterString.matches("[a-zA-Z]")) {
							searchLetterString = "0";
						}

					}

					sqlStat.bindString(12, searchLetterString.toLowerCase());

					sqlStat.bindString(13, jsoObj.getString("home"));
					sqlStat.bindString(14, jsoObj.getString("program"));

					sqlStat.execute();

				}

			}

			obvizoDB.setTransactionSuccessful();

		} catch (Exception ex) {
			Helper.sendException(context, ex);
		}

		obvizoDB.endTransaction();

		// Runs whether or not the update committed, re-linking or removing playlist and history
		// rows against the current table.
		correctPlaylistEntries();

	}

	/**
	 * Applies one synced station. Its local _id is looked up by syncid, where the last matching
	 * row wins and no match gives 0. ACTIVE stations are then inserted or updated, and any other
	 * state deletes the row. Example: syncid 42 with no local row gives id 0, so persistStation
	 * inserts it with _id 42, while a non-ACTIVE state leaves nothing to delete.
	 */
	public void persistStationFromSync(FMStation station) {

		int id = 0;

		Cursor databaseRecords = obvizoDB.rawQuery(
				"select _id from stationlist  where syncid = "
						+ station.getSyncid(), null);

		try {

			while (databaseRecords.moveToNext()) {
				id = databaseRecords.getInt(0);
			}
		} catch (Exception ex) {
			Helper.sendException(context, ex);
			id = 0;
		} finally {
			try {
				databaseRecords.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
				id = 0;
			}
		}

		station.setId(id);

		if (station.getSyncState() == SyncDB.SyncState.ACTIVE) {
			persistStation(station, false);
		} else {
			deleteStation(station);
		}
	}

	/**
	 * Inserts when the station has id 0 or isInsert is set; otherwise it updates the row with the
	 * current _id. Both statements list the columns in the same order, so one set of binds serves
	 * either.
	 */
	public void persistStation(FMStation station, boolean isInsert) {

		try {

			String sqlString;

			if (station.getId() == 0 || isInsert) {

				// New rows take their _id from syncid cast to int, so a syncid outside the int
				// range wraps around.
				station.setId((int) station.getSyncid());

				sqlString = "insert into stationlist ( "
						+ " lastupdate, syncid,syncstate,url,name,description,keywords,imageurl,country,genre,deleted,searchtext,searchletter,home,program,_id,format  ) "
						+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			} else {
				sqlString = "update stationlist " + "  set " + "  lastupdate = ? , "
						+ "      syncid = ?,       " + "       syncstate = ?,       "
						+ "       url = ?,       " + "       name = ?,       "
						+ "       description = ?,       " + "       keywords = ?,       "
						+ "       imageurl = ?,       " + "       country = ?,       "
						+ "       genre = ?,       " + "       deleted = ?,       "
						+ "       searchtext = ?,       " + "       searchletter = ?,       "
						+ "       home = ?,       " + "       program = ? ,"
						+ "      _id = ?,       " + "       format = ?   " + "   where _id = "
						+ station.getId();
			}

			SQLiteStatement sqlStat = obvizoDB.compileStatement(sqlString);

			// lastupdate is stored as epoch milliseconds, the form that max() in
			// getSynchronizeDate compares.
			sqlStat.bindLong(1, station.getLastupdate().getTime());
			sqlStat.bindLong(2, station.getSyncid());
			sqlStat.bindString(3, station.getSyncState().name());
			// The URL is written exactly as getUrl returns it; no "AA" encoding is applied here.
			sqlStat.bindString(4, station.getUrl());
			sqlStat.bindString(5, station.getName());
			sqlStat.bindString(6, station.getDescription());
			sqlStat.bindString(7, station.getKeywords());
			// For rows written here, imageurl is always blank and deleted is always 0.
			sqlStat.bindString(8, "");
			sqlStat.bindString(9, station.getCountry().name());
			sqlStat.bindString(10, station.getGenre());
			sqlStat.bindLong(11, 0);

			// Search text here is name, description and keywords, without the URL.
			String searchString = station.getName() + station.getDescription()
					+ station.getKeywords();

			if (searchString != null && searchString.length() > 0) {

				searchString = Media.normalizeSearch(searchString
						.toLowerCase());

			} else {
				searchString = "";
			}

			sqlStat.bindString(12, searchString);

			String searchLetterString = "";

			if (station.getName() != null && station.getName().length() > 0) {

				searchLetterString = station.getName().substring(0, 1);

				if (!searchLetterString.matches("[a-zA-Z]")) {
					searchLetterString = "0";
				}

			}

			sqlStat.bindString(13, searchLetterString.toLowerCase());
			sqlStat.bindString(14, station.getHome());
			sqlStat.bindString(15, station.getProgram());

			sqlStat.bindLong(16, station.getId());

			sqlStat.bindString(17, station.getFormat().toString());

			sqlStat.execute();

			if (station.getId() == 0) {
			}

		} catch (Exception ex) {
			// bindString throws on a null value, so any null text field lands here: the error is
			// reported and the row is not written.
			Helper.sendException(context, ex);
			Log.e("error", "Fehler", ex);
		}
	}

	/**
	 * Deletes by local _id; a null station or an id of 0 or less does nothing.
	 */
	public void deleteStation(FMStation station) {

		if (station != null && station.getId() > 0) {

			try {

				String sqlString = "delete from stationlist "
						+ "where _id = " + station.getId();

				SQLiteStatement sqlStat = obvizoDB.compileStatement(sqlString);

				sqlStat.execute();

			} catch (Exception ex) {
				Helper.sendException(context, ex);
				Log.i("error", "Fehler", ex);
			}

		}
	}

	/**
	 * @throws SQLException
	 */
	public void correctPlaylistEntries() throws SQLException {
		// Re-links and prunes radio playlist data in one transaction; an SQLException from any
		// statement propagates to the caller.
		String sqlString;

		obvizoDB.beginTransaction();

		// Playlist entries whose name matches a station but whose URL differs take that station's
		// URL. This must run before the deletes below, which remove every entry whose URL no
		// longer appears in stationlist, so a station with a changed URL keeps its entries.
		sqlString = "   update radioplaylistentry " + " "
				+ "    set url = (Select url from stationlist "
				+ "               where radioplaylistentry.name = stationlist.name ) "
				+ "  where exists " + "   (select 'x' from " + "    stationlist  "
				+ "    where radioplaylistentry.name = stationlist.name "
				+ "    and   radioplaylistentry.url <> stationlist.url " + "   ) ";

		obvizoDB.execSQL(sqlString);

		sqlString = "	delete from radioplaylistentry  " + "  where not exists "
				+ "   (select 'x' from " + "    stationlist   "
				+ "    where radioplaylistentry.url = stationlist.url " + "   ) ";

		obvizoDB.execSQL(sqlString);

		// History rows get no name-matching step, so they are removed as soon as their URL
		// disappears from stationlist.
		sqlString = "	delete from radioplayhistory  " + "  where not exists "
				+ "   (select 'x' from " + "    stationlist   "
				+ "    where radioplayhistory.url = stationlist.url " + "   ) ";

		obvizoDB.execSQL(sqlString);

		obvizoDB.setTransactionSuccessful();
		obvizoDB.endTransaction();


	}

	/**
	 * Empties the country filter, after which letters and searches cover all countries.
	 */
	public void deleteCountries() {
		String sqlString = "delete from stationcountry";

		obvizoDB.execSQL(sqlString);

	}

	/**
	 * Adds one country to the filter. Duplicates are not checked, but a repeat does not change
	 * results because the filters test with exists.
	 */
	public void insertCountry(String country) {

		String sqlString = "insert into stationcountry (country) values (?)";

		obvizoDB.execSQL(sqlString, new Object[] { country });

	}

	/**
	 * Returns true when stationcountry has at least one row; a failed query, for example on a
	 * missing table, gives false.
	 */
	public boolean existsCountries() {

		boolean exists = false;

		Cursor databaseRecords =  null;
		String sqlString;

		try {

			sqlString = "select count(*) from " + "stationcountry ";

			databaseRecords = obvizoDB.rawQuery(sqlString, null);

			databaseRecords.moveToFirst();
			int anzCount = databaseRecords.getInt(0);

			if (anzCount > 0) {
				exists = true;
			}

		} catch (Exception ex) {
			Helper.sendException(context, ex);

		} finally {
			try {
				databaseRecords.close();
			} catch (Exception ex) {
			}
		}

		return exists;

	}

	/**
	 * Builds related suggestions from playback history. Only the first 14 last-played entries
	 * (counter 1 to 14) are looked up by URL. Stations without a name are dropped before the
	 * server is asked; this includes URLs with no local row, which come back as empty FMStation
	 * objects.
	 */
	public List<FMStation> getFMStationListRelatedLast(String fmServer,
													   boolean isOffline) {

		// A separate playlist adapter is opened only for this history read and closed right after
		// it.
		FmPlaylistDbAdapter db = new FmPlaylistDbAdapter();

		db.open(context);

		ArrayList<FMPlaylistEntry> list = db.getLastPlayed();

		db.close();

		ArrayList<FMStation> stationList = new ArrayList<FMStation>();

		int counter = 0;
		for (FMPlaylistEntry entry : list) {

			counter += 1;

			if (counter < 15) {

				FMStation station = getFMStation(entry.getUrl());

				if (station != null && station.getName() != null
						&& station.getName().length() > 0) {
					stationList.add(station);
				}

			}

		}

		return getFMStationListRelated(fmServer, stationList, isOffline);
	}

	/**
	 * Returns the distinct searchletter values, limited to stations of filtered countries when a
	 * filter exists; the caller owns the cursor and must close it.
	 */
	public Cursor getSearchLetters() {

		String sqlString = "";

		if (existsCountries()) {

			sqlString = "select searchletter from  stationlist a "
					+ "where exists ( " + " select 'x' from stationcountry b "
					+ "            where a.country = b.country ) "
					+ "group by searchletter";

		} else {

			sqlString = "select searchletter from  stationlist "
					+ "group by searchletter";
		}

		return obvizoDB.rawQuery(sqlString, null);
	}

	/**
	 * Turns the search letters into a sorted list of distinct characters. Letters are lower-cased
	 * and non-letters are stored as "0", so '0' sorts first; for example "r", "0" and "a" give
	 * ['0', 'a', 'r']. A failure while reading leaves the list empty.
	 */
	public List<Character> getAlphaIndexList() {

		Cursor cursor =  null;

		List<Character> characters = new ArrayList<Character>();
		Set<Character> charSet = new HashSet<Character>();

		try {

			cursor = getSearchLetters();

			while (cursor.moveToNext()) {

				char[] zeichen = cursor.getString(0).toCharArray();

				for (int i = 0; i < zeichen.length; i++) {
					charSet.add(zeichen[i]);
				}

			}

			for (Character character : charSet) {
				characters.add(character);
			}

			Collections.sort(characters);

		} catch (Exception ex) {
			Helper.sendException(context, ex);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return characters;

	}

	/**
	 * Searches stations by the words of filter, and a station must match every word. A null or
	 * empty filter returns an empty list. Results are capped at 500 rows, then sorted by
	 * FMStation's natural order, and URLs are returned as stored, without decrypting.
	 */
	public ArrayList<FMStation> getFMStationList(MediaDbAdapter.SearchType searchType,
												 String filter) {

		ArrayList<FMStation> stationList = new ArrayList<FMStation>();

		if (filter != null && filter.length() > 0) {

			String sqlString = "";

			if (existsCountries()) {

				sqlString = "select _id, url,name,description,keywords,genre,home,program,country,lastupdate, "
						+ "syncstate,syncid, format from "
						+ " stationlist a where exists ( "
						+ " select 'x' from stationcountry b "
						+ "            where a.country = b.country " + ") ";

			} else {

				// "where 1 = 1" lets each clause appended below start with " and" in both
				// branches.
				sqlString = "select _id, url,name,description,keywords,genre,home,program,country,lastupdate, "
						+ "syncstate,syncid, format from  stationlist where 1 = 1 "; 
			}

			// Each space-separated word adds one clause. For example, FULLTEXT with "rock fm" adds
			// searchtext like '%rock%' and searchtext like '%fm%'. STARTSWITH anchors only at the
			// start of the whole search text, FIRSTLETTER tests the single stored letter, and any
			// other type adds nothing.
			String[] filterArray = filter.split(" ");

			// search patterns are bound as arguments
			List<String> filterArgs = new ArrayList<String>();

			for (String subFilter : filterArray) {

				subFilter = Media.normalizeSearch(subFilter
						.toLowerCase());

				switch (searchType) {

				case STARTSWITH:
					sqlString += " and searchtext like ?";
					filterArgs.add(subFilter + "%");
					break;
				case FULLTEXT:
					sqlString += " and searchtext like ?";
					filterArgs.add("%" + subFilter + "%");
					break;
				case FIRSTLETTER:
					sqlString += " and searchletter like ?";
					filterArgs.add("%" + subFilter + "%");
					break;
				default:
					break;
				}
			}

			sqlString += " limit 500";

			// The bound arguments match the ? placeholders added in the loop one for one and in
			// the same order.
			Cursor cursor = obvizoDB.rawQuery(sqlString,
					filterArgs.toArray(new String[0]));
			try {

				while (cursor.moveToNext()) {

					FMStation station = new FMStation();

					station.setId(cursor.getInt(0));
					station.setUrl(cursor.getString(1));
					station.setName(cursor.getString(2));
					station.setDescription(cursor.getString(3));
					station.setKeywords(cursor.getString(4));
					station.setGenre(cursor.getString(5));
					station.setHome(cursor.getString(6));
					station.setProgram(cursor.getString(7));
					station.setCountry(cursor.getString(8));
					station.setLastupdate(new Date(cursor.getLong(9)));
					final String stateString = cursor.getString(10);
					if (stateString != null && stateString.length() > 0) {
						// An unknown state string makes valueOf throw, which ends the reading;
						// stations already read are kept.
						station.setSyncState(SyncDB.SyncState.valueOf(stateString));
					}
					station.setSyncid(cursor.getLong(11));
					station.setFormat(cursor.getString(12));

					stationList.add(station);

				}

			} catch (Exception ex) {
				Helper.sendException(context, ex);
				Log.i("error", "error", ex);

			} finally {

				cursor.close();

			}

		}

		Collections.sort(stationList);

		return stationList;

	}

	/**
	 * Fetches the server's id list for a country and fills each station in from local rows,
	 * keeping the server's order. Stations with no local named row are left out of the result.
	 */
	@SuppressLint("NewApi")
	public List<FMStation> getFMStationListByCountry(String fmServer,
													 Country country,
													 boolean isOffline
	) {

		// StrictMode exists from API level 9, hence the version check. permitAll lifts its checks
		// for the current thread so the network call below is not rejected on the main thread.
		if (Build.VERSION.SDK_INT > 8) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}

		List<FMStation> list = new ArrayList<FMStation>();

		// Maps each station id to its index in the server list, so local rows, which come back in
		// any order, land in the right slot.
		HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

		JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(
				context);
		jsonAdapter.setActionId(JSONAction.GET_BESTSTATIONS.getAction());
		jsonAdapter.setActionidExtension(country.name());

		// 4000 ms timeout and one reconnect. Online results are cached for 10 hours, while offline
		// requests read only the cache via CACHE_ONLY.
		jsonAdapter.setTimeout(4000);
		jsonAdapter.setMaxReconnect(1);
		if (!isOffline) {
			jsonAdapter.setExpireHours(10);
		}

		Cursor cursor =  null;

		try {

			jsonAdapter.put("country", country.name());

			JSONBaseAdapter returnAdapter = null;

			if (isOffline) {

				returnAdapter = jsonAdapter.getFromUrl(fmServer, "",
						JSONBaseAdapter.ResultType.CACHE_ONLY);

			} else {

				returnAdapter = jsonAdapter.getFromUrl(fmServer, "");

			}

			JSONArray jsoArray = new JSONArray();

			jsoArray = returnAdapter.getJSONArray("stationList");

			String inString = "";

			// Placeholder stations carrying only an id are created in server order. If an id
			// repeats, the map keeps its last index, so only that copy is filled and the others
			// are dropped at the end.
			for (int i = 0; i < jsoArray.length(); i++) {

				JSONObject jsoObj = jsoArray.getJSONObject(i);

				FMStation station = new FMStation();

				station.setId(jsoObj.getInt("id"));

				inString += jsoObj.getInt("id") + ",";

				list.add(station);

				positionMap.put(station.getId(), i);

			}

			if (inString.endsWith(",")) {
				inString = inString.substring(0, inString.length() - 1);
			}

			final Crypt objCrypt = Crypt.getInstance();

			// The id list is built from values read with getInt, so it is joined into the SQL text
			// directly.
			String sqlString = "select _id, url,name,description,keywords,genre,home,program,country,lastupdate, "
					+ "syncstate,syncid, format  from  stationlist "
					+ " where _id in ("
					+ inString
					+ ") and name is not null  ";

			try {

				cursor = obvizoDB.rawQuery(sqlString, null);

				// init runs before decrypting. On a decrypt failure it runs again and the decrypt
				// is retried once; a second failure stops the loop.
				objCrypt.init();

				while (cursor.moveToNext()) {

					int position = positionMap.get(cursor.getInt(0));

					FMStation station = list.get(position);

					station.setId(cursor.getInt(0));

					try {
						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					} catch (Exception ex) {
						Helper.sendException(context, ex);
						objCrypt.init();

						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					}

					station.setName(cursor.getString(2));
					station.setDescription(cursor.getString(3));
					station.setKeywords(cursor.getString(4));
					station.setGenre(cursor.getString(5));
					station.setHome(cursor.getString(6));
					station.setProgram(cursor.getString(7));
					station.setCountry(cursor.getString(8));
					station.setLastupdate(new Date(cursor.getLong(9)));
					final String stateString = cursor.getString(10);
					if (stateString != null && stateString.length() > 0) {
						station.setSyncState(SyncDB.SyncState.valueOf(stateString));
					}
					station.setSyncid(cursor.getLong(11));
					station.setFormat(cursor.getString(12));

				}

				cursor.close();

			} catch (Exception ex) {
				Helper.sendException(context, ex);
				Log.e("error", "Fehler", ex);
			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}

		} catch (Exception ex) {
			Helper.sendException(context, ex);
			Log.e("error", "Fehler", ex);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		// Drops placeholders that no local row filled in.
		List<FMStation> returnList = new ArrayList<FMStation>();

		for (FMStation fmStation : list) {
			if (fmStation.getName() != null && fmStation.getName().length() > 0) {
				returnList.add(fmStation);
			}
		}

		return returnList;

	}

	/**
	 * Online form of the call above, using the network with a 10-hour cache.
	 */
	public List<FMStation> getFMStationListByCountry(String fmServer,
													 Country country) {

		return getFMStationListByCountry(fmServer, country, false);

	}

	/**
	 * Asks the server for stations related to inList and fills them in from local rows in server
	 * order, like getFMStationListByCountry. With exactly one input station, its id becomes the
	 * action extension. Online results expire after 2 hours, and the request uses a 5000 ms
	 * timeout with 2 reconnects.
	 */
	public List<FMStation> getFMStationListRelated(String fmServer,
												   List<FMStation> inList, boolean isOffline) {

		List<FMStation> stationList = new ArrayList<FMStation>();

		// Comma-separated input ids; for example, ids 5 and 9 give "5,9" once the trailing comma
		// is trimmed.
		String stationids = "";

		for (FMStation fmStation : inList) {

			stationids += fmStation.getId() + ",";

		}

		if (stationids.length() > 0) {
			stationids = stationids.substring(0, stationids.length() - 1);
		}

		HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

		JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(
				context);
		jsonAdapter.setActionId(JSONAction.GET_RELATEDSTATIONS.getAction());

		jsonAdapter.setTimeout(5000);
		jsonAdapter.setMaxReconnect(2);

		if (inList != null && inList.size() == 1) {
			jsonAdapter.setActionidExtension(String.valueOf(inList.get(0)
					.getId()));
		}

		if (!isOffline) {
			jsonAdapter.setExpireHours(2);
		}

		Cursor cursor =  null;

		try {

			jsonAdapter.put("stationids", stationids);

			JSONBaseAdapter returnAdapter = null;

			if (isOffline) {

				returnAdapter = jsonAdapter.getFromUrl(fmServer, "",
						JSONBaseAdapter.ResultType.CACHE_ONLY);

			} else {

				returnAdapter = jsonAdapter.getFromUrl(fmServer, "");

			}

			JSONArray jsoArray = new JSONArray();

			jsoArray = returnAdapter.getJSONArray("stationList");

			String inString = "";

			for (int i = 0; i < jsoArray.length(); i++) {

				JSONObject jsoObj = jsoArray.getJSONObject(i);

				FMStation station = new FMStation();

				station.setId(jsoObj.getInt("id"));

				inString += jsoObj.getInt("id") + ",";

				stationList.add(station);

				positionMap.put(station.getId(), i);

			}

			if (inString.endsWith(",")) {
				inString = inString.substring(0, inString.length() - 1);
			}

			final Crypt objCrypt = Crypt.getInstance();

			String sqlString = "select _id, url,name,description,keywords,genre,home,program,country,lastupdate, "
					+ "syncstate,syncid, format  from  stationlist "
					+ " where _id in (" + inString + ") ";

			try {

				cursor = obvizoDB.rawQuery(sqlString, null);

				objCrypt.init();

				while (cursor.moveToNext()) {

					int position = positionMap.get(cursor.getInt(0));

					FMStation station = stationList.get(position);

					station.setId(cursor.getInt(0));

					try {
						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					} catch (Exception ex) {
						Helper.sendException(context, ex);
						objCrypt.init();

						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					}

					station.setName(cursor.getString(2));
					station.setDescription(cursor.getString(3));
					station.setKeywords(cursor.getString(4));
					station.setGenre(cursor.getString(5));
					station.setHome(cursor.getString(6));
					station.setProgram(cursor.getString(7));
					station.setCountry(cursor.getString(8));
					station.setLastupdate(new Date(cursor.getLong(9)));
					final String stateString = cursor.getString(10);
					if (stateString != null && stateString.length() > 0) {
						station.setSyncState(SyncDB.SyncState.valueOf(stateString));
					}
					station.setSyncid(cursor.getLong(11));
					station.setFormat(cursor.getString(12));

				}

				cursor.close();

				// Removing unfilled placeholders shares the try with the cursor loop, so it runs
				// only when every row was read without an exception.
				Iterator<FMStation> iterator = stationList.iterator();
				while (iterator.hasNext()) {
					FMStation fmStation = iterator.next();
					if (fmStation.getName() == null
							|| fmStation.getName().length() == 0) {
						iterator.remove();
					}
				}

			} catch (Exception ex) {
				Helper.sendException(context, ex);

			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}

		} catch (Exception ex) {

			Helper.sendException(context, ex);

		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
			}
		}

		return stationList;

	}

	/**
	 * Stores a new URL for the station in the same "AA"-prefixed encoded form used elsewhere. It
	 * then calls correctPlaylistEntries, whose name match carries the new URL into playlist
	 * entries before stale ones are pruned.
	 */
	public void updateFMStationUrl(FMStation station) {

		try {

			final Crypt objCrypt = Crypt.getInstance();

			String url = "AA" + objCrypt.obfuscate(station.getUrl());

			obvizoDB.beginTransaction();

			String sqlString = "update stationlist "
					+ " set " + " url = '" + url + "' "
					+ " where _id = " + station.getId();

			obvizoDB.execSQL(sqlString);

			obvizoDB.setTransactionSuccessful();
			obvizoDB.endTransaction();

			correctPlaylistEntries();

		} catch (Exception ex) {
			Helper.sendException(context, ex);
			Log.i("info", "to Ignore:" + ex.getMessage());
		}
	}

	/**
	 * Looks up a station by its plain URL, matching either stored form: "AA" plus the encoded URL,
	 * or the output of Crypt.encrypt. With no match, reading from the empty cursor throws, which
	 * is reported and yields an empty FMStation. A null or empty URL also yields an empty one, so
	 * callers test the name. The returned URL is the stored value, not the plain one.
	 */
	public FMStation getFMStation(String url) {

		FMStation station = new FMStation();

		if (url != null && url.length() != 0) {

			Cursor databaseRecords =  null;

			try {

				Crypt objCrypt = Crypt.getInstance();

				objCrypt.init();

				String sqlString = "select _id, url,name,description,keywords,genre, home,program,country, lastupdate, "
						+ "syncstate,syncid, format  from "
						+ " stationlist  where url in ('AA"
						+ objCrypt.obfuscate(url) + "', '"
						+ objCrypt.encrypt(url) + "')";

				try {

					databaseRecords = obvizoDB.rawQuery(sqlString, null);

					databaseRecords.moveToFirst();
					station.setId(databaseRecords.getInt(0));
					station.setUrl(databaseRecords.getString(1));
					station.setName(databaseRecords.getString(2));
					station.setDescription(databaseRecords.getString(3));
					station.setKeywords(databaseRecords.getString(4));
					station.setGenre(databaseRecords.getString(5));
					station.setHome(databaseRecords.getString(6));
					station.setProgram(databaseRecords.getString(7));
					station.setCountry(databaseRecords.getString(8));
					station.setLastupdate(new Date(databaseRecords.getLong(9)));
					final String stateString = databaseRecords.getString(10);
					if (stateString != null && stateString.length() > 0) {
						station.setSyncState(SyncDB.SyncState.valueOf(stateString));
					}
					station.setSyncid(databaseRecords.getLong(11));
					station.setFormat(databaseRecords.getString(12));

					databaseRecords.close();

				} catch (Exception ex) {
					Helper.sendException(context, ex, "Url: " + url);
					station = new FMStation();
				} finally {
					try {
						databaseRecords.close();
					} catch (Exception ex) {
					}
				}

			} catch (Exception ex) {
				Helper.sendException(context, ex);
			}

		}

		return station;
	}

	/**
	 * Loads stations by id and returns them in inList's order. A null or empty inList is replaced
	 * by a fixed list of fifteen ids.
	 */
	public List<FMStation> getFMStationList(List<Long> inList) {

		List<FMStation> list = new ArrayList<FMStation>();

		try {

			if (inList == null || inList.size() == 0) {

				inList = new ArrayList<Long>();

				inList.add(new Long(20));
				inList.add(new Long(2963));
				inList.add(new Long(3769));
				inList.add(new Long(18));
				inList.add(new Long(2004));
				inList.add(new Long(23));
				inList.add(new Long(667));
				inList.add(new Long(34));
				inList.add(new Long(2616));
				inList.add(new Long(2385));
				inList.add(new Long(3124));
				inList.add(new Long(4255));
				inList.add(new Long(3293));
				inList.add(new Long(2125));
				inList.add(new Long(25));

			}

			StringBuffer sb = new StringBuffer("(");

			for (Long long1 : inList) {
				sb.append(long1 + ",");
			}

			// Closes the parenthesised list after the trailing comma that the loop leaves.
			sb.append("99999999)");

			String sqlString = "select _id, url,name,description,keywords,genre,home,program,country,lastupdate,syncstate,syncid, format  from "
					+ " stationlist "
					+ " where _id in " + sb.toString();

			Cursor cursor =  null;

			final Crypt objCrypt = Crypt.getInstance();

			objCrypt.init();

			try {

				cursor = obvizoDB.rawQuery(sqlString, null);

				while (cursor.moveToNext()) {

					FMStation station = new FMStation();

					station.setId(cursor.getInt(0));

					try {
						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					} catch (Exception ex) {
						Helper.sendException(context, ex);

						objCrypt.init();

						station.setUrl(objCrypt.decrypt(cursor.getString(1)));
					}

					station.setName(cursor.getString(2));
					station.setDescription(cursor.getString(3));
					station.setKeywords(cursor.getString(4));
					station.setGenre(cursor.getString(5));
					station.setHome(cursor.getString(6));
					station.setProgram(cursor.getString(7));
					station.setCountry(cursor.getString(8));
					station.setLastupdate(new Date(cursor.getLong(9)));
					final String stateString = cursor.getString(10);
					if (stateString != null && stateString.length() > 0) {
						station.setSyncState(SyncDB.SyncState.valueOf(stateString));
					}
					station.setSyncid(cursor.getLong(11));
					station.setFormat(cursor.getString(12));

					list.add(station);
				}

			} catch (Exception ex) {
				Helper.sendException(context, ex);
				Log.e("error", "Fehler", ex);

			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}

			List<FMStation> returnList = new ArrayList<FMStation>();

			// Restores inList's order. Ids with no row are skipped, and an id repeated in inList
			// appears again each time. The int from getId is compared with the unboxed Long value.
			for (Long long1 : inList) {

				for (FMStation fmStation : list) {

					if (fmStation.getId() == long1) {
						returnList.add(fmStation);
					}

				}

			}

			list = returnList;

		} catch (Exception ex) {
			Helper.sendException(context, ex);
			Log.e("error", "Fehler", ex);
			Log.i("info", "to Ignore:" + ex.getMessage());
		}

		return list;

	}

	/**
	 * Reads one station by _id, returning the stored URL; an unknown id makes the first cursor
	 * read throw, so an empty FMStation is returned.
	 */
	public FMStation getFMStation(int stationId) {

		FMStation station = new FMStation();

		Cursor databaseRecords =  null;

		try {

			String sqlString = "select _id, url,name,description,keywords,genre, home,program,country, lastupdate, "
					+ "syncstate,syncid, format  from "
					+ " stationlist  where _id = "
					+ stationId;

			try {

				databaseRecords = obvizoDB.rawQuery(sqlString, null);

				databaseRecords.moveToFirst();
				station.setId(databaseRecords.getInt(0));
				station.setUrl(databaseRecords.getString(1));
				station.setName(databaseRecords.getString(2));
				station.setDescription(databaseRecords.getString(3));
				station.setKeywords(databaseRecords.getString(4));
				station.setGenre(databaseRecords.getString(5));
				station.setHome(databaseRecords.getString(6));
				station.setProgram(databaseRecords.getString(7));
				station.setCountry(databaseRecords.getString(8));
				station.setLastupdate(new Date(databaseRecords.getLong(9)));
				final String stateString = databaseRecords.getString(10);
				if (stateString != null && stateString.length() > 0) {
					station.setSyncState(SyncDB.SyncState.valueOf(stateString));
				}
				station.setSyncid(databaseRecords.getLong(11));
				station.setFormat(databaseRecords.getString(12));

				databaseRecords.close();

			} catch (Exception ex) {
				Helper.sendException(context, ex);
			} finally {
				try {
					databaseRecords.close();
				} catch (final Exception ex) {
				}
			}

		} catch (Exception ex3) {
			Helper.sendException(context, ex3);
			Log.i("info", "to Ignore:" + ex3.getMessage());
		}

		return station;

	}

	/**
	 * Returns the newest lastupdate plus 2000 ms; for example, a max of 5,000 gives 7,000. A query
	 * failure returns 0.
	 */
	public long getSynchronizeDate() {

		checkTables();

		long lastupdate = 0;

		String sqlString;
		sqlString = " select max(lastupdate) " + " from stationlist ";

		Cursor cursor =  null;

		try {

			cursor = obvizoDB.rawQuery(sqlString, null);

			if (cursor.moveToNext()) {
				lastupdate = cursor.getLong(0) + 2 * 1000;
			}

		} catch (Exception ex) {
			Log.e("error", "fehler bei sql: " + sqlString, ex);
			lastupdate = 0;

		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		return lastupdate;

	}

	/**
	 * Empty here, so the checkTables call in getSynchronizeDate does nothing for this adapter.
	 */
	@Override
	protected void checkTables() {


	}

}
