/*
 * Keeps the folder table in step with media directories on storage. It reads folder rows into
 * Folder objects, inserts or updates them, and deletes them along with their mediafolder links.
 * getLocalFolders and getFolderByName both build their results through getLocalFolder.
 * initRadioRecording and initMediaFolder make sure the radio recording folder and the Media folder
 * exist; when the radio folder is new, they create directories and start a media rescan through
 * MediaDbAdapter. Queries are SQL strings run on the shared obvizoDB handle, and many failures are
 * reported through Helper.sendException rather than thrown.
 */
package com.daldemex.player.media.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.TexteDE;
import com.obvizo.library.i18n.TexteEN;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Folder.Type;
import com.daldemex.player.media.entities.RadioRecordingFolder;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderDbAdapter  extends BaseDbAdapter  {
	
	/**
	 * Returns an open cursor of _id and name for every folder of the given type; the caller must
	 * close it.
	 */
	public Cursor getFolders(Type type) throws SQLException {
		
        String sql = "select _id, name " +
        			" from folder " +
        			" where type = '" + type.toString() + "'";


        return obvizoDB.rawQuery(sql, null);

	}
	
	/**
	 * Each matching id is loaded again through getLocalFolder, so there is one extra query per
	 * row; if a query fails partway, the folders read so far are returned and the error is
	 * reported.
	 */
	public List<Folder> getLocalFolders(Type type) throws SQLException {
		
		List<Folder> folders = new ArrayList<Folder>();		
		
        String sql = "select _id " 					+
        				" from folder " 			+
        				" where type = '"			+ 
        				type.toString() + "'";

        Cursor cursor=null;
        try {
        	
            cursor = obvizoDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
            	Folder folder = getLocalFolder(cursor.getInt(0));
            	folders.add(folder);
            }
       
            
        }catch (Exception e) {
        	
        	Helper.sendException(context, e);
			Log.e("error", "fehler", e);
		}finally {
			
			// cursor is still null if rawQuery threw, so the close is wrapped to swallow that case
			// too.
			try{cursor.close();}catch(Exception ex){}
		}
        return folders;
	}
	
    /**
     * An id of zero or less returns a blank Folder without touching the database. The same blank
     * Folder comes back when no row matches, because reading from the empty cursor throws and the
     * exception is caught.
     */
    public Folder getLocalFolder(int folderId) throws SQLException {
    	Folder folder = new Folder();
        if (folderId > 0) {
	        Cursor cursor=null;
	        try {
		        cursor = obvizoDB.query(true, "folder", new String[] {"_id", "name",  
		        		"directory","providerid","a_z_navi","type"}, 
		        		"_id=" + folderId, null, null, null, null, null);
		        
		        if (cursor != null) {
		            
		        	cursor.moveToFirst();
		        	folder.setId(cursor.getInt(0));
		        	folder.setName(cursor.getString(1));
		        	folder.setDirectory(cursor.getString(2));
		        	folder.setProviderid(cursor.getInt(3));
		        	folder.setA_z_navi(Helper.toBoolean(cursor.getInt(4)));
		        	// Type.valueOf needs the stored text to equal an enum constant name exactly;
		        	// otherwise it throws and the folder keeps only the fields set so far.
		        	folder.setType(Type.valueOf(cursor.getString(5)));
			
		        }
		        
	        }catch (Exception e) {
	        	
	        	Helper.sendException(context, e);
				Log.e("error", "Fehler", e);
			}finally {
				
				try{cursor.close();}catch(Exception ex){}
			}
        }
        return folder;
    }
    
	@Override
	protected void checkTables() {
		
		
	}
	
	
	/**
	 * Runs initRadioRecording first so the radio recording row exists, then returns its _id, or 0
	 * if the lookup fails.
	 */
	public int getRadioFolderId(Context context) throws SQLException {
		int folderId=0;
	
		initRadioRecording(context); 
		
        String sqlString = "select _id from folder where name = '" + RadioRecordingFolder.getNameInDb() + "'";
        
        Cursor c = obvizoDB.rawQuery(sqlString, null);
        
      
		try{
       	 	
			c.moveToFirst();
			folderId =  c.getInt(0);
			
		}catch (Exception e) {
        	
			Helper.sendException(context, e);
		}finally{
      	
			try{c.close();}catch(Exception ex){}
		}
        return folderId;
	}


	/**
	 * Runs initRadioRecording beforehand, then loads the first row with exactly this name in full;
	 * a blank Folder is returned when no row matches.
	 */
	public Folder getFolderByName(String name) throws SQLException {
		Folder folder = new Folder();
		
		initRadioRecording(context); 
		
        String sqlString = "select _id from folder where name = '" + quoteSql(name) + "'";
        
        Cursor c = obvizoDB.rawQuery(sqlString, null);
        
      
		try{
       	 	
			c.moveToFirst();
			folder = getLocalFolder(c.getInt(0));
			
		}catch (Exception e) {
        	
			Helper.sendException(context, e);
		}finally{
      	
			try{c.close();}catch(Exception ex){}
		}
        return folder;
	}
	
	
	/**
	 * Ensures a LOCALDIR folder named RadioRecordingFolder.getNameInDb() exists. If it does not,
	 * rows carrying the German or English radio folder label are deleted, and the directory of the
	 * last one is kept; without such a row, a radioampache directory under the media dir is used.
	 * The new row is then inserted, its subdirectories are registered as folders (except names
	 * starting with .cache), and every LOCALDIR folder is rescanned. The final delete of
	 * label-named rows runs in every case.
	 */
	public void initRadioRecording(Context context) {
		ObvizoPreferences pref = new ObvizoPreferences(context);
		
		String inString = "'" +  new TexteDE().get(T.RADIOFOLDER) + "',"
						+ "'" +  new TexteEN().get(T.RADIOFOLDER) + "'";
		String sqlString = "select _id from folder where name = '" + RadioRecordingFolder.getNameInDb() + "'" 
							+ "  and     type = '" + Folder.Type.LOCALDIR.toString() + "'" ;
        
		int folderId=0;
	    Cursor c=null;  

		try {
	        c = obvizoDB.rawQuery(sqlString, null);
	        while (c.moveToNext()) {
	        	folderId = c.getInt(0);
	       }
	        
        }catch (Exception e) {	
        	
        	Helper.sendException(context, e);
    		Log.e("error", sqlString, e);
		}finally{
        	
			try{c.close();}catch(Exception ex){}
		}

		
		if (folderId == 0) {
			String directory = "";
			sqlString = "select directory,_id from folder " 
								+ " where name in ( " + inString + " ) "
								+ " and     type = '" + Folder.Type.LOCALDIR.toString() + "'";
		                
			try {
				c = obvizoDB.rawQuery(sqlString, null);
				
				while (c.moveToNext()) {
	        		directory = c.getString(0);
	        		Folder deleteFolder = getLocalFolder(c.getInt(1));
	        		deleteFolder(deleteFolder);
				}
		        
	        }catch (Exception e) {
	        	
	        	Helper.sendException(context, e);
				Log.e("error", "", e);
			}finally{
	        	
				try{c.close();}catch(Exception ex){}
			}

			// Still empty only when no label-named row was found, so there is no old directory to
			// reuse.
			if (directory.equals("")) {
				
				File dir = new File(pref.getSdcardMediaDir()+ "/radioampache");
				if (!dir.exists()) {
					
					
					dir.mkdir();
				}
				
				directory = pref.getSdcardMediaDir()+ "/radioampache";
			}
			
			Folder folder = new Folder();
			folder.setName(RadioRecordingFolder.getNameInDb());
			folder.setDirectory(directory);
			
			// The id is 0 here, so updateFolder inserts the row and sets the new id. The directory
			// is never empty at this point, so updateFolder does not call back into
			// getRadioFolderId.
			updateFolder(folder);

			

				
			MediaDbAdapter mediaAdapter = new MediaDbAdapter();
			mediaAdapter.open(context);
			mediaAdapter.updateLocalMedia(folder, pref.getTexte());
			
			File dir = new File(directory);

			File[] dirs = dir.listFiles();
			if(dirs != null) {
				
				for(int i = 0; i < dirs.length; i++) {
					File file = dirs[i];
		        
		           if (file.isDirectory()) {
		         	   if(!file.getName().startsWith(".cache")) {
			        	   Folder subfolder = new Folder();
			        	   subfolder.setDirectory(file.getAbsolutePath());
			        	   subfolder.setName(file.getName());
			        	   updateFolder(subfolder);
		         	   }
		           }
		        }
			}
			List<Folder> folders = getLocalFolders(Folder.Type.LOCALDIR);
			for (Folder f: folders) {
				mediaAdapter.updateLocalMedia(f, pref.getTexte());
			}
			mediaAdapter.close();

		}
	
		try{
			sqlString = "delete from folder " 
					+ " where name in ( " + inString + " ) "
					+ " and     type = '" + Folder.Type.LOCALDIR.toString() + "'";
			obvizoDB.execSQL(sqlString);
	   	
		}catch (Exception e) {	
			
			Helper.sendException(context, e);
		}
	}	
	

	
	/**
	 * Creates a folder named Media that points at the preferred media directory, unless a LOCALDIR
	 * row with that name already exists.
	 */
	public void initMediaFolder(Context context) {
		ObvizoPreferences pref = new ObvizoPreferences(context);
		
		String sqlString = "select _id from folder where name = 'Media'"
							+ "  and     type = '" + Folder.Type.LOCALDIR.toString() + "'" ;
        Cursor c=null;
        int folderId=0;
		try{
			c = obvizoDB.rawQuery(sqlString, null);
			while (c.moveToNext()) {
				folderId = c.getInt(0);
			}
		}catch (Exception e) {
        	
			Helper.sendException(context, e);
			Log.e("error", sqlString, e);
		}finally{
			
			try{c.close();}catch(Exception ex){}
		}
 		
		if (folderId == 0) {
			
			Folder folder = new Folder();
			folder.setDirectory(pref.getSdcardMediaDir());
			folder.setName("Media");
			
			updateFolder(folder);
		}
	}	
	
	/**
	 * A positive id rewrites every column of that row and returns the id. Otherwise the row is
	 * inserted, and its new id, read back as the largest _id, is stored in the folder and
	 * returned; 0 comes back if the insert fails.
	 */
	public int updateFolder(Folder folder) {
		int returnInt = 0;
		if (folder.getId() > 0) {
			
			String sqlString = "update folder "
								+ "   set name = '" + quoteSql(folder.getName()) + "',"     
								+ "      directory = '" + quoteSql(folder.getDirectory()) + "',"
								+ "      providerid = " + folder.getProviderid() +" ,"
								+ "      a_z_navi = " + Helper.toInt(folder.isA_z_navi()) +","
								+ "      type = '" + folder.getType().toString() + "'"
								+ " where _id = "   + folder.getId() ;

			obvizoDB.execSQL(sqlString);
		    returnInt = folder.getId();
		}else {
			try{
			
				// An empty directory is placed under the radio recording folder. In the name, ? \
				// / : | < > * become spaces and then all whitespace becomes underscores, so "Jazz:
				// Live" turns into "Jazz__Live".
				if ("".equals(folder.getDirectory())) {
					String localDir = getLocalFolder(getRadioFolderId(context)).getDirectory() + "/" +  folder.getName().replaceAll(
			                "[\\?\\\\/:|<>\\*]", " ")  // filter out ? \ / : | < > *
			                .replaceAll("\\s", "_");
					folder.setDirectory(localDir);
					
					File file =new File(localDir);
					file.mkdirs();
				}
				
				
				String sqlString = " insert into folder "
									+ " (name, directory,providerid,a_z_navi, type) " 
									+ " values " 
									+ " ('" + quoteSql(folder.getName()) + "','"
									+ quoteSql(folder.getDirectory()) + "', "
									+ folder.getProviderid()+","
									+ Helper.toInt(folder.isA_z_navi()) +",'"
									+ folder.getType().toString() +"')";
				
				obvizoDB.execSQL(sqlString);
				// max(_id) equals the new row's id only if no other insert happened in between.
				sqlString = "select max(_id) from folder ";
		                
		                
				Cursor c = obvizoDB.rawQuery(sqlString, null);
				c.moveToFirst();
				returnInt =  c.getInt(0);
				folder.setId(returnInt);
				c.close();
				
			}catch (Exception e) {	
				
				Helper.sendException(context, e);
				Log.e("error", "Fehler", e);
			}	
		}
		return returnInt;
		
	}
	
	
	/**
	 * Removes the folder row, then its mediafolder links; an id of zero or less does nothing.
	 */
	public void deleteFolder(Folder folder) {
		try{
			if (folder.getId() > 0) {

				String sqlString = "delete from folder "
										+ " where _id = "   + folder.getId() ;
				obvizoDB.execSQL(sqlString);
				sqlString = "delete from mediafolder " +
									" where folderid = "   + folder.getId() ;			
				obvizoDB.execSQL(sqlString);
			}
		}catch (Exception e) {
        	
			Helper.sendException(context, e);
			Log.e("error", "", e);
		}
		
	}
	
	/**
	 * True when every mediafolder path of this folder contains the <HOME> marker, which includes a
	 * folder with no mediafolder rows at all.
	 */
	public boolean isOnlyHomeDir(int folderId) {
		
		String sqlString = "select count(*) from mediafolder where folderid = " + folderId + " and path not like '%<HOME>%' ";
		
		Cursor cursor = obvizoDB.rawQuery(sqlString, null);
	    cursor.moveToFirst();
	    int anzCount = cursor.getInt(0);
	    
	    cursor.close();
		return (anzCount == 0);
	}
	

}
