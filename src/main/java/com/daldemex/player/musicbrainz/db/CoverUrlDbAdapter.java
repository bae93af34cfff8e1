/*
 * Stores, reads and deletes cover URL records in a local SQLite table keyed by name, each row
 * holding a url and a check count. persistCoverUrl and deleteCoverUrl first call checkTables,
 * which probes the table and recreates it when the probe fails. Persisting replaces any row with
 * the same name by deleting before inserting. getCoverUrl skips that check. Errors are reported
 * through Helper.sendException rather than thrown.
 */
package com.daldemex.player.musicbrainz.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.musicbrainz.entity.CoverUrl;

/**
 * Database adapter for the coverurl table.
 *
 */
public class CoverUrlDbAdapter extends BaseDbAdapter {

	/**
	 * Get a coverurl from db by name.
	 */
	public CoverUrl getCoverUrl(String name) {
		String sql = "select url,checkcount  from coverurl   where name = '"+quoteSql(name)+"'";
        Cursor mCursor = null;
        CoverUrl ret = null;
		try {
	        mCursor = obvizoDB.rawQuery(sql, null);
	        // If no row matches, moveToFirst returns false and the following getString throws. The
	        // catch then reports it and the method returns null; a missing table ends the same
	        // way.
	        mCursor.moveToFirst();
	        ret = new CoverUrl();
	        ret.setName(name);
	        ret.setUrl(mCursor.getString(0));
	        ret.setCheckCount(mCursor.getInt(1));
	    } catch (Exception e){
	        Helper.sendException(context, e);
	        ret = null;
	    } finally {
	    	try {
	    		mCursor.close();
	    	} catch (Exception e) {
	    		Log.e("error", "Fehler", e);
	    	}
	    }
        return ret;
	}

	/**
	 * Insert/Update a coverurl.
	 */
	public void persistCoverUrl(CoverUrl coverUrl) {
		try {
			checkTables();
			if (coverUrl == null || coverUrl.getName() == null || coverUrl.getName().length() <= 0 || coverUrl.getUrl() == null) return;
			// The name index is not unique, so deleting any row with this name first is what keeps
			// one row per name.
			deleteCoverUrl(coverUrl);
			String sql = "insert into coverurl ( name,url,checkcount )values (?,?,?)";
			SQLiteStatement insertStmt = obvizoDB.compileStatement(sql);
			insertStmt.bindString(1, coverUrl.getName());
			insertStmt.bindString(2, coverUrl.getUrl());
			insertStmt.bindLong(3, coverUrl.getCheckCount());
	       	insertStmt.execute();
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.i("error", "Fehler", e);
		}
	}


	/**
	 * Delete a coverurl from database
	 */
	public void deleteCoverUrl(CoverUrl coverUrl) {
		checkTables();
		if (coverUrl == null || coverUrl.getName() == null) return;
		try {
			String sql = "delete from coverurl where name = '"+quoteSql(coverUrl.getName())+"'";
			SQLiteStatement insertStmt = obvizoDB.compileStatement(sql);
			insertStmt.execute();
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.i("error", "Fehler", e);
		}
	}

	/**
	 * Drops the coverurl table from the local database.
	 */
	public void dropCoverUrlTable() {
		try {
			obvizoDB.execSQL("drop table coverurl");
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Check if tables exists and create if not
	 */
	@Override
	protected void checkTables() {
		String sql = " Select count(*) from (select name,url, checkcount  from coverurl) ";
		boolean createIt = false;
        Cursor mCursor = null;
        try {
	        mCursor = obvizoDB.rawQuery(sql, null);
	        mCursor.moveToFirst();
	        // Reading the count forces the query to run. Any failure, such as a missing table or
	        // one of the three columns being absent, marks the table for recreation.
	        mCursor.getInt(0);
		} catch (Exception e) {
			createIt = true;
	    } finally {
	    	try {
	    		mCursor.close();
	    	} catch (Exception e) {
	    		// ignore
	    	}
	    }
		if (createIt) {
			createCoverUrlTable();
		}
	}


	private void createCoverUrlTable() {
		try {
			// Dropping first lets a table with an outdated layout be replaced, and the error when
			// no table exists is ignored. Any rows in the old table are lost.
			obvizoDB.execSQL("drop table coverurl");
		} catch (Exception e) {
			// Ignore
		}
		obvizoDB.execSQL("create table coverurl (   name text , url text, checkcount integer)");
		obvizoDB.execSQL("create index i_coverurl_name on coverurl (name) ");
	}
}
