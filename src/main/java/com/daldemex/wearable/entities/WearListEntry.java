/*
 * Has no constructor or setters besides setText, so Gson fills the fields by reflection, and
 * entryTyp, id and title keep the values received.
 */
package com.daldemex.wearable.entities;

/**
 * One line of a watch list, as the phone sends it: a station, a song or an info line. The phone
 * has the same class (com.daldemex.player.wear.entities.WearListEntry): the field names entryTyp,
 * id, title and text are the contract between the two. The watch gets these only from JSON and
 * sends them back unchanged, id included.
 */
public class WearListEntry {

    public enum EntryTyp {
        RADIO, RADIO_SELECTED, MEDIA, MEDIA_SELECTED, INFO
    }

    private EntryTyp entryTyp;
    private int id;
    private String title;
    private String text;

    public EntryTyp getEntryTyp() {
        return entryTyp;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * The only field the watch can change before it sends an entry back.
     */
    public void setText(String text) {
        this.text = text;
    }
}
