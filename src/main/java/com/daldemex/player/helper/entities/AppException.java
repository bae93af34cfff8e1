/*
 * Holds one error report as a Gson-mapped bean on top of SyncDB and turns itself into JSON with
 * toJson. Every field, including those SyncDB declares, goes out under its Java name.
 */
package com.daldemex.player.helper.entities;

import com.daldemex.player.entities.SyncDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * An error report of the app (table appexception), not a Throwable. AppExceptionDbSync sends it as
 * JSON in the list "exceptionlist", so the field names are the ones the server reads.
 */
public class AppException extends SyncDB {

    /**
     * 0 marks a report that has no row yet.
     */
    private long id = 0;
    private String device;
    private String version;
    private String locale;
    private String ex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public String toJson() {
        // A new Gson is built on each call. The pattern affects only Date-typed fields:
        // year-month-day, a literal T, the time, and a numeric zone offset such as +0100. Gson
        // omits null fields by default, so an unset device or locale is absent from the JSON
        // rather than null.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);
    }
}
