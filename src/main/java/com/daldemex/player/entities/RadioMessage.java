/*
 * Fixed set of message kinds; ordinal values shift if constants are reordered or inserted, so any
 * code relying on ordinals depends on this order.
 */
package com.daldemex.player.entities;

public enum RadioMessage {
    SHOW_RADIOLIST,
    SHOW_MEDIALIST,
    SHOW_SERVERLIST,
    PLAY_RADIO,
    STOP_RADIO,
    PLAY_MEDIA,
    SHOW_HOME,
    SHOW_PLAYLIST,
    EDIT_PLAYLIST,
    SHOW_SCHEDULE,
    SCHEDULE_ALERT,
    PLAY_CHROMECAST,
    STOPSTART_CHROMECAST,
    CHECK_PLAYERSTATE,
    MEDIA_PAUSE,
    MEDIA_PLAY,
    SYNC_ERROR,
    STATIONSYNC,
    STOP_CHROMECAST,
    REPEAT_LAST_MESSAGE,
    REPEAT_CURRENT_MESSAGE,
    ADD_LIST_POSITION,
    AMPACHESYNC
}
