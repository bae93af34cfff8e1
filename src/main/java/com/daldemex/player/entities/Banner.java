/*
 * Holds the timing and counter state that decides when a banner may show, hide or accept a click,
 * and persists it as JSON. The time checks compare the current clock in milliseconds against
 * stored timestamps plus the static durations. toJSON writes the same keys that the JSONObject
 * constructor reads back, so a saved banner round-trips.
 */
package com.daldemex.player.entities;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

public class Banner {

    /**
     * These durations and the show limit are static and non-final, so changing one alters the
     * checks of every Banner at once.
     */
    public static long INITIAL_DURATION = 1000L; // in milliseconds
    public static long HIDE_DURATION = 1000L; // in milliseconds
    public static long BLOCK_DURATION = 1000L; // in milliseconds
    public static int MAX_SHOW = 5;

    private BannerState bannerState;
    private long lastBannerClick;
    private long initialStart;
    private long lastHideBanner;
    private int bannerCounter;
    private boolean activated;
    private int fullCounter=0;

    public enum BannerState {
        FIRSTCALL,INITIAL, SHOW, HIDE, SHOW_AGAIN
    }

    public Banner() {
        bannerState = BannerState.FIRSTCALL;
        initialStart = Calendar.getInstance().getTimeInMillis();
        // Places the last click one block period in the past, so validClick turns true as soon as
        // the clock moves past construction time.
        lastBannerClick = Calendar.getInstance().getTimeInMillis() - BLOCK_DURATION;
        lastHideBanner = Calendar.getInstance().getTimeInMillis();
        activated = true;
        bannerCounter = 0;
        fullCounter =0;
    }


    public Banner(JSONObject jso) {
        try {
            // optLong and optInt yield 0 for missing keys, and a missing state defaults to INITIAL
            // rather than FIRSTCALL.
            lastBannerClick = jso.optLong("lastBannerClick");
            initialStart = jso.optLong("initialStart");
            lastHideBanner = jso.optLong("lastHideBanner");
            bannerCounter = jso.optInt("bannerCounter");
            fullCounter = jso.optInt("fullCounter");
            activated = jso.optBoolean("activated", true);
            bannerState = BannerState.valueOf(jso.optString("bannerState", BannerState.INITIAL.name()));
        } catch (Exception e) {
            // Reached when the stored state name matches no constant, as valueOf then throws, or
            // when jso is null; every field is reset, overwriting any already read.
            bannerState = BannerState.FIRSTCALL;
            initialStart = Calendar.getInstance().getTimeInMillis();
            lastBannerClick = Calendar.getInstance().getTimeInMillis() - BLOCK_DURATION;
            lastHideBanner = Calendar.getInstance().getTimeInMillis();
            bannerCounter = 0;
            fullCounter = 0;
            activated = true;
        }
    }

    public BannerState getBannerState() {
        return bannerState;
    }

    public void setBannerState(BannerState bannerState) {
        this.bannerState = bannerState;
    }

    public long getLastBannerClick() {
        return lastBannerClick;
    }

    public void setLastBannerClick(long lastBannerClick) {
        this.lastBannerClick = lastBannerClick;
    }

    public long getInitialStart() {
        return initialStart;
    }

    public void setInitialStart(long initialStart) {
        this.initialStart = initialStart;
    }

    public long getLastHideBanner() {
        return lastHideBanner;
    }

    public void setLastHideBanner(long lastHideBanner) {
        this.lastHideBanner = lastHideBanner;
    }

    public int getBannerCounter() {
        return bannerCounter;
    }

    public void setBannerCounter(int bannerCounter) {
        this.bannerCounter = bannerCounter;
    }

    public int getFullCounter() {
        return fullCounter;
    }

    public void setFullCounter(int fullCounter) {
        this.fullCounter = fullCounter;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isInitial() {
        // Inclusive bound: with initialStart 10000 and INITIAL_DURATION 1000 this holds up to and
        // including 11000.
        return Calendar.getInstance().getTimeInMillis() <= (initialStart + INITIAL_DURATION);
    }

    public boolean isShow() {
        return Calendar.getInstance().getTimeInMillis() > (lastHideBanner + HIDE_DURATION);
    }

    public boolean validClick() {
        return Calendar.getInstance().getTimeInMillis() > (lastBannerClick + BLOCK_DURATION);
    }

    public void incrBannerCounter() {
        bannerCounter += 1;
    }

    public String clicksLeftString(String intext) {
        // The placeholders are matched as regular expressions; with MAX_SHOW 5 and bannerCounter
        // 2, "xxx of yyy" becomes "3 of 5", and a counter past the limit gives a negative count.
        return intext.replaceAll("xxx", String.valueOf(MAX_SHOW-bannerCounter)).replaceAll("yyy", String.valueOf(MAX_SHOW));
    }

    public boolean maxCounterReached() {
        return bannerCounter >= MAX_SHOW;
    }
    public JSONObject toJSON()  {
        JSONObject jso=new JSONObject();
        try {

            jso.put("lastBannerClick",lastBannerClick);
            jso.put("initialStart",initialStart);
            jso.put("lastHideBanner",lastHideBanner);
            jso.put("bannerCounter",bannerCounter);
            jso.put("fullCounter",fullCounter);
            jso.put("activated",activated);
            jso.put("bannerState",bannerState.name());
            bannerState = BannerState.valueOf(jso.optString("bannerState", BannerState.INITIAL.name()));
        } catch (Exception e) {
            Log.e("error","Fehler",e);
            // On a JSON error the partly filled object is dropped and an empty one returned.
            jso = new JSONObject();
        }
        return jso;
    }
}
