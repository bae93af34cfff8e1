/*
 * Keeps a single AppTest record as JSON in row 1 of the table jsonapptest, in the database opened
 * by the base class. getAppTest reads that row and deserializes it with Gson, and returns a new
 * AppTest on any failure. persistAppTest serializes the record and upserts it. incrRestart
 * combines the two as read, modify, write. checkTables runs from open and before every write, and
 * recreates the table when it cannot be queried.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.entities.AppTest;

public class ApptestDbAdapter extends BaseAtDbAdapter
{
	
    /**
     * Every call builds a new adapter, but open reuses the database handle kept by the
     * application.
     */
    public static ApptestDbAdapter getInstance(Context context)
    {
    	ApptestDbAdapter db = new ApptestDbAdapter();
    	db.open(context);
    	return db;
    }
    
    public void incrRestart(String url)	
    {    	
    	// When the stored record cannot be read, counting restarts from a fresh AppTest.
    	AppTest appTest = getAppTest();    	
		appTest.incrRestart();
		appTest.setUrl(url);
		persistAppTest(appTest);
    }
	
    	
	public AppTest getAppTest()	
	{
		AppTest appTest = new AppTest();
		Cursor cursor = null;
		// SQLite compares table names without regard to case, so jsonappTest names the same table
		// as jsonapptest.
		String sqlString = "select json  from jsonappTest ";
		try
		{
			cursor = apptestDb.rawQuery(sqlString, null);
			// On an empty table moveToFirst returns false and getString throws, so the catch
			// returns a new AppTest.
			cursor.moveToFirst();
			String appTestString = cursor.getString(0);
			Gson gson = new Gson();
			appTest = gson.fromJson(appTestString, AppTest.class);			
			return appTest;
		}
		catch (Exception e)
		{
			appTest = new AppTest();
			return appTest;
		}
		finally
		{
			try
			{
				// The cursor is still null if rawQuery threw; the resulting exception is caught
				// and logged here.
				cursor.close();
           }
           catch (Exception e) {Log.e("error","Fehler",e);}				              
        } 		
	}
	
	public void persistAppTest(AppTest appTest)
	{
		try
		{			
			checkTables();
						
			// The fixed _id 1 with insert or replace keeps at most one row, and each write
			// overwrites the last.
			String sql = "insert or replace into jsonapptest ( _id, json )values (1, ?)";	

			SQLiteStatement stmt = apptestDb.compileStatement(sql);
			stmt.bindString(1, appTest.toJson());
			stmt.execute();		
			
		}
		catch (Exception e)
		{
			Helper.sendException(context,e);
			Log.i("error","Fehler",e);
		}
	}	
    
	@Override
	protected void checkTables()
	{		
		boolean toCreate = false;
		Cursor cursor = null;
		// A probe query whose count is thrown away; any error, such as a missing table, marks the
		// table for creation.
		String sqlString = " Select count(*) from (select json  from jsonapptest) ";

		try
		{			
			cursor = apptestDb.rawQuery(sqlString, null);
			cursor.moveToFirst();
			cursor.getInt(0);
		}
		catch (Exception e)
		{
			toCreate = true;
		}
		finally
		{
			try
			{
				cursor.close();
            }
            catch (Exception e) {}
		}		
		if (toCreate)
		{
			createAppTest();
		}
		
	}
	
	private void createAppTest()
	{
		try
		{
			// The drop fails when the table does not exist; that error is ignored so the create
			// below still runs.
			apptestDb.execSQL("drop table jsonapptest");
		}
		catch (Exception e) {}
		apptestDb.execSQL("create table jsonapptest  ( _id integer primary key ,    json text )");
	}
	

}
