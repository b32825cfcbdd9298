/*
 * Holds a venue's name, id and list of maps as public fields.
 */
package com.norbera.common;

import java.util.ArrayList;

public class VenueInfo
{
    public String name;
    public String venueid;
    public ArrayList<MapInfo> maps;

    public VenueInfo() {}
    public VenueInfo(String name, String venueid, ArrayList<MapInfo> maps)
    {
        this.name = name;
        this.venueid = venueid;
        this.maps = maps;
    }

    /**
     * Copies the fields only; the new object shares the same maps list, so changes to it show in
     * both.
     */
    public VenueInfo(VenueInfo venue) {

        this.name = venue.name;
        this.venueid = venue.venueid;
        this.maps = venue.maps;
    }

}
