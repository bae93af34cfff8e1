/*
 * Mutable record of playback, stream, schedule and sync state, written whole to JSON by toJson and
 * kept in the database by TimestampDbAdapter. Some setters keep paired flags consistent:
 * setMediastop and setFmstop set the matching running flag to the opposite value, setFmstop also
 * clears ffmpegRunning, and setScheduleRunning resets scheduleInit. The two retry checks change
 * ffmpegRetry as a side effect, counting up to MAX_FFMPEG_RETRY or resetting it to zero.
 * isSyncLock compares lastsync with the current time. The counter change from a check survives
 * only if the object is persisted afterwards.
 */
package com.daldemex.player.fm.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;

public class Timestamp {
    /**
     * This is a non-static field, so Gson writes it into the JSON together with the state fields.
     */
    private final int MAX_FFMPEG_RETRY = 2;
    /**
     * Defaults to true; TimestampDbAdapter.getTimestamp sets it to false when a stored record
     * cannot be read.
     */
    private boolean validJson = true;
    /**
     * Defaults to the time the object is created.
     */
    private Date lastupdate         = Calendar.getInstance().getTime();
    private String url              = "";
    private String name             = "";
    private String title            = "";
    private long duration                = 0;
    private long kb                      = 0;
    private long sleeptime               = 0;
    private long scheduletime            = 0;
    private boolean mediarunning         = false;
    /**
     * The stop flags default to true and the running flags to false, so a fresh instance describes
     * nothing playing.
     */
    private boolean mediastop            = true;
    private boolean fmrunning            = false;
    private boolean fmstop               = true;
    private String ffmpegUrl        = "";
    private boolean ffmpegRunning    = false;
    private boolean ffmpegKill       = false;
    /**
     * Epoch milliseconds, since isFfmpegRetry subtracts it from the current Calendar time in
     * milliseconds.
     */
    private long lastffmpeg              = 0;
    private int ffmpegRetry              =  0;
    /**
     * Epoch milliseconds, compared against the current time by isSyncLock.
     */
    private long lastsync                = 0;
    private boolean sleepsave            = false;
    private boolean scheduleRunning      =  false;

    private boolean scheduleInit          = false;
    private String proxyPort        = "";
    private String sessionid        = "";
    private String routeid          = "";
    private long lastremote              = 0;
    private String coverUrl         = "";

    public Date getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public long getScheduletime() {
        return scheduletime;
    }

    public void setScheduletime(long scheduletime) {
        this.scheduletime = scheduletime;
    }

    public long getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(long sleeptime) {
        this.sleeptime = sleeptime;
    }

    public boolean isMediarunning() {
        return mediarunning;
    }

    public void setMediarunning(boolean mediarunning) {
        this.mediarunning = mediarunning;
    }

    public boolean isMediastop() {
        return mediastop;
    }

    public void setMediastop(boolean mediastop) {
        this.mediastop = mediastop;
        // After this call mediarunning is always the inverse of mediastop. setMediarunning does
        // not touch mediastop, so calling it alone can leave the two equal.
        mediarunning = !mediastop;
    }

    public boolean isFmrunning() {
        return fmrunning;
    }

    public void setFmrunning(boolean fmrunning) {
        this.fmrunning = fmrunning;
    }

    public boolean isFfmpegKill() {
        return ffmpegKill;
    }

    public void setFfmpegKill(boolean ffmpegKill) {
        this.ffmpegKill = ffmpegKill;
    }

    public boolean isFmstop() {
        return fmstop;
    }

    public void setFmstop(boolean fmstop) {
        this.fmstop = fmstop;
        this.fmrunning = !fmstop;
        // ffmpegRunning is cleared whether fmstop is set to true or false.
        ffmpegRunning = false;
    }


    public long getLastffmpeg() {
        return lastffmpeg;
    }

    public void setLastffmpeg(long lastffmpeg) {
        this.lastffmpeg = lastffmpeg;
    }

    public boolean isFfmpegRunning() {
        return ffmpegRunning;
    }

    public void setFfmpegRunning(boolean ffmpegRunning) {
        this.ffmpegRunning = ffmpegRunning;
    }

    public int getFfmpegRetry() {
        return ffmpegRetry;
    }

    public void setFfmpegRetry(int ffmpegRetry) {
        this.ffmpegRetry = ffmpegRetry;
    }


    public String getFfmpegUrl() {
        return ffmpegUrl;
    }

    public void setFfmpegUrl(String ffmpegUrl) {
        this.ffmpegUrl = ffmpegUrl;
    }

    /**
     * Returns true and increments ffmpegRetry while ffmpegKill is set and fewer than
     * MAX_FFMPEG_RETRY retries have been counted; otherwise it resets the counter to 0 and returns
     * false. With ffmpegKill set, successive calls go from 0 to 1 and return true, from 1 to 2 and
     * return true, and then at 2 return false and reset to 0, so the cycle repeats.
     */
    public boolean isFfmpegKillRetry(){
        boolean retry = false;
        if (ffmpegKill && ffmpegRetry < MAX_FFMPEG_RETRY){
            if (ffmpegRetry < MAX_FFMPEG_RETRY) {
                ffmpegRetry = ffmpegRetry+1;
            }
            retry = true;
        }else{
            // The counter is also reset when ffmpegKill is false.
            ffmpegRetry = 0;
        }
        return retry;
    }


    /**
     * Like isFfmpegKillRetry, but it requires ffmpegRunning and a lastffmpeg less than 50 seconds
     * old. With lastffmpeg 30 s ago and a count of 0, it returns true and the count becomes 1.
     * With lastffmpeg 60 s ago, it returns false and resets the count to 0.
     */
    public boolean isFfmpegRetry(){
        boolean retry = false;
        if (ffmpegRunning && ffmpegRetry < MAX_FFMPEG_RETRY && (Calendar.getInstance().getTimeInMillis() - lastffmpeg) < 50*1000){
            if (ffmpegRetry < MAX_FFMPEG_RETRY) {
                ffmpegRetry = ffmpegRetry+1;
                setFfmpegRetry(ffmpegRetry);
            }
            retry = true;
        }else{
            ffmpegRetry = 0;
        }
        return retry;
    }

    public long getLastsync() {
        return lastsync;
    }

    public void setLastsync(long lastsync) {
        this.lastsync = lastsync;
    }

    public boolean isSyncLock() {
        // The lock holds while lastsync is at most two minutes (120000 ms) old. At 90 s ago it
        // returns true, and with the default lastsync of 0 it returns false. A lastsync in the
        // future gives a negative difference, which also counts as locked.
        if (Calendar.getInstance().getTimeInMillis() - lastsync > 2*60*1000) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isSleepsave() {
        return sleepsave;
    }

    public void setSleepsave(boolean sleepsave) {
        this.sleepsave = sleepsave;
    }

    public boolean isScheduleRunning() {
        return scheduleRunning;
    }

    public void setScheduleRunning(boolean scheduleRunning) {
        // scheduleInit is cleared on every call, whether scheduling is being started or stopped.
        scheduleInit = false;
        this.scheduleRunning = scheduleRunning;
    }

    public boolean isScheduleInit() {
        return scheduleInit;
    }

    public void setScheduleInit(boolean scheduleInit) {
        this.scheduleInit = scheduleInit;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getRouteid() {
        return routeid;
    }

    public void setRouteid(String routeid) {
        this.routeid = routeid;
    }

    public long getLastremote() {
        return lastremote;
    }

    public void setLastremote(long lastremote) {
        this.lastremote = lastremote;
    }

    public String getCoverUrl(){
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl){
        this.coverUrl = coverUrl;
    }

    public boolean isValidJson() {
        return validJson;
    }

    public void setValidJson(boolean validJson) {
        this.validJson = validJson;
    }


    public String toJson() {
        // The pattern writes dates with a numeric zone offset and must match the parser in
        // TimestampDbAdapter.getTimestamp.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);

    }
}
