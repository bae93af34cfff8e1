/*
 * Holds app-wide settings, trial data, error notes and usage counters in one object that toJson
 * serializes with Gson. The constructor fills defaults, including one zero counter per
 * SimpleRadioStatistik constant, and the counter, lock and trial checks read those fields against
 * the current clock. incrStat repairs a counter list that is shorter than the enum, for example
 * one restored with fewer entries, so counting keeps working.
 */
package com.daldemex.player.entities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.helper.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SyncPreference {

    public enum BP {AM, AZ, NB, HB}

    ;

    public enum Market {GOOGLE, ANDROIDPIT, AMAZON, HOMEPLACE, SAMSUNG, APKFILES, YANDEX, SLIDEME}

    ;

    public enum View {PLAYL, RADIO, MSAL, MSAR}

    ;

    public Market market = Market.GOOGLE;

    /**
     * Set by a field initializer rather than in the constructor; both run on new SyncPreference(),
     * and Gson also uses the no-argument constructor when one exists, so JSON lacking a key keeps
     * these defaults.
     */
    private String servername = "http://sync1.example/";

    private String cheat;

    private boolean fv;

    private boolean err;

    private List<Long> rl;

    private int minVersion = 0;

    private List<String> errors;

    private boolean alert;

    private long stationLockMinutes;

    private Date lastStationSync;

    private Date firstInstall;

    private int trialDays;

    private String servername1;

    private View view;

    private BP bp;

    private List<Integer> statList;

    private boolean bnstop;

    private boolean isDisc;

    private boolean isCoverart;

    public SyncPreference() {
        market = Market.GOOGLE;
        errors = new ArrayList<String>();
        alert = false;
        stationLockMinutes = 2;
        firstInstall = Calendar.getInstance().getTime();
        trialDays = 4;
        cheat = "CHEAT_CODE_PLACEHOLDER";
        fv = false;
        err = false;
        servername1 = "http://sync2.example/";
        view = View.RADIO;
        bp = BP.AM;
        statList = new ArrayList<Integer>();
        // One slot per SimpleRadioStatistik value, 17 in all, so getPosition indexes straight into
        // the list.
        for (int i = 0; i < SimpleRadioStatistik.values().length; i++) {
            statList.add(new Integer(0));
        }
        bnstop = false;
        isDisc = false;
        isCoverart = true;
    }

    public Date getLastStationSync() {
        return lastStationSync;
    }

    public void setLastStationSync(Date lastStationSync) {
        this.lastStationSync = lastStationSync;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public void addError(String error) {
        // Keeps at most 10 messages; further ones, or any when the list is null, are dropped
        // without notice.
        if (errors != null && errors.size() < 10) {
            errors.add(new String(error));
        }
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    public Market getMarket() {
        return market;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public boolean isStationLocked() {
        // stationLockMinutes is a long, so the product is long; with 2 minutes the window is
        // 120000 ms, so a sync 90 s ago still counts as locked, while no sync at all never locks.
        return (lastStationSync != null) && (Calendar.getInstance().getTimeInMillis() - lastStationSync.getTime() <= 60 * 1000 * stationLockMinutes);
    }

    public Date getFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(Date firstInstall) {
        this.firstInstall = firstInstall;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public String getCheat() {
        return cheat;
    }

    public void setCheat(String cheat) {
        this.cheat = cheat;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public List<Integer> getStatList() {
        return statList;
    }

    public void setStatList(List<Integer> statList) {
        this.statList = statList;
    }

    public boolean isFv() {
        return fv;
    }

    public void setFv(boolean fv) {
        this.fv = fv;
    }

    public List<Long> getRl() {
        return rl;
    }

    public void setRl(List<Long> rl) {
        this.rl = rl;
    }

    public View getView() {
        View view = View.RADIO;
        try {
            view = this.view;
        } catch (Exception e) {
            view = View.RADIO;
        }
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public BP getBp() {
        return bp;
    }

    public void setBp(BP bp) {
        this.bp = bp;
    }

    public boolean isBnstop() {
        return bnstop;
    }

    public void setBnstop(boolean bnstop) {
        this.bnstop = bnstop;
    }

    public boolean isDisc() {
        return isDisc;
    }

    public void setDisc(boolean isDisc) {
        this.isDisc = isDisc;
    }

    public boolean isErr() {
        return err;
    }

    public void setErr(boolean err) {
        this.err = err;
    }

    public boolean isCoverart() {
        return isCoverart;
    }

    public void setCoverart(boolean isCoverart) {
        this.isCoverart = isCoverart;
    }

    public String getServername1() {
        return servername1;
    }

    public void setServername1(String servername1) {
        this.servername1 = servername1;
    }

    public void incrStat(SimpleRadioStatistik statistik) {
        try {
            // A list too short for the position throws IndexOutOfBoundsException, and a null slot
            // throws on unboxing; either way the handler pads with zeros to the enum size and sets
            // this counter to 1, e.g. a 10-entry list and SHARE at 15 grows to 17 with slot 15 at
            // 1.
            Integer anzahl = statList.get(statistik.getPosition());
            anzahl += 1;
            statList.set(statistik.getPosition(), anzahl);
        } catch (Exception e) {
            for (int i = statList.size(); i < SimpleRadioStatistik.values().length; i++) {
                statList.add(0);
            }
            statList.set(statistik.getPosition(), 1);
        }
    }

    public void incrStat(FMStation station) {
        try {
            // Unlike the other overload, the STATION slot at position 8 receives the station's id,
            // not a count; a short list is padded the same way first.
            Integer anzahl = statList.get(SimpleRadioStatistik.STATION.getPosition());
            anzahl += 1;
            statList.set(SimpleRadioStatistik.STATION.getPosition(), station.getId());
        } catch (Exception e) {
            for (int i = statList.size(); i < SimpleRadioStatistik.values().length; i++) {
                statList.add(0);
            }
            statList.set(SimpleRadioStatistik.STATION.getPosition(), station.getId());
        }
    }

    public String toJson() {
        // All non-transient fields are written, with dates in the given year-month-day, time and
        // zone offset pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);
    }

    public boolean isAllowed(Context context) {
        // Trial length in ms: 4 days give 345600000. Access is denied only after that span since
        // first install and when Helper.isFullVersion is false; the full-version check runs only
        // once the trial has passed.
        long ms = (1000L * 60 * 60 * 24) * trialDays;
        boolean show = true;
        if (Calendar.getInstance().getTimeInMillis() > getFirstInstall().getTime() + ms && !Helper.isFullVersion(context)) show = false;
        return show;
    }


}
