/*
 * Data holder for a schedule that keeps its entries sorted and offers two derived views.
 * getActiveEntry checks the entries against the current clock, and toJson serialises the whole
 * object, entries included, through Gson with a fixed date pattern. setScheduleEntries is the only
 * place the order is set, so a list changed after it was passed in is not sorted again.
 */
package com.daldemex.player.schedule.entities;

import com.daldemex.player.entities.SyncDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A recording schedule of one station (table schedule). Its entries are stored as JSON in the
 * column entries; the whole schedule travels as JSON in the Intent extra "schedule".
 */
public class Schedule extends SyncDB {

	/**
	 * 0 marks a schedule that has no row yet.
	 */
	private long id = 0;
	private int stationid;
	private String title = "";
	private Date start;
	private Date end;
	private boolean active;
	private List<ScheduleEntry> scheduleEntries;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStationid() {
		return stationid;
	}

	public void setStationid(int stationid) {
		this.stationid = stationid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * May be null when the row has no entries.
	 */
	public List<ScheduleEntry> getScheduleEntries() {
		return scheduleEntries;
	}

	/**
	 * The entries are kept in order of their start, because persistSchedule takes the schedule's
	 * start from the first entry and its end from the last.
	 */
	public void setScheduleEntries(List<ScheduleEntry> scheduleEntries) {
		if (scheduleEntries != null) {
			// Sorts the caller's list in place, so the caller's own reference sees the new order
			// too; a null list is stored as is.
			Collections.sort(scheduleEntries, new ScheduleEntryComparator());
		}
		this.scheduleEntries = scheduleEntries;
	}

	/**
	 * The entry that is running now: its start is not after now and its start plus its duration in
	 * minutes is after now. Null when no entry runs.
	 */
	public ScheduleEntry getActiveEntry() {
		ScheduleEntry activeEntry = null;
		if (scheduleEntries != null) {
			// Now is read once, so every entry is compared against the same instant.
			Calendar now = Calendar.getInstance();
			for (ScheduleEntry entry : scheduleEntries) {
				// Entries without a start are skipped instead of failing the scan.
				if (entry.getStart() != null) {
					Calendar start = Calendar.getInstance();
					start.setTime(entry.getStart());
					Calendar end = Calendar.getInstance();
					end.setTime(entry.getStart());
					// Example: a start of 10:00 with duration 90 gives an end of 11:30. At exactly
					// 11:30 the entry is no longer active, because the end must be strictly after
					// now.
					end.add(Calendar.MINUTE, entry.getDuration());
					if (!start.after(now) && end.after(now)) {
						activeEntry = entry;
						// When entries overlap, the first match in list order wins.
						break;
					}
				}
			}
		}
		return activeEntry;
	}

	/**
	 * Same date format as the readers of the extra "schedule" and the column entries.
	 */
	public String toJson() {
		// A new Gson is built on each call. Gson also writes the inherited SyncDB fields, since it
		// walks the superclass chain, and the Z in the pattern writes the zone offset, e.g. +0100.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		return gson.toJson(this);
	}
}
