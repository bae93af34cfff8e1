package com.daldemex.player.server.entities;

import java.io.Serializable;

/*
 * Entitaet zur Speicherung der individuellen Serverpraeferenzen fuer ampache
 * diese Eigenschaften gelten immer nur fuer einen Benutzer
 * 
 * 
 */
public class AmpachePreference extends ServerPreference implements Serializable
{

}
