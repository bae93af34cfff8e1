/*
 * Shows the currently scheduled broadcast, parsed from a JSON argument, as a title with its end
 * time, a stop button, and a volume panel on long press. Create it through newInstance so the JSON
 * sits in the arguments, and host it in a HomeActivity, because the host is cast to that type.
 * While an entry is active, the handler polls every five seconds. It checks the persisted
 * timestamp and the schedule database. Once no schedule is live, it asks the host to show home ten
 * seconds later. Nulling the handler in onDestroy ends that polling loop.
 */
package com.daldemex.player.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.entities.ScheduleEntry;
import com.daldemex.player.schedule.ui.ScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class SchedulePlayerFragment extends Fragment {

	private HomeActivity activity;
	private ObvizoPreferences pref;
	private TextView textTitle;
	private Schedule schedule;
	private ImageButton buttonStop;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	/**
	 * Created with the no-argument constructor, so it processes messages on the looper of the
	 * thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_SCHEDULE:
				boolean isSchedule = false;
				Timestamp timestamp = TimestampHelper
						.getTimestamp(activity);
				// A schedule counts as live only when the timestamp flag is set, the database has
				// an active schedule, and that schedule has an active entry; any failed check ends
				// polling.
				if (timestamp.isScheduleRunning()) {
					ScheduleDbAdapter scheduleDb = ScheduleDbAdapter
							.getInstance(activity);
                    Schedule schedule = scheduleDb.getActiveSchedule();
                    if (schedule != null) {
    					ScheduleEntry entry = schedule.getActiveEntry();
    					if (entry != null) {
    						isSchedule = true;
    					}
                    }
				}
				// After onDestroy the handler is null, so a check still in the queue neither
				// reschedules itself nor sends SHOW_HOME.
				if(mHandler!=null) {
					if (isSchedule) {
						// Re-posts the same check, which forms a loop that runs until the first
						// check that finds no live schedule; SHOW_HOME is therefore sent only once
						// per loop.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(CHECK_SCHEDULE), 5000);
					} else {
						// show home 10 seconds later
						if (activity!=null && activity.getHandler()!=null) {
							activity.getHandler().sendEmptyMessageDelayed(RadioMessage.SHOW_HOME.ordinal(), 10000);
						}			
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * Message code for the periodic schedule check; it is the only code the handler handles
	 * itself.
	 */
	private static final int CHECK_SCHEDULE = 2;

	public static SchedulePlayerFragment newInstance(String scheduleString) {
		SchedulePlayerFragment f = new SchedulePlayerFragment();

		// Supply the schedule as an argument.
		Bundle args = new Bundle();
		// The key must match the one read in onCreateView.
		args.putString("schedule", scheduleString);
		f.setArguments(args);

		return f;
	}

	@SuppressLint({ "NewApi", "WrongViewCast" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (android.os.Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		pref = ObvizoPreferences.getInstance(getActivity());
		activity = (HomeActivity) getActivity();

		View v = inflater.inflate(R.layout.fragment_mediaplayer, container,
				false);
		try {
			// Any failure here, including absent arguments or malformed JSON, is reported and
			// replaced by an empty Schedule, so the code below always has a non-null schedule.
			String scheduleString = getArguments().getString("schedule");
			// Dates must carry a numeric zone offset, such as +0100, to match this pattern.
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ").create();
			schedule = gson.fromJson(scheduleString, Schedule.class);
		} catch (Exception e) {
			Helper.sendException(activity, e);
			schedule = new Schedule();
		}

		Texte t = pref.getTexte();
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        
		String message = t.get(T.MESSAGE_SCHEDULE) + ": \""
				+ schedule.getTitle() + "\"";
		
		// Listeners and polling are set up only when an active entry exists; otherwise the
		// inflated layout is returned without them.
		ScheduleEntry entry = schedule.getActiveEntry();
		if (entry != null) {
			// The end time is start plus duration in minutes: a start of 14:30 with a duration of
			// 90 displays as 16:00.
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(entry.getStart());
			endDate.add(Calendar.MINUTE, entry.getDuration());
			message += " " + t.get(T.UNTIL) + " " + df.format(endDate.getTime());

			textTitle = (TextView) v.findViewById(R.id.text_title);
			textTitle.setText(message);
			textTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, ScheduleActivity.class);
					// The detail screen gets the schedule re-serialized under the same "schedule"
					// key.
					i.putExtra("schedule", schedule.toJson());
					activity.startActivity(i);

				}
			});

			buttonStop = (ImageButton) v.findViewById(R.id.buttonStop);
			buttonStop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Helper.setDialogTheme(activity);
					new AlertDialog.Builder(activity)
							.setTitle(
									pref.getText(T.MESSAGE_STOP_RECORDING))
							.setPositiveButton(pref.getText(T.OK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Timestamp timestamp = TimestampHelper
													.getTimestamp(activity);
											// Confirming clears the schedule flags and marks FM
											// and media as stopped, saves the timestamp, and only
											// then messages the host.
											timestamp.setScheduleRunning(false);
											timestamp.setScheduletime(0);
											timestamp.setFmstop(true);
											timestamp.setMediastop(true);
											TimestampHelper.persistTimestamp(
													activity, timestamp);
											activity.getHandler().sendEmptyMessage(
													RadioMessage.REPEAT_LAST_MESSAGE
															.ordinal());
										}
									})
							.setNegativeButton(pref.getText(T.CANCEL),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					// show() returns at once, so the theme is reset while the dialog is still
					// open.
					pref.resetTheme();
				}
			});

			View layoutTitle = v.findViewById(R.id.layoutTitle);
			layoutTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere on the title row opens the same stop confirmation.
					buttonStop.performClick();
				}
			});

			textTitle.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AudioManager audio = (AudioManager) activity
							.getSystemService(Context.AUDIO_SERVICE);
					// ADJUST_SAME with FLAG_SHOW_UI brings up the volume panel without changing
					// the level; returning true consumes the long press.
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					return true;
				}
			});

			new PlaylistDbAdapter();

			mHandler.sendEmptyMessage(CHECK_SCHEDULE);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		// Clearing the handler stops the polling loop at its next message.
		mHandler = null;
		super.onStop();
	}
}
