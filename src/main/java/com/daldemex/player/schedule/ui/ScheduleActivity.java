/*
 * Runs the schedule screen, which holds a menu fragment, a list pane and a detail pane, and swaps
 * their fragments through activityHandler. Every entry point packs the current schedule as JSON
 * under "schedule" in a Message bundle and posts SHOW_HOME or SHOW_DETAIL. The entry points are
 * onCreate, the three menu items, a configuration change and an activity result. The handler turns
 * that JSON back into the shared schedule field and then replaces the fragments. isLandscape comes
 * from whether the inflated layout has a view with id left, and it decides whether both panes get
 * real content. scheduleChanged makes the plus, list and back actions ask before the current
 * schedule is dropped.
 */
package com.daldemex.player.schedule.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obvizo.library.i18n.T;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.schedule.db.ScheduleDbAdapter;
import com.daldemex.player.schedule.entities.Schedule;
import com.daldemex.player.ui.DummyFragment;
import com.daldemex.player.ui.MenuFragment;

import java.util.List;

public class ScheduleActivity extends ActionBarActivity {
    // Message-IDs für den Handler
    public static final int SHOW_HOME = 1;
    public static final int SHOW_DETAIL = 2;

    /**
     * activityHandler overwrites this on every message it handles, so it holds the schedule from
     * the last message, not necessarily the one passed to setSchedule.
     */
    private Schedule schedule;
    /**
     * While true, the plus and list menu items and the back key show a confirmation dialog instead
     * of switching at once.
     */
    private boolean scheduleChanged= false;
    /**
     * Recomputed in onCreate and onConfigurationChanged by checking whether the current layout
     * contains R.id.left.
     */
    public boolean isLandscape = false;

    /**
     * ScheduleListFragment passes this handler to ScheduleListAdapter, so list rows can post
     * SHOW_HOME or SHOW_DETAIL back to this activity.
     */
    public Handler getHandler() {
        return activityHandler;
    }
    public Schedule getSchedule() {
        return schedule;
    }
    public void setSchedule(Schedule schedule) {
        this.schedule= schedule;
    }
    public boolean isScheduleChanged() {
        return scheduleChanged;
    }
    public void setScheduleChanged(boolean scheduleChanged) {
        this.scheduleChanged= scheduleChanged;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.schedule, menu);

        setTheme(R.style.Theme_AppCompat);
        // Den Titel der ActionBar setzen
        SpannableString s= new SpannableString(" Radio Ampache");
        // The span runs from 0 to the full length, so the whole title, leading space included,
        // uses the helper's medium typeface.
        s.setSpan(Helper.getTypeFace(getApplicationContext(), Helper.TypeSize.MEDIUM), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        // Das App-Icon setzen
        getSupportActionBar().setIcon(R.drawable.icon_black);

        // Das Hintergrundbild der ActionBar setzen
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

        // Menu-Einträge bestimmen, die immer angezeigt werden sollen
        MenuItem current= menu.findItem(R.id.menu_plus);
        // SHOW_AS_ACTION_ALWAYS keeps plus, list and help on the action bar rather than in the
        // overflow menu; MenuItemCompat makes this work on older platform versions.
        MenuItemCompat.setShowAsAction(current, MenuItem.SHOW_AS_ACTION_ALWAYS);

        current= menu.findItem(R.id.menu_list);
        MenuItemCompat.setShowAsAction(current, MenuItem.SHOW_AS_ACTION_ALWAYS);

        current= menu.findItem(R.id.menu_help);
        MenuItemCompat.setShowAsAction(current, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids fall to the default branch, which returns false so the framework keeps
        // dispatching the selection.
        boolean rueck= true;
        switch (item.getItemId()) {
            case R.id.menu_plus:
                // Einen neuen, leeren Schedule im Detailbereich anzeigen
                if (!scheduleChanged) {
                    // The blank schedule is marked changed at once, so a later plus, list or back
                    // asks for confirmation even before the user edits anything.
                    schedule= new Schedule();
                    setScheduleChanged(true);

                    // The schedule is sent as JSON and parsed again in the handler, so only what
                    // survives toJson and the Gson round trip reaches the detail pane.
                    Message message= new Message();
                    Bundle b= new Bundle();
                    b.putString("schedule", this.schedule.toJson());
                    message.setData(b);
                    message.what= SHOW_DETAIL;
                    activityHandler.sendMessage(message);
                } else {
                    // Schedule wurde geändert; beim Wechsel werden die Änderungen nicht gespeichert, deshalb
                    // Rückfrage
                    ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
                    Helper.setDialogTheme(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // OK discards the edits and opens a blank schedule in the detail pane; Cancel
                    // has an empty listener, so the dialog closes and the edited schedule stays.
                    builder.
                            setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING)).
                            setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setScheduleChanged(true);
                                    schedule= new Schedule();
                                    // The flag ends false on this path, so the new blank schedule
                                    // can be left without another prompt.
                                    setScheduleChanged(false);

                                    Message message= new Message();
                                    Bundle b= new Bundle();
                                    b.putString("schedule", schedule.toJson());
                                    message.setData(b);
                                    message.what= SHOW_DETAIL;
                                    activityHandler.sendMessage(message);
                                }
                            }).
                            setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    // show() does not block, so the dialog theme is reset right after the dialog
                    // is built, while it is still on screen.
                    pref.resetTheme();
                }
                break;

            case R.id.menu_list:
                // Die Liste anzeigen
                if (!scheduleChanged) {
                    // An empty message carries no "schedule" key, so the handler loads the first
                    // stored schedule from the database instead of keeping the current one.
                    activityHandler.sendEmptyMessage(SHOW_HOME);
                } else {
                    // Schedule wurde geändert; beim Wechsel in die Liste werden die Änderungen nicht gespeichert, deshalb Rückfrage
                    ObvizoPreferences pref = ObvizoPreferences.getInstance(this);
                    Helper.setDialogTheme(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.
                            setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING)).
                            setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Clearing the flag first means the unsaved edits are dropped
                                    // and the list can be left later without a prompt.
                                    setScheduleChanged(false);
                                    activityHandler.sendEmptyMessage(SHOW_HOME);
                                }
                            }).
                            setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    pref.resetTheme();
                }
                break;

            case R.id.menu_help:
                // Die Liste mit den Hilfetexten anzeigen
                Message message= new Message();
                Bundle b= new Bundle();
                b.putString("schedule", schedule.toJson());
                b.putBoolean("ishelp", true);
                message.setData(b);
                message.what= SHOW_HOME;
                activityHandler.sendMessage(message);
                break;

            default:
                rueck= false;
                break;
        }
        return rueck;
    }

    // Der Handler für die Programmaufteilung
    private Handler activityHandler= new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Both panes start as DummyFragment; the switch below replaces them depending on
            // message.what.
            Fragment lf= new DummyFragment(), df= lf;

            // Schedule auspacken
            String scheduleString= "";
            try {
                // Message.getData creates an empty Bundle when none was set, so a message with no
                // data gives null here rather than throwing.
                scheduleString= message.getData().getString("schedule");
            } catch (Exception e) {
                Log.e("error", "Fehler", e);
            }
            // A missing key is turned into "" so that it takes the database branch below.
            if (scheduleString == null) {
                scheduleString= "";
            }

            boolean isHelp= message.getData().getBoolean("ishelp", false);
            // Empty input selects the first schedule from ScheduleDbAdapter, or a new Schedule
            // when that list is null or empty. For example, the list menu item sends no data, so
            // the selection moves to the first stored schedule.
            if ("".equals(scheduleString)) {
                ScheduleDbAdapter db= ScheduleDbAdapter.getInstance(getApplicationContext());
                List<Schedule> scheduleList= db.getScheduleList();
                if ((scheduleList != null) && (scheduleList.size()> 0))
                    schedule= scheduleList.get(0);
                else
                    schedule= new Schedule();
            } else {
                try {
                    // A parse failure is reported through Helper.sendException and replaced by an
                    // empty Schedule, so schedule is never left holding the previous value.
                    Gson gson= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                    schedule= gson.fromJson(scheduleString, Schedule.class);
                } catch (Exception e) {
                    Helper.sendException(ScheduleActivity.this.getApplication(), e);
                    schedule= new Schedule();
                }
            }

            // The menu fragment is rebuilt with argument 4 on every message, not only on the first
            // one.
            MenuFragment mf= MenuFragment.newInstance(4);
            // commitAllowingStateLoss lets a transaction proceed even if the message arrives after
            // the instance state was saved; such a change can then be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_menu, mf).commitAllowingStateLoss();

            // Abhängig von der Message werden die Fragmente gesetzt
            switch (message.what) {
                case SHOW_HOME:
                    lf= ScheduleListFragment.newInstance(schedule.getId(), isHelp);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_list, lf).commitAllowingStateLoss();
                    // In two-pane mode the detail pane shows the calendar for the same schedule;
                    // in single-pane mode it is emptied with a DummyFragment.
                    if (isLandscape) {
                        df= CalendarFragment.newInstance(schedule);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_detail, df).commitAllowingStateLoss();
                    } else {
                        df= new DummyFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_detail, df).commitAllowingStateLoss();
                    }
                    break;

                case SHOW_DETAIL:
                    df= CalendarFragment.newInstance(schedule);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_detail, df).commitAllowingStateLoss();
                    // This mirrors SHOW_HOME: the list pane is filled only in two-pane mode, and
                    // the ishelp flag from the message is passed on.
                    if (isLandscape) {
                        lf= ScheduleListFragment.newInstance(schedule.getId(), isHelp);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_list, lf).commitAllowingStateLoss();
                    } else {
                        lf= new DummyFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_list, lf).commitAllowingStateLoss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActionBarActivity needs an AppCompat theme, so it is set before super.onCreate creates
        // the window.
        setTheme(R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);

        // The preference singleton is created early here; the returned instance is not used.
        ObvizoPreferences.getInstance(this);

        Message message= new Message();
        Bundle b= new Bundle();
        boolean isSave= false;
        schedule= new Schedule();

        // Wenn Instanzdaten zur Verfügung stehen, werden diese verwendet
        String scheduleString= "";
        if (savedInstanceState != null) {
            scheduleString= savedInstanceState.getString("schedule");
            // If the saved state lacks the key, getString gives null and Gson turns null into
            // null. The toJson call that follows then throws and lands in the catch, which leaves
            // an empty schedule.
            if (!"".equals(scheduleString)) {
                try {
                    Gson gson= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                    schedule= gson.fromJson(scheduleString, Schedule.class);
                    b.putString("schedule", schedule.toJson());
                    message.setData(b);
                } catch (Exception e) {
                    schedule= new Schedule();
                    Log.e("error", "Fehler", e);
                    Helper.sendException(getApplication(), e);
                }
            }
        } else {
        // Daten aus dem Intent
            scheduleString= getIntent().getStringExtra("schedule");
            if (scheduleString != null) {
                try {
                    Gson gson= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                    schedule= gson.fromJson(scheduleString, Schedule.class);
                    // Only a schedule that came in through the intent makes the screen open on the
                    // detail pane.
                    isSave= true;

                } catch (Exception e) {
                    schedule= new Schedule();
                    Log.e("error", "Fehler", e);
                    Helper.sendException(getApplication(), e);
                }
            }
        }
        // The bundle always carries the current schedule, so from onCreate the handler parses this
        // schedule rather than loading the first stored one.
        b.putString("schedule", schedule.toJson());
        message.setData(b);

        setTheme(R.style.Theme_AppCompat);
        // The layout must be set before findViewById, because the two-pane test below depends on
        // which layout variant was inflated.
        setContentView(R.layout.fragment_schedule_main);

        View lf= findViewById(R.id.left);
        if (lf == null) {
            isLandscape= false;
            b.putString("schedule", schedule.toJson());
            message.setData(b);
        } else
            isLandscape= true;
        if (isSave)
            message.what= SHOW_DETAIL;
        else
            message.what= SHOW_HOME;
        // The message is posted, not handled inline, so the fragment transactions run after
        // onCreate has returned.
        activityHandler.sendMessage(message);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTheme(R.style.Theme_AppCompat);

        setContentView(R.layout.fragment_schedule_main);

        setTheme(R.style.Theme_AppCompat);
        View lf= findViewById(R.id.left);
        if (lf == null)
            isLandscape= false;
        else
            isLandscape= true;

        Message message= new Message();
        Bundle b= new Bundle();
        // If schedule is null no data is attached, and the handler falls back to the first stored
        // schedule.
        if (schedule != null) {
            b.putString("schedule", schedule.toJson());
            message.setData(b);
        }
        message.what= SHOW_HOME;
        activityHandler.sendMessage(message);
    }

    // Bevor die Activity gekillt wird, wird der Zustand gespeichert
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (schedule != null) {
            // onCreate reads this JSON back from savedInstanceState under the same "schedule" key.
            savedInstanceState.putString("schedule", schedule.toJson());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK with request code 1001 is handled: the returned "schedule" JSON replaces
        // the current one, is marked changed, and is shown in the detail pane. intent.getExtras()
        // must be non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setScheduleChanged(true);
                    String scheduleString= intent.getExtras().getString("schedule");
                    // An empty string means a new blank schedule; any other value is parsed, and a
                    // parse failure also gives a blank schedule.
                    if ("".equals(scheduleString))
                        schedule= new Schedule();
                    else {
                        try {
                            Gson gson= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                            schedule= gson.fromJson(scheduleString, Schedule.class);
                        } catch (Exception e) {
                            Helper.sendException(ScheduleActivity.this.getApplication(), e);
                            schedule= new Schedule();
                        }
                    }
                    Message message= new Message();
                    Bundle b= new Bundle();
                    b.putString("schedule", schedule.toJson());
                    message.setData(b);
                    message.what= SHOW_DETAIL;
                    activityHandler.sendMessage(message);
                    break;
            }
        }
    }

    // Bei ungeänderten Daten wird die Activity verlassen, sonst wird nachgefragt
    @Override
    public void onBackPressed() {
        if (scheduleChanged) {
            // Schedule wurde geändert; beim Verlassen werden die Änderungen nicht gespeichert, deshalb Rückfrage
            ObvizoPreferences pref= ObvizoPreferences.getInstance(this);
            Helper.setDialogTheme(this);
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.
                    setTitle(pref.getText(T.QUESTION_EXIT_WITHOUT_SAVING)).
                    setPositiveButton(pref.getText(T.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setScheduleChanged(false);

                            // The call goes to ScheduleActivity.super because it sits inside the
                            // listener; calling onBackPressed() would re-enter this override, and
                            // with the flag just cleared it would still work but through an extra
                            // dispatch.
                            ScheduleActivity.super.onBackPressed();
                        }
                    }).
                    setNegativeButton(pref.getText(T.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            pref.resetTheme();
        } else {
            super.onBackPressed();
        }
    }
}
