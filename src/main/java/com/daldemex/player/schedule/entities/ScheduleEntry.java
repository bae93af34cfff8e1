/*
 * Data holder for one entry; toJson uses the same date pattern as Schedule.toJson uses for the
 * entries it embeds.
 */
package com.daldemex.player.schedule.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * One recording of a schedule: its start and its duration in minutes.
 */
public class ScheduleEntry {

	private Date start;
	/**
	 * Minutes; callers add it with Calendar.add(Calendar.MINUTE, ...).
	 */
	private int duration;

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Same date format as the reader of the extra "scheduleentry" and the column entries.
	 */
	public String toJson() {
		// A null start is left out of the output, since Gson skips null fields by default.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		return gson.toJson(this);
	}
}
