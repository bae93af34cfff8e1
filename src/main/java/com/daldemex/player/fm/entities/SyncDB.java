/*
 * Base class holding the synchronization fields that entities share: a numeric sync id, a
 * SyncState and a last-update date. A new instance starts with sync id 0, state LOCAL and
 * lastupdate at the epoch, new Date(0). This makes an untouched entity older than any real update
 * date.
 */
package com.daldemex.player.fm.entities;

import java.util.Date;

/**
 * Base class for synchronized entities
 */
public class SyncDB {


    //********************
    // Properties
    //********************
    private long syncid = 0;
    private SyncState syncState = SyncState.LOCAL;
    /**
     * The epoch default keeps this value non-null until a setter replaces it.
     */
    private Date lastupdate = new Date(0);


    //********************
    // Sync Enum
    //********************
    public enum SyncState {
        ACTIVE,
        DELETED,
        LOCAL,
        LOCAL_INVALID,
        LOCAL_UPDATED,
        LOCAL_DELETED,
        DBSYNCHRONIZED,
        SYNCHRONIZED
    }



    //********************
    // Properties Getter/Setter
    //********************
    public long getSyncid() {
        return syncid;
    }

    public void setSyncid(long syncid) {
        this.syncid = syncid;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public Date getLastupdate() {
        return lastupdate;
    }

    /**
     * Stores the reference exactly as given, so null is accepted and returned by the getter.
     */
    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }
}
