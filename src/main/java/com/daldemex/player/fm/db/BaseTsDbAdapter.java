/*
 * Base for SQLite adapters that share one timestamp database held by the application object. open
 * stores the context, reuses the application's open connection or creates the folder and opens the
 * file, then calls the subclass's checkTables. close does nothing because the connection is
 * shared. The helpers wrap transactions, escape single quotes for SQL literals, delete the
 * database file and read the last inserted rowid. open must run first, since every other method
 * uses context or timestampDB.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.Helper;

import java.io.File;
import java.io.IOException;

public abstract class BaseTsDbAdapter {
    private static final String DATABASE_NAME = "timestamp.sqlite";

    public static final String KEY_ROWID = "_id";

    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";

    public enum Move { UP, DOWN }

    protected Context context;
    protected SQLiteDatabase timestampDB;


    // abstract methods

    protected abstract void checkTables();

    // open/close

    public void open(Context context) {

        this.context = context;
        DaldeMexApplication app = ((DaldeMexApplication) context.getApplicationContext());
        // The connection stored on the application is reused so all adapters share one handle; a
        // new one is opened only when none exists or it was closed.
        timestampDB = app.getTimestampDB();

        if(timestampDB == null || !timestampDB.isOpen()) {

            try {

                File dbFile = context.getDatabasePath(DATABASE_NAME);

                // If database does not exis, create folder structure
                if (dbFile == null || (dbFile != null && dbFile.exists() == false))
                {
                    // Make sure the directory exists
                    try {
                        File dbFolder = new File(dbFile.getParent());
                        if (dbFolder.exists() == false) {
                            //noinspection ResultOfMethodCallIgnored
                            dbFolder.mkdirs();
                        }
                    }
                    catch (Exception ex) {
                        Helper.sendException(context, ex);
                    }

                }

                boolean success = false;
                int retryCounter = 0;
                // Up to five attempts: the fifth failure throws IOException, which the outer catch
                // reports, so open carries on with no connection. Earlier failures each wait 200
                // ms, about 800 ms in all.
                do {
                    retryCounter++;
                    try {
                        // The shared handle is checked again on each attempt, in case another
                        // adapter opened it in the meantime.
                        timestampDB = app.getTimestampDB();

                        if(timestampDB == null || !timestampDB.isOpen()) {
                            timestampDB = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
                            ((DaldeMexApplication) context.getApplicationContext()).setTimestampDB(timestampDB);
                        }
                        success = true;
                        break;
                    } catch (Exception e) {
                        Helper.sendException(context, e);
                        if(retryCounter >= 5) throw new IOException();
                        Thread.sleep(200);
                    }
                } while(!success);
            } catch (Exception e) {
                Helper.sendException(context, e);
            }
        }
        // This runs even when opening failed, so subclasses see whatever timestampDB holds.
        checkTables();
    } // end open

    public void close() {
        //database is centralized and provided by DaldeMexApplication
    } // end close


    // utility methods

    public void beginTransaction() {
        timestampDB.beginTransaction();
    }

    public void endTransaction() {
        // Success is marked before ending, so every transaction ended here commits; callers have
        // no rollback path.
        timestampDB.setTransactionSuccessful();
        timestampDB.endTransaction();
    }

    // Some fields in the db might allow quote marks, which will cause bad sql.
    // This method makes sure they are safely escaped.
    public String quoteSql(String inString) {
        if (inString == null) {
            inString = "";
        }

        // Each single quote is doubled, e.g. O'Brien becomes O''Brien; null is treated as empty.
        return inString.replaceAll("'", "''");
    }

    public String addQuotes(String inString) {
        if (inString == null) {
            inString = "";
        }

        // For example, it's becomes 'it''s', ready to place inside a SQL statement.
        return "'" + quoteSql(inString) + "'";
    }

    protected void deleteDB() {
        File f = context.getDatabasePath(DATABASE_NAME);

        try {
            if(f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
        }
    }

    protected int getLastRowid() {

        int returnInt = 0;

        // This is the only way to ensure we've used the same connection
        Cursor cursor = timestampDB.rawQuery("select last_insert_rowid();", null);

        try {
            // If the query returns no row, the result stays 0.
            while (cursor.moveToNext())
            {
                returnInt = cursor.getInt(0);
            }
        } catch (Exception e) {
            Helper.sendException(context, e);
            returnInt = 0;
        } catch (Throwable t) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
            throw t;
        }

        // A failure while closing the cursor yields 0
        try {
            cursor.close();
        } catch (Exception e) {
            return 0;
        }

        return returnInt;
    }
}
