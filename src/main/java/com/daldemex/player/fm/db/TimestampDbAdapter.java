/*
 * Stores one Timestamp object as a JSON string in the single-row jsontimestamp table and reads it
 * back. persistTimestamp first calls checkTables, which runs a probe query and rebuilds the table
 * if that query throws, then writes the JSON into row _id 1. getTimestamp reads the json column of
 * the first row and parses it with Gson, using the same date pattern as Timestamp.toJson. Any read
 * or parse failure returns a fresh Timestamp marked as invalid JSON instead of throwing. The
 * database handle timestampDB and the context are inherited fields of the base adapter.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;

public class TimestampDbAdapter extends BaseTsDbAdapter {



    /**
     * Builds and opens a new adapter on every call rather than reusing a shared one.
     */
    public static TimestampDbAdapter getInstance(Context context) {
        TimestampDbAdapter db = new TimestampDbAdapter();
        db.open(context);

        return db;
    }

    public Timestamp getTimestamp(){
        Timestamp timestamp = new Timestamp();
        String sqlString = new StringBuilder()
                .append("select json ")
                .append(" from jsontimestamp ")
                .toString();
        Cursor cursor = null;
        try {
            cursor = timestampDB.rawQuery(sqlString, null);
            // On an empty table moveToFirst returns false, and getString then throws; the catch
            // turns that into the invalid-JSON default.
            cursor.moveToFirst();
            String json = cursor.getString(0);

            // The pattern must match the one in Timestamp.toJson, or lastupdate fails to parse and
            // the whole read falls back to the default.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            timestamp =  gson.fromJson(json, Timestamp.class);

        } catch (Exception e) {
            Log.e("error", "Fehler", e);
            timestamp = new Timestamp();
            timestamp.setValidJson(false);
        } finally {
            try {
                // If rawQuery threw, cursor is still null and close throws; this inner catch logs
                // that instead of letting it escape from finally.
                cursor.close();
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            }
        }
        return timestamp;

    }

    public void persistTimestamp(Timestamp timestamp){
        try {
            checkTables();

            // A fixed _id of 1 with insert or replace keeps at most one row, so each call
            // overwrites the previous state.
            String sql = "insert or replace into jsontimestamp ( _id, json )values (1, ?)";
            SQLiteStatement stmt = timestampDB.compileStatement(sql);

            stmt.bindString(1, timestamp.toJson());
            stmt.execute();

        } catch (Exception e) {
            // The failure is reported and logged but not rethrown, so the caller cannot tell
            // whether the write succeeded.
            Helper.sendException(context, e);
            Log.i("error", "Fehler", e);

        }
    }

    /**
     * The count itself is discarded; only whether the query throws matters, for example when the
     * table or its json column is missing.
     */
    @Override
    protected void checkTables(){
        boolean create = false;
        String sqlString = " Select count(*) ";
        sqlString += " from (select json  from jsontimestamp) ";
        Cursor cursor = null;
        try {
            cursor = timestampDB.rawQuery(sqlString, null);
            cursor.moveToFirst();
            cursor.getInt(0);
        }catch (Exception e){
            // table missing or unreadable: recreate it
            create = true;

        }finally {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }

        if (create){
            createTimestamp();
        }
    }

    private void createTimestamp() {
        try {
            // Dropping fails when the table does not exist; that error is ignored so the create
            // below still runs.
            timestampDB.execSQL("drop table jsontimestamp");
        } catch (Exception e) {
        }

        timestampDB.execSQL("create table jsontimestamp "
                + " ( _id integer primary key ,    json text ) ");
    }

}
