/*
 * Sync bookkeeping for a record: an id, a state from SyncState and a last update time.
 */
package com.daldemex.player.entities;

import java.util.Date;

public class SyncDB {
    /**
     * Zero until an id is assigned through setSyncid.
     */
    private long syncid = 0L;
    private SyncState syncState = SyncState.LOCAL;
    /**
     * Starts at the epoch origin, so any real update time compares as later.
     */
    private Date lastupdate = new Date(0);

    public enum SyncState {
        ACTIVE, DELETED, LOCAL, LOCAL_INVALID, LOCAL_UPDATED, LOCAL_DELETED, DBSYNCHRONIZED, SYNCHRONIZED
    }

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

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

}
