/*
 * Queries the mapfiles table of the course database by map name, by id or by missing venue, in
 * rowid order. Most lookups are also narrowed to the maps serving a given content table. ForTable
 * builds that condition on a Where, and VenuesTable reuses it for a venue's maps.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/** Table mapfiles: map images (mapname, mappath, width, height, thumbnail, venueid; "tables" = the content tables it serves, "" = all). */
public class MapFilesTable extends EPTable {
    public MapFilesTable(NorbeRaDatabase db) {
        super("mapfiles", db, null);
    }

    @Override
    public TableData createDataObject() {
        return new MapFilesData();
    }

    /**
     * Wrapping both the column and the key in commas matches whole entries only. For table
     * "agenda", tables "maps,agenda" becomes ",maps,agenda,", which contains ",agenda,", while
     * "agendas" would not match. Null or empty tables serves every table, and a null table
     * argument adds no condition.
     */
    static Where ForTable(Where w, String table) {
        if (table != null)
            w.add("(IFNULL(tables,'')='' OR instr(','||tables||',', ?) > 0)", "," + table + ",");
        return w;
    }

    public void GetAllMapNames(ArrayList<String> out) {
        // Grouping keeps one row per map name, ordered by the first row of each name.
        mDb.GetColumn(out, "SELECT mapname FROM mapfiles GROUP BY mapname ORDER BY MIN(rowid)");
    }

    public void GetAllMapIds(ArrayList<String> out) {
        mDb.GetColumn(out, "SELECT id FROM mapfiles ORDER BY rowid");
    }

    private int Fill(String col, ArrayList<String> keys, String table, ArrayList<TableData> slots) {
        Where w = ForTable(new Where().in(col, keys), table);
        return ReadRows(slots, "SELECT * FROM mapfiles WHERE " + w.sql + " ORDER BY rowid", w.a());
    }

    /** Fills the pre-built MapFilesData slots; returns the number filled. */
    public int GetMapFilesForMapNamesBasedOnTable(ArrayList<String> names, String table, ArrayList<TableData> slots) {
        return Fill("mapname", names, table, slots);
    }

    public int GetMapFilesForMapIdsBasedOnTable(ArrayList<String> ids, String table, ArrayList<TableData> slots) {
        return Fill("id", ids, table, slots);
    }

    public void GetMapFilesIdsNoVenueBasedOnTable(ArrayList<String> outIds, String table) {
        Where w = ForTable(new Where().add("IFNULL(venueid,'')=''"), table);
        mDb.GetColumn(outIds, "SELECT id FROM mapfiles WHERE " + w.sql + " ORDER BY rowid", w.a());
    }

    public String GetMapNameFromMapId(String id) {
        return mDb.GetValue("SELECT mapname FROM mapfiles WHERE id=?", id);
    }
}
