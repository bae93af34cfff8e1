/*
 * Holds process-wide state shared by the app's activities and helpers: database handles, the
 * current HomeActivity, several flags, a wear hash, a lazily created Stack and TraceTime, and a
 * short sync window. attachBaseContext installs MultiDex before onCreate runs. onCreate then marks
 * no sync as active, turns scheduleAlert on and initializes the global ImageLoader. The database
 * fields stay null until other code calls their setters; onTerminate closes them and clears the
 * session and route ids in the persisted Timestamp. getHttpClient assembles an Apache client with
 * plain http and ftp schemes and a 7-second timeout.
 */
package com.daldemex.player;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.IcyClientConnManager;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.helper.TraceTime;
import com.daldemex.player.ui.HomeActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DaldeMexApplication extends Application {
	private SQLiteDatabase obvizoDB,timestampDB,apptestDB, errorDB;
	private HomeActivity homeActivity;
	private long ffmpegTime=0;
	private boolean scheduleAlert=true;
	private Stack stack;
	/**
	 * Starts at the epoch, Date(0), until setLastDBLock stores a real time.
	 */
	private Date lastDBLock = new Date(0);
	public Date getLastDBLock() {
		return lastDBLock;
	}

	public void setLastDBLock(Date lastDBLock) {
		this.lastDBLock = lastDBLock;
	}

	private boolean cheat=false;
	private TraceTime traceTime;
	private int lastWearHash=0;
	public SQLiteDatabase getObvizoDb() {
		return obvizoDB;
	}
	public void setObvizoDb(SQLiteDatabase obvizoDb) {
		this.obvizoDB = obvizoDb;
	}
	public HomeActivity getHomeActivity() {
		return homeActivity;
	}
	public void setHomeActivity(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}
	public SQLiteDatabase getTimestampDB() {
		return timestampDB;
	}
	public void setTimestampDB(SQLiteDatabase timestampDB) {
		this.timestampDB = timestampDB;
	}
	public SQLiteDatabase getApptestDB() {
		return apptestDB;
	}
	public void setApptestDB(SQLiteDatabase apptestDB) {
		this.apptestDB = apptestDB;
	}
	public SQLiteDatabase getErrorDB() {
		return errorDB;
	}
	public void setErrorDB(SQLiteDatabase errorDB) {
		this.errorDB = errorDB;
	}
	public long getFfmpegTime() {
		return ffmpegTime;
	}
	public void setFfmpegTime(long ffmpegTime) {
		this.ffmpegTime = ffmpegTime;
	}
	public boolean isScheduleAlert() {
		return scheduleAlert;
	}
	public void setScheduleAlert(boolean scheduleAlert) {
		this.scheduleAlert = scheduleAlert;
	}
	private DefaultHttpClient httpclient=null;

	/**
	 * Start of the current sync window, where the epoch means no sync is running. startSync stamps
	 * it, endSync and onCreate reset it, and isActiveSync may reset it too.
	 */
	private Date syncEntrySyncDate;
	// A sync counts as active for one second after startSync()
	public boolean isActiveSync()
	{
		// Milliseconds elapsed since startSync. Example: started at 10,000 and checked at 10,400
		// gives 400, so the sync is active. Checked at 11,200 gives 1,200, so it is inactive and
		// the date is reset to the epoch, which keeps later checks false until the next startSync.
		// A clock that moved backwards gives a negative value, which also counts as inactive.
		long duration=(Calendar.getInstance().getTimeInMillis()-syncEntrySyncDate.getTime());
		if(duration>0 && duration<1000) return true;
		else
		{
			syncEntrySyncDate=new Date(0);
			return false;
		}
	}
	/**
	 * Created on the first request; later calls return the same instance.
	 */
	public TraceTime getTraceTime() {
		if(traceTime==null)
			traceTime = new TraceTime();
		return traceTime;
	}
	public int getLastWearHash() {
		return lastWearHash;
	}
	public void setLastWearHash(int lastWearHash) {
		this.lastWearHash = lastWearHash;
	}
	public void startSync()
	{
		syncEntrySyncDate=new Date(Calendar.getInstance().getTimeInMillis());
	}
	public void endSync()
	{
		syncEntrySyncDate=new Date(0);
	}
	public HttpClient getHttpClient()
	{
		if(httpclient!=null)
			return httpclient;
		else
		{
			// Registers plain-socket schemes for http on port 80 and ftp on port 21.
			SchemeRegistry sr = new SchemeRegistry();
			org.apache.http.conn.scheme.Scheme http = new Scheme("http", 
					PlainSocketFactory.getSocketFactory(), 80); 
			org.apache.http.conn.scheme.Scheme ftp = new Scheme("ftp", 
					PlainSocketFactory.getSocketFactory(), 21); 
			sr.register(http); 
			sr.register(ftp);
			
			HttpParams customHttpParams = new BasicHttpParams();
			// The same 7000 ms is used as the connect timeout and as the socket read timeout.
			int timeoutms=7000;
			HttpConnectionParams.setConnectionTimeout(customHttpParams, timeoutms);
			HttpConnectionParams.setSoTimeout(customHttpParams, timeoutms);
			
			IcyClientConnManager cm = new IcyClientConnManager(customHttpParams, sr);
			
			return new DefaultHttpClient(cm,customHttpParams);
		}
	}
	@Override
	protected void attachBaseContext(Context base) {
	   // MultiDex.install needs the base context that super attaches. It must also run before
	   // onCreate so that classes in secondary dex files can be loaded.
	   super.attachBaseContext(base);
	   MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// The epoch means no sync is active until startSync is called.
		syncEntrySyncDate=new Date(0);
		scheduleAlert=true;
        super.onCreate();
        // ImageLoader is a singleton and must be initialized once before any image is loaded
        // through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
    }
	public Stack getStack() {
		if(stack==null)
			stack=new Stack();
		return stack;
	}
	public boolean isCheat() {
		return cheat;
	}
	public void setCheat(boolean cheat) {
		this.cheat = cheat;
	}
	@Override
	public void onTerminate() {
		// Each close has its own try, so a failure is logged and the remaining steps still run,
		// including clearing the persisted session.
		try{
			obvizoDB.close();
			
		}catch (Exception e){Log.e("error", "Fehler", e);}
		Timestamp timestamp=TimestampHelper.getTimestamp(getApplicationContext());
		timestamp.setSessionid("");
		timestamp.setRouteid("");
		TimestampHelper.persistTimestamp(getApplicationContext(), timestamp);
		try{
			timestampDB.close();
		}catch (Exception e){Log.e("error", "Fehler", e);}
		try{
			apptestDB.close();
		}catch (Exception e){Log.e("error", "Fehler", e);}
		super.onTerminate();
	}
	
	
   
}
