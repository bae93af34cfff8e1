/*
 * Stores app exception records in an SQLite table on the adapter's errorDB and reads them back for
 * display and for sending to the server. The list readers first query matching ids, then load each
 * full row with getAppException, so each entry costs one extra query. getAppExceptionList trims
 * the table through deleteOldExceptions after every read. checkTables probes the expected columns
 * and rebuilds the table when the probe fails. Failures are mostly reported through
 * Helper.sendException and swallowed, so callers get partial lists, default objects or zero
 * instead of exceptions.
 */
package com.daldemex.player.helper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.daldemex.player.entities.SyncDB;
import com.daldemex.player.fm.db.BaseErrorDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.entities.AppException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppExceptionDbAdapter extends BaseErrorDbAdapter {

	/**
	 * Each call builds and opens a new adapter, and the caller must close it when done.
	 */
	public static AppExceptionDbAdapter getInstance(Context context) {
		AppExceptionDbAdapter db = new AppExceptionDbAdapter();
		db.open(context);
		return db;
	}

	// ----------------------- Read methodes ---------------------------------------------

	/**
	 * Reads all appExceptions from DB which needs to send to server .
	 * 
	 * @param synchronizeDate
	 *            Date of synchronization in DB
	 */
	public List<AppException> getSynchronizeAppExceptionList(Date synchronizeDate) {
		List<AppException> appExceptionList = new ArrayList<AppException>();
		// Only rows in the three local states are selected, oldest update first, so the server
		// receives changes in the order they were made.
		String sqlString = "select _id from appexception  where syncstate  in ('" + SyncDB.SyncState.LOCAL + "','" + SyncDB.SyncState.LOCAL_DELETED + "','" + SyncDB.SyncState.LOCAL_UPDATED + "') order by lastupdate asc";
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {

				AppException appException = getAppException(cursor.getLong(0));
				appExceptionList.add(appException);

			}
		}

		catch (Exception e) {
			// On a failure mid-loop, the entries already loaded are still returned.
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		return appExceptionList;

	}

	/**
	 * Reads up to 30 not deleted appExceptions from DB and removes old entries
	 * afterwards.
	 */
	public List<AppException> getAppExceptionList() {
		List<AppException> appExceptionList = new ArrayList<AppException>();
		// Rows in either deleted state are skipped, and the oldest entries come first.
		String sqlString = "select _id from appexception  where syncstate  not in ('" + SyncDB.SyncState.LOCAL_DELETED.name() + "','" + SyncDB.SyncState.DELETED.name() + "') order by lastupdate asc";
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			int counter = 0;
			while (cursor.moveToNext()) {
				// The loop stops at 30 rows, so with 45 matching rows the 30 oldest are returned
				// and the rest are not read.
				if (counter < 30) {
					AppException appException = getAppException(cursor.getLong(0));
					appExceptionList.add(appException);
				} else
					break;
				counter++;
			}
		}

		catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		// Pruning runs after the cursor is closed and even when the read failed.
		deleteOldExceptions();
		return appExceptionList;

	}

	/**
	 * Reads an AppException from DB .
	 * 
	 * @param id
	 *            Unique id of AppException.
	 */
	public AppException getAppException(long id) {
		AppException appException = new AppException();
		// The column order here fixes the indexes used by the getters below.
		String sqlString = "select  _id,lastupdate,syncstate,syncid,device, version,locale, ex from appexception   where _id = " + id;
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			// If no row has this id, moveToFirst returns false and getLong throws. The catch
			// reports it, and an AppException with default values is returned.
			cursor.moveToFirst();
			appException.setId(cursor.getLong(0));
			// lastupdate is stored as epoch milliseconds, matching the getTime() binding in
			// persistAppException.
			appException.setLastupdate(new Date(cursor.getLong(1)));
			String syncstateString = cursor.getString(2);
			// A null or empty state leaves the entity's default. An unknown name makes valueOf
			// throw, which leaves the fields after it unset.
			if (syncstateString != null && syncstateString.length() > 0)
				appException.setSyncState(SyncDB.SyncState.valueOf(syncstateString));

			appException.setSyncid(cursor.getLong(3));
			appException.setDevice(cursor.getString(4));
			appException.setVersion((cursor.getString(5)));
			appException.setLocale((cursor.getString(6)));
			appException.setEx((cursor.getString(7)));

		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		return appException;
	}

	/**
	 * Reads the highest AppException id from DB.
	 */
	public long getLastAppExceptionId() {
		long maxId = 0;
		String sqlString = "select  max(_id) from appexception ";
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			maxId = cursor.getLong(0);

		} catch (Exception e) {
			Helper.sendException(context, e);

		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		return maxId;
	}

	// ----------------------- Create methode ---------------------------------------------

	/**
	 * Insert or update AppException in DB.
	 * 
	 * @param appException
	 *            AppException which should be stored in DB.
	 */
	public void persistAppException(AppException appException) {
		persistAppException(appException, 0);
	}

	public void persistAppException(AppException appException, int lockcounter) {
		if (appException != null) {
			try {
				String insertSql = null;
				// An id of 0 marks an entity not yet stored, so it is inserted. Any other id
				// updates that row. Both statements take the same seven placeholders in the same
				// order as the binds below.
				if (appException.getId() == 0) {
					insertSql = "insert into appException " + "( lastupdate,syncstate,syncid,device, version,locale, ex " + " ) values (?,?,?,?,?,?,?)";
				} else {
					insertSql = "update appexception   set lastupdate = ? , "
							+ "      syncstate = ?, " + "       syncid = ?, " + "       device = ?, "
							+ "       version = ?, " + "       locale = ?, " + "       ex = ? "
							+ "  where _id = " + appException.getId();

				}

				SQLiteStatement insertStmt = errorDB.compileStatement(insertSql);

				insertStmt.bindLong(1, appException.getLastupdate().getTime());
				insertStmt.bindString(2, appException.getSyncState().name());
				insertStmt.bindLong(3, appException.getSyncid());
				insertStmt.bindString(4, appException.getDevice());
				insertStmt.bindString(5, quoteSql(appException.getVersion()));
				insertStmt.bindString(6, appException.getLocale());
				insertStmt.bindString(7, appException.getEx());

				insertStmt.execute();

				// Writing the new row id back means a later persist of the same object updates the
				// row instead of inserting a duplicate.
				if (appException.getId() == 0)
					appException.setId(getLastRowid());
			} catch (SQLiteException sqlException) {
				// "code 5" means the database is locked, retry a few times
				if (sqlException.getMessage().contains("code 5")) {
					// Calls with lockcounter 0, 1 and 2 retry after a 500 ms pause, so there are
					// at most four attempts in total. When the fourth attempt also fails, it is
					// only logged.
					if (lockcounter < 3) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						persistAppException(appException, lockcounter + 1);
					}
				}
				// This log runs after every SQLiteException, even after a retry has returned.
				// Non-lock SQL errors are logged only and never sent through sendException.
				Log.i("error", "Fehler: lockcounter" + lockcounter + "Message: " + sqlException.getMessage());
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.i("error", "Fehler", e);
			}
		}
	}

	public void deleteOldExceptions() {
		// Newest first, so the counter below is each row's age rank.
		String sqlString = "select _id from appexception  order by lastupdate desc";
		String deleteSql = "";
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			int counter = 0;
			while (cursor.moveToNext()) {

				// Rows are ordered newest first; positions 0 to 50 are kept and 51 to 998 are
				// deleted. With 1200 rows, 948 are deleted, leaving the 51 newest and the 201
				// oldest.
				if (counter > 50 && counter < 999)
					deleteSql += cursor.getLong(0) + ",";
				counter++;

			}

			// Drops the trailing comma, so "7,9," becomes "7,9".
			if (deleteSql.length() > 0)
				deleteSql = deleteSql.substring(0, deleteSql.length() - 1);
		}

		catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		// The delete runs outside the try block, so an SQL failure here propagates to the caller,
		// including getAppExceptionList.
		if (deleteSql.length() > 0) {
			deleteSql = "delete from appexception where _id in ( " + deleteSql + ")";
			SQLiteStatement insertStmt = errorDB.compileStatement(deleteSql);
			insertStmt.execute();
		}

	}

	public void deleteAllExceptions() {
		// Clears every row, whatever its sync state.
		String deleteSql = "delete from appexception";
		SQLiteStatement insertStmt = errorDB.compileStatement(deleteSql);
		insertStmt.execute();

	}

	private void createAppExceptionTable() {

		try {
			// The drop fails when no table exists yet. That failure is ignored so the create still
			// runs.
			errorDB.execSQL("drop table appexception");
		} catch (Exception ex) {

		}
		errorDB.execSQL("create table appexception  "
				+ "(_id integer primary key autoincrement, "
				+ "   lastupdate DATE , " + "  syncid integer , " + "  device text , "
				+ "  syncstate text, " + "  version text, " + "   locale text, " + "   ex text " + ")");

		// The lastupdate index supports the ordering and max(lastupdate) queries above.
		errorDB.execSQL("create index i_appException_lastupdate on appException (lastupdate) ");
		errorDB.execSQL("create index i_appException_syncid on appException (syncid) ");

	}

	/**
	 * Calculate last synchronization date from DB.
	 * 
	 * @return Last date when synchronization with server was successful.
	 */
	public long getSynchronizeDate() {
		long synchronizeDate = 0;
		// Takes the latest update time among rows already synchronized with the server.
		String sqlString = " select max(lastupdate)  from appexception   where syncstate in ('" + SyncDB.SyncState.ACTIVE + "','" +
				SyncDB.SyncState.DBSYNCHRONIZED + "','" +
				SyncDB.SyncState.SYNCHRONIZED + "') ";
		Cursor cursor = null;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			if (cursor.moveToNext()) {

				// Adds 2000 ms to the latest time, so a max of 10000 yields 12000.
				synchronizeDate = cursor.getLong(0) + 2000;
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			// Returns 0 on failure. The finally block still closes the cursor.
			return 0;
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {
				Log.e("error", "Fehler", ex);
			}
		}

		return synchronizeDate;

	}

	@Override
	protected void checkTables() {
		// Names every expected column, so the query fails if the table or any column is missing.
		String sqlString = " Select count(*) from (select _id, lastupdate,syncstate,syncid,device, version,locale, ex  from appexception) ";
		Cursor cursor = null;
		boolean createTable = false;
		try {
			cursor = errorDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			cursor.getInt(0);
		} catch (Exception e) {
			createTable = true;
		} finally {
			try {
				cursor.close();
			} catch (Exception ex) {

			}
		}

		// Rebuilding drops the table, so any rows it held are lost.
		if (createTable)
			createAppExceptionTable();

	}

}
