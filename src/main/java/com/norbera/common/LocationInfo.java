package com.norbera.common;

/** A pin on a map: the item (table, tid) at a room (location) and its x/y on the map image. */
public class LocationInfo {
    public String title = "", subtitle = "", link = "", location = "", floor = "", x = "", y = "", table = "", tid = "";
    public boolean starred, note, scheduled, cme;

    public LocationInfo() {
    }

    /** A pin titled with its room name. */
    public LocationInfo(String location, String subtitle, String link, String floor, String x, String y, String table,
                        String tid, boolean starred, boolean note, boolean scheduled, boolean cme) {
        this.title = location;
        this.location = location;
        this.subtitle = subtitle;
        this.link = link;
        this.floor = floor;
        this.x = x;
        this.y = y;
        this.table = table;
        this.tid = tid;
        this.starred = starred;
        this.note = note;
        this.scheduled = scheduled;
        this.cme = cme;
    }
}
