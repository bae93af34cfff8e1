/*
 * Thin facade over TimestampHelper. Each setter reads the stored Timestamp, changes one flag and
 * writes the whole object back, and the sleep-timer calls pass straight through. Apart from the
 * context, no state is held here.
 */
package com.daldemex.player.timestamp.preference;

import android.content.Context;

import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.TimestampHelper;

/**
 * Stop flags and sleep timer of the player, as ObvizoPlayer uses them. Everything is kept in the
 * Timestamp through TimestampHelper.
 */
public class TimestampPreferences {

    private Context context;

    private TimestampPreferences(Context context) {
        // Keeps the application context, so an Activity passed in is not held beyond its life.
        this.context = context.getApplicationContext();
    }

    public static TimestampPreferences getInstance(Context context) {
        // Builds a new instance on every call; nothing is cached here.
        return new TimestampPreferences(context);
    }

    /**
     * Asks the radio to stop (true) or marks it as not stopped (false).
     */
    public void setStop(boolean stop) {
        // The whole Timestamp is written back, so its other fields keep the values read here.
        Timestamp t = TimestampHelper.getTimestamp(context);
        t.setFmstop(stop);
        TimestampHelper.persistTimestamp(context, t);
    }

    public void setMediaStop(boolean stop) {
        Timestamp t = TimestampHelper.getTimestamp(context);
        t.setMediastop(stop);
        TimestampHelper.persistTimestamp(context, t);
    }

    /**
     * The time the player stops, in ms since the epoch; 0 when no timer is set.
     */
    public long getSleepTime() {
        return TimestampHelper.getTimestamp(context).getSleeptime();
    }

    public boolean isSleepTime() {
        return TimestampHelper.isSleepTime(context);
    }

    /**
     * Sets the timer to now plus the given minutes; 0 switches it off.
     */
    public void updateSleepTimer(int minutes) {
        TimestampHelper.updateSleepTimer(minutes, context, false);
    }
}
