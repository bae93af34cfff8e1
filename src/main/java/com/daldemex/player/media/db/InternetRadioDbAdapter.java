/*
 * Reads and writes rows of the internetradio table through the shared obvizoDB handle; each row
 * holds an id, a name and a url.
 */
package com.daldemex.player.media.db;

import android.database.Cursor;
import android.database.SQLException;

import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.media.entities.InternetRadio;

public class InternetRadioDbAdapter  extends BaseDbAdapter {
	public Cursor getInternetRadios() throws SQLException {

        Cursor cursor = obvizoDB.query(true, "internetradio", new String[] {"_id", "name",  "url" }, 
                    null, null, null, null, null, null);

        return cursor;

	}
	/**
	 * Puts a fixed first row with _id 0, the name Example Radio and an empty url ahead of the
	 * stored stations, so any list built from this cursor starts with that entry.
	 */
	public Cursor getInternetRadiosWithFM() throws SQLException {

		String sqlString = "Select 0 as _id, 'Example Radio' as name, '' as url union all "
				+ "Select _id, name,url from  internetradio ";
		Cursor cursor = obvizoDB.rawQuery(sqlString, null);
        

        return cursor;

	}
	
    /**
     * An id of zero or less returns a blank InternetRadio without querying the table.
     */
    public InternetRadio getInternetRadio(int internetRadioId) throws SQLException {

    	InternetRadio internetRadio = new InternetRadio();
        if (internetRadioId > 0) {

	        Cursor cursor = obvizoDB.query(true, "internetradio", new String[] {"_id", "name",  "url" }, 
	                        "_id=" + internetRadioId, null, null, null, null, null);
	        if (cursor != null) {
	            
	        	cursor.moveToFirst();
	        	internetRadio.setId(cursor.getInt(0));
	        	internetRadio.setName(cursor.getString(1));
	        	internetRadio.setUrl(cursor.getString(2));
	        	
	        	cursor.close();
	        }
        }
        return internetRadio;
    }
    

	@Override
	protected void checkTables() {
		
		
	}
	
	/**
	 * A positive id updates name and url in place. Otherwise a new row is inserted, and its
	 * generated id is not written back to the radio object.
	 */
	public void updateInternetRadio(InternetRadio radio) {
		if (radio.getId() > 0) {

			String sqlString = "update internetradio "
								+ "   set name = '" + quoteSql(radio.getName()) + "',"     
								+ "      url = '" + quoteSql(radio.getUrl())+ "'" 
								+ " where _id = "   + radio.getId() ;
                
			obvizoDB.execSQL(sqlString);

		}else {	
			
			String sqlString = " insert into internetradio "
								+ " (name, url) " 
								+ " values " 
								+ " ('" + quoteSql(radio.getName()) + "','"
								+ quoteSql(radio.getUrl()) + "')";
			
			obvizoDB.execSQL(sqlString);
		}	
	}
	
	/**
	 * Only radios with a positive id are deleted; unsaved ones are ignored.
	 */
	public void deleteInternetRadio(InternetRadio radio) {
		if (radio.getId() > 0) {

			String sqlString = "delete from internetradio "
									+ " where _id = "   + radio.getId() ;
			obvizoDB.execSQL(sqlString);
		}
	}
	
}
