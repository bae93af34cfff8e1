/*
 * Stores one JSON-serialized ServerPreference per server and user in the SQLite table serverpref,
 * which has the columns user, server and json. Reads parse the json column back through Gson with
 * the same date pattern that ServerPreference.toJson writes, so the two patterns must stay in
 * step. persist replaces a row by deleting and then inserting, and deleteUser removes rows.
 * checkTables probes the table and rebuilds it empty when the probe fails. getInstance hands out
 * an adapter already opened through the inherited open.
 */
package com.daldemex.player.server.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.fm.db.BaseDbAdapter;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.server.entities.Server;
import com.daldemex.player.server.entities.ServerPreference;

import java.util.ArrayList;
import java.util.List;

public class ServerPreferenceDbAdapter extends BaseDbAdapter
{
  /**
   * Each call builds and opens a new adapter; nothing is cached, so every caller gets its own
   * instance.
   */
  public static ServerPreferenceDbAdapter getInstance(Context context)
  {
    ServerPreferenceDbAdapter db = new ServerPreferenceDbAdapter();
    db.open(context);
    return db;
  }
  
  public ServerPreferenceDbAdapter()
  {
  }


  /**
   * gibt die ServerPreferenz dieses Servers zurueck
   */
  public ServerPreference getServerPreference(Server server)
  {
    // Without a user, the lookup filters only by server and takes the first matching row.
    return getServerPreference(server, null);
  }

  /**
   * gibt die Liste der aktuell definierten Server Verbindungen zurueck
   */
  public List<ServerPreference> getServerPreferences()
  {
    // Collects every stored preference across all servers and users, in whatever order the query
    // yields, since there is no ordering clause.
    List<ServerPreference> list = new ArrayList<ServerPreference>();
    String sqlString = "select json " + " from serverpref ";
    Cursor cursor = null;
    try
    {
      cursor = obvizoDB.rawQuery(sqlString, null);
      while (cursor.moveToNext())
      {
        String json = cursor.getString(0);
        // Same date pattern as ServerPreference.toJson; with a different pattern, stored dates
        // would not parse back.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        ServerPreference t = gson.fromJson(json, ServerPreference.class);
        list.add(t);
      }
    }
    catch (Exception e)
    {
      // If a row fails to parse, the error is logged and the list gathered so far is returned;
      // later rows are not read.
      Log.e("error", "Fehler", e);
    }
    finally
    {
      try
      {
        cursor.close();
      }
      catch (Exception e)
      {
        Log.e("error", "Fehler", e);
      }
    }
    return list;
  }
  
  /**
   * gibt die Preferenz des angegebenen Benutzers zurueck
   * 
   * @param server - der Server
   * @param user - der angegebene Benutzer, darf null sein
   */
  public ServerPreference getServerPreference(Server server, String user)
  {
    ServerPreference defaultPreference = new ServerPreference();
    // The server is matched on its enum name, for example "AMP", which is the value persist
    // writes.
    String sqlString = "select json " + " from serverpref " + "  where server = '" + server.name() + "' ";
    String[] args = null;
    
    // Only when a user is given is the filter narrowed further, with the user bound as a query
    // parameter.
    if (user != null)
    {
      sqlString += "  and user = ? ";
      args = new String[] { user };
    }
    
    Cursor cursor = null;
    try
    {
      cursor = obvizoDB.rawQuery(sqlString, args);
      cursor.moveToFirst();

      // When no row matches, moveToFirst returns false and this read throws, which sends control
      // to the catch below.
      String json = cursor.getString(0);
      final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
      return gson.fromJson(json, ServerPreference.class);
    }
    catch (Exception e)
    {
      Log.e("error", "Fehler", e);
      // The fallback is a fresh preference with default fields, tagged with the requested server
      // and user; the user may be null here.
      defaultPreference.setServer(server);
      defaultPreference.setUser(user);
      
      return defaultPreference;
    }
    finally
    {
      try
      {
        cursor.close();
      }
      catch (Exception e)
      {
        Log.e("error", "Fehler", e);
      }
    }
  }

  
  /**
   * speichert die individuelle Preferenz fuer einen Benutzer auf einem Server 
   * 
   * @param pref - die Gespeichert werden soll
   */
  public void persist(ServerPreference pref)
  {
    // Only preferences with a non-empty user are written; the default "" user is skipped without
    // any log.
    if ((pref != null) && (pref.getUser() != null) && (pref.getUser().length() != 0))
    {
      try
      {
        // Deleting first makes the following insert replace the stored row for this server and
        // user. The two steps run in separate try blocks, so the insert is still attempted when
        // the delete fails.
        obvizoDB.execSQL("delete from serverpref  " + " where server = '" + pref.getServer().name() + "'   and user = ? ", new Object[] { pref.getUser() });
      }
      catch (Exception e)
      {
        Log.e("error", "xxxxxxxxxxxxxxxxx", e);
      }
      try
      {
        // The whole preference, including hash and auth token, goes into the json column via
        // toJson.
        obvizoDB.execSQL("insert into serverpref (server,user,json)  values " + "  (" + addQuotes(pref.getServer().name()) + "," + addQuotes(pref.getUser()) + "," + addQuotes(pref.toJson()) + " )");
      }
      catch (Exception e)
      {
        Log.e("error", "xxxxxxxxxxxxxxxxx", e);
      }
    }
  }
  
  /**
   * loescht einen beliebigen Anwender und alle seine Auspraegungen
   * 
   * @param serverType - der Servertyp des zu loeschenden Anwenders
   * @param user - der Name des zu loeschenden Anwenders
   */
  public void deleteUser(Server serverType, String user)
  {
    try
    {
      // With a null user, every row for that server type is deleted.
      String sql = "delete from serverpref  " + " where server = '" + serverType.name() + "' ";

      if (user != null)
      {
        sql += "  and user = ? ";
        obvizoDB.execSQL(sql, new Object[] { user });
      }
      else
        obvizoDB.execSQL(sql);
    }
    catch (Exception e)
    {
      Log.e("error", "xxxxxxxxxxxxxxxxx", e);
    }
  }
  
  @Override
  protected void checkTables()
  {
    Cursor cursor = null;
    try
    {
      // Selecting the three expected columns makes the probe fail when the table is missing or
      // lacks any of them.
      String sqlString = "select count(*)" + " from " + " (select user,server,json" + " from serverpref" + ") ";

      cursor = obvizoDB.rawQuery(sqlString, null);
      cursor.moveToFirst();
      cursor.getInt(0);
    }
    catch (Exception e1)
    {
      // On failure the problem is reported, then the table is dropped and recreated empty, so all
      // stored preferences are lost.
      Helper.sendException(context, e1);

      try
      {
        // Drop errors are ignored because the table may not exist at all.
        obvizoDB.execSQL("drop table serverpref");
      }
      catch (Exception e)
      {
      }

      try
      {
        obvizoDB.execSQL("create table serverpref " + " ( " + " user text not null," + "    server text not null," + "    json text " + ")");
      }
      catch (Exception e)
      {
        Log.e("error", "error", e);
      }
    }
    finally
    {
      try
      {
        cursor.close();
      }
      catch (Exception e)
      {
      }
    }
  }

}
