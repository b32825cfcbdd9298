package com.norbera.common.Table;

import android.text.TextUtils;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Table exhibitors; "location" holds the comma-separated room names of table maps, "media" media ids. */
public class ExhibitorTable extends EPTable {
    public ExhibitorTable(NorbeRaDatabase db) {
        super("exhibitors", db, "title", "title", "desc", "location");
    }

    @Override
    public TableData createDataObject() {
        return new ExhibitorData();
    }

    public boolean GetTableDataMainOnly(String id, ExhibitorData out) {
        return GetTableData(id, out);
    }

    public int GetLocationsFromId(String id, ArrayList<String> out) {
        ArrayList<String> l = split(mDb.GetValue("SELECT location FROM exhibitors WHERE id=?", id));
        out.addAll(l);
        return l.size();
    }

    public int GetMediaFromId(String id, ArrayList<String> out) {
        ArrayList<String> l = split(mDb.GetValue("SELECT media FROM exhibitors WHERE id=?", id));
        out.addAll(l);
        return l.size();
    }

    /** Rows whose columns equal the values, sorted by orderBy, into the pre-built slots; returns the count. */
    public int GetTableSearch(String[] cols, String[] vals, String orderBy, ArrayList<TableData> out) {
        Where w = new Where();
        for (int i = 0; i < cols.length; i++)
            w.add(cols[i] + "=?", vals[i]);
        return ReadRows(out, "SELECT * FROM exhibitors WHERE " + w.sql + " ORDER BY " + orderBy, w.a());
    }

    /** The distinct locations of the exhibitors; returns their number. */
    public int GetLocationsFromIds(ArrayList<String> ids, ArrayList<String> out) {
        ArrayList<String> locs = new ArrayList<String>();
        Where w = new Where().in("id", ids);
        mDb.GetColumn(locs, "SELECT location FROM exhibitors WHERE " + w.sql, w.a());
        for (String l : locs)
            for (String room : split(l))
                if (!out.contains(room))
                    out.add(room);
        return out.size();
    }

    /** Room -> comma-separated ids of the exhibitors there (limited to ids when not empty), in table order. */
    private LinkedHashMap<String, String> RoomsOf(List<String> ids) {
        Where w = new Where();
        if (ids != null && ids.size() > 0)
            w.in("id", ids);
        LinkedHashMap<String, String> rooms = new LinkedHashMap<String, String>();
        android.database.Cursor c = mDb.Query("SELECT id, location FROM exhibitors WHERE " + w.sql + " ORDER BY " + mOrderBy, w.a());
        if (c != null) {
            while (c.moveToNext())
                for (String room : split(c.getString(1))) {
                    String prev = rooms.get(room);
                    rooms.put(room, prev == null ? c.getString(0) : prev + "," + c.getString(0));
                }
            c.close();
        }
        return rooms;
    }

    private static boolean Inside(LocationRegion r, MapsData m) {
        int x = m.GetMapX(), y = m.GetMapY();
        return r == null || (x >= r.x && x <= r.x + r.xLen && y >= r.y && y <= r.y + r.yLen);
    }

    /** Rooms of mapName inside the region that hold exhibitors: their exhibitor ids (comma-joined) and names. */
    public void GetRegionItemsByCatPosition(LocationRegion region, String mapName, ArrayList<String> outIds, ArrayList<String> outRooms) {
        MapsTable maps = (MapsTable) EPTableFactory.getTable("maps");
        for (Map.Entry<String, String> e : RoomsOf(null).entrySet()) {
            MapsData m = new MapsData();
            if (maps.GetItemFromRoomname(e.getKey(), m) && (mapName == null || mapName.equals(m.GetMapName())) && Inside(region, m)) {
                outIds.add(e.getValue());
                outRooms.add(e.getKey());
            }
        }
    }

    /**
     * Pins of the exhibitors in whereIn (also in filtered when that is not empty) inside the region, on the
     * map mapNames[0] when given: one per room with its exhibitor ids, name, x, y and map name; returns the count.
     */
    public int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> whereIn, ArrayList<String> filtered,
                                                ArrayList<String> outIds, ArrayList<String> outLocName, ArrayList<String> outX,
                                                ArrayList<String> outY, ArrayList<String> mapNames, ArrayList<String> outFloor) {
        ArrayList<String> ids = new ArrayList<String>(whereIn);
        if (filtered != null && filtered.size() > 0)
            ids.retainAll(filtered);
        if (ids.isEmpty())
            return 0;
        String mapName = (mapNames != null && mapNames.size() > 0) ? mapNames.get(0) : null;
        MapsTable maps = (MapsTable) EPTableFactory.getTable("maps");
        int n = 0;
        for (Map.Entry<String, String> e : RoomsOf(ids).entrySet()) {
            MapsData m = new MapsData();
            if (maps.GetItemFromRoomname(e.getKey(), m) && (mapName == null || mapName.equals(m.GetMapName())) && Inside(region, m)) {
                outIds.add(e.getValue());
                outLocName.add(e.getKey());
                outX.add("" + m.GetMapX());
                outY.add("" + m.GetMapY());
                outFloor.add(m.GetMapName());
                n++;
            }
        }
        return n;
    }
}
