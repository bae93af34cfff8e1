/*
 * Orders schedules by start date and puts those without a start first.
 */
package com.daldemex.player.schedule.entities;

import java.util.Comparator;

/**
 * Comparator to sort Schedules by their start date, like ScheduleEntryComparator does for the
 * entries. A schedule without a start comes first.
 */
public class ScheduleComparator implements Comparator<Schedule> {

	@Override
	public int compare(Schedule lhs, Schedule rhs) {
		if (lhs.getStart() == null || rhs.getStart() == null) {
			// Each side maps to 0 without a start and 1 with one. A missing start against a set
			// one gives -1, and two missing starts compare equal.
			return (lhs.getStart() == null ? 0 : 1) - (rhs.getStart() == null ? 0 : 1);
		}
		return lhs.getStart().compareTo(rhs.getStart());
	}

}
