/*
 * Holds the state the radio player reports for the running station as plain fields with getters
 * and setters and no logic of its own. Nothing here checks or derives a value, so callers decide
 * the units and how null is handled.
 */
package com.daldemex.player.fm.entities;

import java.util.Calendar;

/**
 * What the radio player shows of the running station: name, stream title, url, the time played in
 * ms, the kB read and when this was last updated. TimestampHelper.setFMDuration/getFMDuration
 * copy it to and from Timestamp (the title is not kept there).
 */
public class Duration {

    private String name;
    private String title;
    private String url;
    private long duration;
    private long kb;
    /**
     * Null until a caller sets it. The getter hands back the same Calendar object, so changing it
     * through the getter changes this entry as well.
     */
    private Calendar lastupdate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getKb() {
        return kb;
    }

    public void setKb(long kb) {
        this.kb = kb;
    }

    public Calendar getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(Calendar lastupdate) {
        this.lastupdate = lastupdate;
    }
}
