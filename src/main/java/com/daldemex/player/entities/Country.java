/*
 * Fixed list of regions, each paired with a display name and a flag drawable, where several
 * regions share the same generic flag. toString returns the display name, so widgets that render
 * an enum through toString show the long name rather than the constant.
 */
package com.daldemex.player.entities;

import com.daldemex.player.R;

public enum Country {
    USA("United States",R.drawable.flag_usa),
    DEU("Germany",R.drawable.flag_deutschland),
    FRA("France",R.drawable.flag_frankreich),
    GBR("United Kingdom",R.drawable.flag_uk),
    NLD("Netherlands",R.drawable.flag_netherlands),
    ESP("Spain",R.drawable.flag_spanien),
    CAN("Canada",R.drawable.flag_canada),
    CHN("China",R.drawable.flag_china),
    AMS("South America",R.drawable.flag_united_nations),
    AMC("Central America, Caribbean",R.drawable.flag_united_nations),
    OTH("Other",R.drawable.flag_united_nations);


    private String longName;
    private int imageid;

    Country(String longName,int imageid) {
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
