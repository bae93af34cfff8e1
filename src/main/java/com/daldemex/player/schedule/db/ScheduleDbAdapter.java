/*
 * Stores playback schedules in an SQLite table named schedule. Each row holds sync bookkeeping
 * (lastupdate, syncstate, syncid), a station, a title, a start and end span, an active flag, and
 * the schedule's entries serialized as JSON text. List queries select only row ids filtered by
 * sync state and then load each row through getSchedule, so a list of n schedules costs n+1
 * queries. Writes go through persistSchedule, which inserts when the id is 0 and updates
 * otherwise; persistScheduleFromSync first maps an incoming syncid onto a local _id. checkTables
 * probes the expected columns and rebuilds the table when the probe fails.
 */
package com.daldemex.player.schedule.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.daldemex.player.entities.SyncDB;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleComparator;
import com.daldemex.player.schedule.entities.ScheduleEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The database handle obvizoDB and the context used for error reporting come from BaseDbAdapter.
 */
public class ScheduleDbAdapter extends BaseDbAdapter {

	/**
	 * Each call builds and opens a new adapter, so callers do not share an instance.
	 */
	public static ScheduleDbAdapter getInstance(Context context) {
		ScheduleDbAdapter db = new ScheduleDbAdapter();
		db.open(context);
		return db;
	}

	public List<Schedule> getActiveScheduleList() {
		List<Schedule> scheduleList = new ArrayList<Schedule>();
		String sqlString = "select _id from schedule where syncstate  in ('"
				+ SyncDB.SyncState.ACTIVE + "','" + SyncDB.SyncState.DBSYNCHRONIZED
				+ "') order by lastupdate asc";
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				// getSchedule catches its own errors, so a failing row yields a partly filled
				// Schedule rather than stopping the loop.
				Schedule schedule = getSchedule(cursor.getLong(0));
				scheduleList.add(schedule);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}
		}
		return scheduleList;
	}

	public List<Schedule> getSynchronizeScheduleList(Date startDate) {
		List<Schedule> scheduleList = new ArrayList<Schedule>();
		// These are the rows with local changes still to be sent: LOCAL, LOCAL_DELETED and
		// LOCAL_UPDATED.
		String sqlString = "select _id from schedule  where syncstate  in ('"
				+ SyncDB.SyncState.LOCAL + "','"
				+ SyncDB.SyncState.LOCAL_DELETED + "','" + SyncDB.SyncState.LOCAL_UPDATED
				+ "') order by lastupdate asc";
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			int counter = 0;
			// Only accepted schedules advance the counter, so the result holds at most 500
			// schedules starting after startDate. Skipped rows do not count: if the first 600 rows
			// all start earlier, the loop keeps reading.
			while (cursor.moveToNext() && counter < 500) {
				Schedule schedule = getSchedule(cursor.getLong(0));
				// The comparison is strict, so a schedule starting exactly at startDate is left
				// out.
				if (schedule.getStart().after(startDate)) {
					scheduleList.add(schedule);
					counter++;
				}
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}
		}

		return scheduleList;
	}

	/**
	 * Returns the first schedule, in ScheduleComparator order, that has a non-null active entry,
	 * or null if none has one.
	 */
	public Schedule getActiveSchedule() {
		Schedule activeSchedule = null;
		List<Schedule> scheduleList = getScheduleList();
		for (Schedule schedule : scheduleList) {
			if (schedule.getActiveEntry() != null) {
				activeSchedule = schedule;
				break;
			}
		}
		return activeSchedule;
	}

	public List<Schedule> getScheduleList() {
		List<Schedule> scheduleList = new ArrayList<Schedule>();
		String sqlString = "select _id from schedule  where syncstate  not in ('"
				+ SyncDB.SyncState.LOCAL_DELETED.name() + "','"
				+ SyncDB.SyncState.DELETED.name() + "')";
		// This SQL ordering only fixes the load order; the sort below decides the returned order.
		sqlString = sqlString + " order by lastupdate asc";
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				Schedule schedule = getSchedule(cursor.getLong(0));
				scheduleList.add(schedule);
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
		Collections.sort(scheduleList, new ScheduleComparator());
		return scheduleList;
	}

	public Schedule getSchedule(long id) {
		Schedule schedule = new Schedule();
		String sqlString = "select  _id, lastupdate,syncstate,syncid,stationid, title,start,  end, active,entries from schedule   where _id = "
				+ id;

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			// If no row has this id, moveToFirst returns false and the next read throws. The
			// exception is caught below and a Schedule with default fields is returned.
			cursor.moveToFirst();
			schedule.setId(cursor.getLong(0));
			schedule.setLastupdate(new Date(cursor.getLong(1)));
			String stateString = cursor.getString(2);
			// A null or empty syncstate leaves the Schedule's default sync state in place.
			if (stateString != null && stateString.length() > 0) {
				schedule.setSyncState(SyncDB.SyncState.valueOf(stateString));
			}

			schedule.setSyncid(cursor.getLong(3));
			schedule.setStationid(cursor.getInt(4));
			schedule.setTitle(cursor.getString(5));
			// start and end are stored as epoch milliseconds, as written by persistSchedule.
			schedule.setStart(new Date(cursor.getLong(6)));
			schedule.setEnd(new Date(cursor.getLong(7)));
			schedule.setActive(cursor.getInt(8) != 0);
			// This date pattern must match the one in persistSchedule so that entry dates written
			// there parse back here.
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ").create();
			String json = cursor.getString(9);
			if (json != null && json.length() > 0) {
				Type type = new TypeToken<List<ScheduleEntry>>() {
				}.getType();
				List<ScheduleEntry> entryList;
				try {
					entryList = (List<ScheduleEntry>) gson.fromJson(json, type);
					schedule.setScheduleEntries(entryList);
				} catch (Exception e) {
					Helper.sendException(context, e);
					// falsche formatierung wahrscheinlich
					schedule.setScheduleEntries(new ArrayList<ScheduleEntry>());
				}

			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}
		}
		return schedule;
	}

	public long getLastScheduleId() {
		long scheduleId = 0l;
		// max(_id) covers every row, including rows marked LOCAL_DELETED or DELETED.
		String sqlString = "select  max(_id) from schedule ";
		Cursor cursor = null;
		try {

			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			scheduleId = cursor.getLong(0);
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
			}
		}
		return scheduleId;

	}

	public void persistScheduleFromSync(Schedule schedule) {

		// If several rows share the syncid, the last one read wins. With no match the index stays
		// 0, which makes persistSchedule insert a new row.
		long index = 0;
		Cursor cursor = obvizoDB.rawQuery("select _id from schedule  where syncid = "
				+ schedule.getSyncid(), null);
		try {
			while (cursor.moveToNext()) {
				index = cursor.getLong(0);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			index = 0;
			Log.e("error", "fehler bei sql:", e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "Fehler", e);
				index = 0;
			}
		}
		schedule.setId(index);

		// Only ACTIVE schedules are stored. Any other state goes to deleteSchedule, which does
		// nothing when no local row matched (id 0).
		if (schedule.getSyncState() == SyncDB.SyncState.ACTIVE) {
			persistSchedule(schedule);

		} else {
			deleteSchedule(schedule);
		}
		return;

	}

	public void persistSchedule(Schedule schedule) {
		persistSchedule(schedule, 0);
	}

	/**
	 * lockCounter counts the retries already made after a database-locked error.
	 */
	public void persistSchedule(Schedule schedule, int lockCounter) {
		if (schedule != null) {
			try {

				String sql = null;
				if (schedule.getId() == 0) {
					sql = "insert into schedule ( lastupdate,syncstate,syncid,stationid, title,start,  end, active,entries  ) values (?,?,?,?,?,?,?,?,?)";
				} else {
					sql = "update schedule   set lastupdate = ? ,       syncstate = ?,        syncid = ?,        stationid = ?,        title = ?,        start = ?,        end = ?,        active = ?,        entries = ?   where _id = "
							+ schedule.getId();
				}
				SQLiteStatement stmt = obvizoDB.compileStatement(sql);
				List<ScheduleEntry> entries = schedule.getScheduleEntries();
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The stored start and end come from the entries, not from the Schedule's own
				// dates. Start is the first entry's start; end is the last entry's start plus its
				// duration in minutes, so a last entry at 10:00 lasting 30 gives 10:30. With no
				// entries, both hold the current time.
				if (entries != null && entries.size() > 0) {
					start.setTime(entries.get(0).getStart());
					end.setTime(entries.get(entries.size() - 1).getStart());
					end.add(Calendar.MINUTE, entries.get(entries.size() - 1).getDuration());
				}
				stmt.bindLong(1, schedule.getLastupdate().getTime());
				stmt.bindString(2, schedule.getSyncState().name());
				stmt.bindLong(3, schedule.getSyncid());
				stmt.bindLong(4, schedule.getStationid());
				stmt.bindString(5, quoteSql(schedule.getTitle()));
				stmt.bindLong(6, start.getTimeInMillis());
				stmt.bindLong(7, end.getTimeInMillis());
				stmt.bindLong(8, schedule.isActive() ? 1 : 0);
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd'T'HH:mm:ssZ").create();
				String json = gson
					.toJson(schedule.getScheduleEntries());
				stmt.bindString(9, json);
				stmt.execute();
				// A fresh insert gets its generated _id written back, so later updates and deletes
				// target this row.
				if (schedule.getId() == 0) {
					schedule.setId(getLastRowid());
				}

			} catch (SQLiteException sqlException) {
				// SQLite result code 5 means the database is busy. Calls with lockCounter 0, 1 and
				// 2 retry after 500 ms, so there are at most four attempts. The log line below
				// also runs for attempts that led to a retry.
				if (sqlException.getMessage().contains("code 5") && lockCounter < 3) {
					//Datenbank liegt gesperrt, erneut versuchen
					try {
						Thread.sleep(500l);
					} catch (InterruptedException ex) {
						// Fehler wird bewusst nicht ausgewertet
					}
					persistSchedule(schedule, lockCounter + 1);
				}
				Log.i("error", "Fehler: lockcounter" + lockCounter + "Message: " + sqlException.getMessage());


			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.i("error", "Fehler", e);
			}
		}

	}

	public void deleteSchedule(Schedule schedule) {
		// Schedules without a stored row (id 0 or less) are ignored.
		if (schedule != null && schedule.getId() > 0) {
			try {
				String sql = null;
				// Rows in LOCAL, DELETED or LOCAL_INVALID state are removed outright. All other
				// rows are only marked LOCAL_DELETED, which keeps them out of getScheduleList but
				// returns them in getSynchronizeScheduleList.
				if (schedule.getSyncState() == SyncDB.SyncState.LOCAL
						|| schedule.getSyncState() == SyncDB.SyncState.DELETED
						|| schedule.getSyncState() == SyncDB.SyncState.LOCAL_INVALID) {
					sql = "delete from schedule where _id = "
							+ schedule.getId();
				} else {
					sql = "update schedule set syncstate = '"
							+ SyncDB.SyncState.LOCAL_DELETED.name() + "' where _id = "
							+ schedule.getId();
				}
				SQLiteStatement stmt = obvizoDB.compileStatement(sql);
				stmt.execute();
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.i("error", "Fehler", e);
			}
		}
	}

	public void deleteOld() {
		List<Long> indexList = new ArrayList<Long>();
	}

	/**
	 * Dropping first discards any existing rows. The empty catch covers the case where the table
	 * does not exist yet.
	 */
	private void createScheduleTable() {
		try {
			obvizoDB.execSQL("drop table schedule");
		} catch (Exception e) {

		}

		obvizoDB
				.execSQL("create table schedule  (_id integer primary key autoincrement,    lastupdate DATE ,   syncid integer ,   stationid integer ,   syncstate text,   title text,    start DATE,    end DATE,    active integer,    entries text )");
		// These indexes serve lookups and ordering by lastupdate and syncid, and by the start and
		// end span.
		obvizoDB.execSQL("create index i_schedule_lastupdate on schedule (lastupdate) ");
		obvizoDB.execSQL("create index i_schedule_syncid on schedule (syncid) ");
		obvizoDB.execSQL("create index i_schedule_start on schedule (start) ");
		obvizoDB.execSQL("create index i_schedule_end on schedule (end) ");

	}


	/**
	 * Returns the lowest _id, or the highest when isMax is set, among rows not marked deleted.
	 * Returns 0 when there are none or the query fails.
	 */
	public long getScheduleId(boolean isMax) {
		long scheduleid = 0;
		String sortQualifier = "asc";
		if (isMax) {
			sortQualifier = "desc";
		}
		String sqlString = " select _id  from schedule where syncstate not in ('"
				+ SyncDB.SyncState.LOCAL_DELETED.name() + "','" + SyncDB.SyncState.DELETED.name()
				+ "') order by _id " + sortQualifier;

		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			if (cursor.moveToNext()) {
				scheduleid = cursor.getLong(0);

			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
			scheduleid = 0;
		} finally {
			try
			{
				cursor.close();
			}
			catch(Exception e)
			{
				Log.e("error", "Fehler", e);
			}
		}
		return scheduleid;
	}

	public long getNewRunId() {
		// x falls between 10 and 108, so two or three digits are appended to the current
		// millisecond count; for example, 123456 and 42 give 12345642.
		int x = (int) ((Math.random() * 99) + 10);
		String numberString = String.valueOf(Calendar.getInstance().getTimeInMillis()) + String.valueOf(x);
		return Long.valueOf(numberString);
	}

	public long getSynchronizeDate()
	{
		long lastupdate  = 0;
		// Takes the newest lastupdate among ACTIVE, DBSYNCHRONIZED and SYNCHRONIZED rows, ignoring
		// rows with pending local changes.
		String sqlString = " select max(lastupdate)  from schedule   where syncstate in ('"
				+ SyncDB.SyncState.ACTIVE + "','" + SyncDB.SyncState.DBSYNCHRONIZED + "','"
				+ SyncDB.SyncState.SYNCHRONIZED + "') ";
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			// lastupdate is in milliseconds, so the margin is two seconds: a stored 1000000
			// returns 1002000.
			if (cursor.moveToNext()) {
				// kleiner Sicherheitsaufschlag auf den letzten Stand
				lastupdate = cursor.getLong(0) + 2000;
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "fehler bei sql: " + sqlString, e);
			lastupdate = 0;
		} finally {
			try
			{
				cursor.close();
			}
			catch (Exception e) {
				Log.e("error", "Fehler", e);
			}
		}
		return lastupdate;
	}
	/**
	 * The inner select names every expected column, so a missing table or column makes the query
	 * throw. That failure, not the count, triggers a rebuild; a complete table keeps its data.
	 */
	@Override
	protected void checkTables()
	{
		String sqlString = " Select count(*) from (select _id, lastupdate,syncstate,syncid,stationid, title,start,  end, active, entries  from schedule) ";
		boolean toCreate = false;
		Cursor cursor = null;
		try
		{
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			cursor.getInt(0);

		}
		catch(Exception e)
		{
			toCreate = true;
		}
		finally{
			try
			{
				cursor.close();
			}
			catch(Exception e)
			{

			}
		}
		if(toCreate)
		{
			createScheduleTable();
		}

	}
}
