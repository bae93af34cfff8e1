/*
 * Each constant carries an index into a list of usage counters, matching its ordinal from 0 to 16;
 * setPosition changes the shared enum constant for all users.
 */
package com.daldemex.player.entities;

public enum SimpleRadioStatistik {
    TASTE(0),
    SAVE(1),
    FINDER(2),
    SHOP(3),
    TSHIFT(4),
    PLAYLIST(5),
    CUTMP3(6),
    SIMPLETRACKER(7),
    STATION(8),
    SAVE_SCHEDULE(9),
    PLAY_SCHEDULE(10),
    CURRENTUSER(11),
    PLAY_CHROME(12),
    PLAY_MP3(13),
    PLAY_CMP3(14),
    SHARE(15),
    WEAR(16);

    private int position;

    SimpleRadioStatistik(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
