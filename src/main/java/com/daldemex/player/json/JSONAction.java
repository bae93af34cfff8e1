/*
 * Assigns each request action a fixed integer code, read back with getAction; the codes are not
 * contiguous, so ordinal() does not match them.
 */
package com.daldemex.player.json;

public enum JSONAction {

	RETURN_SELF(0),
	SEND_ERROR(5),
	SERVER_EMAIL(114), 
	GET_STATIONLIST(115), 
	SEND_CORRUPTSTREAM(116), 
	SEND_FEEDBACK(117),
	SEND_STATIONS(118),
	GET_BESTSTATIONS(119),
	GET_RELATEDSTATIONS(120),
	CHECK_UPDATE(121),
	NEXT_CHECKSTATION(122),
	UPDATE_CORRUPT(123),
	BANNERCLICK(124),
	ERROR(125),
	STATION_SYNC(126)
	;

    private int action;

    JSONAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
