package com.daldemex.player.server.entities;

import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.MediaEntryView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds artist fields read from a server and turns an artist into a list entry of type
 * SERVER_ARTIST, labelled with its name, and into a search key. Song and Album embed the same "AR"
 * key built from their artistid.
 */
public class Artist extends Media implements Serializable
{
  private String          name;
  private String          songs;
  private String           albums;
  private ArrayList<Long> tagids;
  private String           rating;
  private String preciserating;

 

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getSongs()
  {
    return songs;
  }

  public void setSongs(String songs)
  {
    this.songs = songs;
  }

  public String getAlbums()
  {
    return albums;
  }

  public void setAlbums(String albums)
  {
    this.albums = albums;
  }

  public ArrayList<Long> getTagids()
  {
    return tagids;
  }

  public void setTagids(ArrayList<Long> tagids)
  {
    this.tagids = tagids;
  }

  public String getRating()
  {
    return rating;
  }

  public void setRating(String rating)
  {
    this.rating = rating;
  }



  /**
   * @return the preciserating
   */
  public String getPreciserating()
  {
    return preciserating;
  }



  /**
   * @param preciserating the preciserating to set
   */
  public void setPreciserating(String preciserating)
  {
    this.preciserating = preciserating;
  }
 
  public MediaEntryView.MediaEntry toMediaEntry()
  {
    MediaEntryView.MediaEntry me = new MediaEntryView.MediaEntry();
    me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ARTIST);
    // The long id is narrowed to int for the entry.
    me.setId((int) id);
    me.setText(getName());
    return me;
  }
  
  public void initSearchtext()
  {
    // Example before normalization: title "Bob", server SUB (shortname "ca") and entryid 3 give
    // "BobARca3AR". The same block appears in a song's or album's text when its artistid is 3.
    searchText = Helper.normalizeSearch(title + "AR" + server.getShortname() + entryid + "AR");
  }

}
