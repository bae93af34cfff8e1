/*
 * Builds JSON request bodies for a server and parses its replies. The object is itself the
 * payload: constructors stamp device, OS, locale, version, timezone and a time-based crypt token
 * into the map. getFromUrl posts this object's JSON, retrying on failure, and reads the first
 * entry of a zip-compressed reply. It parses that entry into a new adapter, copies its
 * "preference" object into the shared preferences and records the last-sync time. isValidCrypt
 * checks the crypt and timezone fields of a received adapter with the same secret and interval
 * that setCrypt used.
 */
package com.daldemex.player.json;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.crypt.MDCrypt;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Request fields live in the JSON map itself, while context, timeout, maxReconnect, expireHours,
 * dbname and actionidExtension are plain Java fields that never appear in the serialized body.
 */
public class JSONBaseAdapter extends JSONObject {
	public static final int ACTION_RETURN_SELF = 0;
	public static final int ACTION_REDIRECT_EMAIL = 54;
	private String actionidExtension = "";

	/**
	 * The parsing and copying constructors do not call setCrypt or setVersionId, so an adapter
	 * built from a reply holds only the fields received.
	 */
	public JSONBaseAdapter(String json) throws JSONException {
		super(json);
	}

	public JSONBaseAdapter(JSONTokener jsonTokener) throws JSONException {
		super(jsonTokener);
	}

	public JSONBaseAdapter(JSONObject json, String[] names)
			throws JSONException {
		super(json, names);
	}

	public JSONBaseAdapter(Map copyFrom) {
		super(copyFrom);
	}

	/**
	 * Leaves context null and adds no "preference" object; getFromUrl calls
	 * context.getApplicationContext(), so requests are sent from adapters built with the Context
	 * constructor.
	 */
	public JSONBaseAdapter() {
		super();
		setCrypt();
		setVersionId();
		try {
			this.put("devicemodel", Build.DEVICE + " " + Build.PRODUCT + " "
					+ Build.MODEL);
			this.put("os", "android");
			this.put("osversion", Build.VERSION.SDK + " "
					+ Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL);
			this.put("locale", Locale.getDefault());
		} catch (JSONException e) {
			Log.e("error", "Error", e);
		}
	}

	/**
	 * Needed by getFromUrl for the application HTTP client, preferences and timestamp persistence,
	 * and passed to Helper.sendException when errors are reported.
	 */
	private Context context;

	private int timeout = 50000;

	/**
	 * Total attempts in getFromUrl, counting the first one; with 2, a failed first attempt gets
	 * one retry after a 3-second pause.
	 */
	private int maxReconnect = 2;

	private int expireHours = 10000;

	private String dbname = "cache.sqlite";

	/**
	 * constructor
	 * 
	 */
	public JSONBaseAdapter(Context context) {
		super();
		this.context = context;
		setCrypt();
		setVersionId();
		try {
			this.put("devicemodel", Build.DEVICE + " " + Build.PRODUCT + " "
					+ Build.MODEL);
			this.put("os", "android");
			this.put("osversion", Build.VERSION.SDK + " "
					+ Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL);
			this.put("locale", Locale.getDefault());
			ObvizoPreferences pref = ObvizoPreferences
					.getInstance(context);
			// The current sync preference goes out nested under "preference"; getFromUrl reads the
			// reply's "preference" back into the same preference store.
			this.put("preference",
					new JSONObject(pref.getSyncPreference().toJson()));
		} catch (JSONException e) {
			Log.e("error", "Error", e);
		}
	}

	/**
	 * @return the crypt
	 */
	public String getCrypt() {
		String returnString = null;
		try {
			returnString = (String) this.get("crypt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;
	}

	public String getTimezone() {
		String returnString = null;

		try {
			returnString = (String) this.get("timezone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * set crypt at current time
	 */
	public void setCrypt() {
		// If hashing throws, crypt stays "" and the request is still built with that value.
		String crypt = "";
		MDCrypt mdCrypt = new MDCrypt("CRYPT_SECRET_PLACEHOLDER");
		// isValidCrypt builds its MDCrypt with the same secret and a 15-minute interval; the two
		// must stay equal or tokens made here will not verify there.
		mdCrypt.setMinutenIntervall(15);// 15 minutes
		try {
			crypt = mdCrypt.crypt(Calendar.getInstance());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (DigestException e) {
			e.printStackTrace();
		}
		try {
			this.put("crypt", crypt);
			// The sender's timezone ID travels with the token so isValidCrypt can check it in that
			// zone.
			this.put("timezone", Calendar.getInstance().getTimeZone().getID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * set versionid and timezone
	 */
	public void setVersionId() {
		try {
			this.put("versionid", ObvizoPreferences.getVersion());
			this.put("timezone", Calendar.getInstance().getTimeZone().getID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the actionId
	 */
	public int getActionId() {
		// Returns -1 when "actionId" is absent.
		int returnInt = -1;
		try {
			Integer actionId = (Integer) this.get("actionId");
			returnInt = actionId;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnInt;
	}

	/**
	 * @param actionId
	 *            the actionId to set
	 */
	public void setActionId(int actionId) {
		try {
			this.put("actionId", actionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the actionidExtension
	 */
	public String getActionidExtension() {
		return actionidExtension;
	}

	/**
	 * @param actionidExtension
	 *            the actionidExtension to set
	 */
	public void setActionidExtension(String actionidExtension) {
		// "abc" is stored as "_abc".
		this.actionidExtension = "_" + actionidExtension;
	}

	/**
	 * @return the expireHours
	 */
	public int getExpireHours() {
		return expireHours;
	}

	/**
	 * @param expireHours
	 *            the expireHours to set
	 */
	public void setExpireHours(int expireHours) {
		this.expireHours = expireHours;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the maxReconnect
	 */
	public int getMaxReconnect() {
		return maxReconnect;
	}

	/**
	 * @param maxReconnect
	 *            the maxReconnect to set
	 */
	public void setMaxReconnect(int maxReconnect) {
		this.maxReconnect = maxReconnect;
	}

	/**
	 * @return whether the crypt is valid
	 */
	public boolean isValidCrypt() {
		boolean isValid = false;
		MDCrypt mdCrypt = new MDCrypt("CRYPT_SECRET_PLACEHOLDER");
		mdCrypt.setMinutenIntervall(15);// 15 minutes
		TimeZone tz = null;
		Calendar dat = Calendar.getInstance();
		// tz stays null when no timezone was received, and MDCrypt.isValidCrypt is then called
		// with null.
		if (getTimezone() != null && getTimezone().length() > 0) {
			tz = TimeZone.getTimeZone(getTimezone());
			dat.setTimeZone(tz);
		}

		try {
			if (mdCrypt.isValidCrypt(getCrypt(), tz)) {
				isValid = true;
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			isValid = false;
			Log.e("error", "Timestamp-Error", e);
		}
		if (!isValid) {
			Log.i("info", "xxxxx invalid crypt");
		}else{
			Log.i("info", "xxxxx valid crypt");
		}
		return isValid;
	}

	/**
	 * get a response from url by post method as json
	 * 
	 * @param urlString
	 *            the url to request (without parameter)
	 * @param forward
	 *            not used
	 * @return JSONBaseAdapter of json response
	 */
	public JSONBaseAdapter getFromUrl(String urlString, String forward) {
		// Defaults to ResultType.CACHE, which still sends the request.
		return getFromUrl(urlString, forward, ResultType.CACHE);
	}

	/**
	 * get a response from url by post method as json
	 * 
	 * @param urlString
	 *            the url to request (without parameter)
	 * @param forward
	 *            not used
	 * @param resultType
	 *            CACHE_ONLY skips the request
	 * @return JSONBaseAdapter of json response
	 */
	public JSONBaseAdapter getFromUrl(String urlString, String forward,
			ResultType resultType) {
		int statusCode = -1;
		JSONBaseAdapter urlJSONObj = null;
		if (resultType == ResultType.CACHE_ONLY
				|| resultType == ResultType.CACHE) {
			urlJSONObj = null;
		}
		// Only CACHE_ONLY skips the request; it then returns null.
		if (statusCode != 200 && resultType != ResultType.CACHE_ONLY) {
			DaldeMexApplication app = (DaldeMexApplication) context
					.getApplicationContext();
			HttpClient httpclient = app.getHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httppost = new HttpPost(urlString);
			try {
				// The entity length must equal the byte count of the body; both come from encoding
				// the same string as UTF-8.
				ByteArrayInputStream bis = new ByteArrayInputStream(this
						.toString().getBytes("UTF-8"));
				InputStreamEntity reqEntity = new InputStreamEntity(bis, this
						.toString().getBytes("UTF-8").length);

				reqEntity.setContentType("application/json");
				httppost.setEntity(reqEntity);
			} catch (UnsupportedEncodingException e1) {
				Log.e("error", "Fehler", e1);
			}
			InputStream instream = null;

			int connectCounter = 0;
			boolean normalExit = false;
			// Worked case with maxReconnect 2: attempt 1 throws, counter 1 < 2, sleep 3 s; attempt
			// 2 throws, counter 2 is not < 2, so the method returns null.
			do {
				connectCounter++;
				try {
					// Send request to the server
					HttpResponse response = httpclient.execute(httppost,
							localContext);
					HttpEntity entity = response.getEntity();
					// A reply without an entity ends the loop normally and leaves the result null.
					if (entity != null) {
						instream = entity.getContent();
						// The reply body must be a zip stream; only its first entry is read.
						String line = convertZipStreamToString(instream);
						instream.close();
						// Unparseable JSON throws here and lands in the outer catch, so it is
						// retried like a connection failure.
						urlJSONObj = new JSONBaseAdapter(line);

						// Errors while syncing preferences are reported but do not fail the
						// request; the parsed reply is still returned.
						try {
							JSONObject jso = urlJSONObj
									.getJSONObject("preference");
							ObvizoPreferences pref = ObvizoPreferences
									.getInstance(context);
							SyncPreference syncPreference = null;
							try{
							   Gson gson = new Gson();
							   syncPreference = gson.fromJson(jso.toString(),
								SyncPreference.class);
							}catch(Exception e){
								// The fallback parse uses the date format yyyy-MM-dd'T'HH:mm:ssZ;
								// if that also throws, the enclosing catch reports it.
								GsonBuilder gsonb = new GsonBuilder();  
								gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
								Gson gson = gsonb.create();
							    syncPreference = gson.fromJson(jso.toString(),
									SyncPreference.class);
							}
							pref.setSyncPreference(syncPreference);
							syncPreference = pref.getSyncPreference();
						} catch (Exception e) {
							Helper.sendException(context, e);
						}
					}
					normalExit = true;

				} catch (Exception ex) {
					Helper.sendException(context, ex);
					// Connection Problem
					Log.e("error", "connect Problem counter:" + connectCounter,
							ex);
					if (connectCounter < maxReconnect) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							Log.e("error", "Fehler", e);
						}
					} else {
						// max Reconnects exceeded
						urlJSONObj = null;
						normalExit = true;
					}
				}
			} while (!normalExit);
			// The last-sync time is written after the loop even when every attempt failed.
			if (context != null) {
				Timestamp timestamp = TimestampHelper.getTimestamp(context);
				timestamp.setLastsync(Calendar.getInstance().getTimeInMillis());
				TimestampHelper.persistTimestamp(context, timestamp);
			}			
			if (resultType != ResultType.NO_CACHE && urlJSONObj == null) { 
				urlJSONObj = null;
			}
		}

		return urlJSONObj;
	}

	/**
	 * CACHE and NO_CACHE both send the request; CACHE_ONLY returns null without one.
	 */
	public enum ResultType {
		CACHE, NO_CACHE, CACHE_ONLY
	};

	/**
	 * @param in
	 * @return String from the first zip entry of the InputStream
	 */
	private String convertZipStreamToString(InputStream in) {
		// If getNextEntry fails, reading still goes ahead on the zip stream.
		ZipInputStream zis = new ZipInputStream(in);
		try {
			zis.getNextEntry();
		} catch (IOException e1) {
			Log.e("error", "Fehler", e1);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so every line, the last included, ends in a single
				// "\n".
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "Fehler", e);
		} finally {
			try {
				// Closes the stream passed in, so the caller gets it back already closed.
				in.close();
			} catch (Exception e) {
				Helper.sendException(context, e);
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
