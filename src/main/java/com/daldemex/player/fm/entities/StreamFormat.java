/*
 * Constant set of stream formats with no fields or behaviour.
 */
package com.daldemex.player.fm.entities;

/**
 * StreamFormat Enum
 */
public enum StreamFormat {
    MP3,
    WMA,
    AAC,
    OGG,
    RAM,
    TV,
    OTH;
}
