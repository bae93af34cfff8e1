/*
 * Keeps small markers in one SQLite table named timestamp. Each row holds a Type name, optional
 * key1–key5 text columns and a millisecond timestamp. The UMEDIA row flags a pending media update:
 * setUpdateMedia replaces it with the current time, clearUpdateMedia deletes it, and isUpdateMedia
 * treats it as live for three minutes. RELINFO rows record app version ids, which firstVersionCall
 * inserts and getVersion reads back. initTimestamp creates or rebuilds the table, and each UMEDIA
 * method calls it first; obvizoDB and context come from BaseDbAdapter.
 */
package com.daldemex.player.timestamp.db;

import android.database.Cursor;
import android.util.Log;

import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;

import java.util.Calendar;

public class TimestampDbAdapter extends BaseDbAdapter {

    /**
     * Left empty; this adapter sets up its table lazily through initTimestamp.
     */
    @Override
    protected void checkTables() {
    }

    /**
     * Constants are stored by name in the type column, so renaming one orphans its existing rows.
     */
    public enum Type {SLEEP, FM, RELINFO, UMEDIA}

    /**
     * The delete and insert run in one transaction, so at most one UMEDIA row remains. If the
     * insert fails, the transaction is not marked successful and the delete rolls back; the
     * exception is only logged.
     */
    public void setUpdateMedia() {
        initTimestamp();
        try {
            String sqlString = "delete from timestamp " + " where type = '" + Type.UMEDIA.toString() + "' ";
            obvizoDB.beginTransaction();
            try {
                obvizoDB.execSQL(sqlString);
                sqlString = "insert into timestamp (type,timestamp) values ('" + Type.UMEDIA.toString() + "',"
                        + Calendar.getInstance().getTimeInMillis() + ") ";
                obvizoDB.execSQL(sqlString);
                obvizoDB.setTransactionSuccessful();
            } finally {
                obvizoDB.endTransaction();
            }
        } catch (Exception ex) {
            android.util.Log.e("error", "UpdateFehler", ex);
        }
    }

    public void clearUpdateMedia() {
        initTimestamp();
        try {
            String sqlString = "delete from timestamp " + " where type = '" + Type.UMEDIA.toString() + "' ";
            obvizoDB.beginTransaction();
            try {
                obvizoDB.execSQL(sqlString);
                obvizoDB.setTransactionSuccessful();
            } finally {
                obvizoDB.endTransaction();
            }
        } catch (Exception ex) {
            android.util.Log.e("error", "UpdateFehler", ex);
        }
    }

    // true if a media update was marked within the last three minutes
    public boolean isUpdateMedia() {

        initTimestamp();
        boolean isUpdateMedia = false;

        // 180000 ms is three minutes. A row set two minutes ago is later than compareTime, so the
        // method returns true.
        long compareTime = Calendar.getInstance().getTimeInMillis() - 180000;

        Cursor mCursor = null;
        try {
            String sqlString = " select timestamp " + " from timestamp " + " where type = '" + Type.UMEDIA.toString()
                    + "' and timestamp > " + compareTime;
            mCursor = obvizoDB.rawQuery(sqlString, null);
            // With no matching row, moveToFirst returns false and getLong throws, and the empty
            // catch turns that into false. Whether a row exists decides the result, not its value.
            mCursor.moveToFirst();
            mCursor.getLong(0);
            isUpdateMedia = true;

        } catch (Exception ex) {
        } finally {
            try {
                mCursor.close();
            } catch (Exception ex2) {
            }
        }
        return isUpdateMedia;
    }

    // recreates the timestamp table when it is missing or has an outdated layout
    public void initTimestamp() {

        Cursor mCursor = null;
        try {
            // Naming every expected column makes the query throw when the table or any column is
            // missing, which triggers the rebuild. Dropping the table also discards all RELINFO
            // rows.
            String sqlString = "select count(*) from  (select type,key1,key2,key3,key4,key5,timestamp,lastupdate from timestamp) ";
            mCursor = obvizoDB.rawQuery(sqlString, null);
            mCursor.moveToFirst();
            int cntR = mCursor.getInt(0);

        } catch (Exception ex) {
            Helper.sendException(context, ex);
            try {
                // The drop fails when no table exists; that error is ignored so the create still
                // runs.
                obvizoDB.execSQL("drop table timestamp");
            } catch (Exception ex2) {
            }
            try {
                obvizoDB
                        .execSQL("create table timestamp  ( _id integer primary key autoincrement,     type text not null,    key1 text,key2 text,key3 text,key4 text,key5 text,    timestamp integer, lastupdate )");
            } catch (Exception ex3) {
                android.util.Log.e("error", "error", ex3);
            }
        } finally {
            try {
                mCursor.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Returns true when no RELINFO row has key1 equal to versionId, and inserts one so a later
     * call with the same id returns false. It also returns true if the insert fails. initTimestamp
     * runs only on this miss path.
     */
    public boolean firstVersionCall(int versionId) {
        boolean firstVersionCall = false;
        Cursor mCursor = null;
        try {
            String sqlString = " select key1 " + " from timestamp " + " where type = '" + Type.RELINFO.toString()
                    + "' and key1 = '" + versionId + "' ";
            mCursor = obvizoDB.rawQuery(sqlString, null);
            mCursor.moveToFirst();
            String helpResult = mCursor.getString(0);

        } catch (Exception ex) {
            try {
                initTimestamp();
                obvizoDB.execSQL("insert into timestamp (type,key1,timestamp) values ('" + Type.RELINFO.toString()
                        + "','" + versionId + "'," + Calendar.getInstance().getTimeInMillis() + ") ");
                firstVersionCall = true;
            } catch (Exception ex2) {
                firstVersionCall = true;
            }
        } finally {
            try {
                mCursor.close();
            } catch (Exception ex) {
            }
        }
        return firstVersionCall;
    }

    /**
     * Parses key1 of the first RELINFO row and returns 0 when there is none or the value is not an
     * integer. The query has no ORDER BY, so SQLite decides which row comes first.
     */
    public int getVersion() {
        Cursor mCursor = null;
        int versionId = 0;
        try {
            String sqlString = " select key1 " + " from timestamp " + " where type = '" + Type.RELINFO.toString()
                    + "'";
            mCursor = obvizoDB.rawQuery(sqlString, null);
            mCursor.moveToFirst();
            String helpResult = mCursor.getString(0);
            versionId = Integer.parseInt(helpResult);
        } catch (Exception ex) {

        } finally {
            try {
                mCursor.close();
            } catch (Exception ex) {
            }
        }
        return versionId;
    }

}
