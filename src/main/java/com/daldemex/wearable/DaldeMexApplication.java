/*
 * Application-wide holder that lets the listener service reach the live Home activity and keeps a
 * shared SQLite database reference; both fields stay null until set.
 */
package com.daldemex.wearable;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class DaldeMexApplication extends Application {

    private Home homeActivity;
    private SQLiteDatabase wearDB;

    public Home getHomeActivity() {
        return homeActivity;
    }

    public void setHomeActivity(Home homeActivity) {
        this.homeActivity = homeActivity;
    }

    public SQLiteDatabase getWearDB() {
        return wearDB;
    }

    public void setWearDB(SQLiteDatabase wearDB) {
        this.wearDB = wearDB;
    }
}
