package com.daldemex.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of both programs under Robolectric, their host here, as Android starts them: the phone
 * program from the manifest's launcher activity, the watch app from its Home under its own application
 * class. Not a test (no asserts); run it with the README's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void phone() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = intent.getComponent().getClassName();
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("launcher " + name + " is not built yet");
			return;
		}
		show(launcher, intent);
	}

	@Test
	@Config(application = com.daldemex.wearable.DaldeMexApplication.class)
	public void wear() {
		show(com.daldemex.wearable.Home.class, new Intent(Intent.ACTION_MAIN));
	}

	static void show(Class<? extends Activity> cls, Intent intent) {
		try {
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("activity: " + activity.getClass().getName());
			System.out.println("title: " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		} catch (Throwable t) {
			System.out.println("start failed: " + t);
			t.printStackTrace(System.out);
		}
	}

	private static void print(View view) {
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
