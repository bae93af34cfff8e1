/*
 * Fixed set of countries and regions, each pairing an English display name with a drawable
 * resource id for its flag. toString returns the display name, so a constant turned into text
 * reads as that name, for example "Germany", rather than the constant name.
 */
package com.daldemex.player.fm.entities;

import com.daldemex.player.R;

/**
 * Country Enum
 */
public enum Country {
    USA("United States", R.drawable.flagge_usa),
    DEU("Germany", R.drawable.flagge_deutschland),
    FRA("France", R.drawable.flagge_frankreich),
    GBR("United Kingdom", R.drawable.flagge_grossbritannien),
    NLD("Netherlands", R.drawable.flagge_niederlande),
    ESP("Spain", R.drawable.flagge_spanien),
    CAN("Canada", R.drawable.flagge_kanada),
    CHN("China", R.drawable.flagge_china),
    /**
     * AMS, AMC and OTH all use the same drawable.
     */
    AMS("South America",R.drawable.flagge_uno),
    AMC("Central America, Caribbean",R.drawable.flagge_uno),
    OTH("Other", R.drawable.flagge_uno),;


    private String longName;
    private int imageid;

    Country(String longName, int imageid) {
        this.longName = longName;
        this.imageid = imageid;
    }

    public String getLongName() {
        return longName;
    }

    public int getImageid() {
        return imageid;
    }

    @Override
    public String toString(){
        return getLongName();

    }
}
