/*
 * Starts the phone player and the watch app under Robolectric and prints, for each activity
 * reached, its class, title and every visible non-empty text. phone follows the chain of
 * activities a start opens through show(Intent), which turns an intent's component into a class
 * and builds it. wear starts the watch Home under its own application class through the same show.
 * Failures are printed rather than thrown, so every step that can run does.
 */
package com.daldemex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import com.daldemex.player.preferences.Language;

/**
 * The start of both programs under Robolectric, their host here, as Android starts them: the phone
 * program from the manifest's launcher activity, the watch app from its Home under its own application
 * class. Not a test (no asserts); run it with the README's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * A fresh install (first-run task, language choice, home), then a second start from the
	 * launcher. The phone has free storage; its AsyncTasks run where the start waits for them.
	 */
	@Test
	public void phone() {
		Application app = RuntimeEnvironment.getApplication();
		// External storage gets 100000 blocks, all of them free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks queue in tasks and run only at runAll, so the loop below decides when the
		// first-run work happens.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Both starts share one application state, so the second start sees what the fresh install
		// stored.
		for (String start : new String[] { "fresh install", "second start" }) {
			System.out.println("== " + start);
			Activity activity = show(intent);
			// follow what the start opens: the first-run task's language choice, then home (which
			// restarts itself once to show an unpaid user's banner)
			for (int step = 0; step < 4 && activity != null; step++) {
				tasks.runAll();
				ShadowLooper.idleMainLooper();
				if (!activity.isFinishing()) {
					break;
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				activity = next == null ? null : show(next);
				if (activity instanceof Language) {
					activity.findViewById(R.id.button_english).performClick();
					// finish makes Language count as finishing, so the next round follows its
					// started home instead of stopping at the isFinishing check.
					activity.finish();
				}
			}
		}
	}

	@Test
	@Config(application = com.daldemex.wearable.DaldeMexApplication.class)
	public void wear() {
		show(com.daldemex.wearable.Home.class, new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Prints the class name and returns null when the intent names an activity class that is not
	 * on the classpath.
	 */
	private static Activity show(Intent intent) {
		try {
			return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			System.out.println("not built: " + intent.getComponent().getClassName());
			return null;
		}
	}

	static Activity show(Class<? extends Activity> cls, Intent intent) {
		try {
			// setup runs create, start, resume and makes the window visible; catching Throwable
			// keeps a crashing start from ending the run, its trace going to standard output.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
			System.out.println("title: " + activity.getTitle());
			print(activity.getWindow().getDecorView());
			return activity;
		} catch (Throwable t) {
			System.out.println("start failed: " + t);
			t.printStackTrace(System.out);
			return null;
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden texts never
		// print; the walk is depth-first in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
