/*
 * Keeps one AppTest health record: it is loaded from ApptestDbAdapter in the constructor, changed
 * in memory, and written back with persistAppTest. check measures free cache space and download
 * speed and stamps the check time, while stationFailed and incrRestart record playback problems.
 * isCorrupt combines these values to judge whether the app looks broken. isCorrupt, clear,
 * stationFailed, incrRestart and check each close the adapter when done, but getJSON, getAppTest
 * and persist do not.
 */
package com.daldemex.player.helper;

import android.content.Context;
import android.os.StatFs;

import com.daldemex.player.fm.db.ApptestDbAdapter;
import com.daldemex.player.helper.entities.AppTest;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AppTestHelper {

	private AppTest appTest;
	private ApptestDbAdapter apptestDb;
	private Context context;
	
	public AppTestHelper(Context context){
		this.context = context;
		apptestDb = new ApptestDbAdapter();
		apptestDb = ApptestDbAdapter.getInstance(context);
		appTest = apptestDb.getAppTest();
	}

	public String getJSON(){
		return appTest.toJson();
	}

	public AppTest getAppTest() {	
		return appTest;
	}

	public void persist(){
		apptestDb.persistAppTest(appTest);
	}

	/**
	 * Returns true only when three things hold: the last check was under 2 minutes ago, a speed
	 * test has run, and at least one of speed below 0.2 bytes per ms, a failed station, or more
	 * than 8 restarts. Example: a check 90 s ago with a speed test done and speed 0.1 gives true,
	 * but the same values 3 minutes after the check give false.
	 */
	public boolean isCorrupt(){
		long time;
		boolean isCorrupt = false;
		time = Calendar.getInstance().getTimeInMillis();
		long minutes = 60000;
		if(	((time - appTest.getLastCheck())<(2*minutes))
				&& (appTest.getSpeedTotal() < 0.2 || !appTest.isStationOK() || appTest.getRestart() > 8)
				&& appTest.isSpeedTest()){
			isCorrupt  = true;
		}
		apptestDb.close();
		return isCorrupt;
	}

	/**
	 * Every field starts fresh except the show count, which is carried over before saving.
	 */
	public void clear(){
		int showCount = appTest.getShowCount();
		appTest = new AppTest();
		appTest.setShowCount(showCount);
		apptestDb.persistAppTest(appTest);
		apptestDb.close();
	}

	/**
	 * Marks the station failed and stamps the check time, so isCorrupt counts the failure for the
	 * next 2 minutes.
	 */
	public void stationFailed(){
		try{
			throw new IOException("FFFf");
		}catch(Exception e){
			Helper.sendException(context, e);
		}
		appTest.setStationOK(false);
		appTest.setLastCheck(Calendar.getInstance().getTimeInMillis());
		apptestDb.persistAppTest(appTest);
		apptestDb.close();
	}
	
	public int incrRestart(){
		appTest.incrRestart();
		appTest.setLastCheck(Calendar.getInstance().getTimeInMillis());
		apptestDb.persistAppTest(appTest);
		apptestDb.close();
		return appTest.getRestart();
	}

	/**
	 * setSpeed runs before the new time is stamped, so it compares against the previous check.
	 * Stamping first would make its one-minute test pass every time.
	 */
	public void check(){
		setSpace();
		setSpeed();
		appTest.setLastCheck(Calendar.getInstance().getTimeInMillis());
		apptestDb.persistAppTest(appTest);
		apptestDb.close();
	}

	/**
	 * Free bytes are available blocks times block size, multiplied as long so large volumes do not
	 * overflow int. On failure the old value stays.
	 */
	private void setSpace(){
		ObvizoPreferences pref = new ObvizoPreferences(context);
		try {
			String path=pref.getCacheDir();
			File DIRECTORY = new File(pref.getCacheDir());
			StatFs stat = new StatFs(DIRECTORY.getPath());
			int availBlocks = stat.getAvailableBlocks();   
			int blockSize = stat.getBlockSize();      
			long free_memory = (long)availBlocks*(long)blockSize;
			appTest.setSpace(free_memory);
		} catch (Exception e) {
			Helper.sendException(context, e);
		}
	}

	/**
	 * Measures only when the previous check was under a minute ago. Otherwise speedTotal and the
	 * speedTest flag stay unchanged.
	 */
	private void setSpeed(){
		long time = Calendar.getInstance().getTimeInMillis();
		double speed = 0;
		if(	time - appTest.getLastCheck()<(1000*60)){
			InputStream         stream = null;
			System.setProperty("http.keepAlive", "false");
			long startTime = 0;
			int numChars = 0;
			BufferedOutputStream writer = null;
			ArrayList<String> urlList = new ArrayList<String>();
			urlList.add("http://www.google.com");
			urlList.add("http://www.youtube.com/");
			urlList.add("http://www.bing.com/");			
			for (String url : urlList) {
				// At most 1000 bytes are read and the time is at least 1 ms, so speed cannot
				// exceed 1000. Only a full buffer read within 1 ms stops the loop early, and
				// otherwise each later valid reading overwrites the earlier one.
				if(speed < 1000){
					boolean toIgnore = false;			
					try
					{
						Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
						Scheme ftp = new Scheme("ftp", PlainSocketFactory.getSocketFactory(), 21);
						SchemeRegistry sr = new SchemeRegistry();
						sr.register(http);
						sr.register(ftp);
						System.setProperty("http.keepAlive", "false");
						HttpParams         httpParams = new BasicHttpParams();
						HttpContext        httpContext   = new BasicHttpContext();
						HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
						HttpConnectionParams.setSoTimeout(httpParams, 2000);
						HttpClient         httpclient = new DefaultHttpClient(new IcyClientConnManager(httpParams,
								sr), httpParams);          
						HttpGet            httpget       = new HttpGet(url);
						HttpResponse       response   = null;            
						response      = httpclient.execute(httpget, httpContext);  

						stream         = response.getEntity().getContent();
						writer = new BufferedOutputStream(new ByteArrayOutputStream(1000));

						// Timing starts after execute returns, so only the single read is
						// measured.
						startTime = Calendar.getInstance().getTimeInMillis();
						byte[]   buff = new byte[1000];            
						numChars   = stream.read(buff, 0, buff.length);
						writer.write(buff, 0, numChars);

					}catch(Exception e){
						Helper.sendException(context, e, "Url: "+url);		
						
						toIgnore = true;
					}finally{
						try{
							stream.close();
						}catch(Exception e){

						}
						try{
							writer.close();
						}catch(Exception e){

						}
						// A read under 900 bytes is not counted, so 500 bytes leaves speed from
						// earlier hosts unchanged.
						if(!toIgnore && numChars<900){
							toIgnore = true;
						}
						long stopTime = Math.max(1, Calendar.getInstance().getTimeInMillis() - startTime);
						// A read under 1 ms counts as 1 ms, which avoids division by zero. Speed is
						// in bytes per ms, e.g. 1000 bytes in 4 ms gives 250.
						if(!toIgnore){
							speed = (double)numChars / (double)stopTime;
						}
					}
				}
			}
			// If no host gave a counted reading, speed stays 0 but speedTest is still set, which
			// meets isCorrupt's speed condition.
			appTest.setSpeedTotal(speed);
			appTest.setSpeedTest(true);
		}
	}
}
