/*
 * Keeps the player's playback queue, saved playlists and play history in SQLite tables. The
 * currentplaylist table holds the queued media or server entries, each with a sortid, plus a POS
 * marker row whose sortid is the current position and a RADIO row for the active station.
 * insertCurrentPlaylist rewrites the queue, and getCurrentPlaylistEntry reads the entry at POS, or
 * the one before or after it, then stores the sortid it landed on back into POS. The playlist,
 * playlistentry and playhistory tables back the saved lists, and A_LAST and B_RECENT lists are
 * served from playhistory rather than playlistentry.
 */
package com.daldemex.player.media.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.obvizo.library.i18n.Texte;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.Playlist;
import com.daldemex.player.media.entities.PlaylistEntry;
import com.daldemex.player.server.db.MediaServerDbAdapter;
import com.daldemex.player.server.entities.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistDbAdapter extends BaseDbAdapter {

    /**
     * Makes sure currentplaylist exists and has both the POS and the RADIO marker rows. A count
     * other than 2, or any query failure such as a missing table, drops and rebuilds the table, so
     * the queue is lost.
     */
    public void initPlaylist() {
    	
    	Cursor cur = null;
    	String sql = "";
        try {
        	sql = "select count(*) from currentplaylist where type in ('"+CurrentPlaylistType.POS.toString()+"','"+CurrentPlaylistType.RADIO.toString()+"')";
        	cur = obvizoDB.rawQuery(sql,null);
      	 	cur.moveToFirst();
	     	 int anzCount = cur.getInt(0);
	     	 cur.close();
	     	 // Exactly 2 means both marker rows are present. Any other count is forced into the
	     	 // catch block by the thrown exception so the table gets rebuilt.
	     	 if(anzCount==2) {
	     		return;
	     	 } else {
	     		 throw new IOException();
	     	 }
    	 } catch(Exception io) {
    		 Helper.sendException(context,io);
    		 try {
    			 // A failed drop is ignored because the table may not exist yet, which is what
    			 // sends control here in the first place.
    			 obvizoDB.execSQL("drop table currentplaylist");
        	 } catch(Exception e1) {}
        	 try {
		          sql = "create table currentplaylist "
		        	   +" ( _id integer primary key autoincrement,"
		        	   +"   type text not null,"
		        	   +"   url text not null,"
		        	   +"   sortid integer, json text )";
		          obvizoDB.execSQL(sql);
		          sql = "create index i_currentplay_url on currentplaylist (url) ";
		          obvizoDB.execSQL(sql);
		          // Both marker rows start at sortid 1, so a fresh queue points at its first
		          // entry.
		          sql = "insert into currentplaylist "
		        	   +" ( type,url,sortid)"
		        	   +"   values "
		        	   +" ('"+CurrentPlaylistType.POS.toString()+"','',1"
		        	   +" )";
		          obvizoDB.execSQL(sql);
		          sql = "insert into currentplaylist "
		        		   +" ( type,url,sortid)"
		        		   +"   values "
		        		   +" ('"+CurrentPlaylistType.RADIO.toString()+"','',1"
		        		   +" )";
		        obvizoDB.execSQL(sql);
        	 } catch(Exception e) {
        		 Log.i("info", e.getMessage());
        	 }
         } finally {
 	    	 try {
 	    		 cur.close();
 	    	 } catch(Exception exc) {}
 	     }
    }
    
  public void insertCurrentPlaylist(CurrentPlaylistType pt, List<Media> mediaList, int i) {
	  ArrayList<String> urlList = new ArrayList<String>();	  
	  for(Media m : mediaList) {
		  String url = m.getUrl();
		  urlList.add(url);
	  }	 
  }
  
  
  /**
   * Speichert die Einträge als aktuelle Playlist bzw. aktuelle Radiostation
   */
  public void insertCurrentPlaylist(CurrentPlaylistType type, ArrayList<PlaylistEntry> playList, int pos) {
	  	// Runs initPlaylist first, then replaces the whole table inside a transaction. Errors
	  	// inside each branch end the transaction without setting it successful, so the old rows
	  	// stay in place.
	  	SQLiteStatement stmt = null;
	  	String sql = "";
	  	try {
		  initPlaylist();
	  	  switch(type) {
	  	  	case SERVER : 
	  	  	case MEDIA :
	  	  		try {
	  	  			int i = 0; 
	  	  			// Only the first 2000 entries are written. The counter still advances past
	  	  			// them, but those entries are skipped.
	  	  			int maxI = 2000; // Maximal 2000 Optionen
	  	  			obvizoDB.beginTransaction();
			  		sql = "insert into currentplaylist "
		  					+" (type,url,sortid,json) "
		  					+" values (?,?,?,?)";
			  		stmt = obvizoDB.compileStatement(sql);
			  		String url = "";
			  		// Removes every row, the POS and RADIO markers included. The POS row is
			  		// written again after the loop.
			  		obvizoDB.execSQL("delete from currentplaylist ");
			  		for(PlaylistEntry entry : playList) {
			  			url = "";
			  			switch(entry.getEntryType()) {
			  				case RADIO :
			  					url = entry.getStation().getDecrUrl();
			  					break;
			  				case FILE :
			  					url = entry.getFileMedia().getUrl();
			  					break;
			  				case SERVER :
			  					url = entry.getServerMedia().getUrl();
			  					break;
			  				default:
			  					break;
			  			}
			  			// The url column is declared not null, so a missing url is stored as a
			  			// single space instead.
			  			if(url==null) { url = " ";}
			  			i++;
			  			if(i <= maxI) {
			  				stmt.bindString(1, type.toString());
				  			stmt.bindString(2, url);
				  			// sortid runs 1, 2, 3… in list order. getCurrentPlaylistEntry relies
				  			// on these consecutive values to step with +1 and -1.
				  			stmt.bindLong(3, i);
				  			stmt.bindString(4, entry.toJson());
				  			stmt.execute();		
			  			}
			  		}
			  		// Positions are 1-based. 0 becomes 1, and a position beyond the stored range,
			  		// for example 2500, falls back to 1.
			  		if(pos==0) { // Position 0 => der erste Eintrag
			  			pos++;
			  		}else if(pos>maxI) { // Wurde die maximale Anzahl überschritten
			  			pos = 1;
			  		}
	  				// Reuses the compiled statement to append the POS marker row with an empty url
	  				// and json.
	  				stmt.bindString(1, CurrentPlaylistType.POS.toString());
		  			stmt.bindString(2, "");
		  			stmt.bindLong(3, pos);
		  			stmt.bindString(4, "");
			  		stmt.execute();	
			  		obvizoDB.setTransactionSuccessful();	
	  	  		} catch(Exception exc) {
	  	  			Helper.sendException(context,exc);
	  	  			Log.e("error","Fehler",exc);
	  	  		} finally {
	  	  			obvizoDB.endTransaction();
	  	  		}
	  	  		
	  	  		break;
	  	  	case RADIO :
	  	  		String radioUrl = "";
	  	  		String json = "";
	  	  		obvizoDB.beginTransaction();
	  	  		try {
	  	  			obvizoDB.execSQL("delete from currentplaylist ");
	  	  			if(playList == null) {
	  	  			// keine Einträge: leere Url speichern
	  	  			} else {
	  	  				// Only the last entry in the list is kept. Its decrypted station url and
	  	  				// JSON are stored as the single RADIO row.
	  	  				for(PlaylistEntry entry : playList) {
	  	  					radioUrl = entry.getStation().getDecrUrl();
	  	  					json = entry.toJson();
	  	  				}
	  	  			}
	  	  			sql = "insert into currentplaylist "
		  					+" (type,url,sortid,json) "
		  					+" values (?,?,?,?)";
	  	  			stmt = obvizoDB.compileStatement(sql);
	  	  			stmt.bindString(1, type.toString());
	  	  			stmt.bindString(2, radioUrl);
	  	  			// For the RADIO row, pos is stored as sortid. isRadioStopped treats a sortid
	  	  			// of 0 as the station playing.
	  	  			stmt.bindLong(3, pos);
	  	  			stmt.bindString(4, json);
	  	  			stmt.execute();	
	  	  			obvizoDB.setTransactionSuccessful();
	  	  		} catch(Exception exc) {
	  	  			Helper.sendException(context,exc);
	  	  			Log.e("error","Fehler",exc);
	  	  		} finally {
	  	  			obvizoDB.endTransaction();
	  	  		}
	  	  		break;
	  	  	default:
	  	  		break;
	  	  }
	  	} catch(Exception exc) {
  			Log.e("error","Fehler bei Statement:"+sql, exc);
  		}
  }

  /**
   * Gibt die aktuelle Url zurück 
   */
	public String getCurrentPlaylistUrl(PlaylistDbAdapter.CurrentPlaylistPosition pos) {
		String url = "";
		PlaylistEntry entry = getCurrentPlaylistEntry(pos);	
		switch(entry.getEntryType()) {
			case RADIO :
				url = entry.getStation().getDecrUrl();
				break;
			case FILE :
				url = entry.getFileMedia().getUrl();
				break;
			case SERVER :
				url = entry.getServerMedia().getUrl();
				break;
			default:
				url = null;
				break;
		}
		return url; 
	}
	
	/**
	 * Like getCurrentPlaylistUrl, this moves the POS marker when called with NEXT or PREV.
	 */
	public boolean isCurrentServer(PlaylistDbAdapter.CurrentPlaylistPosition pos) {
		PlaylistEntry entry = getCurrentPlaylistEntry(pos);
		return (entry.getEntryType()==PlaylistEntry.EntryType.SERVER);
	}
	
	/**
	 * Builds the target sortid as POS.sortid plus the offset. The first query part returns the
	 * queued row with that sortid, and the union all part appends every queued row in sortid order
	 * as a fallback. The first row read is therefore the target when it exists, and otherwise the
	 * lowest sortid. For example, with POS at 5, five entries and NEXT, sortid 6 is missing, so
	 * entry 1 is returned: the queue wraps at the end.
	 */
	public PlaylistEntry getCurrentPlaylistEntry(PlaylistDbAdapter.CurrentPlaylistPosition pos) {
		String addToPos = "";
		switch(pos) {
			case NEXT:
				addToPos = " + 1 ";
				break;
			case PREV:
				addToPos = " - 1 ";
				break;
			case CURRENT:
			default:
				break;
		}		
		// Only MEDIA and SERVER rows count as queue entries. The POS and RADIO markers are
		// excluded from both parts of the union.
		String sql = "select url, json, sortid, type from currentplaylist "
				+" where type  in ('"+CurrentPlaylistType.MEDIA.toString()+"','"+CurrentPlaylistType.SERVER.toString()+"') "
				+" and sortid = "
				+"   ( "
				+ " select (sortid "+addToPos+") as sortid from currentplaylist where type = '"+CurrentPlaylistType.POS.toString()+"'"
				+"  ) union all select * from ( select url, json, sortid, type from currentplaylist "
				+" where type  in ('"+CurrentPlaylistType.MEDIA.toString()+"','"+CurrentPlaylistType.SERVER.toString()+"') "
				+" order by sortid )";
		Cursor cur = null;
		// If the query yields no row, sortid stays 1 and entry stays null, so POS is reset to 1.
		int sortid = 1;
		String url = "";
		PlaylistEntry entry = null;
		try {
			cur = obvizoDB.rawQuery(sql,null);
			cur.moveToFirst();
			GsonBuilder gsonBuilder = new GsonBuilder(); 
			gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Gson g = gsonBuilder.create();
			// The JSON is parsed with the same date pattern that getCurrentServerSongList uses.
			entry = g.fromJson(cur.getString(1), PlaylistEntry.class);
			url = cur.getString(0);
			sortid = cur.getInt(2);
			String type = cur.getString(3);
		} catch(Exception exc) {
			Helper.sendException(context,exc);
			Log.i("error","Fehler",exc);
		} finally {
			try {
				cur.close();
			} catch(Exception exc) {}
		}
		// Stores the sortid actually read, which may be the wrapped fallback, so the next NEXT or
		// PREV call steps from there.
		obvizoDB.execSQL("update currentplaylist  set sortid = "+sortid+" where type = '"+CurrentPlaylistType.POS.toString()+"'");
		
		return entry;
	}
	
	/**
	 * First parses every SERVER row in queue order, then looks up each Song by its server media id
	 * through the MediaServerDbAdapter singleton. The list can contain whatever that lookup
	 * returns for an id.
	 */
	public List<Song> getCurrentServerSongList() {
		List<Song> songList = new ArrayList<Song>();
		List<PlaylistEntry> entryList = new ArrayList<PlaylistEntry>();
		String sql = "select json from currentplaylist"
		+" where type = '"+CurrentPlaylistType.SERVER.toString()+"' "
		+" order by sortid ";
		Cursor cur = null;
		try {
			cur = obvizoDB.rawQuery(sql,null);
			while(cur.moveToNext()) {
				GsonBuilder gsonBuilder = new GsonBuilder(); 
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				Gson g = gsonBuilder.create();
				entryList.add(g.fromJson(cur.getString(0), PlaylistEntry.class));
			}
		} catch(Exception exc) {
			Helper.sendException(context,exc);
			Log.i("error","Fehler",exc);
		} finally {
			try {
				cur.close();
			} catch(Exception exc) {}
		}
		
		try {
			MediaServerDbAdapter serverDb = MediaServerDbAdapter.getInstance(context);
			for(PlaylistEntry entry : entryList) {
				Song s = (Song) serverDb.getMedia(entry.getServerMedia().getId());
				songList.add(s);
			}
			serverDb.close();
		} catch(Exception e) {
			Log.e("error","Fehler",e);
		}
		return songList;
	}
  
  /**
   * Resolves each MEDIA row's url through a separately opened MediaDbAdapter. The query has no
   * order by, so the result follows the table's row order rather than sortid.
   */
  public List<Media> getCurrentMediaList() {	 
	  ArrayList<Media> mediaList = new ArrayList<Media>();
	  String sql = "select url from currentplaylist  where type = '"+CurrentPlaylistType.MEDIA.toString()+"' ";
	  Cursor cur = null;
	  MediaDbAdapter dbMedia = null;
	  try{
		  dbMedia = new MediaDbAdapter();
		  dbMedia.open(context);
		  cur = obvizoDB.rawQuery(sql,null);
		  while(cur.moveToNext()) {
			  String url = cur.getString(0);
			  Media m = dbMedia.getMedia(url);
			  mediaList.add(m);
		  }
	  } catch(Exception exc){
	  	Helper.sendException(context,exc);
	  	Log.i("error","Fehler",exc);
	  } finally {  
		 try{
			cur.close();
		 }catch(Exception exc) {}
		 // Both closes are wrapped separately so that a null cursor or adapter, left behind when
		 // an earlier step fails, does not stop the other close.
		 try {
			dbMedia.close();
		 } catch(Exception exc) {}
	  } 
	  return mediaList;	  
  }
  
  /**
   * Returns the url of the RADIO marker row, or an empty string when it cannot be read.
   */
  public String getCurrentRadioUrl()  {	 
	  String sql = "select url from currentplaylist  where type = '"+CurrentPlaylistType.RADIO.toString()+"' ";
	  Cursor cur = null;
	  String url = "";
	  try{
		  cur = obvizoDB.rawQuery(sql,null);
		  cur.moveToFirst();
		  url = cur.getString(0);
	  } catch(Exception exc){
	  	Helper.sendException(context,exc);
	  } finally { 
		 try{
			cur.close();
		 }catch(Exception exc) {}
	  }
	  return url;	  
  }
  
  
  /**
   * The station counts as running only when the RADIO row has sortid 0 and its url equals the
   * given url. Every other case, a read failure included, reports stopped.
   */
  public boolean isRadioStopped(String url)  {	 
	  String sql = "select sortid,url from currentplaylist  where type = '"+CurrentPlaylistType.RADIO.toString()+"' ";
	  Cursor cur = null;
	  boolean isStopped = true;
	  try{
		  cur = obvizoDB.rawQuery(sql,null);
		  cur.moveToFirst();
		  int i = cur.getInt(0);
		  String cUrl = cur.getString(1);
		  if(i==0 && cUrl.equals(url)) {
			  isStopped = false; 
		  }
		  
	  } catch(Exception exc){
	  	Helper.sendException(context,exc);
	  } finally { 
		  try{
			  cur.close();
		  }catch(Exception exc) {}
	  }
	  return isStopped;	  
}
  
  
  /**
   * List all Playlists
   * @return List<Playlist> Playlist list
   * @throws SQLException
   */
  public List<Playlist> getAllPlaylists() throws SQLException {
	  // Skips the A_LAST and B_RECENT types, because their entries live in playhistory. Rows are
	  // ordered by the type's text.
	  ArrayList<Playlist> playlistList = new ArrayList<Playlist>();
	  String sql = "select _id, name,type from playlist order by type ";
	  Cursor cur = null;
	  try {
		  cur = obvizoDB.rawQuery(sql,null);
		  while (cur.moveToNext()) {
			  // valueOf throws on an unknown type text. The catch block then ends the loop, and
			  // the playlists read before that row are returned.
			  Playlist.Type type = Playlist.Type.valueOf(cur.getString(2));
			  
			  if(type==Playlist.Type.A_LAST) {
				  // Not in()  ;-)
			  } else if(type==Playlist.Type.B_RECENT) {
				  // Not in()  ;-)
			  } else {
				  Playlist playlist = new Playlist();
				  playlist.setId(cur.getInt(0));
				  playlist.setName(cur.getString(1));
				  playlist.setType(type);
				  playlistList.add(playlist);
			  }
		  }
	  } catch(Exception e) {
		  Helper.sendException(context,e);
	  } finally {
		  try {
			  cur.close();
		  } catch(Exception e) {} 
	  }
	  return playlistList;
  }
  
  
  /**
   * List only Normal Playlists
   * @return List<Playlist> Playlist list
   * @throws SQLException
   */
  public List<Playlist> getNormalPlaylists() throws SQLException {
	  ArrayList<Playlist> playlistList = new ArrayList<Playlist>();
	  List<Playlist> plist = getAllPlaylists();
	  for(Playlist playlist : plist) {
		  if(playlist.getType()==Playlist.Type.D_NORMAL) {
			  playlistList.add(playlist);
		  }
	  }
	  return playlistList;	
 }
  
  
  /**
   * Returns an open cursor with _id and name, and the caller must close it.
   */
  public Cursor getNormalPlaylistsOld() throws SQLException {
	  String sql = "select _id, name from playlist where type = '"+Playlist.Type.D_NORMAL.toString()+"' ";
	  return obvizoDB.rawQuery(sql,null);	
 }
  
  
  /**
   * Maps each playlistentry row to a Media carrying only its id, name and url.
   */
  public List<Media>  getPlaylistEntries(int playlistid) {
	 String sql = "select _id, name,url from  playlistentry where playlistid = "+playlistid;
	 ArrayList<Media> mediaList = new ArrayList<Media>();
	 Cursor cur = null; 
	 try {
		 cur = obvizoDB.rawQuery(sql,null);
		  while (cur.moveToNext()) {
			  Media m = new Media();
			  m.setId(cur.getInt(0));
			  m.setName(cur.getString(1));
			  m.setUrl(cur.getString(2));
			  mediaList.add(m);
		  }
	 } catch(Exception e) {
		 Helper.sendException(context,e);
	 }
	 finally {
		 try {
			 cur.close();
		 } catch(Exception exc) {}
	 }
	 return mediaList;	 
  }
  
  /**
   * Inserts only when no row with the same name, url and playlist id exists, so repeated calls add
   * at most one row. Both strings pass through quoteSql before being placed into the SQL.
   */
  public void insertPlaylistEntries(int playlistid, String name, String url) throws SQLException {
	  String sql = "select  count(*) from playlistentry "
			  	  +" where name = '"+quoteSql(name)+"' "
			      +" and url =  '"+quoteSql(url)+"' "
			      +" and playlistid =  "+playlistid+"";
	  Cursor cur = obvizoDB.rawQuery(sql,null);
	  cur.moveToFirst();
	  int anzCount = cur.getInt(0);
	  cur.close();
	  //Vermeide Dubletten
	  if(anzCount==0) {  
		  sql = "insert into playlistentry "
				+" (playlistid,name,url)"
				+" values "
				+" ("+playlistid+",'"+quoteSql(name)+"','"+quoteSql(url)+"')"; 
		  obvizoDB.execSQL(sql);
	  }
	  
  }
  
  /**
   * History-backed lists cannot be re-pointed, so the entry is copied from playhistory into the
   * target playlist and the history row stays. For other types, the entry's playlistid is changed
   * in place.
   */
  public void movePlaylistEntry(Playlist.Type playlistType, int newPlaylistId, int entryId) throws SQLException {
	  String sql = "";
	  switch(playlistType) {
		  case A_LAST:
		  case B_RECENT:
			  // Update nicht möglich => Eintrag aus der Historie kopieren
			  sql = " insert into playlistentry "
			  		+" (playlistid,name,url)"
			  		+" select "+newPlaylistId+" as playlistid, name, url "
			  		+" from playhistory where _id = "+entryId;
			  obvizoDB.execSQL(sql);
			  break;
		  default:
			  sql = "update playlistentry "
				+" set playlistid = "+newPlaylistId+""
				+" where _id = "+entryId;
			  obvizoDB.execSQL(sql);
			  break;
	  }
  }
  
  /**
   * entryId names a playhistory row for the A_LAST and B_RECENT types and a playlistentry row for
   * all other types.
   */
  public void deletePlaylistEntry(Playlist.Type playlistType, int entryId) throws SQLException {
	  String sql = "";
	  switch(playlistType) {
		  case A_LAST:
		  case B_RECENT:
			  sql = "delete from playhistory where _id = "+entryId;
			  obvizoDB.execSQL(sql);
			  break;
		  default:
			  sql = "delete from playlistentry where _id = "+entryId;
			  obvizoDB.execSQL(sql);
			  break;
	  }
  }
  
  
  /**
   * Deletes Playlist entries.
   * @throws SQLException
   */
  public void deletePlaylistEntries(int playlistid) throws SQLException {
	   
	  // Reads the playlist type through a second adapter instance. getPlaylist returns a Playlist
	  // without a type for ids of 0 or less.
	  PlaylistDbAdapter dbAdapter = new PlaylistDbAdapter();
	  dbAdapter.open(context);
	  Playlist p = dbAdapter.getPlaylist(playlistid);
	  dbAdapter.close();
	  String sql = "";
	  switch(p.getType()) {
		  case A_LAST:
		  case B_RECENT:
			  // For history-backed lists, the whole playhistory table is cleared, whatever the
			  // playlistid.
			  sql = "delete from playhistory";
			  obvizoDB.execSQL(sql);
			  break;
		  default:
			  sql = "delete from playlistentry where playlistid = "+playlistid+"";
			  obvizoDB.execSQL(sql);
			  break;
	  }
  }
  
  /**
   * Rewrites every queued row whose url matches oldUrl. The values are bound as arguments, so no
   * quoting is needed.
   */
  public void renameUrl(String oldUrl, String newUrl) {
	  String sql = "update currentplaylist  "
			  +" set url = ? "
			  +" where url =  ? ";

	  obvizoDB.execSQL(sql, new Object[] {newUrl, oldUrl});
  }
  
  /**
   * @return Playlist 
   * @throws SQLException
   */
  public Playlist getPlaylist(int playlistid) throws SQLException 
  {     
	  // Ids of 0 or less return an empty Playlist without touching the database.
	  Playlist playlist = new Playlist();
	  if(playlistid>0) {
		  Cursor cur = obvizoDB.query(true, "playlist", new String[] {"_id", "name", "type"},
				  "_id="+playlistid, null, null, null, null, null);
		  if (cur != null) {
			  // When no row matches, reading the first column throws, and the exception reaches
			  // the caller.
			  cur.moveToFirst();
			  playlist.setId(cur.getInt(0));
			  playlist.setName(cur.getString(1));
			  playlist.setType(Playlist.Type.valueOf(cur.getString(2)));
			  cur.close();
		  }
	  }
	  return playlist;
  }
  
  /**
   * Returns the id of the first playlist with this type, or 0 when none exists or the read fails.
   */
  public int getPlaylistIdByType(Playlist.Type playlistType) throws SQLException {
	  String sql = "select  _id from playlist  where type = '"+playlistType.toString()+"'";
	  Cursor cur = null;
	  int id = 0;
	  try {
		cur = obvizoDB.rawQuery(sql,null);
  		cur.moveToFirst();
  		id = cur.getInt(0);
	  } catch(Exception exc) {
		  Helper.sendException(context,exc);
	   } 
	  if(cur!=null) { cur.close(); }
	  return id;
  }

  /**
   * Speichere Playlist
   * @param playlist
   */
  public void updatePlaylist(Playlist playlist) {
	  String sql = "";
	  // A positive id updates the existing row, and anything else inserts a new playlist with an
	  // id assigned by the database.
	  if(playlist.getId() > 0) {
		  sql = "update playlist  "
				  +" set name = '"+quoteSql(playlist.getName())+"', "
				  + "      type = '"+playlist.getType().toString()+"' "
				  +" where _id = "+playlist.getId();
		  obvizoDB.execSQL(sql);
	  } else {
		  sql = "insert into playlist "
	              +" (name,type) "
	              +" values "
	              +" ('"+quoteSql(playlist.getName())+"','"+playlist.getType().toString()+"')";
		  obvizoDB.execSQL(sql);
	  }
  }
  
  /**
   * Delete Playlist
   */
  public void deletePlaylist(Playlist playlist) {
	  // Removes only the playlist row itself. Its playlistentry rows are left untouched.
	  if(playlist.getId() > 0) {
		  String sql = "delete from playlist "
	      +" where _id = "+playlist.getId();
		  obvizoDB.execSQL(sql);
	  }
  }
  
  
  /**
   * Insert Playhistory
   * @param url
   */
  public void insertPlayHistory(String url) {
	  
	  try {
		  String name;
		  // Null or empty urls are ignored. The insert and the 30-day pruning commit together or
		  // not at all.
		  if(url!=null && url.length() > 0) {
			  obvizoDB.beginTransaction();
			  try {
				  // The name is the text after the last slash, so "a/b/song.mp3" gives "song.mp3".
				  // A url without a slash gives lastIndexOf -1, which becomes 0, so the whole url
				  // is used.
				  name = url.substring(url.lastIndexOf("/")+1);
				  String sql = "insert into playhistory "
						  +" (createtime,name,url) "
						  +" values "
						  +" (DATETIME('NOW'), "
						  +" '"+quoteSql(name)+"', "
						  +" '"+quoteSql(url)+"')";
				  obvizoDB.execSQL(sql);
			  
				  sql = "delete from playhistory "
					  +" where createtime < datetime('now','-30 days')";
				  obvizoDB.execSQL(sql);
				  obvizoDB.setTransactionSuccessful();
			  } finally {
				  obvizoDB.endTransaction();
			  }
		  }
	  } catch(Exception e) {
		  Helper.sendException(context,e);
		  Log.e("error","",e);
	  }
  }
  
  /**
   * Removes history rows older than 30 days relative to the database's current time.
   */
  public void reducePlayHistory() throws SQLException {
	  String sql = "delete from playhistory "
		  +" where createtime < datetime('now','-30 days')";
	  obvizoDB.execSQL(sql);
  }
  
  /**
   * Clear Playhistory
   */
  public void clearPlayHistory() throws SQLException {
	  String sql = "delete from playhistory ";
	  obvizoDB.execSQL(sql);
 }
  
  
  public List<Media> getLastPlayed() {
	  // Defaults to the 30 most recent distinct items.
	  return getLastPlayed(30);
  }
  
  public List<Media> getLastPlayed(int anz) {
	  // Groups by name and url so that each item appears once with its latest play time, orders
	  // newest first and keeps anz rows.
	  String sql = "select _id, name,url "
		  +" from (select * from (select _id, name,url,max(createtime) as createtime from playhistory group by name,url ) order by createtime desc) limit "+anz;
	  ArrayList<Media> mediaList = new ArrayList<Media>();
	  Cursor cur = null;
	  try {
		   cur = obvizoDB.rawQuery(sql,null);
		   while (cur.moveToNext()) {
			  Media m = new Media();
			  m.setId(cur.getInt(0));
			  m.setName(cur.getString(1));
			  m.setUrl(cur.getString(2));
			  mediaList.add(m);
		  }
	  } catch(Exception e) {
		  Helper.sendException(context,e);
		  Log.e("error","",e);
	  }
	  finally {
		  try {
			  cur.close();
		  } catch(Exception exc) {}
	  }
	  return mediaList;	  
  }
  
  /**
   * History of most requested Songs
   * @throws SQLException
   */
  public List<Media> getRecentPlayed() throws SQLException {
	  // Counts plays per url and name, returns the 30 most played, and uses the highest _id of
	  // each group as the entry's id.
	  String sql = "select  _id, name, url , count from  "
		  +" (select max(_id) as _id,  name, url, count(*) as count from playhistory   group by url,name)  "
		  +" order by count desc limit 30";
	  ArrayList<Media> mediaList = new ArrayList<Media>();
	  Cursor cur = null;
	  try {
		   cur = obvizoDB.rawQuery(sql,null);
		   while (cur.moveToNext()) {
			  Media m = new Media();
			  m.setId(cur.getInt(0));
			  m.setName(cur.getString(1));
			  m.setUrl(cur.getString(2));
			  mediaList.add(m);
		  }
	  } catch(Exception e) {
		  Helper.sendException(context,e);
	  }
	  finally {
		  try {
			  cur.close();
		  } catch(Exception exc) {}
	  }
	  return mediaList;		  
  }
  
  
  /**
   * Takes column 1 of the cursor, the playlist name, and passes each value through
   * Playlist.replacePlaylistName with the given texts, keeping the cursor's order.
   */
  public String[] getPlaylistNameArray(Cursor cursor, int arrayNumber, Texte t) throws SQLException {
		
	    ArrayList<String> outList = new ArrayList<String>();
		String[] retval = cursorToArray(cursor, 1);
		String name;
		for(int i = 0; i < retval.length; i++) {
			name = retval[i];
			outList.add(Playlist.replacePlaylistName(name, t));
		}
		retval = outList.toArray(new String[outList.size()]);
		return retval;	  
	  }
  
  @Override
  protected void checkTables() {
	  // ist nicht implementiert
  }
  
 /**
  * Values of currentplaylist's type column. MEDIA and SERVER mark queued entries, POS holds the
  * current position in its sortid, and RADIO holds the active station.
  */
 public enum CurrentPlaylistType	{
   MEDIA, MAX, POS, RADIO, SERVER
 }  
 /**
  * Offsets that getCurrentPlaylistEntry applies to the POS sortid: +1, -1 or none.
  */
 public enum CurrentPlaylistPosition { NEXT, PREV, CURRENT}

}
