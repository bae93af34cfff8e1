/*
 * Gives the one language-independent name under which the radio recording folder is stored, so
 * lookups by name work whatever language the screens use.
 */
package com.daldemex.player.media.entities;

/**
 * The folder that radio recordings go to is stored under a fixed name, the same in every language;
 * the screens show T.RADIOFOLDER in its place. The name must differ from every text of
 * T.RADIOFOLDER, since initRadioRecording deletes folders with those names.
 */
public class RadioRecordingFolder {

	public static String getNameInDb() {
		return "RADIO_RECORDINGS";
	}
}
