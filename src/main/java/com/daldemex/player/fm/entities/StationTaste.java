/*
 * Data holder that links a station id to a taste id and a speak text, and has its own long id. The
 * sync id, sync state and last-update date come from SyncDB.
 */
package com.daldemex.player.fm.entities;

/**
 * Station taste entity class
 */
public class StationTaste extends SyncDB {

    private long id;
    private int stationid;
    private int stationTasteid;
    private String speaktext;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStationid() {
        return stationid;
    }

    public void setStationid(int stationid) {
        this.stationid = stationid;
    }

    public int getStationTasteid() {
        return stationTasteid;
    }

    public void setStationTasteid(int stationTasteid) {
        this.stationTasteid = stationTasteid;
    }

    public String getSpeaktext() {
        return speaktext;
    }

    public void setSpeaktext(String speaktext) {
        this.speaktext = speaktext;
    }
}
