/*
 * Turns stored schedules into AlarmManager wake-up alarms and, when one fires, resets the stored
 * playback state and starts InternetRadioService as a wakeful service marked as a scheduled run.
 * scheduleAlarm reads every schedule from ScheduleDbAdapter. It collects the entries that start in
 * the future from schedules that have not yet ended, and registers one alarm per entry with
 * request codes counting up from 0. It then cancels the next twenty request codes. onReceive runs
 * on each alarm delivery: it writes cleared flags through TimestampHelper, waits five seconds,
 * then takes the service lock and starts the service.
 */
package com.daldemex.player.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.InternetRadioService;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * When a scheduled alarm fires, the work is handed to the wakeful service
 * {@link InternetRadioService}.
 */
public class RadioWakefulReceiver extends WakefulBroadcastReceiver {
	
	private IInternetRadioService mService = null;
	private Context context;
	private Intent service;
	private final static int PERIOD=60000;
	private final static int INITIAL_DELAY=300000*60;

	@Override
    public void onReceive(Context context, Intent intent) {
    	// Reset the stored service state
    	Timestamp ts = TimestampHelper.getTimestamp(context);
    	ts.setFmrunning(false);
    	ts.setFmstop(true);
    	ts.setMediarunning(false);
    	ts.setMediastop(true);
    	ts.setScheduleRunning(false);
    	ts.setScheduletime(0);
    	TimestampHelper.persistTimestamp(context, ts);
    	// Blocks the receiver thread for five seconds between saving the cleared state and
    	// starting the service; an interrupt is only logged and the start still happens.
    	try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Log.e("error", "Fehler",e);
		}

    	Intent i=new Intent(context, InternetRadioService.class);
    	i.putExtra("isschedule", true);
        InternetRadioService.getLock(context);
        // startWakefulService holds a wake lock for this intent until the service reports the
        // wakeful intent complete, so the device stays awake while playback starts.
        startWakefulService(context, i);
    }
	
	/**
	 * Schedule the alarm.
	 */
	public static void scheduleAlarm(Context context) {
		Helper.log("scheduleAlarm");
		AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi;
		
		Intent resultIntent = new Intent(context, RadioWakefulReceiver.class);
		ScheduleDbAdapter db = ScheduleDbAdapter.getInstance(context);
		List<Schedule> schedules =db.getScheduleList();
		Calendar now = Calendar.getInstance();
		Calendar later = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();
		// An entry is kept only if its schedule ends after now and its own start is after now, so
		// future-looking entries of a schedule that has already ended are dropped.
		for (Schedule schedule : schedules) {
			later.setTime(schedule.getEnd());
			if (later.after(now)) {
				List<ScheduleEntry> scheduleEntries = schedule.getScheduleEntries();
				for (ScheduleEntry scheduleEntry : scheduleEntries) {
					start.setTime(scheduleEntry.getStart());
					if (start.after(now)) {
						entries.add(scheduleEntry);
					}
				}
				
			}
		}
		int counter = 0;
		for (ScheduleEntry scheduleEntry : entries) {
			start.setTime(scheduleEntry.getStart());
			// Each entry gets its own request code; with the same intent and the same code,
			// getBroadcast would return the same PendingIntent and the later set would replace the
			// earlier alarm. With three future entries the codes are 0, 1 and 2.
			pi=PendingIntent.getBroadcast(context, counter++, resultIntent, 0);
			// The alarm fires one second after the entry's start time.
			mgr.set(AlarmManager.RTC_WAKEUP, start.getTimeInMillis()+1000, pi);
		}
		// Cancels codes entries.size() through entries.size()+19, clearing alarms left by an
		// earlier call that registered more entries; with 3 entries, codes 3 to 22 are cancelled.
		for (int i=entries.size();i<entries.size()+20;i++) {
			pi=PendingIntent.getBroadcast(context, i, resultIntent, 0);
			if (pi == null) break;
			else {
				try {
					mgr.cancel(pi);
				}catch (Exception e) {
				}
			}
		}
	}

}
