/*
 * Opens the apptest.sqlite database through a handle held by the application object, so every
 * subclass instance shares one connection. open first takes that stored handle. Only when it is
 * missing or closed does open make the database folder and try to open or create the file, then
 * store the new handle back in the application. open always ends by calling the subclass's
 * checkTables, which must make sure its tables exist. It also offers transaction helpers, SQL
 * quoting and a last-rowid lookup.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.Helper;

import java.io.File;
import java.io.IOException;

public abstract class BaseAtDbAdapter
{
    private static final String DATABASE_NAME = "apptest.sqlite";  
         
    
    protected SQLiteDatabase apptestDb;
         
    protected Context context;
        
    public void open(Context context)
    {
    	this.context = context;
    	DaldeMexApplication app = (DaldeMexApplication)context.getApplicationContext();
		// The handle lives in the application, and close() does nothing, so the handle stays open
		// for later adapters.
		apptestDb = app.getApptestDB();
        if (apptestDb == null || !apptestDb.isOpen())
        {
				try
				{ 
					// Gibts die Datentank Datei ?
					File dbFile = context.getDatabasePath(DATABASE_NAME);
					
					if(dbFile == null || !dbFile.exists())	
					{
						try
						{
							File folderFile = new File (dbFile.getParent());
							if (!folderFile.exists())
								folderFile.mkdirs();
						}
						catch (Exception e)
						{
							Helper.sendException(context,e);	
						}
						
					}
					
			    	// Up to five tries, 200 ms apart, each re-reading the application's handle
			    	// first. After the fifth failure the IOException goes to the outer catch, and
			    	// apptestDb may be left null or closed.
			    	boolean success = false;
					
					int retryCounter = 0;
					do
					{
						retryCounter++;
						try
				    	{		
							apptestDb = app.getApptestDB();
							if (apptestDb != null && apptestDb.isOpen())
							{
								success = true;
							}
							else
							{
								apptestDb = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
								app.setApptestDB(apptestDb);
								
								success = true;
							}		
				    	}
				        catch(Exception ie1)
				        {
				        	Helper.sendException(context,ie1);
				        	
				        	if (retryCounter >= 5)
				        	{
				        		throw new IOException();
				        	}
				        	Thread.sleep(200);
				        }
					}
					while (success == false);
					
				} 
				catch (Exception e) 
				{
					Helper.sendException(context,e);
				}
        }
        // Runs even when opening failed, so checkTables must cope with an unusable handle.
        checkTables();
    }
    
    
    public void close() 
    {        
    }
    
    public void beginTransaction()
    {    	
		apptestDb.beginTransaction();
    }
    
    public void endTransaction()
    {    	
    	// Always marks the transaction successful before ending it, so every transaction ended
    	// here commits.
    	apptestDb.setTransactionSuccessful();
		apptestDb.endTransaction();
    }
        
    public String quoteSql(String inString)
    {
    	if (inString == null)
    	{
    		inString = "";
    	}    	
    	// Doubles single quotes for use inside a SQL literal: O'Neil becomes O''Neil, and null
    	// becomes an empty string.
    	return inString.replaceAll("'", "''");
    }
    
    public String addQuotes(String inString)
    {
    	return "'" + quoteSql(inString)+"'";
    }
    
    protected void deleteDB() 
    {
    	File dbFile = context.getDatabasePath(DATABASE_NAME);
        try
        {
        	if(dbFile.exists())
        		dbFile.delete();
        }
        catch(Exception ie)
        {
        	Helper.sendException(context,ie); 
        }
    }
    
    
    protected int getLastRowid()
    {
    	final String selectRowid = "select last_insert_rowid();";
    	int returnInt = 0;
    	// last_insert_rowid belongs to the connection, so this reports the last insert made
    	// through the shared handle. The result is 0 when no row comes back or reading fails.
    	Cursor cursor = apptestDb.rawQuery(selectRowid, null);       
    	try 
    	{            	
    		while (cursor.moveToNext())
    		{
    			returnInt = cursor.getInt(0);
    		}
    	}
    	catch (Exception e)
    	{
    		Helper.sendException(context,e);
    		returnInt = 0;
    	}
    	finally 
    	{
    		try{cursor.close();}
    		catch (Exception e) {Log.e("error","Fehler",e); returnInt = 0;}
        }    
    	return returnInt;
    	
    }
    
	protected abstract void checkTables();
	
    public static enum Move
    {
        UP, DOWN;    
    };	

}
