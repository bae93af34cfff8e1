package com.daldemex.player.server.entities;

/**
  * Kennzeichnung der Verzeichniseintrag Typen    
  * 
  *
  */
public enum EntryType {ALBUM,SONG,TAG,PLAYLIST,ARTIST,PREF,SEARCH}
