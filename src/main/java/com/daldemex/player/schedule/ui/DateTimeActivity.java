/*
 * Edits one entry of a schedule, taking the entry and the schedule as JSON extras and returning
 * the changed schedule as JSON under "schedule". onCreate parses both extras and fills the start
 * time, duration and repeat buttons with defaults. It then wires dialogs that change
 * scheduleEntry, interval and repeatUntil in place. OK expands the entry into one entry per repeat
 * day up to repeatUntil, drops existing entries on those days and returns the schedule. Delete
 * removes one entry on the same day of year. A custom duration comes from NumberPickerActivity
 * under request code 1001 and is applied in onActivityResult.
 */
package com.daldemex.player.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleEntry;
import com.daldemex.player.ui.HomeActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DateTimeActivity extends ActionBarActivity {
/**
 * DATE_DIALOG_ID and TIME_DIALOG_ID are passed to showDialog and matched in onCreateDialog to pick
 * the picker to build.
 */
static final int DATE_DIALOG_ID = 997;
	
	static final int TIME_DIALOG_ID = 999;
	static final int NUMBER_DIALOG_ID = 998;
	
	/**
	 * Entry being edited. The time listener, the duration dialog and onActivityResult change its
	 * start and duration in place, and OK and delete read them.
	 */
	private ScheduleEntry scheduleEntry;
	/**
	 * Exclusive end for repetitions: OK keeps adding days while the next start is before this
	 * instant. The date dialog sets it to 23:00 on the chosen day, keeping the minutes and seconds
	 * it already had.
	 */
	private Calendar repeatUntil;
	private Texte t;
	private ObvizoPreferences pref;
	private Button buttonTime;
	private Button buttonDuration;
	private Button buttonRepeat;
	private Button buttonRepeatUntil;
	
	/**
	 * Schedule whose entry list is edited and serialized back as the activity result.
	 */
	private Schedule schedule;
	
	private enum RepeatInterval {
		NOREPEAT, DAY, WEEK
	}
	
	/**
	 * Set by the repeat dialog. Any value other than NOREPEAT makes OK build a series of entries
	 * and makes the free version refuse to save.
	 */
	private RepeatInterval interval = RepeatInterval.NOREPEAT;
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.textonly, menu);
		setTheme(R.style.Theme_AppCompat);
		 
		ObvizoPreferences.getInstance(this);
		
		SpannableString s = new SpannableString(" Details");
		s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.icon_black);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
		
		
		

		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_home), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			return true;
		}
		return true;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat);
		super.onCreate(savedInstanceState);
		
		pref = ObvizoPreferences.getInstance(this);
		
        setContentView(R.layout.calendar_datetime);
        
        Typeface tf = Helper.getTypeFace(this, Helper.TypeSize.MEDIUM);

        
        
		Gson gson;
		// When parsing throws, the error is reported through Helper and an empty entry is edited
		// instead.
		try {
			String entryString = getIntent().getStringExtra("scheduleentry");
			// Dates inside the JSON are read with this pattern, so the sender must write them the
			// same way.
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			scheduleEntry = gson.fromJson(entryString, ScheduleEntry.class);
		} catch(Exception e) {
			Helper.sendException(this, e);
			scheduleEntry = new ScheduleEntry();
		}
		// Same fallback for the schedule: when parsing throws, an empty Schedule receives the
		// result.
		try {
			String scheduleString = getIntent().getStringExtra("schedule");
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			schedule = gson.fromJson(scheduleString, Schedule.class);
		} catch(Exception e) {
			Helper.sendException(this, e);
			schedule = new Schedule();
		}
		
		t = pref.getTexte();
		
		//Default end date for repetitions: 30 days from now
		repeatUntil = Calendar.getInstance();
		repeatUntil.add(Calendar.DAY_OF_YEAR, 30);
		
		//Start date and time of the event
		buttonTime = (Button) findViewById(R.id.button_time);
		buttonTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(TIME_DIALOG_ID);
			}
        });
        
        
		final Calendar now = Calendar.getInstance();
		final Calendar startDate = Calendar.getInstance();
		// A start of 1000 ms after the epoch or earlier counts as unset, so the start becomes now
		// plus two minutes. getStart must not be null here.
		if (scheduleEntry.getStart().getTime() > 1000) {
			startDate.setTime(this.scheduleEntry.getStart());
		} else {
		
		//No start set yet: default to two minutes from now
		startDate.setTime(now.getTime());
		
		startDate.add(Calendar.MINUTE, 2);
		}
		// Writing the start back lets the time dialog, the time listener and OK all read the
		// defaulted value.
		scheduleEntry.setStart(startDate.getTime());
		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		buttonTime.setText(t.get(T.START_TIME)+": "+df.format(startDate.getTime()));
		buttonTime.setTypeface(tf);
		
		//Duration
		buttonDuration = (Button) findViewById(R.id.button_duration);
		// Without a duration of its own, scheduleEntry takes the 60 that is displayed.
		int duration = 60;
		// Zero or negative durations fall back to 60, for example 0 becomes 60 and 45 stays 45.
		if (scheduleEntry.getDuration() > 0) {
			duration = scheduleEntry.getDuration();
		}
		scheduleEntry.setDuration(duration);
		buttonDuration.setText(t.get(T.DURATION)+": "+duration+" min");
		buttonDuration.setTypeface(tf);
		buttonDuration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Dieser Dialog öffnet sich wenn wir auf Duration klicken und zeigt folgende Auswahl:
				ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
				menuList.add(new MenuListEntry(R.drawable.blank_line, "15 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, "30 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, "45 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, "60 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, "90 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, "120 min"));
				menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.OTHER)));
		        
		        
				MenuListAdapter adapter = new MenuListAdapter(DateTimeActivity.this, menuList, true);
				
	
				new AlertDialog.Builder(DateTimeActivity.this)
				.setTitle(t.get(T.DURATION))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
						// Starts from the current duration, so choosing "other" keeps it unchanged
						// here. The number typed in the picker arrives later through
						// onActivityResult.
						int duration = scheduleEntry.getDuration();
							// Positions follow the list order above: 0→15, 1→30, 2→45, 3→60, 4→90,
							// 5→120, and 6 opens the number picker.
							switch (which) {
							case 0:
								duration = 15;
								break;
							case 1:
								duration = 30;
								break;
							case 2:
								duration = 45;
								break;
							case 3:
								duration = 60;
								break;
							case 4:
								duration = 90;
								break;
							case 5:
								duration = 120;
								break;
							case 6:
								Intent i = new Intent(DateTimeActivity.this, NumberPickerActivity.class);
								// The current duration is sent as "number"; the result comes back
								// under request code 1001.
								i.putExtra("number", scheduleEntry.getDuration());
								startActivityForResult(i, 1001);
								break;
							
								
							}
							
							
							scheduleEntry.setDuration(duration);
							buttonDuration.setText(t.get(T.DURATION)+": "+duration+" min");
						} catch(Exception e) {
							
						}
						
					}
						
				}).show();
			}
        });
		
		buttonRepeat = (Button) findViewById(R.id.button_repeat);
		// The label starts at no repeat to match the default interval.
		buttonRepeat.setText(t.get(T.NO_REPEAT));
		buttonRepeat.setTypeface(tf);
		buttonRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
				menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.NO_REPEAT)));
				menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.EVERY_DAY)));
				menuList.add(new MenuListEntry(R.drawable.blank_line, t.get(T.EVERY_WEEK)));
				
				
				
				MenuListAdapter adapter = new MenuListAdapter(DateTimeActivity.this, menuList, true);
				
	
				new AlertDialog.Builder(DateTimeActivity.this)
				.setTitle(t.get(T.INTERVAL))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							
							
							// Positions follow the list above. The until button is shown only for
							// daily or weekly repeats, because only those use repeatUntil.
							switch (which) {
							case 0:
								interval = RepeatInterval.NOREPEAT;
								buttonRepeatUntil.setVisibility(View.GONE);
								buttonRepeat.setText(t.get(T.NO_REPEAT));
								break;
							case 1:
								interval = RepeatInterval.DAY;
								buttonRepeatUntil.setVisibility(View.VISIBLE);
								buttonRepeat.setText(t.get(T.EVERY_DAY));
								break;
							case 2:
								interval = RepeatInterval.WEEK;
								buttonRepeatUntil.setVisibility(View.VISIBLE);
								buttonRepeat.setText(t.get(T.EVERY_WEEK));
								break;

								
							}
						} catch(Exception e) {
							
						}
						
					}
						
				}).show();
			}
        });
		
		buttonRepeatUntil = (Button) findViewById(R.id.button_repeat_until);
		// Short date in the device locale.
		DateFormat dfShort = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		buttonRepeatUntil.setText(t.get(T.UNTIL)+": "+dfShort.format(repeatUntil.getTime()));
		buttonRepeatUntil.setTypeface(tf);
		// Hidden until a repeating interval is chosen in the repeat dialog.
		buttonRepeatUntil.setVisibility(View.GONE);
		buttonRepeatUntil.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(DATE_DIALOG_ID);
			}
        });
		
		
		
		
		
		
        ImageButton buttonOK = (ImageButton) findViewById(R.id.button1);
        buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				
				// This list is changed in place and then set back on the schedule before it is
				// serialized.
				List<ScheduleEntry> scheduleEntries = schedule.getScheduleEntries();
				
				//Hier kommen die Verkürzungen der Tage rein. 
				Set<String> newDays = new HashSet<String>();
				
				Calendar now = Calendar.getInstance();
				Calendar start = Calendar.getInstance();
				Calendar compare = Calendar.getInstance();
				// compare is now plus 360 minutes, the six-hour limit for the free version.
				compare.add(Calendar.MINUTE, 60*6);
				start.setTime(scheduleEntry.getStart());
				//Wenn der Start in der Vergangenheit liegt, zeigen wir eine Meldung
				if (start.before(now)) {
					Helper.setDialogTheme(DateTimeActivity.this);
					new AlertDialog.Builder(DateTimeActivity.this)
					.setTitle(pref.getText(T.MESSAGE_START_IN_PAST))
					.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						
						}
					})
					
					.show();
					pref.resetTheme();
				
				//Für die Gratisversion machen wir hier nicht mehr weiter
				} else if (!Helper.isFullVersion(DateTimeActivity.this) && (compare.before(start) ||interval != RepeatInterval.NOREPEAT)) {
					Helper.setDialogTheme(DateTimeActivity.this);
					new AlertDialog.Builder(DateTimeActivity.this)
					.setTitle(pref.getText(T.MESSAGE_START_FULLVERSION))
					.setPositiveButton(pref.getText(T.UPGRADE_FULLVERSION), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent i = new Intent(DateTimeActivity.this, Helper.getBillingClass(DateTimeActivity.this));
							startActivity(i);
						
						}
					})
					.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) { }
						
			        })
					.show();
					pref.resetTheme();
				} else {
				Calendar intervalCalendar = Calendar.getInstance();
				intervalCalendar.setTime(scheduleEntry.getStart());
				// Key of year plus day of year, so entries on the same calendar day share a key;
				// the 32nd day formats as the year followed by 032.
				SimpleDateFormat df = new SimpleDateFormat("yyyyDDD");
				
				//Create the Entries
				List<ScheduleEntry> newEntryList = new ArrayList<ScheduleEntry>();
				// The do-while adds the start day even when repeatUntil is earlier. With the
				// defaults (start now+2 min, repeatUntil now+30 days, daily), days 0 to 29 are
				// added; day 30's start is 2 minutes after repeatUntil, so 30 entries result.
				if (interval != RepeatInterval.NOREPEAT) {
					int addTage = 1;
					//If it should be repeated every week, the date should be added by seven days
					if (interval == RepeatInterval.WEEK) {
						addTage = 7;
					}
					do {
						// New entries copy only duration and start from the edited entry.
						ScheduleEntry entry = new ScheduleEntry();
						entry.setDuration(scheduleEntry.getDuration());
						entry.setStart(intervalCalendar.getTime());
						newEntryList.add(entry);
						
						newDays.add(df.format(intervalCalendar.getTime()));
						intervalCalendar.add(Calendar.DAY_OF_YEAR, addTage);
					} while(intervalCalendar.before(repeatUntil));
				} else {
					newDays.add(df.format(intervalCalendar.getTime()));
					// Without repeat, the edited entry object itself goes into the schedule.
					newEntryList.add(scheduleEntry);
				}
				
				Calendar datum = Calendar.getInstance();
				datum.setTime(scheduleEntry.getStart());
				List<ScheduleEntry> deleteList = new ArrayList<ScheduleEntry>();
				// Every existing entry on a day in newDays is collected, so the new entries
				// replace whatever was on those days.
				for (ScheduleEntry entry : scheduleEntries) {
					Calendar scheduleDate = Calendar.getInstance();
					scheduleDate.setTime(entry.getStart());
					if (newDays.contains(df.format(scheduleDate.getTime()))) {
						deleteList.add(entry);
					}
				}
				// Removing before adding keeps the new entries from being matched and removed.
				scheduleEntries.removeAll(deleteList);
				scheduleEntries.addAll(newEntryList);
				
				
				
				
				
				
				
				// Result carries the whole schedule as JSON under "schedule" with RESULT_OK.
				schedule.setScheduleEntries(scheduleEntries);
				Intent i = new Intent();
				i.putExtra("schedule", schedule.toJson());
				setResult(RESULT_OK, i);
				finish();
				}
			}
        });
        
        ImageButton buttonDelete = (ImageButton) findViewById(R.id.button2);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				
				List<ScheduleEntry> scheduleEntries = schedule.getScheduleEntries();
				
					ScheduleEntry deleteEntry = null;
					//Dann löschen wir den Eintrag wieder aus den bestehenden Einträgen
					Calendar datum = Calendar.getInstance();
					datum.setTime(scheduleEntry.getStart());
					// Only the day-of-year number is compared. When several entries match, the
					// last one in list order is removed.
					for (ScheduleEntry entry : scheduleEntries) {
						Calendar scheduleDate = Calendar.getInstance();
						scheduleDate.setTime(entry.getStart());
						if (scheduleDate.get(Calendar.DAY_OF_YEAR) == datum.get(Calendar.DAY_OF_YEAR)) {
							deleteEntry = entry;
						}
					}
					if (deleteEntry != null) {
						scheduleEntries.remove(deleteEntry);
					}
				
				
				
				
				// The schedule is returned with RESULT_OK even when no entry matched.
				schedule.setScheduleEntries(scheduleEntries);
				Intent i = new Intent();
				i.putExtra("schedule", schedule.toJson());
				setResult(RESULT_OK, i);
				finish();
				
			}
        });
        
        ImageButton buttonCancel = (ImageButton) findViewById(R.id.button3);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Finishing without setResult gives the caller RESULT_CANCELED, so the schedule
				// stays as it was.
				finish();
			}
        });
        
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
            case TIME_DIALOG_ID:
            	Calendar datum = Calendar.getInstance();
    			datum.setTime(this.scheduleEntry.getStart());
                dialog = new TimePickerDialog(this,  timePickerListener, datum.get(Calendar.HOUR_OF_DAY), datum.get(Calendar.MINUTE), true); 
                break;
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, dateSetListener, repeatUntil.get(Calendar.YEAR), repeatUntil.get(Calendar.MONTH), repeatUntil.get(Calendar.DAY_OF_MONTH));
                break;
            }
            return dialog;
            
           
    }
    
    //the callback received when the user "sets" the Date in the DatePickerDialog 
   private DatePickerDialog.OnDateSetListener dateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int yearSelected,
	                                int monthOfYear, int dayOfMonth) {
	            	// The picker's month is zero-based like Calendar.MONTH. Hour 23 lets an
	            	// occurrence earlier on the chosen day pass the before check in OK.
	            	repeatUntil.set(Calendar.YEAR, yearSelected);
	            	repeatUntil.set(Calendar.MONTH, monthOfYear);
	            	repeatUntil.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            	repeatUntil.set(Calendar.HOUR_OF_DAY, 23);
	            	DateFormat dfShort = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	                buttonRepeatUntil.setText(t.get(T.UNTIL)+": "+dfShort.format(repeatUntil.getTime()));
	            }
	    };
    
    //the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener timePickerListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
              // Keeps the date of the current start and replaces only hour and minute, zeroing
              // seconds. A time earlier than now on today's date is refused later by OK.
              Calendar datum = Calendar.getInstance();
      			datum.setTime(scheduleEntry.getStart());
            	datum.set(Calendar.HOUR_OF_DAY, selectedHour);
            	datum.set(Calendar.MINUTE, selectedMinute);
            	datum.set(Calendar.SECOND, 0);
            	scheduleEntry.setStart(datum.getTime());
                
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                buttonTime.setText(t.get(T.START_TIME)+": "+df.format(datum.getTime()));
            }
    };
    
    
    /**
     * Two-digit form for values below 10, for example 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
               return String.valueOf(c);
        else
           return "0" + String.valueOf(c);
    }
    
 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Request 1001 is the number picker for the duration. Only a positive number under
		// RESULT_OK is applied, so cancelling keeps the current duration.
		switch (requestCode) {
		case 1001: //If the duration was set
			if (resultCode == Activity.RESULT_OK) {
				int number = intent.getExtras().getInt("number", 0);
				if (number > 0) {
					scheduleEntry.setDuration(number);
					buttonDuration.setText(t.get(T.DURATION)+": "+number+" min");
		
				}
					
			}
		}
	}
    
   
}
