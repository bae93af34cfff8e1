/*
 * Holds one SQLite connection that is shared through the application object, so each subclass
 * instance works on the same handle. open must run first: it reuses the stored handle or opens the
 * database file, stores it back, and then calls the subclass's checkTables. The other helpers run
 * on that wearDB field: transaction wrapping, SQL string quoting and reading the last inserted row
 * id.
 */
package com.daldemex.wearable.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldemex.wearable.DaldeMexApplication;

import java.io.File;
import java.io.IOException;

/**
 * Base for adapters that share one SQLiteDatabase held by DaldeMexApplication. Subclasses
 * create their tables in checkTables.
 */
public abstract class BaseDbAdapter {
    public enum Move {
        UP, DOWN
    }

    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_ROWID = "_id";
    /**
     * Resolved through Context.getDatabasePath, so the file lives in the app's database directory.
     */
    private static final String DATABASE_NAME = "wearmessage.sqlite";

    protected Context context;
    protected SQLiteDatabase wearDB;

    /**
     * Open the shared database kept by the application. If it is not open yet,
     * open or create it, retrying a few times; failures are ignored. Afterwards
     * the tables are checked.
     */
    public void open(Context context) {
        this.context = context;

        DaldeMexApplication app = (DaldeMexApplication) context.getApplicationContext();

        // Reusing the application's handle keeps every adapter on one connection, instead of each
        // opening its own.
        wearDB = app.getWearDB();
        if (wearDB == null || !wearDB.isOpen()) {
            File dbNotes = null;
            boolean pathResolved = false;
            boolean dbExists = false;
            try {
                dbNotes = context.getDatabasePath(DATABASE_NAME);
                dbExists = dbNotes != null && dbNotes.exists();
                pathResolved = true;
            }
            catch (Exception e) {
            }
            // If the path lookup threw, nothing is opened and wearDB keeps whatever getWearDB
            // returned, but checkTables still runs.
            if (pathResolved) {
                if (!dbExists) {
                    try {
                        // Parent directories are created first so that openOrCreateDatabase can
                        // create the file inside them.
                        File f = new File(dbNotes.getParent());
                        if (f.exists() == false) {
                            f.mkdirs();
                        }
                    }
                    catch (Exception e) {
                    }
                }
                try {
                    // try up to 5 times to open the db
                    int d = 0;
                    while (true) {
                        d++;
                        try {
                            // The shared handle is read again on every attempt, so one that was
                            // stored in the meantime is used rather than opening a second
                            // connection.
                            wearDB = app.getWearDB();
                            if (wearDB != null && wearDB.isOpen()) {
                                break;
                            }
                            else {
                                wearDB = SQLiteDatabase.openOrCreateDatabase(dbNotes.getAbsolutePath(), null);
                                // Storing the new handle lets later open calls on other adapters
                                // take the reuse path.
                                app.setWearDB(wearDB);
                                break;
                            }
                        }
                        catch (Exception e) {
                            if (d >= 5) {
                                throw new IOException();
                            }
                            Thread.sleep(200);
                        }
                    }

                }
                catch (Exception e) {

                }
            }
        }
        checkTables();
    }

    protected abstract void checkTables();

    /**
     * Nothing is closed here, so the shared connection stays open for the other adapters.
     */
    public void close() {
    }

    public void beginTransaction() {
        wearDB.beginTransaction();
    }

    public void endTransaction() {
        // The transaction is always marked successful before it ends, so the work done between
        // beginTransaction and endTransaction is committed.
        wearDB.setTransactionSuccessful();
        wearDB.endTransaction();

    }

    /*
     * To save Content in database there have to be some things quoted
     */
    public String quoteSql(String inString) {
        String returnString = "";
        if (inString == null)
            inString = "";
        returnString = inString.replaceAll("'", "''");
        return returnString;
    }

    /*
     * Generate an sql excutable string with quotes eg. 'Hallo'
     */
    public String addQuotes(String inString) {
        String returnString = "";
        if (inString == null)
            inString = "";
        returnString = "'" + quoteSql(inString) + "'";
        return returnString;
    }

    /**
     * Only the file is removed; the handle held by the application is left as it is.
     */
    protected void deleteDB() {

        File dbNotes = context.getDatabasePath(DATABASE_NAME);
        try {
            if (dbNotes.exists()) {
                dbNotes.delete();
            }
        }
        catch (Exception e) {
        }
    
    }

    /**
     * last_insert_rowid is tracked per connection, so this reports the latest insert on the shared
     * handle. It returns 0 if no row comes back or if reading or closing fails.
     */
    protected int getLastRowid() {
        int returnInt = 0;
        String sqlString = "select last_insert_rowid();";
        Cursor cursor = wearDB.rawQuery(sqlString, null);
        try {
            while (cursor.moveToNext()) {
                returnInt = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            returnInt = 0;
        }
        finally {
            try {
                cursor.close();
            }
            catch (Exception e) {
                returnInt = 0;
            }
        }
        return returnInt;
    }
}
