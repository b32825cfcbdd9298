package com.norbera.common.Table;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/** Table maps: rooms (roomname) on a map (mapname) at mapx/mapy. */
public class MapsTable extends EPTable {
    public MapsTable(NorbeRaDatabase db) {
        super("maps", db, "roomname", "title", "roomname");
    }

    @Override
    public TableData createDataObject() {
        return new MapsData();
    }

    /** The key is a room name (or a row id). */
    @Override
    public boolean GetTableData(String room, TableData out) {
        return ReadRow(out, "roomname=? OR id=?", room, room);
    }

    public boolean GetItemFromRoomname(String room, MapsData out) {
        return ReadRow(out, "roomname=?", room);
    }

    /** The distinct maps the rooms are on. */
    public void GetMapNamesForLocations(ArrayList<String> rooms, ArrayList<String> outMapNames) {
        Where w = new Where().in("roomname", rooms);
        mDb.GetColumn(outMapNames, "SELECT DISTINCT mapname FROM maps WHERE " + w.sql + " ORDER BY mapname", w.a());
    }

    public int GetNumLocationsForMapName(String mapName) {
        return Count("SELECT COUNT(*) FROM maps WHERE mapname=?", mapName == null ? "" : mapName);
    }

    /** The rooms of mapName (any map when empty) inside the region; true when there is one. */
    public boolean GetLocationsFromRegion(LocationRegion r, String mapName, ArrayList<String> outRooms) {
        Where w = new Where().add("CAST(mapx AS INTEGER) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)", "" + r.x, "" + (r.x + r.xLen))
                .add("CAST(mapy AS INTEGER) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)", "" + r.y, "" + (r.y + r.yLen));
        if (mapName != null && mapName.length() > 0)
            w.add("mapname=?", mapName);
        return mDb.GetColumn(outRooms, "SELECT roomname FROM maps WHERE " + w.sql + " ORDER BY roomname", w.a()) > 0;
    }
}
