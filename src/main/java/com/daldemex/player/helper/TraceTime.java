/*
 * Holds a time in milliseconds, taken at construction and replaced by the current time on each log
 * call.
 */
package com.daldemex.player.helper;

import java.util.Calendar;

public class TraceTime {

    private long traceTime = Calendar.getInstance().getTimeInMillis();
    
    public void log(String text) {
        long aktTime = Calendar.getInstance().getTimeInMillis();
        traceTime = aktTime; 
    }
    
}
