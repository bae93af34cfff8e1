/*
 * Pulls the station list from a remote server on a background task and stores it in the local FM
 * database. performDbSync reads the last synchronize date through FmDbAdapter and hands it to
 * ServerCallTask. The task sends that date as "synchronizedate", parses the returned "stationlist"
 * with Gson, rewrites each stream url, persists the parsed stations and then corrects playlist
 * entries. Unless ignoreLock is set, a station lock or a timestamp sync lock skips the request.
 * When a Handler was supplied, it receives a message at the end of the task whether or not the
 * request ran.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obvizo.library.helper.Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.crypt.Crypt;
import com.daldemex.player.entities.RadioMessage;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class StationDbSync {

	// Parameter for communication
	private ObvizoPreferences preferences;
	private Context context;
	/**
	 * Stays null with the two-argument constructor, in which case no completion message is sent.
	 */
	private Handler handler = null;
	/**
	 * When true, the request is sent even if the sync preference or the timestamp reports a lock.
	 */
	boolean ignoreLock = false;

	public StationDbSync(Context context, boolean ignoreLock) {
		this.context = context;
		this.preferences = ObvizoPreferences.getInstance(context);
		this.ignoreLock = ignoreLock;
	}

	public StationDbSync(Context context, boolean ignoreLock, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.preferences = ObvizoPreferences.getInstance(context);
		this.ignoreLock = ignoreLock;
	}

	/**
	 * The database is open only long enough to initialise it and read the synchronize date, and it
	 * is closed before the network work starts; the background task opens its own adapter later.
	 */
	public void performDbSync() {
		FmDbAdapter dbAdapter = new FmDbAdapter();
		dbAdapter.open(this.context);

		dbAdapter.initObvizoFM("");
		long synchronizeDate = dbAdapter.getSynchronizeDate();
		dbAdapter.close();

		ServerCallTask task = new ServerCallTask(context,
				JSONAction.STATION_SYNC, preferences, synchronizeDate,
				ignoreLock);
		Helper.executeTask(task);

	}

	/**
	 * Only the STATION_SYNC action does any work; any other action goes straight to the completion
	 * message.
	 */
	private class ServerCallTask extends AsyncTask {
		private Context context;
		private JSONAction action;
		private ObvizoPreferences obvizoPreferences;
		private long synchronizeDate;
		private boolean ignoreLock;

		public ServerCallTask(Context context, JSONAction action,
				ObvizoPreferences preferences, long synchronyizeDate,
				boolean ignoreLock) {
			this.context = context;
			this.action = action;
			this.obvizoPreferences = preferences;
			this.synchronizeDate = synchronyizeDate;
			this.ignoreLock = ignoreLock;
		}

		@Override
		protected Object doInBackground(Object... params) {

			JSONBaseAdapter jsonAdapter = new JSONBaseAdapter(context);

			switch (action) {
			case STATION_SYNC:
				jsonAdapter.setActionId(action.getAction());

				try {
					// Request limits for this call: a 30000 ms timeout and a reconnect setting of
					// 1, applied before the first getFromUrl.
					jsonAdapter.setTimeout(30000);
					jsonAdapter.setMaxReconnect(1);
					jsonAdapter.setExpireHours(1);
					jsonAdapter.put("synchronizedate", synchronizeDate);

					ObvizoPreferences preferences = obvizoPreferences;
					preferences = ObvizoPreferences.getInstance(context);
					SyncPreference syncPref = preferences.getSyncPreference();

					// A lock breaks out of the switch at this point. Nothing is fetched and the
					// last station sync time stays as it was, but the handler message below is
					// still sent.
					if (!ignoreLock
							&& (syncPref.isStationLocked() || TimestampHelper
									.getTimestamp(context).isSyncLock())) {
						break;
					}

					JSONBaseAdapter returnAdapter = jsonAdapter
							.getFromUrl(
									preferences.getObvizoHome()
											+ preferences.getObvizoHomeExt(),
									preferences.getConfigPath(),
									JSONBaseAdapter.ResultType.NO_CACHE);
					// A null result from the primary home sends the same request to
					// getObvizoHome1 instead. Either way, the last station sync time is set
					// below.
					if (returnAdapter == null) {
						returnAdapter = jsonAdapter
								.getFromUrl(
										preferences.getObvizoHome1()
												+ preferences
														.getObvizoHomeExt(),
										preferences.getConfigPath(),
										JSONBaseAdapter.ResultType.NO_CACHE);
					}
					if (returnAdapter != null) {
						JSONArray resultArray = returnAdapter
								.optJSONArray("stationlist");
						// If the reply has no station list, nothing is written, yet the sync time
						// below is still updated.
						if (resultArray != null) {
							List<FMStation> resultList = new ArrayList<FMStation>();
							Crypt crypt = Crypt.getInstance();
							FMStation station = null;

							for (int i = 0; i < resultArray.length(); i++) {
								try {
									// If one entry fails to parse or rewrite, the error is
									// reported and only that entry is left out; the loop goes on
									// with the next index.
									Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
									station = gson
											.fromJson(resultArray.getJSONObject(i).toString(),
													FMStation.class);

									// the stream url is stored obfuscated, marked by the "AA" prefix
									String encrypt = "AA"
											+ crypt.obfuscate(station.getUrl());
									station.setUrl(encrypt);
									resultList.add(station);
								} catch (Exception e) {
									try {
										String msg = "";
										if (station != null) {
											msg = "station: "
													+ station.getName()
													+ " id: "
													+ station.getId();
										}
										com.daldemex.player.helper.Helper.sendException(context, e);

									} catch (Exception e1) {

									}
								}
							}

							// Stations are written only after the whole array has been parsed, in
							// a single adapter session. Playlist entries are then corrected
							// against the updated station table.
							FmDbAdapter dbAdapter = new FmDbAdapter();
							dbAdapter.open(context);
							for (FMStation s : resultList) {
								dbAdapter.persistStationFromSync(s);
							}
							dbAdapter.correctPlaylistEntries();
							dbAdapter.close();

						}

					}

					// The preferences are read again before writing, so the sync date is set on
					// the SyncPreference as it is currently stored.
					preferences = ObvizoPreferences.getInstance(context);
					syncPref = preferences.getSyncPreference();
					syncPref.setLastStationSync(Calendar.getInstance()
							.getTime());
					preferences.setSyncPreference(syncPref);

				} catch (Exception e) {

					// Any failure, including a network error, is reported here, and the last
					// station sync time is not updated.
					com.daldemex.player.helper.Helper.sendException(context, e);
				}
				break;
			default:
				break;
			}

			// This runs after every pass, so a listener learns that the task finished even when it
			// was locked or failed.
			if (handler != null) {
				handler.sendEmptyMessage(RadioMessage.AMPACHESYNC.ordinal());
			}
			return null;

		}

	}

}
