package com.norbera.common.Manifest;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * The maps of the event: {@code <maps><map name="" s="image url"><location name=""/>...</map></maps>}.
 */
public class MapsXml extends ManifestItem {

    public MapsXml(String path) {
        super(path);
    }

    private Element findMap(String location) {
        for (Element map : mItems) {
            for (Element loc : children(map, "location")) {
                if (loc.getAttribute("name").equals(location)) {
                    return map;
                }
            }
        }
        return null;
    }

    // Name of the map holding the location, "" when none does.
    public String FindMapNameForLocation(String loc) {
        Element map = findMap(loc);
        return map == null ? "" : map.getAttribute("name");
    }

    // The other locations on the room's map; their count is returned and put in outCount[0].
    public int GetLocationsNearby(String room, Integer[] outCount, ArrayList<String> outList) {
        Element map = findMap(room);
        if (map != null) {
            for (Element loc : children(map, "location")) {
                if (!loc.getAttribute("name").equals(room)) {
                    outList.add(loc.getAttribute("name"));
                }
            }
        }
        outCount[0] = outList.size();
        return outCount[0];
    }
}
