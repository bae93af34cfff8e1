/*
 * Stores JSON text in two SQLite tables keyed by a string: cache, whose rows carry a write time so
 * reads can skip old entries, and perma_cache, which is read with no age check. The readers and
 * the writer first call initCache. initCache probes each table and drops and recreates it when the
 * probe fails, and a newly created perma_cache is seeded with six fixed rows. Reads return a
 * JSONBaseAdapter built from the stored text, or null when no row matches. The writer replaces a
 * key's row by deleting it and then inserting.
 */
package com.daldemex.player.json.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.json.JSONBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class JSONDbAdapter extends BaseDbAdapter{
	
	/**
	 * The cutoff is set in 1900, where Calendar month 1 is February because months count from
	 * zero. Almost any stored datum sorts after that cutoff, so the age check has practically no
	 * effect.
	 */
	public JSONBaseAdapter getCacheJSON(String cachekey){
		Calendar d = Calendar.getInstance();
		d.set(1900, 1, 1);
		return getCacheJSON(cachekey, d.getTime());
	}
	
	/**
	 * The cutoff is now minus maxHours. With 6, a row written 5 hours ago is returned and one
	 * written 7 hours ago is not.
	 */
	public JSONBaseAdapter getCacheJSON(String cachekey, int maxHours  ){
		Calendar d = Calendar.getInstance();
		d.add(Calendar.HOUR, -maxHours);
		return getCacheJSON(cachekey, d.getTime());
	}
	
	/**
	 * The cutoff is formatted to the minute and compared as text with datum, which updateCacheJSON
	 * stores as yyyy-MM-dd HH:mm:ss. Both use the same leading layout, so the text order matches
	 * time order.
	 */
	public JSONBaseAdapter getCacheJSON(String cachekey, Date expire ){
		initCache();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String sql = "select jsontext from cache where cachekey = ? and  datum >  '" + 
			sdf.format(expire) + "'";  
		Cursor myCursor = null;
		JSONBaseAdapter json = null;
		myCursor = this.obvizoDB.rawQuery(sql, new String[]{String.valueOf(cachekey)});
		try{
			// cachekey is the primary key, so at most one row comes back. A read or parse failure
			// is swallowed, and the method then returns null.
			while (myCursor.moveToNext()) {
					json = new JSONBaseAdapter(myCursor.getString(0));
			}
		}catch(Exception e){
		}
		myCursor.close();
		return json;
	}
	
	/**
	 * This is the same lookup with no date filter. A failure is logged and yields null.
	 */
	public JSONBaseAdapter getPermaCacheJSON(String cachekey){
		initCache();
		String sql = "select jsontext from perma_cache where cachekey = ?";  
		initCache();
		Cursor myCursor = null;
		JSONBaseAdapter json = null;
		myCursor = this.obvizoDB.rawQuery(sql, new String[]{String.valueOf(cachekey)});
		try{
			while (myCursor.moveToNext()) {
					json = new JSONBaseAdapter(myCursor.getString(0));
			}
		}catch(Exception e){
			Log.i("error","error", e);
		}
		myCursor.close();
		return json;
	}
	
	/**
	 * The delete and the insert commit in separate transactions, so if the insert fails the key is
	 * left with no row. The JSON goes through quoteSql into the statement text, while the key is
	 * bound. The object passed in is returned as it was given.
	 */
	public JSONObject updateCacheJSON(String cachekey, JSONObject o){
		String sql;
		initCache();
		this.obvizoDB.beginTransaction();
		try{
			sql = "delete from cache  where cachekey = ?";
			this.obvizoDB.execSQL(sql, new Object[]{String.valueOf(cachekey)});
			this.obvizoDB.setTransactionSuccessful();
		}finally{
			this.obvizoDB.endTransaction();
		}
		this.obvizoDB.beginTransaction();
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sql ="insert into cache  (cachekey,jsontext,datum) values  ( ?, '" + this.quoteSql(o.toString()) + "','" + 
					sdf.format(Calendar.getInstance().getTime()) +"')";
			SQLiteStatement statement = this.obvizoDB.compileStatement(sql);
			statement.bindString(1, String.valueOf(cachekey));
			statement.execute();
			statement.close();
			this.obvizoDB.setTransactionSuccessful();
		}finally{
			this.obvizoDB.endTransaction();
		}
		
		return o;
	}

	/**
	 * This does nothing; the tables are created when initCache is called.
	 */
	@Override
	protected void checkTables() {
		
	}
	

	/**
	 * The probe names all three columns, so a missing table or a missing column throws. Only then
	 * is the table dropped and recreated, and its old rows are lost. Errors from drop or create
	 * are ignored, so dropping a table that does not exist does not stop the recreate.
	 */
	public void initCache(){
		String sql;
		Cursor myCursor = null;
		try{
			sql = "select count(*) from  (select cachekey, jsontext, datum from cache) ";
			myCursor = this.obvizoDB.rawQuery(sql, null);
			myCursor.moveToFirst();
			myCursor.getInt(0);
			myCursor.close();
		}
		catch(Exception e){
			try{
				this.obvizoDB.execSQL("drop table cache");
			}catch(Exception e2){
			}
			try{
				this.obvizoDB.execSQL("create table cache  ( cachekey text primary key ,    jsontext text not null,datum date )");
			}catch(Exception dbException){
			}
		}
		finally{
			// The close is wrapped because the cursor is null when rawQuery threw, and it was
			// already closed in the try.
			try{
				myCursor.close();
			}catch(Exception dbException){
			}
		}
		
		try{
			sql = "select count(*) from  (select cachekey, jsontext, datum from perma_cache) ";
			myCursor = this.obvizoDB.rawQuery(sql, null);
			myCursor.moveToFirst();
			myCursor.getInt(0);
		}
		catch(Exception e){
			try{
				this.obvizoDB.execSQL("drop table perma_cache");
			}catch(Exception e2){
			}
			try{
				this.obvizoDB.execSQL("create table perma_cache  ( cachekey text primary key ,    jsontext text not null,datum date )");
				
				
				// Seeding runs only right after perma_cache was created. The six inserts commit
				// together or not at all, because a throw skips setTransactionSuccessful.
				this.obvizoDB.beginTransaction();
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '59_GBR', '" + "{\"stationList\":[{\"id\":141},{\"id\":495},{\"id\":2656},{\"id\":178},{\"id\":216},{\"id\":185},{\"id\":205},{\"id\":1514},{\"id\":2657},{\"id\":215},{\"id\":3142},{\"id\":3051},{\"id\":177},{\"id\":188},{\"id\":213},{\"id\":2810},{\"id\":1516},{\"id\":146},{\"id\":209},{\"id\":2785}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					SQLiteStatement statement = this.obvizoDB.compileStatement(sql);
					statement.execute();
				
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '59_FRA', ' " + "{\"stationList\":[{\"id\":449},{\"id\":3154},{\"id\":2470},{\"id\":2009},{\"id\":386},{\"id\":2471},{\"id\":454},{\"id\":403},{\"id\":431},{\"id\":447},{\"id\":448},{\"id\":409},{\"id\":1280},{\"id\":368},{\"id\":2413},{\"id\":2804},{\"id\":322},{\"id\":329},{\"id\":418},{\"id\":1974}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					this.obvizoDB.compileStatement(sql).execute();
				
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '59_ESP', '" + "{\"stationList\":[{\"id\":569},{\"id\":2598},{\"id\":576},{\"id\":556},{\"id\":182},{\"id\":1609},{\"id\":1625},{\"id\":559},{\"id\":3613},{\"id\":543},{\"id\":1626},{\"id\":545},{\"id\":1745},{\"id\":575},{\"id\":1614},{\"id\":567},{\"id\":2008},{\"id\":2587},{\"id\":535},{\"id\":2722}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					this.obvizoDB.compileStatement(sql).execute();
				
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '60', '" + "{\"stationList\":[{\"id\":630},{\"id\":506},{\"id\":2004},{\"id\":674},{\"id\":3445},{\"id\":2442},{\"id\":509},{\"id\":645},{\"id\":1020},{\"id\":1740},{\"id\":51},{\"id\":970},{\"id\":2099},{\"id\":782},{\"id\":504},{\"id\":644},{\"id\":640},{\"id\":3609},{\"id\":115},{\"id\":46}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					this.obvizoDB.compileStatement(sql).execute();
				
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '59_USA', '" + "{\"stationList\":[{\"id\":630},{\"id\":506},{\"id\":2004},{\"id\":674},{\"id\":3445},{\"id\":2442},{\"id\":509},{\"id\":645},{\"id\":1020},{\"id\":1740},{\"id\":51},{\"id\":970},{\"id\":2099},{\"id\":782},{\"id\":504},{\"id\":644},{\"id\":640},{\"id\":3609},{\"id\":115},{\"id\":46}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					this.obvizoDB.compileStatement(sql).execute();
				
					sql ="insert into perma_cache  (cachekey,jsontext,datum) values  ( '59_DEU', '" + "{\"stationList\":[{\"id\":582},{\"id\":2696},{\"id\":21},{\"id\":20},{\"id\":1648},{\"id\":32},{\"id\":1680},{\"id\":314},{\"id\":2619},{\"id\":2616},{\"id\":23},{\"id\":52},{\"id\":2436},{\"id\":2125},{\"id\":3094},{\"id\":18},{\"id\":16},{\"id\":2517},{\"id\":2313},{\"id\":31}]}" + "','" + 
							sdf.format(Calendar.getInstance().getTime()) +"')";
					statement = this.obvizoDB.compileStatement(sql);
					statement.execute();
					statement.close();
					this.obvizoDB.setTransactionSuccessful();
				}finally{
					this.obvizoDB.endTransaction();
				}
				
				
				
			}catch(Exception e1){
				// A create or seed failure is only logged, and the next initCache call probes the
				// table again.
				try{
					Log.e("error", "Fehler", e1);
				}catch(Exception logException){
					Log.i("error","Fehler", logException);
				}
			}
		}
		finally{
			try{
				myCursor.close();
			}catch(Exception dbException){
			}
		}
		
	}

}
