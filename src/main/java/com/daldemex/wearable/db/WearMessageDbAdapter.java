/*
 * Keeps one WearMessage as JSON text in table jsonwearmessage. Writes always use row _id 1, so
 * each save replaces the previous one. Reads take the first row and parse it with Gson, giving
 * null on any failure. Opening through getInstance creates the table when a probe query on it
 * fails.
 */
package com.daldemex.wearable.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.daldemex.wearable.entities.WearMessage;

public class WearMessageDbAdapter extends BaseDbAdapter {

    /**
     * Each call makes a new adapter, but open makes it reuse the connection the application
     * already holds.
     */
    public static WearMessageDbAdapter getInstance(Context context) {
        WearMessageDbAdapter db = new WearMessageDbAdapter();
        db.open(context);
        return db;
    }

    /**
     * Create the table jsonwearmessage if it hasn't already been created.
     */
    @Override
    protected void checkTables() {

        // Used only as a probe: any exception, such as a missing table, is taken to mean the table
        // must be created.
        String sqlString = " Select count(*) from (select json  from jsonwearmessage) ";
        Cursor cursor = null;
        boolean createWearMessage = false;
        try {
            cursor = wearDB.rawQuery(sqlString, null);
            cursor.moveToFirst();
            cursor.getInt(0);
        }
        catch (Exception e) {
            // Table Name still doesn't exist => Create Table
            createWearMessage = true;
        }
        finally {
            try {
                cursor.close();
            }
            catch (Exception e2) {
            }
        }

        if (createWearMessage) {
            createWearMessage();
        }
    }

    /**
     * Any existing table is dropped first, ignoring the error if there is none, and then it is
     * recreated with _id as an integer primary key.
     */
    private void createWearMessage() {

        String sql = "create table jsonwearmessage "
                + " ( _id integer primary key , " + "   json text " + ")";

        // delete old table
        try {
            wearDB.execSQL("drop table jsonwearmessage");
        }
        catch (Exception e) {
        }
        // create new table
        wearDB.execSQL(sql);

    }

    public WearMessage getWearMessage() {
        WearMessage wearMessage = null;
        String sqlString = "select json  from jsonwearmessage ";
        String wearMessageString = null;
        Cursor cursor = null;
        try {
            cursor = wearDB.rawQuery(sqlString, null);
            // On an empty table getString throws, the catch swallows it, and the method returns
            // null.
            cursor.moveToFirst();
            wearMessageString = cursor.getString(0);
            Gson gson = new Gson();
            wearMessage = gson.fromJson(wearMessageString,
                    WearMessage.class);
        }
        catch (Exception e) {
        }
        finally {
            try {
                cursor.close();
            }
            catch (Exception e2) {
                Log.e("error", "Fehler", e2);
            }
        }
        return wearMessage;
    }

    public void persistWearMessage(WearMessage wearMessage) {
        try {
            // Checked again so that the table exists even if it was dropped after open.
            checkTables();

            String sql = "insert or replace into jsonwearmessage "
                    + "( _id, json )" + "values " + "(1, ?)";
            SQLiteStatement stmt = wearDB.compileStatement(sql);

            stmt.bindString(1, wearMessage.toJson());
            stmt.execute();

        }
        catch (Exception e) {
            Log.i("error", "Fehler", e);
        }
    }

}
