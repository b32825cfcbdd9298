package com.norbera.common.Data;

/** A room of table maps: its name, the map it is on and its pin position (-1 when unset). */
public class MapsData extends TableData {
    public String GetRoomName() { return Get("roomname"); }
    public String GetMapName() { return Get("mapname"); }
    public int GetMapX() { return toInt(Get("mapx")); }
    public int GetMapY() { return toInt(Get("mapy")); }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
