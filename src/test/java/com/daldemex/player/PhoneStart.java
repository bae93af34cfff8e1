package com.daldemex.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldemex.player.entities.Banner;
import com.daldemex.player.entities.MenuEntry;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.helper.MediaInsertService;
import com.daldemex.player.media.PlayerService;
import com.daldemex.player.media.ServerService;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.ui.HomeActivity;
import com.obvizo.library.i18n.T;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone player started from its launcher on a fresh install (language, then home), with the
 * device's parts it binds standing ready: its own services bind as on a device, and the media
 * engine plays each address it is given for a minute, noting the address.
 */
abstract class PhoneStart {

	static final int SONG_MS = 60000;

	final PausedExecutorService tasks = new PausedExecutorService();
	final List<String> played = new ArrayList<String>();
	final Map<Class<?>, IBinder> services = new HashMap<Class<?>, IBinder>();
	Application app;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Field address = DataSource.class.getDeclaredField("dataSource");
		address.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				played.add((String) address.get(source));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			return new ShadowMediaPlayer.MediaInfo(SONG_MS, 0);
		});
		bindable(MediaInsertService.class, "com.daldemex.player.helper.MEDIAINSERT_SERVICE");
		bindable(ServerService.class, "com.daldemex.player.media.SERVER_SERVICE");
		bindable(PlayerService.class, "com.daldemex.player.media.PLAYER_SERVICE");
	}

	@After
	public void shutdown() {
		tasks.shutdown();
	}

	private void bindable(Class<? extends Service> service, String action) {
		Intent intent = new Intent(action).setClassName(app, service.getName());
		services.put(service, Robolectric.buildService(service, intent).create().get().onBind(intent));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), services.get(service));
	}

	/** first start, English, home; the sync server is one that is not there */
	HomeActivity installed() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		ObvizoPreferences pref = ObvizoPreferences.getInstance(app);
		SyncPreference syncPref = pref.getSyncPreference();
		syncPref.setServername("http://127.0.0.1:1/");
		syncPref.setServername1("http://127.0.0.1:1/");
		pref.setSyncPreference(syncPref);
		// the user takes a minute over the language
		Banner banner = pref.getBanner();
		banner.setInitialStart(banner.getInitialStart() - 60000);
		pref.setBanner(banner);
		open(next()).findViewById(R.id.button_english).performClick();
		return home(next());
	}

	HomeActivity home(Intent intent) {
		Activity home = open(intent);
		// an unpaid user's home starts once more to show the banner
		if (home.isFinishing()) {
			home = open(next());
		}
		return (HomeActivity) home;
	}

	Activity open(Intent intent) {
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	static void drawer(HomeActivity home, int position) {
		click(((ListView) home.findViewById(R.id.left_drawer)).getChildAt(position).findViewById(R.id.layout_main));
	}

	static Fragment fragment(HomeActivity home, int container) {
		return home.getSupportFragmentManager().findFragmentById(container);
	}

	static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** the texts the rows of the list in the home's upper area show */
	static List<String> rows(HomeActivity home) {
		ListFragment list = (ListFragment) fragment(home, R.id.layout_head);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			View row = list.getListAdapter().getView(i, null, list.getListView());
			texts.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
		}
		return texts;
	}

	/** the row of the upper list that shows the text */
	static View row(HomeActivity home, String text) {
		ListFragment list = (ListFragment) fragment(home, R.id.layout_head);
		int position = rows(home).indexOf(text);
		if (position < 0) {
			throw new AssertionError(text + " not in " + rows(home));
		}
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** types the text into the dialog's field and confirms */
	static void enter(String text) {
		AlertDialog dialog = dialog();
		field(dialog.getWindow().getDecorView()).setText(text);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static EditText field(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText field = field(((ViewGroup) view).getChildAt(i));
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	String text(T key) {
		return ObvizoPreferences.getInstance(app).getText(key);
	}

	static void ok() {
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** the names of a menu dialog's items */
	static List<String> menu() {
		ListView items = dialog().getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			names.add(((MenuEntry) items.getAdapter().getItem(i)).getName().trim());
		}
		return names;
	}

	static void choose(String item) {
		int position = menu().indexOf(item);
		assertTrue(item + " in " + menu(), position >= 0);
		shadowOf(dialog()).clickOnItem(position);
		ShadowLooper.idleMainLooper();
	}
}
