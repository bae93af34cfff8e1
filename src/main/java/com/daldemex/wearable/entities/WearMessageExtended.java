/*
 * Extends WearMessage with lookups that scan the entry list for the selected radio entry or the
 * selected media entry.
 */
package com.daldemex.wearable.entities;

import java.util.List;

public class WearMessageExtended extends WearMessage {

    /**
     * Copies the action, text and entry list of an existing message, so the lookups below can run
     * on it.
     */
    public WearMessageExtended(WearMessage wearMessage) {
        super(wearMessage.action, wearMessage.getText(), wearMessage
                .getEntryList());
    }

    public WearMessageExtended(Action action) {
        super(action);
    }

    public WearMessageExtended(Action action, String text, WearListEntry wearListEntry) {
        super(action, text, wearListEntry);
    }

    public WearMessageExtended(Action action, String text, List<WearListEntry> entryList) {
        super(action, text, entryList);
    }

    /**
     * The whole list is scanned, so when several entries are RADIO_SELECTED the last one wins;
     * null means there is none.
     */
    public WearListEntry getSelectedRadio() {
        WearListEntry entry = null;
        for (WearListEntry wearListEntry : entryList) {
            if (wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.RADIO_SELECTED) {
                entry = wearListEntry;

            }
        }
        return entry;
    }

    /**
     * Same scan for MEDIA_SELECTED: the last match is returned, or null.
     */
    public WearListEntry getSelectedMedia() {
        WearListEntry entry = null;
        for (WearListEntry wearListEntry : entryList) {
            if (wearListEntry.getEntryTyp() == WearListEntry.EntryTyp.MEDIA_SELECTED) {
                entry = wearListEntry;
            }
        }
        return entry;
    }

}
