/*
 * Command kinds that a WearMessage carries, as sent by the panel and list fragments.
 */
package com.daldemex.wearable.entities;

public enum Action {
    BASE, STOP_RADIO, STOP_MEDIA, NEXT, PREV, VOICE, NOTHING, VOLUMEUP, VOLUMEDOWN, START_RADIO, START_MEDIA, RESTART_MEDIA, SAVE, REQUEST_STATE, CLEAR_IMAGE
}
