package com.daldemex.player.server.entities;

/*
 * Definition der unterschiedlichen Server, die unterstuetzt werden 
 * 
 * 
 */
public enum Server
{
  AMP("aa"), // Ampache Server
  LOCAL("ba"), // Andriod Server, der MediaScanner der Musik auf dem Laufwerk
  SUB("ca"), // Subsonic Server (http://www.subsonic.org)
  DRIVE("da"); // ein Laufwerk im www (Google Drive, ...)
  
  /**
   * The two-letter code prefixes ids in search text. The serverpref table stores name(), so
   * renaming a constant orphans its rows.
   */
  private String shortname;
  
  public String getShortname()
  {
    return shortname;
  }

  private Server(String s)
  {
    shortname = s;
  }
}
