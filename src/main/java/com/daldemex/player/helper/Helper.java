/*
 * Static helpers shared across the app, grouped by concern: file copying, text shaping for
 * display, notifications, launching or finding companion apps, preference-driven decisions, fonts,
 * menu wiring, exception recording, search normalisation and hashing. Most preference-driven
 * helpers read the stored SyncPreference through ObvizoPreferences and fall back to a default
 * market or view when that read fails. Methods that change statistics or the selected view use a
 * read-modify-write sequence: get the SyncPreference, change it, then store it back with
 * setSyncPreference. Errors are mostly caught here and either logged or passed to sendException,
 * which stores them as AppException records through AppExceptionDbAdapter.
 */
package com.daldemex.player.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldemex.player.R;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.billing.NoBilling;
import com.daldemex.player.billing.PlayerBilling;
import com.daldemex.player.billing.PlayerBillingAmazon;
import com.daldemex.player.billing.PlayerBillingSamsung;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.db.AppExceptionDbAdapter;
import com.daldemex.player.helper.entities.AppException;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.provider.AmazonObserver;
import com.daldemex.player.provider.Samsung;
import com.daldemex.player.ui.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Helper {

	/**
	 * Font weight used by getTypeFace to choose which font asset to load.
	 */
	public enum TypeSize {
		THIN, LIGHT, MEDIUM, BOLD, BLACK
	}

	/**
	 * Encodes a boolean as 1 or 0, the reverse of toBoolean.
	 */
	public static int toInt(boolean inBool) {
		return inBool ? 1 : 0;
	}

	/*
	 * BOLD Text erzeugen
	 */
	public static Spanned getBoldText(String text) {
		// The text is concatenated unescaped, so any HTML tags inside it are interpreted as markup
		// rather than shown literally.
		return Html.fromHtml("<b>" + text + "</b>");
	}

	/*
	 * underline Text erzeugen
	 */
	public static Spanned getUnderlineText(String text) {
		return Html.fromHtml("<u>" + text + "</u>");
	}

	/**
	 * Only exactly 1 maps to true, so 2 or -1 give false.
	 */
	public static boolean toBoolean(int inInt) {
		return inInt == 1;
	}

	/**
	 * Overwrites destFile with the full contents of sourceFile in one channel transfer; an
	 * IOException is rethrown after both channels are closed.
	 */
	public static void copyFile(File sourceFile, File destFile)
			throws IOException {
		FileChannel source = null;
		FileChannel destination = null;

		source = new FileInputStream(sourceFile).getChannel();
		destination = new FileOutputStream(destFile).getChannel();
		try {
			source.transferTo(0, source.size(), destination);
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}

	}

	/**
	 * Concatenates the files in list order into dstfile, replacing what it held. A null or empty
	 * list returns at once without touching the destination. Failures are logged instead of
	 * thrown, so only closing the destination can raise an IOException to the caller.
	 */
	public static void copyFileList(List<File> fileList, File dstfile)
			throws IOException {
		if ((fileList == null) || (fileList.size() == 0)) {
			return;
		}

		FileChannel destination = null;

		try {
			// Parent directories are created only when the destination does not exist yet.
			if (!dstfile.exists()) {
				dstfile.getParentFile().mkdirs();
			}

			destination = new FileOutputStream(dstfile).getChannel();

			for (File file : fileList) {
				// a file that cannot be opened aborts the whole copy
				FileChannel source = new FileInputStream(file).getChannel();
				try {
					source.transferTo(0, source.size(), destination);
				} catch (Exception e) {
					// A failed transfer of one file is logged and the loop carries on with the
					// next file.
					android.util.Log.e("error", "Fehler", e);
				} finally {
					if (source != null) {
						source.close();
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e("error", "Fehler", e);
		} finally {
			if (destination != null) {
				destination.close();
			}
		}
	}

	public static String getDate() {
		// Builds a timestamp string to millisecond precision in the pattern two-digit year, month
		// and day, a colon, then hours, minutes, seconds and milliseconds separated by dots.
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd:HH.mm.ss.SSS");
		return df.format(Calendar.getInstance().getTime());
	}

	/**
	 * Holds the two display lines produced by getCutResult.
	 */
	public static class CutResult {
		private String line1;
		private String line2;

		public CutResult(String line1, String line2) {
			this.line1 = line1;
			this.line2 = line2;
		}

		public String getLine1() {
			return line1;
		}

		public String getLine2() {
			return line2;
		}
	}

	/*
	 *  String in 2 zeilen teilen
	 */
	public static CutResult getCutResult(String cutString) {
		String line1;
		String line2 = "";
		int cutPosition = 0;
		int baseLength = 20;

		try {
			// Underscores already present in the input count as word separators as well as spaces.
			String[] cutArray = cutString.replaceAll(" ", "_").split("_");

			if (cutString != null && cutString.length() > baseLength) {
				String newString = "";
				String oldString = "";

				for (String element : cutArray) {
					newString = newString + element + "_";
					// Once the growing prefix passes 20 characters, oldString stops changing, so
					// cutPosition keeps the length of the longest word prefix that still fits.
					if (newString.length() > baseLength) {
						cutPosition = oldString.length();
					} else {
						oldString = newString;
					}
				}
			}

			if (cutPosition > 0) {
				line1 = cutString.substring(0, cutPosition);
				try{
					line2 = cutString.substring(cutPosition);
					if (line2.length() > baseLength) {
						// Overlong second lines are cut to baseLength - 1, that is 19 characters.
						line2 = line2.substring(0, baseLength - 1);
					}
				}catch(Exception e){
					line2 = "";
				}
			} else {
				// cutPosition stays 0 when the text is 20 characters or shorter, or when the first
				// word alone exceeds 20. In that case the first word becomes line1 without
				// truncation, and the remaining words, each followed by a space, form line2.
				if (cutArray.length > 1) {
					line1 = cutArray[0];

					for (int i = 1; i < cutArray.length; i++) {
						line2 = line2 + cutArray[i] + " ";
					}

					if (line2.length() > baseLength) {
						line2 = line2.substring(0, baseLength - 1);
					}
				} else {
					line1 = cutString;
					if (line1.length() > baseLength) {
						line1 = line1.substring(0, baseLength - 1);
					}
				}
			}
		} catch (Exception e) {
			line1 = "";
			line2 = "";
			android.util.Log.e("info","fehler",e);
		}
		return new CutResult(line1, line2);
	}

    /*
	 *  Dateinamenformatierung ** STATIC **
	 */
	public static String replaceFilename(final String s) {
		char[] replaceArray = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?',
				'*', '\\', '<', '>', '|', '\"', ':' };
		String filename = s;
		try {
			for (char element : replaceArray) {
				filename = filename.replace(element, '_');
			}
		} catch (Exception e) {
			filename = "";
		}

		return filename;
	}

	/*
	 * Toast Message **
	 */
	public static void showMessage(final Context context, final String message) {
		final Toast toast = new Toast(context);

		toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Applies the dialog theme to the given context; takes effect for views inflated afterwards.
	 */
	public static void setDialogTheme(Context context) {
		// Selected theme: white on black
		context.setTheme(R.style.Theme_WhiteOnBlack);

	}

	/*
	 * Notification
	 */
	public static void showNotification(Context context) {
		try {
			NotificationManagerCompat mNotificationManager = NotificationManagerCompat
					.from(context);
			Intent intentx = new Intent(context, HomeActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intentx, 0);

			NotificationCompat.Builder phoneNotificationBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon_notification_24x24)
					.setContentTitle("Radio Ampache")
					.setGroup("GROUP")
					.setLocalOnly(true)
					.setContentIntent(pi).setGroupSummary(true);


			Notification phoneNotification = new Notification(
					R.drawable.icon_notification_24x24, "Radio Ampache",
					System.currentTimeMillis());

			mNotificationManager.notify(0, phoneNotificationBuilder.build());

		} catch (Exception e) {
			Helper.sendException(context, e);
		}
	}

	/**
	 * Removes the notification posted by showNotification, matched by id 0.
	 */
	public static void clearNotification(Context context) {
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat
				.from(context);
		mNotificationManager.cancel(0);
	}

	/**
	 * If the companion app is installed, returns an intent that launches its search activity
	 * directly; otherwise returns a store intent for its details page.
	 */
	public static Intent getShoppingIntent(Context context) {
		Intent intent = null;
		if (isShoppingInstalled(context)) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEARCH);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName("com.shopping.light",
					"com.shopping.light.shopping.Search"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.shopping.light"));
		}
		return intent;
	}

	/**
	 * Scans all installed applications and counts any package whose name starts with the fixed
	 * prefix as installed.
	 */
	public static boolean isShoppingInstalled(Context context) {

		boolean isInstalled = false;

		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ApplicationInfo> pkgAppsList = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : pkgAppsList) {
			if (packageInfo.packageName.startsWith("com.shopping.light")) {
				isInstalled = true;
			}
		}

		return isInstalled;
	}

	/**
	 * Same pattern as getShoppingIntent, for a different companion package: launch directly when
	 * installed, otherwise open its store page.
	 */
	public static Intent getCarfinderIntent(Context context) {
		Intent intent = null;
		if (isCarfinderInstalled(context)) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEARCH);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName("com.carfinder",
					"com.carfinder.light.main"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.carfinder"));
		}
		return intent;
	}
	
	/**
	 * Prefix match over installed package names, like isShoppingInstalled.
	 */
	public static boolean isCarfinderInstalled(Context context) {

		boolean isInstalled = false;

		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ApplicationInfo> pkgAppsList = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : pkgAppsList) {
			if (packageInfo.packageName.startsWith("com.carfinder")) {
				isInstalled = true;
			}
		}

		return isInstalled;
	}	

	/**
	 * Launches the tracker app's HomeActivity when installed; otherwise opens its store page.
	 */
	public static Intent getSimplerunIntent(Context context) {
		Intent intent = null;
		if (isSimplerunInstalled(context)) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEARCH);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName("com.simpleradio.tracker",
					"com.simpleradio.tracker.ui.HomeActivity"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.simpleradio.tracker"));
		}
		return intent;
	}

	/**
	 * Prefix match over installed package names, like isShoppingInstalled.
	 */
	public static boolean isSimplerunInstalled(Context context) {

		boolean isInstalled = false;

		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ApplicationInfo> pkgAppsList = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : pkgAppsList) {
			if (packageInfo.packageName
					.startsWith("com.simpleradio.tracker")) {
				isInstalled = true;
			}
		}

		return isInstalled;
	}

	/**
	 * True only when the stored market is HOMEPLACE; a failed preference read counts as the GOOGLE
	 * market and therefore returns false.
	 */
	public static boolean isHomeplace(Context context) {
		SyncPreference.Market market = SyncPreference.Market.GOOGLE;

		ObvizoPreferences pref = ObvizoPreferences
				.getInstance(context);
		try {
			market = pref.getSyncPreference().getMarket();
		} catch (Exception e) {
			market = SyncPreference.Market.GOOGLE;
		}

		return market == SyncPreference.Market.HOMEPLACE;
	}
	
	/**
	 * Decides full-version status in a fixed order: the HOMEPLACE market always qualifies; two
	 * markets delegate to their provider objects, which require context to be an Activity because
	 * of the cast; next, the application's cheat flag grants it; finally the stored fv flag
	 * decides, with false on any read failure.
	 */
	public static boolean isFullVersion(Context context) {
		SyncPreference.Market market = SyncPreference.Market.GOOGLE;

		ObvizoPreferences pref = ObvizoPreferences
				.getInstance(context);
		try {
			market = pref.getSyncPreference().getMarket();
		} catch (Exception e) {
			market = SyncPreference.Market.GOOGLE;
		}

		if (market == SyncPreference.Market.HOMEPLACE) {
			return true;
		}

		if (market == SyncPreference.Market.AMAZON) {
			AmazonObserver amazonObserver = new AmazonObserver((Activity) context);
			return amazonObserver.isFullVersion();
		}

		if (market == SyncPreference.Market.SAMSUNG) {
			Samsung samsung = new Samsung((Activity) context);
			return samsung.isFullVersion();
		}
		DaldeMexApplication app = (DaldeMexApplication) context
				.getApplicationContext();

		if (app.isCheat()) {
			return true;
		}

		try {
			return pref.getSyncPreference().isFv();
		} catch (Exception e) {
			android.util.Log.e("error", "Fehler", e);
		}

		return false;
	}
	
	/*
	 * Billing
	 */
	public static Class<?> getBillingClass(Context context) {
		ObvizoPreferences.getInstance(context);

		ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
		SyncPreference syncPref = pref.getSyncPreference();

		switch (syncPref.getMarket()) {
		case AMAZON:
			return PlayerBillingAmazon.class;
		case SAMSUNG:
			return PlayerBillingSamsung.class;
		case YANDEX:
		case SLIDEME:
			return NoBilling.class;
		default:
			return PlayerBilling.class;
		}

	}

	/*
	 * Typefaces
	 */
	public static Typeface getTypeFace(Context context, TypeSize typeSize) {
		// Returns null when loading fails, so callers must check for null, as getMenulist does.
		Typeface typeface = null;

		try {
			switch (typeSize) {
			case THIN:
				typeface = Typefaces.get(context, "fonts/Roboto-Thin.ttf");
				break;
			case LIGHT:
				typeface = Typefaces.get(context, "fonts/Roboto-Light.ttf");
				break;
			case MEDIUM:
				typeface = Typefaces.get(context, "fonts/Roboto-Medium.ttf");
				break;
			case BOLD:
				typeface = Typefaces.get(context, "fonts/Roboto-Bold.ttf");
				break;
			case BLACK:
				typeface = Typefaces.get(context, "fonts/Roboto-Black.ttf");
				break;
			default:
				typeface = Typefaces.get(context, "fonts/Roboto-Bold.ttf");
				break;				
			}
		} catch (Exception e) {
			sendException(context, e);
		}
		return typeface;
	}

	/*
	 * Hauptmenü selektiertes Menüitem bestimmen
	 */
	public static int getMenuPositon(final HomeActivity activity) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);

		SyncPreference.View view;
		int position = 1;
		try {
			view = pref.getSyncPreference().getView();
		} catch (Exception e) {
			view = SyncPreference.View.PLAYL;
		}

		switch (view) {
		case PLAYL:
			position = 1;
			break;
		case RADIO:
			position = 2;
			break;
		case MSAL:
			position = 3;
			break;
		case MSAR:
			position = 4;
			break;
		}
		return position;
	}

	/*
	 * Hauptmenu Listener setzen
	 */
	public static void setSubmenu(final HomeActivity activity, final View v,
								  final int selectedPosition) {

		List<TextView> viewList = getMenulist(activity, v, selectedPosition);

		// Eigene Musik
		viewList.get(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.PLAYL);
				pref.setSyncPreference(syncPref);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("position", 1);
				msg.setData(b);

				msg.what = RadioMessage.SHOW_PLAYLIST.ordinal();
				activity.getHandler().sendMessage(msg);
			}
		});

		// Eigene Sender
		viewList.get(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.RADIO);
				pref.setSyncPreference(syncPref);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("position", 2);
				msg.setData(b);

				msg.what = RadioMessage.SHOW_RADIOLIST.ordinal();
				activity.getHandler().sendMessage(msg);
			}
		});

		// Ampache
		viewList.get(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.MSAL);
				pref.setSyncPreference(syncPref);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("position", 3);
				msg.setData(b);

				msg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
				activity.getHandler().sendMessage(msg);
			}
		});

		// Radios
		viewList.get(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(activity);
				SyncPreference syncPref = pref.getSyncPreference();
				syncPref.setView(SyncPreference.View.MSAR);
				pref.setSyncPreference(syncPref);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("position", 4);
				msg.setData(b);

				msg.what = RadioMessage.SHOW_SERVERLIST.ordinal();
				activity.getHandler().sendMessage(msg);
			}
		});
	}

	/*
	 * Preference Menu
	 */
	private static List<TextView> getMenulist(Context context, View v,
			int selectedPosition) {
		ObvizoPreferences.getInstance(context);
		List<TextView> viewList = new ArrayList<>();
		viewList.add((TextView) v.findViewById(R.id.text1));
		viewList.add((TextView) v.findViewById(R.id.text2));
		viewList.add((TextView) v.findViewById(R.id.text3));
		viewList.add((TextView) v.findViewById(R.id.text4));

		Typeface tf = getTypeFace(context, Helper.TypeSize.MEDIUM);
		if (tf != null) {
			for (TextView textView : viewList) {
				textView.setTypeface(tf);
			}
		}

		viewList.get(selectedPosition - 1).setTextColor(
				context.getResources().getColor(R.color.white));

		return viewList;
	}

	/**
	 * Increments the statistic inside the stored SyncPreference; the setSyncPreference call is
	 * what persists the change.
	 */
	public static void incrStatistik(Context context, SimpleRadioStatistik statistik) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
		SyncPreference syncPreference = pref.getSyncPreference();
		syncPreference.incrStat(statistik);
		pref.setSyncPreference(syncPreference);
		syncPreference = pref.getSyncPreference();
	}

	/**
	 * Same read-modify-write as incrStatistik, counting a use of the given FM station.
	 */
	public static void setRadioStatistik(Context context, FMStation fmStation) {
		ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
		SyncPreference syncPreference = pref.getSyncPreference();
		syncPreference.incrStat(fmStation);
		pref.setSyncPreference(syncPreference);
		syncPreference = pref.getSyncPreference();
	}

	public static void trace(Context context, String message) {
		// The application context must be a DaldeMexApplication.
		DaldeMexApplication app = (DaldeMexApplication) context
				.getApplicationContext();

		// Forwards the message to the application's trace timer.
		app.getTraceTime().log(message);
		
	}

	/**
	 * Records the throwable with no extra description.
	 */
	public static void sendException(Context context, Throwable ex) {
		sendException(context, ex, "");
	}

	private static void writeToFile(String exceptionAsString) {
	}

	/**
	 * Records an exception as an AppException row: the throwable's message and full stack trace,
	 * optionally preceded by the description and a newline, plus device, OS build and locale
	 * details and the current time. A null throwable stores only the description. Any failure
	 * while recording is logged and never thrown, so callers can use it inside their own catch
	 * blocks.
	 */
	public static void sendException(Context context, Throwable ex, String description) {
		try {
			String exceptionAsString = "";
			if (ex != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				exceptionAsString = ex.getMessage() + " Stacktrace " + sw.toString();
			}

			writeToFile(exceptionAsString);
			AppExceptionDbAdapter db = AppExceptionDbAdapter.getInstance(context);
			AppException appException = new AppException();
			appException.setDevice(Build.DEVICE 
					+ " " + Build.PRODUCT
					+ " " + Build.MODEL);
			appException.setVersion(android.os.Build.VERSION.SDK
					+ " " + android.os.Build.VERSION.RELEASE
					+ " " + android.os.Build.VERSION.INCREMENTAL);
			appException.setLocale(Locale.getDefault().getDisplayName());
			if (description != null && description.length() > 0) {
				exceptionAsString = description + "\n " + exceptionAsString;
			}
			appException.setEx(exceptionAsString);
			appException.setLastupdate(Calendar.getInstance().getTime());
			db.persistAppException(appException);

		} catch (Exception e) {
			android.util.Log.e("error", "Fehler", e);
		}

	}

	public static void log(final String s){
		log(s,false);
	}

	/**
	 * When withException is true, an exception is thrown and caught at once so the log shows the
	 * stack trace of the caller's current position.
	 */
	public static void log(final String s, final boolean withException){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

		if(withException){
			try{
				throw new IOException("ttt");
			}catch (Exception e){
				android.util.Log.e("error", "Fehler", e);
			}
		}
		writeToFile(s);
	}
	
    /**
     * Normalises text into a search key: lower-cases it, turns the listed punctuation into '_',
     * spells out German umlauts and sharp s, collapses underscores, then removes dots and spaces.
     * Example: "Rock & Roll!" becomes "rock _ roll_" and then "rock_roll_". A null input throws
     * NullPointerException.
     */
    public static String normalizeSearch(String inString) {
		char[] replaceArray = { '\"', '&', ',', ':', '\'', '(', ')', '{', '}',
				'[', ']', '!' };
		String returnString = inString.toLowerCase();
		for (char element : replaceArray) {
			returnString = returnString.replace(element, '_');	
		}
		returnString = returnString.replaceAll("ä", "ae");
		returnString = returnString.replaceAll("ö", "oe");
		returnString = returnString.replaceAll("ü", "ue");
		returnString = returnString.replaceAll("ß", "ss");
		// Running the collapse twice reduces runs of up to four underscores to one; longer runs
		// keep more than one.
		returnString = returnString.replaceAll("__", "_");
		returnString = returnString.replaceAll("__", "_");
		returnString = returnString.replace('.', ' ');		
		returnString = returnString.replaceAll(" ", "");
		return returnString;
    }
    
    /**
     * Converts an implicit service intent into an explicit one. It returns null unless exactly one
     * service matches, so zero or several candidates both give null. The copy keeps the original's
     * action, data and extras.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
	{
		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		
		Intent explicitIntent = null;
		
		// Make sure only one match was found
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return explicitIntent;
		}
		// Get component info and create ComponentName
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		
		// Create a new intent. Use the old one for extras and such reuse
		explicitIntent = new Intent(implicitIntent);
		
		// Set the component to be explicit
		explicitIntent.setComponent(component);
		
		return explicitIntent;
	}
    
    /**
     * Returns the SHA-256 digest of seckey followed by key, encoded as UTF-8, as 64 lower-case hex
     * characters.
     */
    public static String getHash(String seckey, String key) {
		MessageDigest digest= null;
		try {
			digest = java.security.MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		digest.reset();
		String s = null;
		try {
			s = bin2hex(digest.digest((seckey + key).getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	public static String bin2hex(byte[] data) {
		// The format width is twice the byte count, so leading zero bytes survive as zeros; for
		// example, bytes 0x00 0x0F give "000f". The sign argument 1 keeps the value non-negative.
		return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data)).toLowerCase();
	}

}
