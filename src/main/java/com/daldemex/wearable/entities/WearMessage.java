/*
 * Mirror of the phone's message class, with extra constructors and a text setter. Every
 * constructor keeps entryList non-null, and the one taking a single entry adds it to the default
 * list.
 */
package com.daldemex.wearable.entities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Message between watch and phone, sent as JSON on the path "/simpleradio/Medialist". The phone
 * has the same class (com.daldemex.player.wear.entities.WearMessage): the field names action, text
 * and entryList are the contract between the two. WearMessageExtended reads action and entryList
 * directly.
 */
public class WearMessage {

    protected Action action;
    protected String text;
    /**
     * Never null: WearMessageExtended walks it without a check.
     */
    protected List<WearListEntry> entryList = new ArrayList<WearListEntry>();

    /**
     * For Gson, so the empty entry list stays when the JSON has none.
     */
    private WearMessage() {
    }

    public WearMessage(Action action) {
        this.action = action;
    }

    /**
     * A message about one entry (the station or song chosen on the watch); the phone reads it as
     * the first entry of the list.
     */
    public WearMessage(Action action, String text, WearListEntry wearListEntry) {
        this.action = action;
        this.text = text;
        // A null entry is added as is, which gives a list with one null element.
        this.entryList.add(wearListEntry);
    }

    public WearMessage(Action action, String text, List<WearListEntry> entryList) {
        this.action = action;
        this.text = text;
        if (entryList != null) {
            // The given list is kept by reference; a null list leaves the empty default.
            this.entryList = entryList;
        }
    }

    public Action getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Lets the text change before the message is serialised.
        this.text = text;
    }

    public List<WearListEntry> getEntryList() {
        return entryList;
    }

    /**
     * Same date format as the phone's reader.
     */
    public String toJson() {
        // Entries are written with their own field names, and null fields are omitted by Gson's
        // default.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        return gson.toJson(this);
    }
}
