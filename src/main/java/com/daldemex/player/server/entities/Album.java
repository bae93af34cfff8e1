/*
 * Holds album fields read from a server and turns an album into a list entry of type SERVER_ALBUM,
 * labelled with its name, and into a search key. initSearchtext combines the inherited title,
 * server and entryid with artistid into one marked string, so a search can hit the album by its
 * own key or by its artist's key.
 */
package com.daldemex.player.server.entities;

import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.MediaEntryView;

import java.io.Serializable;
import java.util.ArrayList;

public class Album extends Media implements Serializable
{
  private String                     name;
  private ArrayList<Long>            tagids;
  private String                     art;
  /**
   * Links the album to its artist; this value feeds the "AR" segment of the search text, which has
   * the same shape as the Artist key.
   */
  private long                       artistid;
  private String                     rating;
  private String year;
  private String tracks;
  private String disk;
  private String preciserating;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public ArrayList<Long> getTagids()
  {
    return tagids;
  }

  public void setTagids(ArrayList<Long> tagids)
  {
    this.tagids = tagids;
  }

  public String getArt()
  {
    return art;
  }

  public void setArt(String art)
  {
    this.art = art;
  }

  public long getArtistid()
  {
    return artistid;
  }

  public void setArtistid(long artistid)
  {
    this.artistid = artistid;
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
   * @return the year
   */
  public String getYear()
  {
    return year;
  }

  /**
   * @param year the year to set
   */
  public void setYear(String year)
  {
    this.year = year;
  }

  /**
   * @return the tracks
   */
  public String getTracks()
  {
    return tracks;
  }

  /**
   * @param tracks the tracks to set
   */
  public void setTracks(String tracks)
  {
    this.tracks = tracks;
  }

  /**
   * @return the disk
   */
  public String getDisk()
  {
    return disk;
  }

  /**
   * @param disk the disk to set
   */
  public void setDisk(String disk)
  {
    this.disk = disk;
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
    me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_ALBUM);
    // The long id is narrowed to int for the entry.
    me.setId((int)id);
    me.setText(getName());
    return me;
  }
  
  public void initSearchtext()
  {
    // Example before normalization: title "Blue", server AMP (shortname "aa"), entryid 12 and
    // artistid 7 give "BlueALaa12ALARaa7AR". Song builds its "AL…AL" block the same way from
    // albumid, so an album and its songs share that marker.
    searchText = Helper.normalizeSearch(title + "AL" + server.getShortname() + entryid + "AL" + "AR" + server.getShortname() + artistid + "AR");
  }

}
