/*
 * Opens the simpleradio.sqlite database through a handle held by the application object, so every
 * subclass instance shares one connection. When the file does not exist, open first fills it with
 * the bytes of the entries in the asset data.zip. It then opens the file and runs
 * initTablesObvizo, which creates the media, folder, provider, radio and playlist tables and seeds
 * the default playlists. open always ends with the subclass's checkTables. It also offers
 * transaction and quoting helpers, a last-rowid lookup, conversion of a cursor column to an array,
 * and moving one URL within a list.
 */
package com.daldemex.player.fm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Playlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BaseDbAdapter
{
    private static final String DATABASE_NAME = "simpleradio.sqlite";  
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_ROWID = "_id";
    
    
    protected SQLiteDatabase obvizoDB;
         
    protected Context context;
        
    public void open(Context context)
    {
    	this.context = context;
    	DaldeMexApplication app = (DaldeMexApplication)context.getApplicationContext();
    	try
    	{
    		// A failure while fetching the stored handle is treated the same as having no handle.
    		obvizoDB = app.getObvizoDb();
    	}
    	catch (Exception e)
    	{
    		obvizoDB = null;
    	}
        if (obvizoDB == null || !obvizoDB.isOpen())
        {
        	try
				{
					boolean noTableCheck = false;						
					// Gibts die Datentank Datei ?
					File dbFile = context.getDatabasePath(DATABASE_NAME);
					
					if(dbFile == null || !dbFile.exists())	
					{
						try
						{
							File folderFile = new File (dbFile.getParent());
							if (!folderFile.exists())
							{
								folderFile.mkdirs();
							}
							// The bytes of every archive entry, in archive order, are appended to
							// the one output file.
							ZipInputStream zin = new ZipInputStream(context.getAssets().open("data.zip"));
							ZipEntry ze = null;
							FileOutputStream fos = new FileOutputStream(dbFile);
							try 
							{
								StringBuilder s = new StringBuilder();
								byte[] buffer = new byte[1024];
								int read = 0;
								while ((ze = zin.getNextEntry()) != null) 
								{
									while ((read = zin.read(buffer)) > 0) 
									{
										fos.write(buffer, 0, read);				
									}																
								}									
								zin.close();    
								fos.flush();
								fos.close();
								// tables only need to be set up after a complete copy
								noTableCheck = true;
							}
							catch (Exception ioe)
							{
								// A partial copy is closed and deleted, so the open below creates
								// an empty file, finds dbExists false and builds the tables.
								try { fos.close(); } catch (IOException ce) { }
								dbFile.delete();
								Helper.sendException(context,ioe);
							}							
						}
						catch (Exception e)
						{
							Helper.sendException(context,e);						
						}
					}
					
			    	// Makes up to five attempts, 200 ms apart. After the fifth failure the
			    	// IOException goes to the outer catch and obvizoDB may stay null.
			    	boolean success = false;					
					int retryCounter = 0;
					do
					{
						retryCounter++;
						try
				    	{				    		
							obvizoDB = app.getObvizoDb();
							if (obvizoDB != null && obvizoDB.isOpen())
							{
								success = true;
							}
							else
							{
								// dbExists is read before openOrCreateDatabase, because that call
								// creates the file and a check made afterwards would always be
								// true.
								dbFile = context.getDatabasePath(DATABASE_NAME);
								boolean dbExists = false;						
								if(dbFile != null && dbFile.exists())							
									dbExists = true;						
								obvizoDB = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);									
								app.setObvizoDb(obvizoDB);	
								
								// Worked cases: a file that was already there means no table
								// setup; a completed copy sets noTableCheck and the tables are
								// created; a failed or skipped copy leaves dbExists false and the
								// tables are created.
								if (!dbExists || noTableCheck == true)
								{									
									initTablesObvizo();
								}															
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
				        	// Waits 200 ms before the next try. This only runs while fewer than
				        	// five attempts have failed.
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
        // Runs even when opening failed, so checkTables must cope with a null or closed handle.
        checkTables();
    }

    
    public void close() 
    {        
    }
    
    public void beginTransaction()
    {    	
		obvizoDB.beginTransaction();
    }
    
    public void endTransaction()
    {    	
    	// Always marks the transaction successful before ending it, so every transaction ended
    	// here commits.
    	obvizoDB.setTransactionSuccessful();
		obvizoDB.endTransaction();
    }
        
    public String quoteSql(String inString)
    {
    	if (inString == null)
    	{
    		inString = "";
    	}    	
    	// Doubles single quotes for a SQL literal: it's becomes it''s, and null becomes an empty
    	// string.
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
    	// last_insert_rowid belongs to the connection, so it reflects the last insert through the
    	// shared handle. The result is 0 when no row comes back or reading fails.
    	Cursor cursor = obvizoDB.rawQuery(selectRowid, null);       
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
    
   
    
    private void initTablesObvizo()
    {
    	// This holds for the constant in this class, so the whole schema below is created.
    	if (DATABASE_NAME.equals("simpleradio.sqlite"))
    	{    		
    		obvizoDB.execSQL("create table mediafolder  " +
			         " (_id integer primary key autoincrement, " +   
			         "   folderid integer not null, " +  
			         "  url text not null, " +	         
			         "   path text not null, " +	         
			         "   name text not null, " +	         
			         "  keywords text, " +	         
			         "  searchtext text not null, " +			         
			         "  searchletter text not null, " +   
			         "   type integer not null)");
			
    		// A copy of mediafolder column for column, with its own indexes on path, url and
    		// folderid below.
    		obvizoDB.execSQL("create table mediafolder_import  " +
   			         " (_id integer primary key autoincrement, " +   
   			         "   folderid integer not null, " +  
   			         "  url text not null, " +	         
   			         "   path text not null, " +	         
   			         "   name text not null, " +	         
   			         "  keywords text, " +	         
   			         "  searchtext text not null, " +			         
   			         "  searchletter text not null, " +   
   			         "   type integer not null)");
    		
			obvizoDB.execSQL("create index i_media_path on mediafolder (path) ");				
			obvizoDB.execSQL("create index i_media_import_path on mediafolder_import (path) ");

			obvizoDB.execSQL("create index i_media_url on mediafolder (url) ");				
			obvizoDB.execSQL("create index i_media_import_url on mediafolder_import (url) ");

			obvizoDB.execSQL("create index i_media_folderid on mediafolder (folderid) ");				
			obvizoDB.execSQL("create index i_media_import_folderid on mediafolder_import (folderid) ");

			obvizoDB.execSQL("create table folder  " +
			         " (_id integer primary key autoincrement, " +   
			         "  name text not null, " +  
			         "  directory text not null, " +	         
			         "  providerid integer not null, " +	         
			         "   a_z_navi integer not null, " +			         
			         "   type text not null)");
			
			obvizoDB.execSQL("create table provider  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   name text not null, " +  
			         "  url text not null, " + 
			         "  key text )");
			
			obvizoDB.execSQL("create table internetradio  " +
			         " (_id integer primary key autoincrement, " +   
			         "   url text not null, " +  
			         "   name text not null, " 
			           + "sortid integer )");
			
			obvizoDB.execSQL("create table playlist  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   name text not null, " +  
			         "  type text not null," +
			         "sortid integer )");
			         
			// Seeds three fixed playlists; the type column stores the enum's toString. In a fresh
			// table, autoincrement gives them _id 1, 2 and 3 in this order.
			obvizoDB.execSQL("insert into playlist  " +
			         " (name, type ) " +
			         "   values " +
			         "   ('LAST_PLAYED', '" + Playlist.Type.A_LAST.toString() + "' )");
			         
			obvizoDB.execSQL("insert into playlist  " +
			         " (name, type ) " +
			         "   values " +
			         "   ('RECENT_PLAYED', '" + Playlist.Type.B_RECENT.toString() + "' )");
			
			obvizoDB.execSQL("insert into playlist  " +
			         " (name, type ) " +
			         "   values " +
			         "   ('SHORTLIST', '" + Playlist.Type.C_SHORTLIST.toString() + "' )");
			         
			obvizoDB.execSQL("create table playlistentry  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   playlistid integer not null, " +  
			         "   name text not null, " +	         
			         "   url text not null, " +	 
			         "   json text) ");
			         
			obvizoDB.execSQL("create table playhistory  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   createtime DATE, " +  
			         "   name text not null, " +	         
			         "   url text not null) ");
			         
			obvizoDB.execSQL("create index i_playhistory_createtime on playhistory (createtime) ");
			
			obvizoDB.execSQL("create table radioplaylist  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   name text not null, " +  
			         "  type text not null,"+
			         "sortid integer )");
			         
			// radioplaylist gets only the LAST_PLAYED entry, with sortid 1.
			obvizoDB.execSQL("insert into radioplaylist  " +
			         " (name, type,sortid ) " +
			         "   values " +
			         "   ('LAST_PLAYED', '" + Playlist.Type.A_LAST.toString() + "',1 )");
			         
			obvizoDB.execSQL("create table radioplaylistentry  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   playlistid integer not null, " +  
			         "   name text not null, " +	         
			         "   url text not null, " +
			         "   sortid integer) ");
			         
			obvizoDB.execSQL("create table radioplayhistory  " +
			         " ( _id integer primary key autoincrement, " +   
			         "   createtime DATE, " +  
			         "   name text not null, " +	         
			         "   url text not null) ");
			         
			// Both this index and the next are built on playhistory (createtime, then url);
			// radioplayhistory gets no index here.
			obvizoDB.execSQL("create index i_radioplayhistory_createtime on playhistory (createtime) ");
			         
			obvizoDB.execSQL("create index i_radioplayhistory_url on playhistory (url) ");
			
			
    	}
    }
    
    protected abstract void checkTables();
	
	
	/**
	 * Reads from the cursor's current position onward. A fresh cursor sits before its first row,
	 * so every row is taken. A null cursor gives an empty array, and the cursor is not closed.
	 */
	public String[] cursorToArray(Cursor cursor, int column)
	{	
		ArrayList<String> arrayList = new ArrayList<String>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				arrayList.add(cursor.getString(column));
			}    
		}
		return arrayList.toArray(new String[arrayList.size()]);
	}
	
	/* Moves compareUrl one position up or down within urlList. */	  
	public ArrayList<String> moveUpDown(ArrayList<String> urlList,
			String compareUrl, Move move) throws SQLException 
	{
		// Builds a new list in one pass. For UP, the matching URL is inserted just before the last
		// element already copied: [a,b,c] with c becomes [a,c,b], and a URL that is already first
		// stays in place. For DOWN, the match is held back and added after the next element:
		// [a,b,c] with a becomes [b,a,c]. A URL that is not in the list leaves the copy unchanged,
		// and each duplicate match is moved on its own.
		ArrayList<String> returnList = new ArrayList<String>();
		boolean insertAfter = false;
		for (String url: urlList)
		{
			// The held-back URL goes in right after the element that followed it.
			if (insertAfter == true)
			{
				returnList.add(url);
				returnList.add(compareUrl);
				insertAfter = false;
			}      
			else if (compareUrl.equals(url) && move == Move.DOWN)
			{
				insertAfter = true;
			}
			else if (compareUrl.equals(url) && move == Move.UP)
			{
				if (returnList.size() == 0)
				{
					returnList.add(url);
				}
				else
				{
					returnList.add(returnList.size() - 1,url);
				}
			}
			else
			{
				returnList.add(url);
			}
		}
		// The last element moving DOWN has nothing after it, so it is appended and stays last.
		if (insertAfter)
		{
			returnList.add(compareUrl);
		}
		return returnList;
	}
	
    public static enum Move
    {
        UP, DOWN;    
    };	

}
