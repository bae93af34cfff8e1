/*
 * On any broadcast it receives, re-registers all schedule alarms through
 * RadioWakefulReceiver.scheduleAlarm; it starts no service itself.
 */
package com.daldemex.player.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class RadioBootReceiver extends WakefulBroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	RadioWakefulReceiver.scheduleAlarm(context);
    }
}
