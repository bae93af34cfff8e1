/*
 * Serializable data holder for server media, with Gson output and a mapping to the list-row type
 * MediaEntryView.MediaEntry. toMediaEntry picks the row kind from entryTyp, copies the id and
 * shows the title.
 */
package com.daldemex.player.server.entities;

import com.daldemex.player.media.entities.MediaEntryView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * A media of a server (song, album, artist), stored as JSON in the table mediaserver. The entryid
 * is the id on the server; the url is kept without the auth parameter, which is added when the
 * media is read.
 */
public class Media implements Serializable
{
  protected long      id;
  protected String    entryid;
  protected String    user;
  protected Server    server;
  protected EntryType entryTyp;
  /**
   * Empty, not null, where nothing sets it (a local file's album and artist).
   */
  protected String    title = "";
  protected String    url;
  /**
   * This class has no setter for it; the field is protected, so subclasses can assign it.
   */
  protected String    searchText;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getEntryid()
  {
    return entryid;
  }

  public void setEntryid(String entryid)
  {
    this.entryid = entryid;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public Server getServer()
  {
    return server;
  }

  public void setServer(Server server)
  {
    this.server = server;
  }

  public EntryType getEntryTyp()
  {
    return entryTyp;
  }

  public void setEntryTyp(EntryType entryTyp)
  {
    this.entryTyp = entryTyp;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getSearchText()
  {
    return searchText;
  }

  /**
   * Same date format as the adapter reads it with.
   */
  public String toJson()
  {
    // None of the fields declared here is a Date, so the pattern only matters for Date fields
    // reached through subclasses or the Server object.
    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    return gson.toJson(this);
  }

  /**
   * Song, Album and Artist give their own entry; this one shows the title.
   */
  public MediaEntryView.MediaEntry toMediaEntry()
  {
    MediaEntryView.MediaEntry me = new MediaEntryView.MediaEntry();
    // Any type other than ALBUM or ARTIST, null included, becomes a song row.
    if (entryTyp == EntryType.ALBUM)
      me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ALBUM);
    else if (entryTyp == EntryType.ARTIST)
      me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ARTIST);
    else
      me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_SONG);
    // The long id is narrowed to int. Values above Integer.MAX_VALUE wrap, e.g. 2^31 becomes
    // -2147483648.
    me.setId((int) id);
    // Goes through getTitle, so a subclass that overrides it controls the row text.
    me.setText(getTitle());
    return me;
  }
}
