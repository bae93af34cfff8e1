package com.daldemex.player.schedule.entities;

import java.util.Comparator;

/**
 * Comparator to sort ScheduleEntries by the start date 
 */
public class ScheduleEntryComparator implements Comparator<ScheduleEntry> {

	@Override
	public int compare(ScheduleEntry lhs, ScheduleEntry rhs) {
		// Ascending by start time; an entry whose start is null throws.
		return lhs.getStart().compareTo(rhs.getStart());
	}

}
