/*
 * Keeps the stationtaste table, which maps station ids to numbered preset keys (stationtasteid)
 * and stores a sync state for each row. Rows are read by _id, by syncid or by key, and written
 * through compiled statements. Depending on its state, a row is either deleted or marked
 * LOCAL_DELETED. The sync path looks up the local row by syncid and then stores or deletes it.
 * checkTables recreates the table whenever the expected columns cannot be queried, and several
 * methods call it first. The preset lists for the UI and for wear devices resolve each row's
 * station through FmDbAdapter.
 */
package com.daldemex.player.fm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.daldemex.player.fm.entities.FMPlaylistEntry;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.StationTaste;
import com.daldemex.player.fm.entities.SyncDB.SyncState;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.wear.entities.WearListEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StationTasteDbAdapter extends BaseDbAdapter {

	/**
	 * Collects the rows still waiting to be sent: those in LOCAL, LOCAL_DELETED or LOCAL_UPDATED
	 * state. Each one is loaded in full through getStationTaste by its _id.
	 */
	public List<StationTaste> getSynchronizeStationTasteList() {

		checkTables();

		List<StationTaste> stationTasteList = new ArrayList<StationTaste>();

		String sqlString = "select _id from stationtaste where syncstate  in ('"
				+ SyncState.LOCAL + "','" + SyncState.LOCAL_DELETED + "','"
				+ SyncState.LOCAL_UPDATED + "')";

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				StationTaste stationTaste = getStationTaste(cursor.getLong(0));
				stationTasteList.add(stationTaste);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		return stationTasteList;
	}

	/**
	 * Reads the first row with the given syncid. If no row matches, the first cursor getter
	 * throws, the error is reported and a StationTaste with no fields set is returned.
	 */
	public StationTaste getStationTasteFromSyncid(long syncid) {

		StationTaste stationTaste = new StationTaste();

		String sqlString = "select _id, "
				+ "lastupdate,"
				+ "syncstate,"
				+ "syncid, "
				+ "speaktext,"
				+ "stationid,"
				+ "stationtasteid "
				+ "   from stationtaste "
				+ "  where syncid = " + syncid;

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();

			stationTaste.setId(cursor.getLong(0));
			stationTaste.setLastupdate(new Date(cursor.getLong(1)));
			stationTaste.setSyncid(cursor.getLong(3));
			// A null or empty syncstate leaves the object's default sync state in place.
			String stateString = cursor.getString(2);
			if (stateString != null && stateString.length() > 0) {
				stationTaste.setSyncState(SyncState.valueOf(stateString));
			}
			stationTaste.setSpeaktext(cursor.getString(4));
			stationTaste.setStationid(cursor.getInt(5));
			stationTaste.setStationTasteid(cursor.getInt(6));

		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		return stationTaste;

	}

	/**
	 * Every matching row overwrites the same object, so if a key appears more than once the last
	 * row wins. With no match, an empty StationTaste comes back, and an error also resets it to an
	 * empty one.
	 */
	public StationTaste getStationTasteByTaste(int tasteid) {

		StationTaste stationTaste = new StationTaste();

		String sqlString = "select _id, "
				+ "lastupdate,"
				+ "syncstate,"
				+ "syncid, "
				+ "speaktext,"
				+ "stationid,"
				+ "stationtasteid "
				+ "from stationtaste "
				+ " where stationtasteid = " + tasteid;

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {

				stationTaste.setId(cursor.getLong(0));
				stationTaste.setLastupdate(new Date(cursor.getLong(1)));
				stationTaste.setSyncid(cursor.getLong(3));
				String stateString = cursor.getString(2);
				if (stateString != null && stateString.length() > 0) {
					stationTaste.setSyncState(SyncState.valueOf(stateString));
				}
				stationTaste.setSpeaktext(cursor.getString(4));
				stationTaste.setStationid(cursor.getInt(5));
				stationTaste.setStationTasteid(cursor.getInt(6));
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			stationTaste = new StationTaste();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		return stationTaste;

	}

	/**
	 * Builds the wear list from the assigned presets in key order. If no preset exists, it falls
	 * back to recently played entries, each resolved to a station by its decrypted url.
	 */
	public List<WearListEntry> getWearSender() {

		List<WearListEntry> stationList = new ArrayList<WearListEntry>();

		String sqlString = "select stationid, stationtasteid from stationtaste order by stationtasteid";

		FmDbAdapter fmDb = new FmDbAdapter();
		fmDb.open(context);

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);

			while (cursor.moveToNext()) {

				FMStation fmStation = fmDb.getFMStation(cursor.getInt(0));
				stationList.add(new WearListEntry(WearListEntry.EntryTyp.RADIO,
						fmStation.getId(), fmStation.getName(), fmStation
								.getDescription()));

			}
			if (stationList.isEmpty()) {
				FmPlaylistDbAdapter playDb = new FmPlaylistDbAdapter();
				playDb.open(context);
				
				ArrayList<FMPlaylistEntry> recentlist = playDb.getRecentPlayed();
				for(FMPlaylistEntry fmPlaylistEntry:recentlist){
					// The size is checked before each add, so the fallback list stops growing at
					// 11 entries: the add at size 10 gives 11, and every later entry is skipped.
					if(stationList.size()<11){
						FMStation fmStation = fmDb.getFMStation(fmPlaylistEntry.getDecrUrl());
						stationList.add(new WearListEntry(WearListEntry.EntryTyp.RADIO,fmStation.getId(), fmStation.getName(), fmStation.getDescription()));
					}
				}
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		fmDb.close();

		return stationList;
	}

	/**
	 * Starts from 25 placeholder slots and places each preset's station at index key minus 1. For
	 * example, key 3 fills index 2. Keys outside 1..25 are ignored, and on an error the whole list
	 * reverts to placeholders.
	 */
	public List<FMStation> getStationTastenSender() {

		List<FMStation> stationList = getInitStationList();

		String sqlString = "select stationid, stationtasteid from stationtaste order by stationtasteid";

		FmDbAdapter fmDb = new FmDbAdapter();
		fmDb.open(context);

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);

			while (cursor.moveToNext()) {

				FMStation fmStation = fmDb.getFMStation(cursor.getInt(0));
				int position = cursor.getInt(1);
				if (position > 0 && position <= stationList.size()) {
					stationList.set(position - 1, fmStation);
				}
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			stationList = getInitStationList();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		fmDb.close();

		return stationList;
	}

	/**
	 * Returns true only if at least one of the 25 slots holds a real station, since placeholders
	 * carry id -1.
	 */
	public boolean existStation() {
		List<FMStation> stationList = getStationTastenSender();

		for (FMStation s : stationList) {
			if (s.getId() > -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The placeholders use id -1 and a dashed name to mark unassigned keys.
	 */
	private List<FMStation> getInitStationList() {
		List<FMStation> stationList = new ArrayList<FMStation>();
		for (int i = 0; i < 25; i++) {
			FMStation fmStation = new FMStation();
			fmStation.setId(-1);
			fmStation.setName("   ---   ");
			stationList.add(fmStation);
		}

		return stationList;
	}

	public StationTaste getStationTaste(long id) {

		StationTaste stationTaste = new StationTaste();

		String sqlString = "select _id, "
				+ "lastupdate,"
				+ "syncstate,"
				+ "syncid, "
				+ "speaktext,"
				+ "stationid,"
				+ "stationtasteid "
				+ " from stationTaste  " + " where _id = " + id;

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();

			stationTaste.setId(cursor.getLong(0));
			stationTaste.setLastupdate(new Date(cursor.getLong(1)));
			stationTaste.setSyncid(cursor.getLong(3));
			String stateString = cursor.getString(2);
			if (stateString != null && stateString.length() > 0) {
				stationTaste.setSyncState(SyncState.valueOf(stateString));
			}
			stationTaste.setSpeaktext(cursor.getString(4));
			stationTaste.setStationid(cursor.getInt(5));
			stationTaste.setStationTasteid(cursor.getInt(6));

		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}

		return stationTaste;

	}

	/**
	 * Finds the local row for the server syncid. If several rows match, the last _id is used; if
	 * none match, id stays 0 so that persistStationTaste inserts. ACTIVE rows are stored and any
	 * other state goes to deleteStationTaste, which does nothing when id is 0.
	 */
	public void persistStationTasteFromSync(StationTaste stationTaste) {

		long id = 0;

		String sql = "select _id from stationTaste " + " where syncid = "
				+ stationTaste.getSyncid();

		Cursor cursor = obvizoDB.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				id = cursor.getLong(0);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			id = 0;
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
				id = 0;
			}

		}

		stationTaste.setId(id);
		if (stationTaste.getSyncState() == SyncState.ACTIVE) {
			persistStationTaste(stationTaste);
		} else {
			deleteStationTaste(stationTaste);
		}
	}

	public void persistStationTaste(StationTaste stationTaste) {
		try {
			checkTables();
			// Rejects a station id or key below 1. The exception is caught below and reported, and
			// nothing is written.
			if (stationTaste == null || stationTaste.getStationid() < 1
					|| stationTaste.getStationTasteid() < 1) {
				throw new IOException("Ungueltige Stationtaste: Station: "
						+ stationTaste.getStationid() + " Taste: "
						+ stationTaste.getStationTasteid());
			}

			String sql = null;
			// An id of 0 means the row is not stored yet, so it is inserted; otherwise the row
			// with that _id is updated.
			if (stationTaste.getId() == 0) {
				sql = "insert into stationTaste "
						+ "( lastupdate,"
						+ "syncstate,"
						+ "syncid, "
						+ "speaktext,"
						+ "stationid,"
						+ "stationtasteid " + ")values (?,?,?,?,?,?)";
			} else {
				sql = "update stationTaste   "
						+ "set   "
						+ "lastupdate = " + "? "
						+ ", syncstate = " + "?" + ", syncid = " + "? "
						+ ", speaktext = " + "? " + ", stationid = " + "? "
						+ ", stationTasteid = " + "? " + " where _id = "
						+ stationTaste.getId();
			}
			SQLiteStatement stmt = obvizoDB.compileStatement(sql);
			// The bind order must match the column order of both statements. lastupdate is stored
			// as epoch milliseconds and the sync state as the enum name.
			stmt.bindLong(1, (stationTaste.getLastupdate().getTime()));
			stmt.bindString(2, stationTaste.getSyncState().name());
			stmt.bindLong(3, (stationTaste.getSyncid()));
			stmt.bindString(4, quoteSql(stationTaste.getSpeaktext()));
			stmt.bindLong(5, (stationTaste.getStationid()));
			stmt.bindLong(6, (stationTaste.getStationTasteid()));

			stmt.execute();

			// After an insert, the new row id is copied back so that a later call updates this row
			// instead of inserting it again.
			if (stationTaste.getId() == 0) {
				stationTaste.setId(getLastRowid());
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.i("error", "Fehler", e);
		}

	}

	public void deleteStationTaste(StationTaste stationTaste) {
		checkTables();
		if (stationTaste != null && stationTaste.getId() > 0) {
			try {
				String sql = null;
				// LOCAL and DELETED rows are removed outright. Any other state keeps the row and
				// sets it to LOCAL_DELETED, which getSynchronizeStationTasteList then picks up as
				// a row to send.
				if (stationTaste.getSyncState() == SyncState.LOCAL
						|| stationTaste.getSyncState() == SyncState.DELETED) {
					sql = "delete from stationtaste where _id = "
							+ stationTaste.getId();
				} else {
					sql = "update stationtaste set syncstate = '"
							+ SyncState.LOCAL_DELETED.name()
							+ "' where _id = " + stationTaste.getId();
				}
				SQLiteStatement stmt = obvizoDB.compileStatement(sql);
				stmt.execute();
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.i("error", "Fehler", e);
			}

		}

	}

	/**
	 * Errors are ignored, for example when the table does not exist.
	 */
	public void dropStationTasteTable() {

		try {
			obvizoDB.execSQL("drop table stationTaste");
		} catch (Exception e) {
		}
	}

	/**
	 * Probes the table by selecting every expected column. Any failure, such as a missing table or
	 * column, marks it for recreation, and recreation drops the existing rows.
	 */
	protected void checkTables() {
		String sqlString = " Select count(*) from (select _id, "
				+ "lastupdate,"
				+ "syncstate,"
				+ "syncid, "
				+ "speaktext,"
				+ "stationid,"
				+ "stationtasteid "
				+ " from stationTaste) ";

		boolean toCreate = false;
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			cursor.getInt(0);

		} catch (Exception e) {
			toCreate = true;

		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}

		if (toCreate) {
			createStationTasteTable();
		}
	}

	/**
	 * Drops any old table first, ignoring the error when there is none, then creates the current
	 * schema.
	 */
	private void createStationTasteTable() {
		try {
			obvizoDB.execSQL("drop table stationtaste");
		} catch (Exception e) {
		}

		obvizoDB
				.execSQL("create table stationtaste  ("
						+ "_id integer primary key autoincrement, " + "   "
						+ "lastupdate DATE , " + "  syncid integer , "
						+ "  stationid integer, " + "  stationtasteid integer , "
						+ "  syncstate text, " + "  speaktext text " + ")");

	}

	/**
	 * Returns the newest lastupdate among ACTIVE, DBSYNCHRONIZED and SYNCHRONIZED rows plus 2000
	 * ms. For example, a maximum of 1000000 gives 1002000. With no such rows, max() yields null,
	 * which reads as 0, so the result is 2000. On an error the result is 0.
	 */
	public long getSynchronizeDate() {

		checkTables();

		long lastupdate = 0;

		String sqlString = " select max(lastupdate) "
				+ " from stationtaste  where syncstate in ('"
				+ SyncState.ACTIVE + "','" + SyncState.DBSYNCHRONIZED + "','"
				+ SyncState.SYNCHRONIZED + "') " + " order by lastupdate asc";

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				lastupdate = cursor.getLong(0);
				lastupdate += 2000;
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			lastupdate = 0;

		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}

		}
		return lastupdate;
	}

}
