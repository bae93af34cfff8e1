/*
 * The constructor sets all four fields, and only id and text have getters; toJson writes all four
 * under their field names for the watch.
 */
package com.daldemex.player.wear.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One line of a watch list: a station, a song or an info line. The watch has the same class
 * (com.daldemex.wearable.entities.WearListEntry): the field names entryTyp, id, title and text are
 * the contract between the two. id is a station id or a song id, which the watch sends back.
 */
public class WearListEntry {

    public enum EntryTyp {
        RADIO, RADIO_SELECTED, MEDIA, MEDIA_SELECTED, INFO
    }

    private EntryTyp entryTyp;
    private int id;
    private String title;
    private String text;

    public WearListEntry(EntryTyp entryTyp, int id, String title, String text) {
        this.entryTyp = entryTyp;
        this.id = id;
        this.title = title;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String toJson() {
        // No field is a Date, so the pattern does not change the output; a null title or text is
        // left out of the JSON.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);
    }
}
