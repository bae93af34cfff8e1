/*
 * Mutable holder of check, speed, station, space, restart and show-count state that starts from
 * fixed defaults and is read and changed through plain accessors. toJson turns the current values
 * of all fields into one JSON string with Gson.
 */
package com.daldemex.player.helper.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppTest {
    private long lastCheck = 0;
    private boolean speedTest = true;
    private double speedTotal = 1000000.;
    private String url = "";
    private boolean stationOK = true;
    /**
     * The L suffix is required because the default is above the int maximum of 2147483647.
     */
    private long space = 10000000000L;
    private int restart = 0;
    private int showCount = 0;

    public long getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
    }

    public boolean isSpeedTest() {
        return speedTest;
    }

    public void setSpeedTest(boolean speedTest) {
        this.speedTest = speedTest;
    }

    public double getSpeedTotal() {
        return speedTotal;
    }

    public void setSpeedTotal(double speedTotal) {
        this.speedTotal = speedTotal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStationOK() {
        return stationOK;
    }

    public void setStationOK(boolean stationOK) {
        this.stationOK = stationOK;
    }

    public long getSpace() {
        return space;
    }

    public void setSpace(long space) {
        this.space = space;
    }

    public int getRestart() {
        return restart;
    }

    public void setRestart(int restart) {
        this.restart = restart;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /**
     * Builds on the current value, unlike setRestart: a fresh instance goes from 0 to 1, and a
     * second call gives 2.
     */
    public void incrRestart(){
        restart++;
    }

    public String toJson()
    {
        GsonBuilder builder = new GsonBuilder();
        // The date pattern only affects fields of type Date.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Gson gson = builder.create();
        // Gson reads the fields by reflection, so a fresh instance yields url as an empty string
        // and speedTotal as 1000000.0, beside the other defaults.
        return gson.toJson(this);
    }
}
