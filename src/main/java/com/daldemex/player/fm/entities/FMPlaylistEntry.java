/*
 * Carries one station row for the radio playlist or the play history, with two derived reads.
 * getDecrUrl passes the stored url through the Crypt singleton on every call, and getCountry falls
 * back to OTH. setCountry parses the country text by enum constant name, so the stored value must
 * match a Country constant exactly, including case.
 */
package com.daldemex.player.fm.entities;

import com.daldemex.player.crypt.Crypt;

/**
 * A station in a radio playlist (table radioplaylistentry) or in the play history (table
 * radioplayhistory), read by FmPlaylistDbAdapter.
 */
public class FMPlaylistEntry {

    private int id;
    private String name;
    /**
     * Decrypted by getPlaylistEntries and getLastPlayed, left in its stored form by
     * getRecentPlayed; see getDecrUrl.
     */
    private String url;
    private Country country;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The plain stream address, whichever form getUrl holds.
     */
    public String getDecrUrl() {
        return Crypt.getInstance().decrypt(url);
    }

    /**
     * OTH when no country was read (getRecentPlayed sets none) or the name is unknown.
     */
    public Country getCountry() {
        return country != null ? country : Country.OTH;
    }

    /**
     * Takes the text of stationlist.country (Country.name()).
     */
    public void setCountry(String country) {
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. Both land in the catch, so after this call the country is never left
            // unset.
            this.country = Country.valueOf(country);
        } catch (Exception e) {
            this.country = Country.OTH;
        }
    }
}
