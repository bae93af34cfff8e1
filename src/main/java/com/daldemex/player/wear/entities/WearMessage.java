/*
 * Holds an action, a text and a list of entries, and serialises itself with Gson. When given null,
 * the constructors keep the default list, so entryList stays non-null.
 */
package com.daldemex.player.wear.entities;

import com.daldemex.player.wear.Action;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Message between phone and watch, sent as JSON on the path "/simpleradio/Medialist". The watch
 * has the same class (com.daldemex.wearable.entities.WearMessage): the field names action, text
 * and entryList are the contract between the two.
 */
public class WearMessage {

    private Action action;
    private String text;
    /**
     * Never null, so a message without entries still carries an empty list.
     */
    private List<WearListEntry> entryList = new ArrayList<WearListEntry>();

    /**
     * For Gson, so the empty entry list stays when the JSON has none.
     */
    private WearMessage() {
    }

    public WearMessage(Action action) {
        this.action = action;
    }

    public WearMessage(Action action, String text, List<WearListEntry> entryList) {
        this.action = action;
        this.text = text;
        if (entryList != null) {
            // The caller's list is stored, not copied, so later changes to it show up in the
            // message.
            this.entryList = entryList;
        }
    }

    public Action getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public List<WearListEntry> getEntryList() {
        // Returns the live list, so callers can change the entries in place.
        return entryList;
    }

    /**
     * Same date format as the watch's reader.
     */
    public String toJson() {
        // Entries are written through their own field names; no Date field exists here, and a null
        // text is omitted.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);
    }
}
