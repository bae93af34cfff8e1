package com.daldemex.player.server.entities;

import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.MediaEntryView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds song fields read from a server and turns a song into a list entry of type SERVER_SONG,
 * labelled with its title, and into a search key. The key carries the song's own "SG" marker plus
 * the same album and artist markers that Album and Artist build for themselves.
 */
public class Song extends Media implements Serializable
{
  /**
   * Feeds the "AL" segment of the search text, matching the key Album builds from its entryid.
   */
  private long                       albumid;
  private ArrayList<Long>            tagids;
  private String                     art;
  private long                       artistid;
  private String                     rating;
  private String                     time;
  private String                     size;

  public String getTime()
  {
    return time;
  }

  public void setTime(String time)
  {
    this.time = time;
  }

  public ArrayList<Long> getTagids()
  {
    return tagids;
  }

  public void setTagids(ArrayList<Long> tagids)
  {
    this.tagids = tagids;
  }

  public long getAlbumid()
  {
    return albumid;
  }

  public void setAlbumid(long albumid)
  {
    this.albumid = albumid;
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

  public String getSize()
  {
    return size;
  }

  public void setSize(String size)
  {
    this.size = size;
  }

  public MediaEntryView.MediaEntry toMediaEntry()
  {
    MediaEntryView.MediaEntry me = new MediaEntryView.MediaEntry();
    me.setEntryTyp(MediaEntryView.MediaEntry.EntryTyp.SERVER_SONG);
    me.setId((int) id);
    // Unlike Album and Artist, which use their own name field, the label comes from the inherited
    // title.
    me.setText(getTitle());
    return me;
  }
  
  public void initSearchtext()
  {
    // Example before normalization: title "Go", server AMP ("aa"), entryid 5, albumid 12 and
    // artistid 7 give "GoSGaa5SGALaa12ALARaa7AR".
    searchText = Helper.normalizeSearch(title + "SG" + server.getShortname() + getEntryid() + "SG" + "AL" + server.getShortname() + albumid + "AL" + "AR" +server.getShortname() + artistid + "AR");
  }

}
