/*
 * Holds one user's settings for one server: credentials, auth token details, an optional URL, a
 * visibility flag and the times of the last updates. toJson writes every field through Gson with a
 * fixed date pattern. ServerPreferenceDbAdapter stores that JSON and parses it back with the same
 * pattern, so any field added here is persisted automatically.
 */
package com.daldemex.player.server.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

/*
 * Entitaet zur Speicherung der individuellen Serverpraeferenzen
 * diese Eigenschaften gelten immer nur fuer einen Benutzer
 * 
 * 
 */
public class ServerPreference implements Serializable
{

  /**
   * Update times start at the epoch (Date(0)) rather than null, so a new preference always carries
   * a date.
   */
  private Date lastAuthUpdate = new Date(0);
  private Date lastSongUpdate = new Date(0);
  private Date lastAlbumUpdate = new Date(0);
  private Date lastArtistUpdate = new Date(0);
  private Date lastTagUpdate = new Date(0);

  /**
   * Defaults to "", and ServerPreferenceDbAdapter.persist skips preferences whose user is empty.
   */
  private String user = ""; // anwendernarne, - notwendig fuer convinient
  private String hash = ""; // ist das gleiche wie das Password, aber hash Wert
  private String authToken = "";
  private String authParaName = ""; // der Name des Parameters fuer den Token
  private String url = null; // es kann sein, dass wir die Server URL anders brauchen
  private boolean show = true;

  /**
   * Defaults to AMP until setServer is called.
   */
  private Server server = Server.AMP; // der Server

  public String getUser()
  {
    return user;
  }

  public void setUser(String userName)
  {
    user = userName;
  }

  public String getHash()
  {
    return hash;
  }

  public void setHash(String hash)
  {
    this.hash = hash;
  }

  public Date getLastAuthUpdate()
  {
    return lastAuthUpdate;
  }

  public void setLastAuthUpdate(Date lastAuthUpdate)
  {
    this.lastAuthUpdate = lastAuthUpdate;
  }

  public Date getLastSongUpdate()
  {
    return lastSongUpdate;
  }

  public void setLastSongUpdate(Date lastSongUpdate)
  {
    this.lastSongUpdate = lastSongUpdate;
  }

  public Date getLastAlbumUpdate()
  {
    return lastAlbumUpdate;
  }

  public void setLastAlbumUpdate(Date lastAlbumUpdate)
  {
    this.lastAlbumUpdate = lastAlbumUpdate;
  }

  public Date getLastTagUpdate()
  {
    return lastTagUpdate;
  }

  public void setLastTagUpdate(Date lastTagUpdate)
  {
    this.lastTagUpdate = lastTagUpdate;
  }

  public Date getLastArtistUpdate()
  {
    return lastArtistUpdate;
  }

  public void setLastArtistUpdate(Date lastArtistUpdate)
  {
    this.lastArtistUpdate = lastArtistUpdate;
  }

  public Server getServer()
  {
    return server;
  }

  public void setServer(Server server)
  {
    this.server = server;
  }

  public String getAuthToken()
  {
    return authToken;
  }

  public void setAuthToken(String authToken)
  {
    this.authToken = authToken;
  }
  
  public String getAuthParaName()
  {
    return authParaName;
  }
  
  public void setAuthParaName(String authParaName)
  {
    this.authParaName = authParaName;
  }
  
  public String getAuthParameter()
  {
    // Example: authParaName "auth" and token "abc" give "auth=abc"; a null or empty name gives ""
    // whatever the token is.
    if ((authParaName == null) || (authParaName.length() == 0))
      return "";
    else
      return authParaName + "=" + authToken;
  }
  
  public String getUrl()
  {
    if ((url != null) && (url.length() > 0) && (!url.endsWith("/")))
      return url + "/";
    else
      return url;
  }
  


  
  public boolean isShow()
  {
    return show;
  }
  

  public void setShow(boolean show)
  {
    this.show = show;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public String toJson()
  {
    // Gson reads the fields directly, so the JSON holds the raw url and the hash and auth token as
    // well.
    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    return gson.toJson(this);
  }
}
