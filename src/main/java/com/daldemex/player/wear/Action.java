/*
 * Lists the commands a watch can send in a message to the phone.
 */
package com.daldemex.player.wear;

public enum Action {
	BASE, STOP_RADIO, STOP_MEDIA, NEXT, PREV, VOICE, NOTHING, VOLUMEUP, VOLUMEDOWN, START_RADIO, START_MEDIA, RESTART_MEDIA, SAVE, REQUEST_STATE, CLEAR_IMAGE
}
