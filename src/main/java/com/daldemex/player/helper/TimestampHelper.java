/*
 * Keeps the single Timestamp record stored by TimestampDbAdapter and derives player events from
 * it. Timers are wall-clock milliseconds. updateSleepTimer writes a sleep deadline, and the
 * polling checks isSleepTime and isScheduleStop fire only when called within a short window after
 * the stored deadline. Each check then clears its deadline, so it fires once. When a deadline
 * fires, the radio recording may be saved as an MP3 through FileHelper. The FM duration methods
 * copy fields between the stored Timestamp and a Duration.
 */
package com.daldemex.player.helper;

import android.content.Context;

import com.daldemex.player.fm.db.TimestampDbAdapter;
import com.daldemex.player.fm.entities.Duration;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.schedule.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimestampHelper {
    
    public static Timestamp getTimestamp(Context ctx) {
        return TimestampDbAdapter.getInstance(ctx).getTimestamp();
    }
    
    public static void persistTimestamp(Context ctx, Timestamp t) {
        TimestampDbAdapter.getInstance(ctx).persistTimestamp(t);
    }

    public static void updateSleepTimer(int min, Context ctx, boolean save) {
        TimestampDbAdapter dba = TimestampDbAdapter.getInstance(ctx);
        Timestamp t = dba.getTimestamp();
        try {
            if(min > 0) {
                // The deadline is now plus the minutes in milliseconds, so min 15 gives now +
                // 900000. A zero or negative min stores 0, which turns the timer off.
                t.setSleeptime(Calendar.getInstance().getTimeInMillis() + min*60000);
            } else {
                t.setSleeptime(0);
            }
            t.setSleepsave(save);
            dba.persistTimestamp(t);
        } catch(Exception e) {
            Helper.sendException(ctx, e);
        }
    }
    
    public static boolean isSleepTime(Context ctx) {
        Timestamp t = TimestampHelper.getTimestamp(ctx);
        boolean isSleep = false;
        long actTime = Calendar.getInstance().getTimeInMillis();
        long sleepTime = t.getSleeptime();
        long dif = actTime - sleepTime;
        // This fires only if now lies within the first minute after the deadline. A stored 0 lies
        // far in the past, so a cleared timer never matches, and a poll more than 60 s late misses
        // it too.
        if(dif > 0 && dif < 60000) {
            isSleep = true;
            if(t.isSleepsave()) {
                t.setSleepsave(false);
                TimestampHelper.persistTimestamp(ctx, t);
                FileHelper fh = new FileHelper();
                SimpleDateFormat dt = new SimpleDateFormat("HH_mm");
                // The file is named after the deadline's hour and minute, so a 22:30 deadline
                // gives A_22_30.mp3.
                String filename = "A_"+dt.format(new Date(sleepTime))+".mp3";
                fh.saveRadioFile(ctx, filename);
            }
        }
        if(isSleep) {
            // Resetting to 0 re-reads the record and persists it, so later polls in the same
            // minute return false.
            TimestampHelper.updateSleepTimer(0, ctx, false);
        }
        return isSleep;
    }

    public static boolean isScheduleStop(Context ctx, Schedule activeSchedule) {
        Timestamp t = TimestampHelper.getTimestamp(ctx);
        boolean isStop = false;
        long actTime = Calendar.getInstance().getTimeInMillis();
        long stopTime = t.getScheduletime();
        long dif = actTime - stopTime;
        // This follows the same pattern as the sleep check, but with a four-minute (240000 ms)
        // window.
        if(dif > 0 && dif < 240000) {
            // This runs before the record is cleared. Its own exceptions are caught inside, so the
            // flags below are still persisted.
            saveScheduleFile(activeSchedule, ctx, stopTime);
            isStop = true;
            t.setScheduletime(0);
            t.setScheduleRunning(false);
            t.setFmstop(true);
            TimestampHelper.persistTimestamp(ctx, t);
        }
        return isStop;
    }

    public static void saveScheduleFile(Schedule activeSchedule,
            Context ctx, long stopTime) {
        if(activeSchedule != null) {
            try {
                FolderDbAdapter fdb = new FolderDbAdapter();
                fdb.open(ctx);
                Folder f = fdb.getFolderByName(activeSchedule.getTitle());
                // An id of 0 is taken to mean no folder has that title, so the title is set as the
                // name before updateFolder stores it.
                if(f.getId() == 0) {
                    f.setName(activeSchedule.getTitle());
                }
                fdb.updateFolder(f);
                fdb.close();

                FileHelper fh = new FileHelper();
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd-HH_mm");
                // The name is the deadline's date and time in the pattern yyyy_MM_dd-HH_mm,
                // followed by .mp3.
                String filename = df.format(new Date(stopTime))+".mp3";
                fh.saveRadioFile(ctx, filename, f);
                MediaDbAdapter mdb = new MediaDbAdapter();
                mdb.open(ctx);
                // After the file is in the folder, the media table for that folder and then the
                // local media index are refreshed.
                mdb.updateLocalMedia(f, null);
                mdb.close();
                FileHelper.updateLocalMedia(ctx);
            } catch(Exception e) {
                Helper.sendException(ctx, e);
            }
        }
    }

    public static void clearFMDuration(Context ctx) {
        TimestampDbAdapter dba = TimestampDbAdapter.getInstance(ctx);
        Timestamp t = dba.getTimestamp();
        t.setDuration(0);
        t.setKb(0);
        // Together with a duration of 0, this makes getFMDuration return null.
        t.setLastupdate(new Date(0));
        t.setName("");
        t.setUrl("");
        TimestampHelper.persistTimestamp(ctx, t);
    }
    
    public static void setFMDuration(Duration d, Context ctx) {
        if(d != null) {
            try {
                TimestampDbAdapter dba = TimestampDbAdapter.getInstance(ctx);
                Timestamp t = dba.getTimestamp();
                t.setDuration(d.getDuration());
                t.setKb(d.getKb());
                t.setLastupdate(d.getLastupdate().getTime());
                t.setName(d.getName());
                t.setUrl(d.getUrl());
                TimestampHelper.persistTimestamp(ctx, t);
            } catch(Exception e) {
                Helper.sendException(ctx, e);
            }
        }
    }

    public static Duration getFMDuration(Context ctx) {
        Duration d = null;
        TimestampDbAdapter dba = TimestampDbAdapter.getInstance(ctx);
        Timestamp t = dba.getTimestamp();
        // This returns null whenever no positive duration is stored, including after
        // clearFMDuration.
        if(t.getDuration() > 0) {
            try {
                d = new Duration();
                d.setDuration(t.getDuration());
                d.setKb(t.getKb());
                Calendar c = Calendar.getInstance();
                // A missing lastupdate falls back to the current time.
                if(t.getLastupdate() != null) {
                    c.setTime(t.getLastupdate());
                }
                d.setLastupdate(c);
                d.setName(t.getName());
                d.setUrl(t.getUrl());
                if(d.getDuration() == 0) {
                    d.setDuration(-1);
                }
                if(d.getKb() == 0) {
                    d.setKb(-1);
                }
            } catch(Exception e) {
                Helper.sendException(ctx, e);
            }
        }
        return d;
    }
    
}
