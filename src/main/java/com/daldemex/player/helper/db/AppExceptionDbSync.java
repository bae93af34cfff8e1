/*
 * Sends locally stored app exceptions to the server in a background task. performDbSync takes the
 * application-wide sync flag, reads up to 30 entries and the last synchronization time through
 * AppExceptionDbAdapter, and closes the adapter. It starts the upload only when entries exist and
 * the error-sync preference is on. The task posts the entries as JSON, clears the whole exception
 * table when the reply contains "savedexceptionlist", and releases the sync flag in its finally
 * block.
 */
package com.daldemex.player.helper.db;

import android.content.Context;
import android.os.AsyncTask;

import com.obvizo.library.helper.Helper;
import com.google.gson.GsonBuilder;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.entities.AppException;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.List;

import org.json.JSONArray;

/**
 * This class is responsible for synchronizing AppException in Database with
 * server.
 */
public class AppExceptionDbSync {
	private Context context;
	private ObvizoPreferences preferences;
	boolean ignoreLock = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Current context in which this class is called.
	 * @param ignoreLock
	 *            Lock flag handed on to the server call task.
	 */
	public AppExceptionDbSync(Context context, boolean ignoreLock) {
		this.context = context;
		this.preferences = ObvizoPreferences.getInstance(context);
		this.ignoreLock = ignoreLock;
	}

	public void performDbSync() {
		// The context must be the DaldeMexApplication instance, or this cast throws.
		DaldeMexApplication application = (DaldeMexApplication) context;
		// The sync flag keeps a second call from starting while one is running. startSync is set
		// before any database work.
		if (!application.isActiveSync()) {
			application.startSync();
			
			AppExceptionDbAdapter adapter = new AppExceptionDbAdapter();
			
			adapter.open(context);
			
			List<AppException> allList = adapter.getAppExceptionList();
			long synchronizeDate = adapter.getSynchronizeDate();

			// The adapter is closed before the task starts, and the task opens its own adapter
			// when it needs one.
			adapter.close();
			try {
				if (allList.size() > 0) {

					// Uploading is skipped unless the error-sync preference is enabled.
					if (preferences.getSyncPreference().isErr()) {

						ServerCallTask serverCallTask = new ServerCallTask(context, JSONAction.SEND_ERROR, preferences,
								synchronizeDate, ignoreLock, allList);
						com.obvizo.library.helper.Helper.executeTask(serverCallTask);

					}

				}
			} catch (Exception e) {
				com.daldemex.player.helper.Helper.sendException(context, e);
			}
		}
	}

	/**
	 * AsyncTask runs doInBackground off the calling thread, so the network call and table clearing
	 * happen there.
	 */
	private class ServerCallTask extends AsyncTask {
		private Context context;
		private JSONAction action;
		private ObvizoPreferences obvizoPreferences;
		private long synchronizeDate;
		private boolean ignoreLock;
		private List<AppException> exceptionList;

		public ServerCallTask(Context context, JSONAction action, ObvizoPreferences obvizoPreferences,
				long synchronyizeDate, boolean ignoreLock, List<AppException> list) {
			this.context = context;
			this.action = action;
			this.obvizoPreferences = obvizoPreferences;
			this.synchronizeDate = synchronyizeDate;
			this.ignoreLock = ignoreLock;
			this.exceptionList = list;
		}

		@Override
		protected Object doInBackground(Object... params) {
			JSONBaseAdapter jsonBaseAdapter = new JSONBaseAdapter(context);
			// Only SEND_ERROR does any work. Other actions return null without calling endSync.
			switch (action) {

			case SEND_ERROR:
				jsonBaseAdapter.setActionId(action.getAction());
				try {

					jsonBaseAdapter.setTimeout(10000);
					jsonBaseAdapter.setMaxReconnect(1);
					jsonBaseAdapter.setExpireHours(1);
					// Sends the millisecond value computed by getSynchronizeDate.
					jsonBaseAdapter.put("synchronizedate", synchronizeDate);
					GsonBuilder gsonBuilder = new GsonBuilder();

					gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

					gsonBuilder.create();

					JSONArray jsonList = new JSONArray();
					for (AppException appException : exceptionList) {
						// Each entity's toJson string is parsed into a JSONObject. A malformed
						// string throws, the catch reports it, and nothing is sent.
						org.json.JSONObject jsonObject = new org.json.JSONObject(
								appException.toJson());
						jsonList.put(jsonObject);
					}

					jsonBaseAdapter.put("exceptionlist", jsonList);

					ObvizoPreferences obvizoPreferences = ObvizoPreferences.getInstance(context);
					// The endpoint URL is the configured home with "apps/controller/error.jsp"
					// appended.
					JSONBaseAdapter jsonReturn = jsonBaseAdapter.getFromUrl(obvizoPreferences.getObvizoHome()
							+ "apps/controller/error.jsp", obvizoPreferences.getConfigPath(),
							JSONBaseAdapter.ResultType.NO_CACHE);

					if (jsonReturn != null) {
						JSONArray returnExceptionList = jsonReturn.optJSONArray("savedexceptionlist");
						// Success is judged only by the array being present, not by its contents.
						// The whole table is then cleared, including rows stored after the list
						// was read.
						if (returnExceptionList != null) {
							AppExceptionDbAdapter appExceptionDB = new AppExceptionDbAdapter();
							appExceptionDB.open(context);
							appExceptionDB.deleteAllExceptions();
							appExceptionDB.close();
						}
					}

				} catch (Exception e) {
					com.daldemex.player.helper.Helper.sendException(context, e);
				} finally {
					// endSync runs on every path through SEND_ERROR, so a later performDbSync can
					// start again.
					DaldeMexApplication daldeMexApplication = (DaldeMexApplication) context;
					daldeMexApplication.endSync();
				}

				break;

			default:
				break;
			}
			return null;
		}

	}

}
