/*
 * Shows a list of Schedule records as rows in a ScheduleActivity and sends row actions back as
 * Message objects. Each row shows the schedule's title, station name and start–end time, and the
 * schedule whose id equals scheduleId is drawn in blue. Tapping a row sends message 2, carrying
 * the schedule as JSON, to the handler given at construction; if the activity reports unsaved
 * changes, a confirm dialog comes first. The overflow icon opens a two-item menu. One item opens
 * the recording folder named after the schedule. The other deletes the schedule, re-registers the
 * alarms and sends message 1 to the activity's own handler.
 */
package com.daldemex.player.schedule.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.TextOnly;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.schedule.RadioWakefulReceiver;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.schedule.ui.ScheduleActivity;
import com.daldemex.player.ui.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter  extends BaseAdapter implements Filterable {

	/**
	 * Backing list for getCount and every row; setEntryList swaps it without notifying, so
	 * notifyDataSetChanged must follow for the list view to redraw.
	 */
	private List<Schedule> scheduleList;
	/**
	 * Holds the last item returned by getItem; createViewFromResource uses its own local of the
	 * same name.
	 */
	private Schedule schedule;
	private ScheduleActivity activity;
	private Handler handler;
	/**
	 * Id of the schedule drawn in blue instead of black.
	 */
	private long scheduleId;
	private Texte t;
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setEntryList(List<Schedule> scheduleList) {
		this.scheduleList = scheduleList;
	}

	public ScheduleListAdapter(ScheduleActivity activity, List<Schedule> runList, Handler handler, long scheduleId) {    
		this.activity=activity;
		this.scheduleList = runList;
		this.handler = handler;
		this.scheduleId = scheduleId;
		ObvizoPreferences p = ObvizoPreferences.getInstance(activity);
		this.t=p.getTexte();
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public int getCount() {
		return scheduleList.size();
	}

	@Override
	public Schedule getItem(int position) {
		schedule = scheduleList.get(position);
		return schedule;
	}

	/**
	 * The position doubles as the id, so ids shift when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Drop-down rows use the same layout as normal rows.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Builds a new row for each call without reusing convertView, and opens an FmDbAdapter to look
	 * up the station whose name fills the second line.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.row_1line_overflow, parent, false);

		TextView text1 = (TextView) view.findViewById(R.id.text1);

		Schedule schedule = scheduleList.get(position);
		FmDbAdapter db = new FmDbAdapter();
		db.open(activity);
		FMStation fm = db.getFMStation(schedule.getStationid());

		// Renders day.month-hour:minute; for example, 5 March at 14:30 becomes 05.03-14:30.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM-HH:mm");

		// The title is bold on the first line and the time range is on the third; the title and
		// station name go into the HTML as they are, so any markup in them is interpreted.
		Spanned s = Html.fromHtml("<b>"+schedule.getTitle() + "</b><br/>" + fm.getName() + "<br/>" +
				df.format(schedule.getStart()) + 
				" - " + 
				df.format(schedule.getEnd())
				);
		text1.setText(s);
		text1.setTypeface(Helper.getTypeFace(activity, Helper.TypeSize.LIGHT));

		if (schedule.getId() == this.scheduleId) {
			text1.setTextColor(activity.getResources().getColor(R.color.solid_blue));
		}
		else {
			text1.setTextColor(activity.getResources().getColor(R.color.solid_black));
		}

		ImageView icon = (ImageView) view.findViewById(R.id.image);
		icon.setImageResource(R.drawable.tasks);

		ImageView buttonFolder = (ImageView) view.findViewById(R.id.imageRight);
		// The tag carries this row's schedule to the click handler, which reads it back with
		// getTag.
		buttonFolder.setTag(schedule);
		buttonFolder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Schedule schedule = (Schedule)v.getTag();

				final ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
				menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.SHOW_MP3)));
				menuList.add(new MenuListEntry(R.drawable.blank_line, pref.getText(T.REMOVE_SCHEDULE)));

				MenuListAdapter adapter = new MenuListAdapter(activity, menuList, true);

				pref.resetTheme();

				new AlertDialog.Builder(activity)
				.setTitle(pref.getText(T.ACTION))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the menu position: 0 is the show-recordings item and 1 is the
						// remove item, in the order they were added to menuList.
						switch (which) {
						case 0:
							FolderDbAdapter db = new FolderDbAdapter();
							db.open(activity);
							// The recording folder is found by the schedule's title, and an id of
							// 0 counts as no folder, which opens a text-only screen saying there
							// are no recordings.
							Folder f = db.getFolderByName(schedule.getTitle());
							if (f.getId() == 0) {
								ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
								Intent i = new Intent(activity, TextOnly.class);
								i.putExtra("headline", pref.getText(T.NO_RECORDINGS));
								i.putExtra("body", pref.getText(T.TEXT_NO_RECORDING));
								activity.startActivity(i);
							}
							else if (!activity.isScheduleChanged()) {
								Intent i = new Intent(activity, HomeActivity.class);
								i.putExtra("mediaurl", "media");
								i.putExtra("folderid", f.getId());
								activity.startActivity(i);
							}
							else {
								ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
								Helper.setDialogTheme(activity);
								new AlertDialog.Builder(activity)
								.setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING))
								.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										activity.setScheduleChanged(false);
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putString("schedule", schedule.toJson());
										msg.setData(data);
										msg.what = 2;
										handler.sendMessage(msg);
									}
								})
								.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
								pref.resetTheme();              
							}
							break;
						case 1:
							Helper.setDialogTheme(activity);
							new AlertDialog.Builder(activity)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(pref.getText(T.QUESTION_SCHEDULE_REMOVED))
							.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Deletion runs only for a schedule with a positive id, but
									// message 1 is sent in either case.
									if (schedule != null && schedule.getId() > 0) {
										ScheduleDbAdapter db = ScheduleDbAdapter.getInstance(activity);
										db.deleteSchedule(schedule);

										// Rebuilds the alarms from what is now stored, so the
										// deleted schedule's entries lose their alarms; surplus
										// request codes from the earlier, larger set are cancelled
										// by scheduleAlarm.
										RadioWakefulReceiver.scheduleAlarm(activity);

										activity.setScheduleChanged(false);

										Helper.showMessage(activity, pref.getText(T.MESSAGE_ENTRY_REMOVED));
									}
									// This goes to the activity's own handler, not the one passed
									// to the constructor.
									activity.getHandler().sendEmptyMessage(1);
								}
							})
							.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
							pref.resetTheme();
							break;
						}
					}
				})
				.show();
				pref.resetTheme();
			}
		});

		view.setTag(schedule);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Schedule schedule = (Schedule)v.getTag();
				// With nothing unsaved, the tapped schedule is sent at once; otherwise OK discards
				// the changes before sending, and Cancel leaves everything as it was.
				if (!activity.isScheduleChanged()) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("schedule", schedule.toJson());
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				}
				else {
					final ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
					Helper.setDialogTheme(activity);
					new AlertDialog.Builder(activity)
					.setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING))
					.setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							activity.setScheduleChanged(false);
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("schedule", schedule.toJson());
							msg.setData(data);
							msg.what = 2;
							handler.sendMessage(msg);
						}
					})
					.setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
					pref.resetTheme();              
				}
			}
		});

		return view;
	}

}
