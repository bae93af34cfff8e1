/*
 * Models a station as a Gson-mapped bean that also sorts by name. The setters take either enum
 * values or the column text. The getters turn a missing country or format into OTH and MP3, so
 * callers never see null for those two. getDecrUrl hands the stored text to the Crypt singleton on
 * each call, so reading the url never changes the field itself.
 */
package com.daldemex.player.fm.entities;

import com.daldemex.player.crypt.Crypt;

/**
 * Internet radio station, one row of the table stationlist. The server sends stations as JSON in
 * the array "stationlist" (StationDbSync reads them with Gson), so the field names are the JSON
 * keys: id, url, name, description, keywords, genre, home, program, country (Country name, e.g.
 * "DEU"), format (StreamFormat name) and syncid, syncState, lastupdate from SyncDB. A station is
 * also stored as JSON inside a media PlaylistEntry.
 */
public class FMStation extends SyncDB implements Comparable<FMStation> {

    /**
     * 0 means "not found" or "not stored yet", -1 marks the placeholder row of the taste list.
     * The strings start empty, because callers read getName().length() and the DB adapter binds
     * them with bindString, which refuses null.
     */
    private int id = 0;
    /**
     * Either the stored form ("AA" + Crypt.obfuscate, or the legacy Crypt.encrypt form) or the
     * plain stream address, depending on which DB method filled the station; see getDecrUrl.
     */
    private String url = "";
    private String name = "";
    private String description = "";
    private String keywords = "";
    private String genre = "";
    private String home = "";
    private String program = "";
    /**
     * Null unless it is set, and getCountry reads null as OTH. The setter below is the only way
     * in, and it never stores null.
     */
    private Country country;
    /**
     * Null unless it is set. Of the two setters, only setFormat(StreamFormat) with null can leave
     * it null; getFormat then reports MP3.
     */
    private StreamFormat format;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the text exactly as given, without converting it. Whether the text is in stored or
     * plain form depends on the caller.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The plain stream address: a stored form is decrypted, a plain address (set by the DB
     * methods that decrypt already) comes back unchanged.
     */
    public String getDecrUrl() {
        return Crypt.getInstance().decrypt(url);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * A station without a known country counts as OTH, so callers can always ask for the flag.
     */
    public Country getCountry() {
        return country != null ? country : Country.OTH;
    }

    /**
     * Takes the text of the column country, which holds Country.name(). An empty or unknown name
     * leaves OTH.
     */
    public void setCountry(String country) {
        try {
            // Enum names are case-sensitive, so "deu" in lower case fails just like null or an
            // empty string. The catch turns every failure into OTH.
            this.country = Country.valueOf(country);
        } catch (Exception e) {
            this.country = Country.OTH;
        }
    }

    /**
     * Rows written before the column format existed, and the bulk load, leave it null: those
     * streams are MP3.
     */
    public StreamFormat getFormat() {
        return format != null ? format : StreamFormat.MP3;
    }

    public void setFormat(StreamFormat format) {
        this.format = format;
    }

    /**
     * Takes the text of the column format (StreamFormat.name()); null or an unknown name gives MP3.
     */
    public void setFormat(String format) {
        try {
            // Uses the same exact-name rule as setCountry. A failed parse stores MP3 in the field
            // itself, so getFormat's fallback is not needed afterwards.
            this.format = StreamFormat.valueOf(format);
        } catch (Exception e) {
            this.format = StreamFormat.MP3;
        }
    }

    /**
     * Stations sort by name, ignoring case, as the lists and their letter index show them.
     */
    @Override
    public int compareTo(FMStation another) {
        // Null names count as empty, so a station without a name sorts before all named ones
        // instead of throwing. Names that differ only in case compare as 0, e.g. "Radio X" and
        // "radio x".
        String n1 = name != null ? name : "";
        String n2 = another.name != null ? another.name : "";
        return n1.compareToIgnoreCase(n2);
    }
}
