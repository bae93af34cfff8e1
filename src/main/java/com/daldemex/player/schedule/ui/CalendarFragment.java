/*
 * Edits one radio schedule: onCreateView restores the Schedule from its JSON argument and wires
 * the station label, title label, save, delete and close buttons, a weekday header and a month
 * grid. The fields schedule, month and adapter are shared by all the listeners, so edits made in
 * one handler are seen by the others. Changes reach the host ScheduleActivity by calling
 * setSchedule and setScheduleChanged, and by sending message 1 to its handler. Station picking and
 * day editing start other activities with request code 1001, and the host receives their results.
 * onCreateView must run before refreshCalendar, because it sets activityView and adapter.
 */
package com.daldemex.player.schedule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.datepicker.CalendarAdapter;
import com.daldemex.player.datepicker.WeekDayAdapter;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.schedule.RadioWakefulReceiver;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleEntry;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * NEW RadioSchedule - shows a calendar of the current month
 */
public class CalendarFragment extends Fragment {

	/**
	 * Cast from getActivity() in onCreateView, so the fragment only works inside a
	 * ScheduleActivity; any other host fails with a ClassCastException.
	 */
	private ScheduleActivity activity;
	/**
	 * The schedule being edited. Save rewrites the start times of its entries, and delete replaces
	 * it with an empty Schedule if it was never stored.
	 */
	private Schedule schedule;
	private ObvizoPreferences pref;
	public TextView textStation;
	public TextView textTitle;

	/**
	 * First day of the month shown in the grid. It is moved by the previous and next labels and
	 * reset to now by onNewIntent.
	 */
	public Calendar month;
	public CalendarAdapter adapter;
	private View activityView;
	
	public CalendarFragment() {}

	/**
	 * Static Methode for FragmentCreating
	 */
	public static CalendarFragment newInstance(Schedule schedule) {
		
		// A null schedule becomes an empty Schedule, so toJson below always has an object to
		// serialize.
		CalendarFragment f = new CalendarFragment();
		if (schedule == null) {
			schedule = new Schedule();
		}

        // Supply the schedule as JSON argument.
        Bundle args = new Bundle();
        // The schedule travels as a JSON string under the key "schedule" and is parsed back in
        // onCreateView.
        args.putString("schedule", schedule.toJson());
        
        f.setArguments(args);

        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ScheduleActivity)this.getActivity();
		activityView = inflater.inflate(R.layout.fragment_calendar, container, false);
		
		pref = ObvizoPreferences.getInstance(this.activity);
		
		try {
			String scheduleString = getArguments().getString("schedule");
			// Dates in the argument must match this pattern. Any failure while parsing is reported
			// through Helper.sendException, and an empty Schedule is used instead, so the UI still
			// builds.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			schedule = gson.fromJson(scheduleString, Schedule.class);
		} catch (Exception e) {
			Helper.sendException(activity, e);
			schedule = new Schedule();
		}

		month = Calendar.getInstance();
		
		// Resets month again through the same method that handles new intents.
		onNewIntent(this.activity.getIntent());

		/*
		 * Radiostation Button
		 */
		textStation = (TextView) activityView.findViewById(R.id.text_station);
		String tmpString = this.pref.getText(T.CHOOSE_STATION);
		textStation.setTypeface(Helper.getTypeFace(this.activity, Helper.TypeSize.MEDIUM));
		
		// A station id above zero means a station has been chosen. Its name from the FM database
		// replaces the "choose station" placeholder text.
		if (this.schedule.getStationid() > 0) {
			FmDbAdapter db = new FmDbAdapter();
			db.open(this.activity);
			FMStation station = db.getFMStation(this.schedule.getStationid());
			db.close();
			tmpString = station.getName();
		}
		textStation.setText(Html.fromHtml("<u>" + tmpString + "</u>"));
		
		textStation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(CalendarFragment.this.activity, SearchListActivity.class);
				i.putExtra("schedule", CalendarFragment.this.schedule.toJson());
				// Request code 1001 is shared with the day click below. The host activity handles
				// both results.
				CalendarFragment.this.activity.startActivityForResult(i, 1001);
			}
		});
		
		/*
		 * Title of Schedule Button
		 */
		textTitle = (TextView) activityView.findViewById(R.id.text_titel);
		textTitle.setTypeface(Helper.getTypeFace(this.activity, Helper.TypeSize.BLACK));
		tmpString = this.pref.getText(T.SCHEDULE_TITLE);
		
		// The stored title is shown only when it is non-empty. Otherwise the localized default
		// title text stays.
		if (this.schedule.getTitle() != null && this.schedule.getTitle().length() > 0) {
			tmpString = this.schedule.getTitle();
		}
		textTitle.setText(Html.fromHtml("<u>" + tmpString + "</u>"));
		
		textTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LayoutInflater factory = LayoutInflater.from(CalendarFragment.this.activity);
                final View textEntryView = factory.inflate(R.layout.fm_new_folder_alert,  null);
                
                // get header
                TextView title = (TextView)textEntryView.findViewById(R.id.fm_new_folder_view);
                title.setText(CalendarFragment.this.pref.getText(T.TITEL_AUFNAHME));
                
                Helper.setDialogTheme(activity);
                new AlertDialog.Builder(CalendarFragment.this.activity)
                    .setTitle("Name")
                    .setView(textEntryView)
                    .setPositiveButton(CalendarFragment.this.pref.getText(T.OK), new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int whichButton) {
	                            // An empty entry only shows a warning. A non-empty title updates
	                            // the schedule, passes it to the host activity, relabels the view
	                            // and marks the schedule as changed.
	                            EditText title = (EditText)textEntryView.findViewById(R.id.fm_new_folder_edit);
	                            if ((title.getEditableText().toString() == null) || (title.getEditableText().toString().length() == 0)) {
	                            	Helper.setDialogTheme(CalendarFragment.this.activity);
	                            	new AlertDialog.Builder(CalendarFragment.this.activity)
	                                    .setMessage(CalendarFragment.this.pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
                                    	.setPositiveButton("SUCCESS", null).show();
	                            	CalendarFragment.this.pref.resetTheme();
	                            }
	                            else {
	                            	String name = title.getEditableText().toString();
	                            	CalendarFragment.this.schedule.setTitle(name);
	                            	activity.setSchedule(CalendarFragment.this.schedule);
	                            	textTitle.setText(Html.fromHtml("<u>" + name + "</u>"));
	                            	activity.setScheduleChanged(true);
	                            }
	                        }
	                    })
                    .setNegativeButton(CalendarFragment.this.pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int whichButton) {}	
                    	})
                    .show();
                // show() returns without waiting for the user, so the theme set for this dialog is
                // reset as soon as the dialog is built.
                pref.resetTheme();
			}
		});
		
		/*
		 * ImageButton "Save Schedule"
		 */
		ImageButton buttonSave = (ImageButton) activityView.findViewById(R.id.button_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
		
			@Override
            public void onClick(View view) {
				List<ScheduleEntry> entries = CalendarFragment.this.schedule.getScheduleEntries();
				String message = "";
				
				// Checks run in this order: title, then station, then entries. Only the first
				// missing item is reported, and nothing is saved while any message is set.
				if (CalendarFragment.this.schedule.getTitle() == null || CalendarFragment.this.schedule.getTitle().length() == 0) {
					message = CalendarFragment.this.pref.getText(T.MESSAGE_MISSING_TITLE);
				} else if (CalendarFragment.this.schedule.getStationid() == 0) {
					message = CalendarFragment.this.pref.getText(T.MESSAGE_MISSING_STATION);
				} else if (entries == null || entries.size() == 0) {
					message = CalendarFragment.this.pref.getText(T.MESSAGE_MISSING_ENTRIES);
				}
				
				if (!"".equals(message)) {
					Helper.setDialogTheme(CalendarFragment.this.activity);
					new AlertDialog.Builder(CalendarFragment.this.activity)
                    	.setMessage(message)
                    	.setPositiveButton("SUCCESS", null)
                    	.show();
					CalendarFragment.this.pref.resetTheme();
				} else {
					Helper.incrStatistik(CalendarFragment.this.activity, SimpleRadioStatistik.SAVE_SCHEDULE);
	                ScheduleDbAdapter db = ScheduleDbAdapter.getInstance(CalendarFragment.this.activity);
	                long rightNow = Calendar.getInstance().getTimeInMillis();
	                
	                for (ScheduleEntry scheduleEntry:entries) {
	            		long start = scheduleEntry.getStart().getTime();
	            		// An entry that started less than three minutes ago is moved to eight
	            		// seconds from now. For example, with now at 12:00:00, an entry at
	            		// 11:58:30 (90 s past) becomes 12:00:08. An entry at 11:56:00 (240 s past)
	            		// is left unchanged.
	            		if  ((start < rightNow) && (start > rightNow-(3 * 60000))) {
	            			scheduleEntry.setStart(new Date(rightNow + (8 * 1000)));
	            		}
	            	}
	                
	                // The adjusted start times are persisted first. Then the alarm is rescheduled
	                // and the changed flag is cleared.
	                db.persistSchedule(CalendarFragment.this.schedule);
	                RadioWakefulReceiver.scheduleAlarm(CalendarFragment.this.activity);
	    			activity.setScheduleChanged(false);
	    			
	    			Helper.showMessage(CalendarFragment.this.activity,
	    					         CalendarFragment.this.pref.getText(T.MESSAGE_SCHEDULE_SAVED));
	    			Message msg = new Message();
	    			Bundle data = new Bundle();
	    			data.putString("schedule", 
	    					CalendarFragment.this.schedule.toJson());
	    			msg.setData(data);
	    			// Message 1 is also sent by delete and close, but without data. Only save
	    			// attaches the saved schedule as JSON under "schedule".
	    			msg.what = 1;
	                CalendarFragment.this.activity.getHandler().sendMessage(msg);
				}
            }
		});
		
		/*
		 * ImageButton "DELETE Schedule"
		 */
		ImageButton buttonDelete = (ImageButton) activityView.findViewById(R.id.button_delete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
				Helper.setDialogTheme(CalendarFragment.this.activity);
                new AlertDialog.Builder(CalendarFragment.this.activity)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(CalendarFragment.this.pref.getText(T.QUESTION_SCHEDULE_REMOVED))
                    .setPositiveButton(CalendarFragment.this.pref.getText(T.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	                    	// schedule exists in database
							if (schedule != null && schedule.getId() > 0) {
		                        ScheduleDbAdapter db = ScheduleDbAdapter.getInstance(CalendarFragment.this.activity);
		                        db.deleteSchedule(CalendarFragment.this.schedule);
							}
							else {
								schedule = new Schedule();
							}
	                        // The alarm is rescheduled in both branches, and the host is then told
	                        // to leave via message 1.
	                        RadioWakefulReceiver.scheduleAlarm(CalendarFragment.this.activity);
	            			activity.setScheduleChanged(false);
	            			Helper.showMessage(CalendarFragment.this.activity, pref.getText(T.MESSAGE_ENTRY_REMOVED));
	            			activity.getHandler().sendEmptyMessage(1);
	                    }
	                })
                    .setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int whichButton) {}
                	})
                    .show();
				pref.resetTheme();
            }
		});
		
		/*
		 * ImageButton "Close"
		 */
		ImageButton buttonCancel = (ImageButton) activityView.findViewById(R.id.button_close);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
            public void onClick(View view) {
				// With unsaved changes, closing asks for confirmation. Confirming clears the flag
				// before sending message 1, and cancelling keeps the fragment open.
				if (activity.isScheduleChanged()) {
					
					Helper.setDialogTheme(CalendarFragment.this.activity);
					new AlertDialog.Builder(CalendarFragment.this.activity)
						.setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING))
						.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								activity.setScheduleChanged(false);
								activity.getHandler().sendEmptyMessage(1);
							}
						})
						.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
					pref.resetTheme();
					
				} else {
					activity.getHandler().sendEmptyMessage(1);
				}
            }
		});
		
	      
		// The weekday header grid is separate from the day grid below.
		WeekDayAdapter wdadapter = new WeekDayAdapter(activity);
		GridView wdview = (GridView) activityView.findViewById(R.id.gridheader);
		wdview.setAdapter(wdadapter);

		/** ERSTELLEN CALENDAR ADAPTER */
		adapter = new CalendarAdapter(activity, Calendar.getInstance(), schedule.getScheduleEntries());
		
		/** ZUWEISEN DEN CALENDAR ADAPTER AN GRIDVIEW */
		GridView gridview = (GridView) activityView.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		// Scrolls the day grid to the cell the adapter reports for today.
		gridview.setSelection(adapter.getTodayPosition());

		/** Überschrift (Monate) */
		TextView title = (TextView) activityView.findViewById(R.id.title);
		// The heading shows the month name and year of month, for example a full month name
		// followed by four digits.
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		/** Button vorheriger Monat */
		TextView previous = (TextView) activityView.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {

    	    @Override
			public void onClick(View v) {
    		  // In the first month of the year, the calendar jumps to day 1 of the last month of
    		  // the previous year. In other months, add steps back one month and clamps the day if
    		  // the target month is shorter.
    		  if(month.get(Calendar.MONTH)== month.getActualMinimum(Calendar.MONTH)) {				
				  month.set((month.get(Calendar.YEAR)-1),month.getActualMaximum(Calendar.MONTH),1);
			  } else {
				  month.add(Calendar.MONTH, -1);
			  }
			  refreshCalendar();
		    }
	    });

        /** Button nächster Monat */
        TextView next = (TextView) activityView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

    	    @Override
			public void onClick(View v) {
    		  // Mirrors the previous button: from the last month of the year, the calendar goes to
    		  // day 1 of the first month of the next year, and otherwise add moves forward one
    		  // month.
    		  if(month.get(Calendar.MONTH)== month.getActualMaximum(Calendar.MONTH)) { 
				  month.set((month.get(Calendar.YEAR)+1),month.getActualMinimum(Calendar.MONTH),1);
			  } else {
				  month.add(Calendar.MONTH, 1);
			  } 
			  refreshCalendar();
		    }
	    });

	    /** Ereignis beim Anklicken einer Zelle */
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    // Cells with empty date text are ignored. Each date cell carries its day as a Calendar
		    // in its tag, and that object is changed in place below.
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  //Erhalte die Datumszelle
		    	TextView datumView = (TextView) v.findViewById(R.id.text_date);
			
		    	if (datumView instanceof TextView && !datumView.getText().equals("")) {
		    		Calendar datum = (Calendar) datumView.getTag();
					String day = datumView.getText().toString();
					if (day.length() == 1) {
						day = "0" + day;
					}
			
					Calendar now = Calendar.getInstance();
					ScheduleEntry entry = new ScheduleEntry();
					
					// A new entry takes the clicked day with the current hour and minute plus two
					// minutes. Clicking at 14:59 gives 15:01 on that day, and clicking at 23:59
					// rolls over to 00:01 on the following day.
					datum.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
					datum.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
					datum.add(Calendar.MINUTE, 2);
					entry.setStart(datum.getTime());
					
					List<ScheduleEntry> scheduleEntries = schedule.getScheduleEntries();
					Calendar scheduleDate;
					for (ScheduleEntry scheduleEntry:scheduleEntries) {
						scheduleDate = Calendar.getInstance();
						scheduleDate.setTime(scheduleEntry.getStart());
						// Only DAY_OF_YEAR is compared. An existing entry on the matching day
						// replaces the new entry, and if several match, the last one in list order
						// wins.
						if (scheduleDate.get(Calendar.DAY_OF_YEAR) == datum.get(Calendar.DAY_OF_YEAR)) {
							entry = scheduleEntry;
						}
					}
			
					// Both the whole schedule and the chosen entry are passed as JSON, so
					// DateTimeActivity can edit the entry within its schedule.
					Intent i = new Intent(activity, DateTimeActivity.class);
					i.putExtra("schedule", schedule.toJson());
					i.putExtra("scheduleentry", entry.toJson());
					activity.startActivityForResult(i, 1001);
		    	}
		    }
	    });
		return activityView;
	}
    
	/** Bei der Aktualisierung döes Kalenders / Anzeigen der aktuellen Datum */
	public void refreshCalendar()
	{
		// Requires onCreateView to have run, since activityView and adapter are only set there.
		TextView title = (TextView) activityView.findViewById(R.id.title);

		// The adapter rebuilds its days for the new month before notifyDataSetChanged redraws the
		// grid. The heading is then updated to match.
		adapter.refreshDays(month);
		adapter.notifyDataSetChanged();
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	/**
	 * Resets the displayed month to the current one.
	 */
	public void onNewIntent(Intent intent) {
		// Only resets the month field; the grid and heading keep their old content until
		// refreshCalendar runs.
		month = Calendar.getInstance();
	}

}
